/*
 * Drives the SDK's three web-based activities under Robolectric and checks what their WebViews
 * load and when each activity finishes. Each test builds its activity from an explicit Intent that
 * carries the extras under test. It then reads the last load from the shadow of the activity's
 * public webView, or calls WebViewClient methods directly as the platform would. imageNotFound
 * sends a sub-resource 404 into that client, so a test can confirm the main page is still the one
 * loaded.
 */
package com.bellefen.fcsdk.sdk.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.bellefen.fcsdk.sdk.common.FCResources;
import com.bellefen.fcsdk.sdk.internal.common.ui.browser.FCSDKWebBrowserActivity;
import com.bellefen.fcsdk.sdk.internal.core.extras.customerservice.CustomerServiceActivity;
import com.bellefen.fcsdk.sdk.internal.core.extras.risk.RequestLimitedActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Map;

/**
 * The web screens: customer service opens with the user's token and closes on its icon, the
 * in-app browser follows its bottom-bar setting and closes on the page's request (from its own
 * site only), neither
 * gives up its page for a missing image, and the request-limited notice shows the server's text and cannot be backed out of.
 */
@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {

    @Before
    public void start() throws Exception {
        // Runs before each test, so every activity below is built only after
        // ScreenTestSupport.startActivity has returned.
        ScreenTestSupport.startActivity();
    }

    /**
     * An explicit Intent addressed to the given class in the Robolectric application, so
     * Robolectric.buildActivity starts that activity with whatever extras the test adds.
     */
    private static Intent intent(Class<?> activity) {
        return new Intent(RuntimeEnvironment.getApplication(), activity);
    }

    private static void imageNotFound(WebView webView, String url) {
        // isForMainFrame is false, so this request is a resource inside the page rather than the
        // page itself. It is the case where the screen must keep its page.
        WebResourceRequest image = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
        // The shadow hands back the client the activity installed, so the activity's own error
        // handling runs. A 404 with null headers and a null stream is enough for
        // onReceivedHttpError.
        shadowOf(webView).getWebViewClient().onReceivedHttpError(webView, image,
                new WebResourceResponse("image/png", null, 404, "Not Found", null, null));
    }

    @Test
    public void customerServiceSendsTheTokenAndClosesOnItsIcon() {
        // Set before the activity is built, because the page load in setup must already carry it
        // as "Bearer token-1".
        SessionManager.getInstance().accessToken = "token-1";
        CustomerServiceActivity activity = Robolectric.buildActivity(CustomerServiceActivity.class,
                intent(CustomerServiceActivity.class).putExtra("url", "https://cs.invalid/help")).setup().get();
        assertEquals("https://cs.invalid/help", shadowOf(activity.webView).getLastLoadedUrl());
        // Both values come from the same last loadUrl call, so the URL extra and the token header
        // went out together.
        assertEquals("Bearer token-1", shadowOf(activity.webView).getLastAdditionalHttpHeaders().get("Authorization"));
        imageNotFound(activity.webView, "https://cs.invalid/logo.png");
        // Still the help page after the failed image, so the activity neither reloaded nor
        // replaced the page.
        assertEquals("https://cs.invalid/help", shadowOf(activity.webView).getLastLoadedUrl());
        // The close control is resolved by its resource name through FCResources before it is
        // clicked.
        activity.findViewById(FCResources.getInstance(activity).getId("cs_close_btn")).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theBrowserHidesItsBarOnRequestAndClosesWhenThePageAsks() {
        // show_bottom_bar is set to false; the url extra is what the WebView is expected to load.
        FCSDKWebBrowserActivity activity = Robolectric.buildActivity(FCSDKWebBrowserActivity.class,
                intent(FCSDKWebBrowserActivity.class).putExtra("url", "https://page.invalid/")
                        .putExtra("show_bottom_bar", false)).setup().get();
        WebView webView = activity.webView;
        assertEquals("https://page.invalid/", shadowOf(webView).getLastLoadedUrl());
        // GONE rather than INVISIBLE, so the bar takes no layout space.
        assertEquals(View.GONE, activity.findViewById(FCResources.getInstance(activity).getId("fcsdk_web_browser_bottom_bar")).getVisibility());
        imageNotFound(webView, "https://page.invalid/logo.png");
        assertEquals("https://page.invalid/", shadowOf(webView).getLastLoadedUrl());
        // Checked before the close request, so the finish asserted below can only come from that
        // request and not from the 404.
        assertFalse(activity.isFinishing());
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "app://common?action=close");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theBrowserAnswersOnlyPagesOfTheSiteItOpened() {
        // No bottom-bar extra here; page.invalid is the site that later native calls are compared
        // against.
        FCSDKWebBrowserActivity activity = Robolectric.buildActivity(FCSDKWebBrowserActivity.class,
                intent(FCSDKWebBrowserActivity.class).putExtra("url", "https://page.invalid/")).setup().get();
        WebViewClient client = shadowOf(activity.webView).getWebViewClient();
        // Starting a page on another host makes that the current page, so the native call that
        // follows comes from a foreign site.
        client.onPageStarted(activity.webView, "https://other.invalid/", null);
        activity.callNativeAPI("closeH5View", "");
        // The close is posted, so the looper is idled before checking; without the idle,
        // isFinishing would be false in both cases and prove nothing.
        ScreenTestSupport.idle();
        assertFalse(activity.isFinishing());
        // Another path on the opened host is accepted, so the same call now finishes the activity.
        client.onPageStarted(activity.webView, "https://page.invalid/next", null);
        activity.callNativeAPI("closeH5View", "");
        ScreenTestSupport.idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theRequestLimitedNoticeShowsTheTextAndIgnoresBack() {
        // The message extra is JSON, and only its content field is meant to be shown.
        RequestLimitedActivity activity = Robolectric.buildActivity(RequestLimitedActivity.class,
                intent(RequestLimitedActivity.class).putExtra("isFCRequest", true)
                        .putExtra("message", "{\"content\":\"Too many requests\"}")).setup().get();
        TextView content = activity.findViewById(FCResources.getInstance(activity).getId("fcsdk_limited_request_tv_content"));
        // The TextView holds the content field, not the raw JSON message.
        assertEquals("Too many requests", content.getText().toString());
        activity.onBackPressed();
        // onBackPressed is called directly, and the activity must not finish.
        assertFalse(activity.isFinishing());
    }
}
