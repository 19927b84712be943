/*
 * Checks that VideoFeedAdapter serves the given VideoModel list by position and returns null, not
 * an exception, for positions before its start or past its end.
 */
package com.norratia.android.ui.player;

import static org.junit.Assert.*;

import com.norratia.android.server.model.sdk.VideoModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class VideoFeedAdapterTest {

   @Test
   public void positionsOutsideTheFeedGiveNoItem() {
      VideoModel first = new VideoModel();
      VideoModel second = new VideoModel();
      VideoFeedAdapter adapter = new VideoFeedAdapter(RuntimeEnvironment.getApplication(), 0, Arrays.asList(first, second));
      assertEquals(2, adapter.getCount());
      // assertSame needs the list's own objects back, not copies.
      assertSame(first, adapter.getItem(0));
      assertSame(second, adapter.getItem(1));
      assertNull(adapter.getItem(-1));
      assertNull(adapter.getItem(2));
   }
}
