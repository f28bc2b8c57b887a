/*
 * Drives ScanQrCodeActivity under Robolectric with native graphics, so real bitmaps can be drawn,
 * PNG-encoded and decoded. start builds the activity with at most one boolean extra. returnedCode
 * drains the main looper and reads the "qrCode" extra from the OK result. Camera results are
 * injected through the ZBar view. Gallery picks are faked by answering the PictureSelector
 * activity-for-result with a LocalMedia list that points at a PNG written by photo into the
 * temporary folder.
 */
package com.jalnetro.market.activity.scan.qrcode;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.jalnetro.plugins.original.R;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.PictureSelectorActivity;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Native graphics mode is what lets setPixel and compress produce real image data for the decoder.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanQrCodeActivityTest {

    /**
     * Each test gets a fresh folder that JUnit removes afterwards, so photo files never leak
     * between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static ScanQrCodeActivity start(String flag) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScanQrCodeActivity.class);
        // A null flag sends no extras, which gives the default screen.
        if (flag != null) {
            intent.putExtra(flag, true);
        }
        return Robolectric.buildActivity(ScanQrCodeActivity.class, intent).setup().get();
    }

    private static String returnedCode(Activity activity) {
        // The result and the finish may be posted rather than done inline, so queued main-looper
        // work is run first.
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent().getStringExtra("qrCode");
    }

    @Test
    public void cameraCodeIsReturnedAfterARefusedOne() {
        ScanQrCodeActivity activity = start(null);
        // Without flags the history button and the gallery row are both hidden.
        assertEquals("扫一扫", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.action_history).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.select_photo_ll).getVisibility());

        // Blank text is refused: a dialog shows the failure message and the activity keeps
        // running, so a later decode can still succeed.
        activity.getZBarView().onFrameDecoded("   ");
        shadowOf(getMainLooper()).idle();
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("识别失败，请重试", message.getText().toString());
        assertFalse(activity.isFinishing());

        // The next, non-blank decode ends the screen and returns the text unchanged.
        activity.getZBarView().onFrameDecoded("https://m.jalnetro.com/store?id=42");
        assertEquals("https://m.jalnetro.com/store?id=42", returnedCode(activity));
    }

    @Test
    public void historyButtonReturnsHistoryAction() {
        // With the flag set, the history button appears, and pressing it returns the fixed code
        // "action:history" instead of a scanned one.
        ScanQrCodeActivity activity = start("showHistoryButton");
        activity.findViewById(R.id.action_history).performClick();
        assertEquals("action:history", returnedCode(activity));
    }

    @Test
    public void pickedPhotoIsDecodedAndOneWithoutCodeShowsFailure() throws Exception {
        ScanQrCodeActivity activity = start("needGallery");
        ShadowActivity shadow = shadowOf(activity);
        View gallery = activity.findViewById(R.id.select_photo_ll);

        gallery.performClick();
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        assertEquals(PictureSelectorActivity.class.getName(), picker.intent.getComponent().getClassName());
        // photo(null) is a plain white image, so decoding the picked file finds no code.
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, picked(photo(null)));
        shadowOf(getMainLooper()).idle();
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("识别失败，请重试", message.getText().toString());
        assertFalse(activity.isFinishing());

        // Advancing the looper clock by two seconds lets delayed work posted after the failure run
        // before the second pick.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        Thread.sleep(900); // PictureSelector ignores a second open within 800 ms of real time
        gallery.performClick();
        picker = shadow.getNextStartedActivityForResult();
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, picked(photo("JLN-STORE-0042")));
        assertEquals("JLN-STORE-0042", returnedCode(activity));
    }

    //选图结果如PictureSelector所给：Android Q起path是content uri，文件在androidQToPath
    private static Intent picked(String file) {
        LocalMedia media = new LocalMedia();
        media.setPath("content://media/external/images/media/42");
        media.setAndroidQToPath(file);
        media.setMimeType("image/png");
        // putIntentResult packs the list into an intent the way the selector's own result would
        // arrive.
        return PictureSelector.putIntentResult(new ArrayList<>(Collections.singletonList(media)));
    }

    private String photo(String text) throws Exception {
        // The bitmap is 300 by 300, the same size the QR code is encoded at, so each matrix cell
        // maps onto exactly one pixel.
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        // A white background leaves the image blank when no text is given, and gives the dark
        // modules contrast otherwise.
        bitmap.eraseColor(Color.WHITE);
        if (text != null) {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
            for (int x = 0; x < 300; x++) {
                for (int y = 0; y < 300; y++) {
                    if (matrix.get(x, y)) {
                        bitmap.setPixel(x, y, Color.BLACK);
                    }
                }
            }
        }
        File file = tmp.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument is ignored and the modules survive exactly.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The absolute path is what picked() hands over as androidQToPath.
        return file.getAbsolutePath();
    }
}
