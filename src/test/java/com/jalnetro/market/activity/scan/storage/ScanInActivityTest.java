/*
 * Tests ScanInActivity against the stubbed API served by ApiStubRule. open grants fine location,
 * turns on GPS in the shadow location manager and can post a fix. It then seeds the scan-in cache
 * with accepted codes and builds the activity, which shows them. scan injects a camera result,
 * runs the looper, and waits until the ZBar view is spotting again, which is taken as the end of
 * that code's check. hud, dialogText and count read the latest dialog and the counter text.
 */
package com.jalnetro.market.activity.scan.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnetro.market.activity.scan.base.utils.LocalTempHelper;
import com.jalnetro.market.activity.scan.storage.bean.ScanInCodeStatusBean;
import com.jalnetro.market.activity.scan.storage.bean.ScanInListTemp;
import com.jalnetro.plugins.original.R;
import com.jalnetro.testing.ApiStubRule;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScanInActivityTest {

    @Rule
    public ApiStubRule api = new ApiStubRule();

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set only by open, so fix() must not be called before open.
     */
    private ShadowLocationManager locationManager;
    private ScanInActivity activity;

    private void open(boolean withFix, String... cachedCodes) {
        // Granted before the activity is built, so the permission is already held when the
        // activity starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locationManager = shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        if (withFix) {
            fix();
        }
        ScanInListTemp temp = new ScanInListTemp();
        temp.mScanInCodeListTemp = new ArrayList<>();
        for (String code : cachedCodes) {
            ScanInCodeStatusBean bean = new ScanInCodeStatusBean();
            bean.barcode = code;
            bean.tiresName = "轮胎" + code;
            // Every seeded entry gets the same status and a name built from its code; the failure
            // dialog later shows that name.
            bean.barcodeStatus = 1;
            temp.mScanInCodeListTemp.add(bean);
        }
        // The cache is written before the activity is built, so the list is there when the
        // activity starts.
        LocalTempHelper.saveScanInListToPhone(context, temp);
        activity = Robolectric.buildActivity(ScanInActivity.class).setup().get();
    }

    private void fix() {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(30.27);
        location.setLongitude(120.15);
        // Stamped with the current time so the fix counts as fresh.
        location.setTime(System.currentTimeMillis());
        locationManager.simulateLocation(location);
    }

    //相机识别到条码，等校验结束(重新开始识别)
    private void scan(String code) {
        activity.getZBarView().onFrameDecoded(code);
        shadowOf(Looper.getMainLooper()).idle();
        waitChecked();
    }

    private void waitChecked() {
        ApiStubRule.waitFor(() -> activity.getZBarView().isSpotting());
    }

    private void idleUntil(BooleanSupplier done) {
        ApiStubRule.waitFor(() -> {
            // Each poll moves the main looper 500 ms forward, so delayed and posted work keeps
            // running while the check waits on background answers.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return done.getAsBoolean();
        });
    }

    private String hud() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    private String count() {
        return ((TextView) activity.findViewById(R.id.count_tv)).getText().toString();
    }

    @Test
    public void twoKnownCodesAreListedAndSubmittedAsStored() {
        open(true);
        scan("6901234567001");
        // 扫码枪：按键进入输入框，回车结束
        for (char c : "6901234567005".toCharArray()) {
            // KEYCODE_0 to KEYCODE_9 are consecutive, so for example '5' becomes KEYCODE_0 + 5,
            // which is KEYCODE_5.
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0 + (c - '0')));
        }
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        ApiStubRule.waitFor(() -> "已添加 2 条".equals(count()));
        assertTrue(activity.findViewById(R.id.confirm_btn).isEnabled());
        ListView list = activity.findViewById(R.id.code_list);
        shadowOf(list).populateItems();
        // The scanner code is in row 0 and the earlier camera code in row 1, so the newest code is
        // listed first.
        assertEquals("条码：6901234567005", ((TextView) list.getChildAt(0).findViewById(R.id.tv_barcode)).getText().toString());
        // The stub's answer for this code carries a warning, yet the code is still listed and
        // counts toward the total.
        assertEquals("该条码非本区域商品，请注意核对", ((TextView) list.getChildAt(0).findViewById(R.id.tv_errorMessage)).getText().toString());
        assertEquals("米其林 205/55R16 91V", ((TextView) list.getChildAt(1).findViewById(R.id.tv_tiresName)).getText().toString());

        activity.findViewById(R.id.confirm_btn).performClick();
        idleUntil(activity::isFinishing);
        assertEquals("入库成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // After a successful submit the cache is a fresh, empty list rather than null.
        assertTrue(LocalTempHelper.getLocalScanInTemp(context).mScanInCodeListTemp.isEmpty());
    }

    @Test
    public void repeatedCodeAndFiftyCapAreRefusedAndRemovalFreesASlot() {
        // The 49 seeded codes run from 6900000000100 to 6900000000148, so one more scan reaches
        // the cap of 50.
        String[] cached = new String[49];
        for (int i = 0; i < cached.length; i++) {
            cached[i] = String.valueOf(6900000000100L + i);
        }
        open(true, cached);
        assertEquals("已添加 49 条", count());
        scan("6901234567001");
        assertEquals("已添加 50 条", count());

        // The repeated code is refused as already scanned before the cap is even checked.
        scan("6901234567001");
        assertEquals("条码已扫", hud());
        // The 51st distinct code is refused and the counter stays at 50.
        scan("6901234567002");
        assertEquals("本次扫码数量已经很多了，请提交后再扫更多条码", hud());
        assertEquals("已添加 50 条", count());

        ListView list = activity.findViewById(R.id.code_list);
        shadowOf(list).populateItems();
        // Deleting any row frees one slot, so the code refused above is now accepted.
        list.getChildAt(0).findViewById(R.id.delete_btn).performClick();
        assertEquals("已添加 49 条", count());
        scan("6901234567002");
        assertEquals("已添加 50 条", count());
    }

    @Test
    public void unknownCodeIsAnsweredFromMemoryAndAStoppedServerGivesTheNetworkError() {
        open(true);
        scan("6909999999999");
        assertEquals("条码不存在，请联系上级经销商", hud());
        assertEquals("已添加 0 条", count());

        // With the server stopped, the unknown code still gets its message, so that answer is kept
        // in memory. A code not seen before can only reach the network error.
        api.server.stop();
        scan("6909999999999");
        assertEquals("条码不存在，请联系上级经销商", hud());
        scan("6901234567001");
        assertEquals("网络异常，请检查网络后重试", hud());
        assertEquals("已添加 0 条", count());
    }

    @Test
    public void failedCodesAreListedAndClosingStartsAnew() {
        // Both seeded codes are submitted at once, and the stub rejects only the one ending in
        // 003.
        open(true, "6901234567001", "6901234567003");
        activity.findViewById(R.id.confirm_btn).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title_tv) != null);

        assertEquals("以下商品未入库", dialogText(R.id.dialog_title_tv));
        assertEquals("商品:轮胎6901234567003\n条码:6901234567003", dialogText(R.id.dialog_content_tv));
        // Closing the failure dialog clears the whole list but leaves the activity open for a new
        // round.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_tv).performClick();
        assertEquals("已添加 0 条", count());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void codeWaitsForAFixAndGivesUpWithoutOne() {
        open(false);
        activity.getZBarView().onFrameDecoded("6901234567001");
        // After nine seconds without a fix the check is still waiting, so scanning stays paused.
        // By twelve seconds it has given up, resumed scanning and shown the location dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertFalse(activity.getZBarView().isSpotting());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(activity.getZBarView().isSpotting());
        assertTrue(dialogText(R.id.dialog_content_tv).startsWith("长时间未获取到定位信息"));
        ShadowDialog.getLatestDialog().dismiss();

        activity.getZBarView().onFrameDecoded("6901234567001");
        // A retry with no fix adds nothing within two seconds; once the fix arrives, the waiting
        // code is checked and added.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("已添加 0 条", count());
        fix();
        idleUntil(() -> "已添加 1 条".equals(count()));
    }
}
