/*
 * Robolectric tests, with native graphics so bitmaps render real pixels, of the shop browser that
 * hosts a page with a JavaScript bridge named android. setUp grants camera and storage, opens a
 * page under the rule's host and keeps the platform WebView behind the SDK view. Bridge calls
 * start a scanner or the picture selector for a result. The tests hand those results back and
 * expect either a javascript: URL calling the named page callback or a dialog message.
 */
package com.jalnetro.market.activity.dzg;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import cn.bingoogolapple.qrcode.zbar.ZBarView;

import com.jalnetro.market.activity.dzg.client.DzgAPPWebChromeClient;
import com.jalnetro.market.activity.dzg.client.DzgWebViewJavaScriptInterface;
import com.jalnetro.market.activity.scan.vin.VinScannerActivity;
import com.jalnetro.plugins.original.R;
import com.jalnetro.testing.ApiStubRule;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DzgBrowserActivityTest {

    @Rule
    public ApiStubRule api = new ApiStubRule();

    private DzgBrowserActivity activity;
    private android.webkit.WebView page;

    @Before
    public void setUp() {
        // Permissions are granted before the activity is built, so camera and picker flows need no
        // request; the denial test revokes camera afterwards.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = new Intent().putExtra("path", api.host + "shop/index.html");
        activity = Robolectric.buildActivity(DzgBrowserActivity.class, intent).setup().get();
        // Shadows attach to the platform WebView, so the SDK view is unwrapped once here.
        page = (android.webkit.WebView) ((WebView) activity.findViewById(R.id.web_view)).getView();
    }

    private DzgWebViewJavaScriptInterface bridge() {
        // The bridge is the object the activity registered on the page under the name android.
        return (DzgWebViewJavaScriptInterface) shadowOf(page).getJavascriptInterface("android");
    }

    private IntentForResult nextStarted() {
        // Idling first lets posted activity starts happen before the next started activity is
        // read.
        shadowOf(getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    //PictureSelector 返回的结果
    private static Intent picked(String path) {
        LocalMedia media = new LocalMedia();
        media.setPath(path);
        // Builds the intent PictureSelector itself returns, holding one LocalMedia with the given
        // path.
        return PictureSelector.putIntentResult(new ArrayList<>(Collections.singletonList(media)));
    }

    //PictureSelector 800ms 内只打开一次(按真实时间)
    private static void waitPickerDebounce() throws InterruptedException {
        // Sleeping 100 ms past that window lets the next opening through, at the cost of real time
        // in each test that picks.
        Thread.sleep(900);
    }

    private static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void pageLoadsAndScannedVinReachesPageCallback() {
        ShadowWebView web = shadowOf(page);
        assertEquals(api.host + "shop/index.html", web.getLastLoadedUrl());
        // The login ticket is set as a cookie for the page's host, and mixed content is refused.
        assertEquals("ticket=" + ApiStubRule.TOKEN, CookieManager.getInstance().getCookie(api.host));
        assertEquals(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW, page.getSettings().getMixedContentMode());

        // scanCarVin takes the name of the page function that receives the result.
        bridge().scanCarVin("onVin");
        IntentForResult scan = nextStarted();
        assertEquals(VinScannerActivity.class.getName(), scan.intent.getComponent().getClassName());
        VinScannerActivity scanner = Robolectric.buildActivity(VinScannerActivity.class, scan.intent).setup().get();
        ZBarView zbar = scanner.findViewById(R.id.zbar_view);
        // 含 O 的不是车架号，提示后继续扫描
        zbar.onFrameDecoded("LSVAU2180N2183O94");
        shadowOf(getMainLooper()).idle();
        assertFalse(scanner.isFinishing());
        assertEquals("未识别到正确的车架号，请重新扫描", dialogMessage());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        zbar.onFrameDecoded("LSVAU2180N2183294");
        shadowOf(getMainLooper()).idle();
        // A valid 17-character VIN finishes the scanner with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());

        // Returning the scanner's result to the browser makes it call onVin with the code as a
        // quoted argument.
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        assertEquals("javascript:onVin('LSVAU2180N2183294')", web.getLastLoadedUrl());

        // 返回先回到网页上一页
        web.setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(activity.isFinishing());
    }

    //网页调起拍照，拍到的照片交回
    private void takePlatePhoto(File photo) throws Exception {
        waitPickerDebounce();
        bridge().scanCarNumber("onPlate");
        IntentForResult camera = nextStarted();
        assertEquals(4017, camera.requestCode);
        // The photo comes back in PictureSelector's own result format.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, picked(photo.getPath()));
    }

    @Test
    public void platePhotoIsReadByServerIntoPageCallback() throws Exception {
        // A 640x160 white bitmap with the plate text drawn large, which native graphics turns into
        // a readable PNG.
        Bitmap bitmap = Bitmap.createBitmap(640, 160, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(96);
        canvas.drawText("ZJA12345", 40, 115, paint);
        File photo = new File(activity.getCacheDir(), "plate.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        takePlatePhoto(photo);
        // Recognition finishes asynchronously, so the test waits for the page callback before
        // checking its argument.
        ApiStubRule.waitFor(() -> shadowOf(page).getLastLoadedUrl().startsWith("javascript:onPlate"));
        assertEquals("javascript:onPlate('ZJA12345')", shadowOf(page).getLastLoadedUrl());

        // 读不出的照片：服务端识别失败
        File broken = new File(activity.getCacheDir(), "broken.jpg");
        // Three arbitrary bytes do not form a decodable image.
        Files.write(broken.toPath(), new byte[]{1, 2, 3});
        takePlatePhoto(broken);
        ApiStubRule.waitFor(() -> "车牌识别失败，请重试".equals(dialogMessage()));
    }

    @Test
    public void pickedFileReachesPageAndCancelGivesNull() throws Exception {
        // One-element holders let the lambdas store results that the test reads afterwards.
        final Uri[][] picked = new Uri[1][];
        waitPickerDebounce();
        // The chooser callback receives a Uri array, and the picked path must arrive as a file
        // Uri.
        shadowOf(page).getWebChromeClient().onShowFileChooser(page, uris -> picked[0] = uris, null);
        IntentForResult pick = nextStarted();
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, picked("/sdcard/DCIM/tyre.jpg"));
        assertArrayEquals(new Uri[]{Uri.fromFile(new File("/sdcard/DCIM/tyre.jpg"))}, picked[0]);

        waitPickerDebounce();
        final boolean[] answered = new boolean[1];
        shadowOf(page).getWebChromeClient().onShowFileChooser(page, uris -> {
            answered[0] = true;
            picked[0] = uris;
        }, null);
        // A cancelled pick must still answer the callback, with null, so the page's request is
        // never left unanswered.
        shadowOf(activity).receiveResult(nextStarted().intent, Activity.RESULT_CANCELED, null);
        assertTrue(answered[0]);
        assertNull(picked[0]);
    }

    //相机权限被永久拒绝：选择文件的两种回调都以null答复，并提示去设置
    @Test
    public void chooserDeniedForGoodIsAnsweredWithNull() {
        // Revoking after setUp makes the activity's own permission request end in denial.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        final int[] answeredNull = new int[1];
        // Only null answers are counted, so the final 2 shows that both chooser paths answered
        // with null.
        shadowOf(page).getWebChromeClient().onShowFileChooser(page, uris -> answeredNull[0] += uris == null ? 1 : 0, null);
        denyLastRequest();
        // The older openFileChooser path is driven on a new chrome client tied to the same
        // activity.
        new DzgAPPWebChromeClient(activity).openFileChooser(uri -> answeredNull[0] += uri == null ? 1 : 0, "image/*", "");
        denyLastRequest();
        assertEquals(2, answeredNull[0]);
        assertEquals("请在设置中开启相机权限",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content_tv)).getText().toString());
    }

    private void denyLastRequest() {
        shadowOf(getMainLooper()).idle();
        // Sends a denial for the last request back through onRequestPermissionsResult; idling
        // before makes the request exist, and idling after lets the dialog show.
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void loadErrorShowsRetryAndEmptyPathCloses() {
        // A host-lookup error swaps the web view for the error text.
        shadowOf(page).getWebViewClient().onReceivedError(page, android.webkit.WebViewClient.ERROR_HOST_LOOKUP,
                "host lookup", api.host + "shop/index.html");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.error_tv).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.web_view).getVisibility());

        // A blank path, even a single space, closes the browser at once with RESULT_CANCELED.
        Activity empty = Robolectric.buildActivity(DzgBrowserActivity.class, new Intent().putExtra("path", " ")).setup().get();
        assertTrue(empty.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(empty).getResultCode());
    }
}
