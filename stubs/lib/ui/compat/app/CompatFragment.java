/*
 * Stand-in for part of the UI compatibility library that the video-sharing SDK was built against
 * (not served): its fragment, here a framework fragment.
 */
package lib.ui.compat.app;

import android.app.Fragment;

public class CompatFragment extends Fragment {
}
