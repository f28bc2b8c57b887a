/*
 * Robolectric tests of the in-app browser. open() stores an access token, starts the activity with
 * a start URL and a header map, and keeps the web view, its client and the shadow of the wrapped
 * platform WebView. Each test calls client callbacks directly and checks what the shadow last
 * loaded, which headers went with it, and which intents, clipboard contents or result codes
 * followed.
 */
package com.jalnetro.market.activity.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.jalnetro.market.base.utils.UserUtils;
import com.jalnetro.plugins.original.R;
import com.jalnetro.plugins.original.utils.EnvConfiguration;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import gov.lanrario.lunzi.util.LanrarioSPUtils;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {

    private static final String HOME = "https://shop.example/home";
    private final Context context = RuntimeEnvironment.getApplication();
    private BrowserActivity activity;
    private WebView webView;
    private WebViewClient client;
    private ShadowWebView page;

    private void open() {
        // The activity sends this stored token as the Authorization header, which the first test
        // checks.
        LanrarioSPUtils.put(context, UserUtils.KEY_ACCESS_TOKEN, "demo-token");
        HashMap<String, String> headers = new HashMap<>();
        headers.put("X-App", "market");
        Intent intent = new Intent(context, BrowserActivity.class).putExtra("url", HOME).putExtra("headers", headers);
        activity = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        webView = activity.findViewById(R.id.web_view);
        client = webView.getWebViewClient();
        // The SDK WebView wraps a platform WebView, and shadowing that inner view exposes the
        // loaded URLs and headers.
        page = shadowOf((android.webkit.WebView) webView.getView());
    }

    @Test
    public void pagesCarryTheCallersHeadersAndTokenOnlyOnTheirHostAndJdLinksStayOut() {
        open();
        assertEquals(HOME, page.getLastLoadedUrl());
        assertEquals("market", page.getLastAdditionalHttpHeaders().get("X-App"));
        assertEquals("demo-token", page.getLastAdditionalHttpHeaders().get("Authorization"));

        // Same-host links return true: the client loads them itself, adding the token and the
        // previous page as Referer.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://shop.example/tyres"));
        assertEquals("https://shop.example/tyres", page.getLastLoadedUrl());
        assertEquals("demo-token", page.getLastAdditionalHttpHeaders().get("Authorization"));
        assertEquals(HOME, page.getLastAdditionalHttpHeaders().get("Referer"));

        // The last loaded URL stays the tyres page, so this link is not loaded in the web view.
        client.shouldOverrideUrlLoading(webView, "https://wqs.jd.com/item/1");
        assertEquals("https://shop.example/tyres", page.getLastLoadedUrl());

        // 外站链接不带登录token
        client.shouldOverrideUrlLoading(webView, "https://ads.example/landing");
        // Headers are recorded per load, so a missing Authorization means none was sent with this
        // load.
        assertEquals("https://ads.example/landing", page.getLastLoadedUrl());
        assertNull(page.getLastAdditionalHttpHeaders().get("Authorization"));
    }

    @Test
    public void copyTelAndFinishLinksActInsteadOfLoading() {
        open();
        // The copy link's text is URL-decoded before copying, so %20 arrives as a space.
        client.shouldOverrideUrlLoading(webView, "copy://TY%20Code");
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("TY Code", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        client.shouldOverrideUrlLoading(webView, "tel:4008001234");
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4008001234", dial.getDataString());
        client.shouldOverrideUrlLoading(webView, "tel://400-800 1234");
        assertEquals("tel:4008001234", shadowOf(activity).getNextStartedActivity().getDataString());
        // None of these action links changes the loaded page.
        assertEquals(HOME, page.getLastLoadedUrl());

        // The finish link closes the browser with RESULT_CANCELED.
        client.shouldOverrideUrlLoading(webView, "lanrario://finish");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void connectionErrorShowsTheErrorStateAndATapRetries() {
        open();
        client.shouldOverrideUrlLoading(webView, "https://shop.example/tyres");
        View error = activity.findViewById(R.id.tv_error);
        client.onReceivedError(webView, WebViewClient.ERROR_CONNECT, "refused", "https://shop.example/tyres");
        client.onPageFinished(webView, "https://shop.example/tyres");
        assertEquals(View.VISIBLE, error.getVisibility());
        // The error view stays up after onPageFinished, and the progress bar is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.pb_loading).getVisibility());

        // Tapping the error view hides it, shows the progress bar and reloads the failed URL.
        error.performClick();
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pb_loading).getVisibility());
        assertEquals("https://shop.example/tyres", page.getLastLoadedUrl());
    }

    @Test
    public void backGoesBackAndHistoryIsClearedOnlyOnTheUserCentre() {
        // An empty user-centre host is stored and loaded into EnvConfiguration, so no page matches
        // it.
        LanrarioSPUtils.put(context, EnvConfiguration.KEY_USER_CENTER_HOST, "");
        EnvConfiguration.getInstance().init(context);
        open();
        // With history to go back to, back moves the page back instead of finishing.
        page.setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, page.getGoBackInvocations());
        assertFalse(activity.isFinishing());

        client.doUpdateVisitedHistory(webView, HOME, false);
        assertFalse(page.wasClearHistoryCalled());
        // The stored host is upper case and the URL lower case, so the match ignores case; history
        // is cleared only once a page on that host is visited.
        LanrarioSPUtils.put(context, EnvConfiguration.KEY_USER_CENTER_HOST, "UC.example");
        EnvConfiguration.getInstance().init(context);
        client.doUpdateVisitedHistory(webView, HOME, false);
        assertFalse(page.wasClearHistoryCalled());
        client.shouldOverrideUrlLoading(webView, "https://uc.example/login");
        client.doUpdateVisitedHistory(webView, "https://uc.example/login", false);
        assertTrue(page.wasClearHistoryCalled());
    }
}
