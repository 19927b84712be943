/*
 * Tests the two WebViewClient subclasses that catch redirects beginning with PREFIX by calling
 * shouldOverrideUrlLoading directly. Each test then checks the returned flag, the parameters put
 * into the shared AuthRequest, and whether the activity was told to finish. AuthRedirectClient
 * also hands the filled request to a callback, which here appends it to completed.
 */
package com.norratia.android.ui.player;

import static org.junit.Assert.*;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norratia.oauth.client.model.AuthRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RedirectClientTest {
    private static final String PREFIX = "app-test://done";
    private final Activity activity = Robolectric.setupActivity(Activity.class);
    private final WebView webView = new WebView(activity);
    private final AuthRequest request = new AuthRequest();
    private final List<AuthRequest> completed = new ArrayList<>();

    private boolean load(WebViewClient client, String url) {
        return client.shouldOverrideUrlLoading(webView, url);
    }

    @Test
    public void aSignInRedirectCompletesTheRequestAndClosesTheActivity() {
        assertTrue(load(new AuthRedirectClient(PREFIX, request, completed::add, activity),
                PREFIX + "?code=c+1&state=s#access_token=a%2Fb"));
        assertEquals(Map.of("code", "c 1", "state", "s", "access_token", "a/b"), request.getParameters());
        assertEquals(List.of(request), completed);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void simpleClientFillsTheRequestFromTheRedirect() {
        assertTrue(load(new SimpleRedirectClient(PREFIX, request, activity), PREFIX + "#token=t"));
        assertEquals(Map.of("token", "t"), request.getParameters());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void otherAndNullUrlsLoadAsUsual() {
        for (WebViewClient client : new WebViewClient[] {
                new AuthRedirectClient(PREFIX, request, completed::add, activity),
                new SimpleRedirectClient(PREFIX, request, activity)}) {
            // A URL without the prefix, even one that carries a code, and a null URL both return
            // false so the WebView loads them normally, leaving the request, the callback list and
            // the activity untouched.
            assertFalse(load(client, "https://host.test/login?code=x"));
            assertFalse(load(client, null));
        }
        assertTrue(request.getParameters().isEmpty());
        assertTrue(completed.isEmpty());
        assertFalse(activity.isFinishing());
    }
}
