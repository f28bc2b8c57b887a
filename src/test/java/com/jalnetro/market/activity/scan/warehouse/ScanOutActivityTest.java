/*
 * Tests ScanOutActivity against the stubbed API. It covers plain out-scanning by camera and key
 * events, and task mode given through the "outSkuMap" extra, which counts codes against SKU
 * quantities and keeps its own cache. It also covers the sheet for codes with several SKUs and the
 * daily-limit dialog. scan only injects a decode, so each test waits for the visible effect
 * itself. The helpers reach the list adapter, the counter, the HUD message and the first SKU row.
 */
package com.jalnetro.market.activity.scan.warehouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalnetro.market.activity.scan.warehouse.adapter.ScanOutListAdapter;
import com.jalnetro.plugins.original.R;
import com.jalnetro.testing.ApiStubRule;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ScanOutActivityTest {

    @Rule
    public ApiStubRule api = new ApiStubRule();

    private static ActivityController<ScanOutActivity> start(Intent intent) {
        return Robolectric.buildActivity(ScanOutActivity.class, intent).setup();
    }

    private static void scan(ScanOutActivity activity, String code) {
        activity.getZBarView().onFrameDecoded(code);
    }

    private static ScanOutListAdapter codes(Activity activity) {
        ListView listView = activity.findViewById(R.id.code_list);
        // The code list carries a header or footer view, so its adapter arrives wrapped and must
        // be unwrapped to reach ScanOutListAdapter.
        return (ScanOutListAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String hud() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    //SKU列表第一行的"已扫/数量"
    private static String skuCount(Activity activity) {
        ListView skuList = activity.findViewById(R.id.sku_list);
        // Row 0 is built directly from the adapter, so this works without a layout pass.
        return ((TextView) skuList.getAdapter().getView(0, null, skuList).findViewById(R.id.tv_skuDetail)).getText().toString();
    }

    @Test
    public void twoCodesFromCameraAndScannerAreConfirmed() {
        ScanOutActivity activity = start(new Intent()).get();
        // A link-like text whose barcode parameter holds the code: the counter reaching one shows
        // that the code was taken from it.
        scan(activity, "https://m.example.com/t?barcode=6901234567001");
        ApiStubRule.waitFor(() -> "已添加 1 条".equals(text(activity, R.id.count_tv)));
        // 扫码枪：逐键输入后回车
        for (char c : "6901234567002\n".toCharArray()) {
            // A newline becomes ENTER and each digit becomes KEYCODE_0 plus its value. Down and up
            // events are both sent for every key.
            int key = c == '\n' ? KeyEvent.KEYCODE_ENTER : KeyEvent.KEYCODE_0 + (c - '0');
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        ApiStubRule.waitFor(() -> "已添加 2 条".equals(text(activity, R.id.count_tv)));
        // The camera code scanned first is now refused as already scanned.
        scan(activity, "6901234567001");
        ApiStubRule.waitFor(() -> "条码已扫".equals(hud()));
        scan(activity, "6900000000000");
        ApiStubRule.waitFor(() -> "条码不存在，请联系上级经销商".equals(hud()));
        // Only the two accepted codes count as valid after both refusals.
        assertEquals(2, codes(activity).getValiedTireCount());

        // Confirming needs no server round trip here: the activity finishes at once with RESULT_OK
        // and the takePhotoAndSelectCustomer flag.
        activity.findViewById(R.id.confirm_btn).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("takePhotoAndSelectCustomer", false));
    }

    @Test
    public void skuTaskCountsBorrowsRefusesPastQuantityOrUnlistedAndKeepsItsCache() {
        // One SKU with quantity 2 and none scanned yet. The task type "install" also keys this
        // task's cache.
        HashMap<String, Object> sku = new HashMap<>();
        sku.put("title", "米其林 205/55R16");
        sku.put("centerProductId", 42);
        sku.put("quantity", 2);
        sku.put("scanNumber", 0);
        HashMap<String, Object> outSkuMap = new HashMap<>();
        outSkuMap.put("outSkuType", "install");
        outSkuMap.put("outSkuList", new ArrayList<>(Collections.singletonList(sku)));
        Intent intent = new Intent().putExtra("outSkuMap", outSkuMap);
        ActivityController<ScanOutActivity> controller = start(intent);
        ScanOutActivity activity = controller.get();
        // The row reads scanned/quantity, so "0/2" means nothing is counted yet.
        assertEquals("0/2", skuCount(activity));

        scan(activity, "6901234567001");
        ApiStubRule.waitFor(() -> "1/2".equals(skuCount(activity)));
        // 006没有SKU，借用已扫的同产品条码的SKU
        scan(activity, "6901234567006");
        ApiStubRule.waitFor(() -> "2/2".equals(skuCount(activity)));
        // Rows keep scan order, so row 1 is the 006 code, which shows the borrowed SKU id.
        assertEquals("4201", codes(activity).getItem(1).productSkuId);
        // A third code would exceed the quantity of 2 and is refused.
        scan(activity, "6901234567002");
        ApiStubRule.waitFor(() -> "超出安装出库数量".equals(hud()));
        // 003是清单外的产品
        scan(activity, "6901234567003");
        ApiStubRule.waitFor(() -> "该商品不在本次出库清单中".equals(hud()));
        // Neither refused code was added.
        assertEquals(2, codes(activity).getCount());

        // 删除一行：数量回退
        ListView listView = activity.findViewById(R.id.code_list);
        // Row 0 is the 001 code; deleting it gives back one unit of the SKU quantity and one
        // count.
        codes(activity).getView(0, null, listView).findViewById(R.id.delete_btn).performClick();
        assertEquals("1/2", skuCount(activity));
        assertEquals("已添加 1 条", text(activity, R.id.count_tv));
        // The first activity runs through its full lifecycle before the same task is opened again.
        controller.pause().stop().destroy();

        // 同一任务再进来：从自己的缓存恢复；普通出库不受影响
        ScanOutActivity again = start(intent).get();
        assertEquals("1/2", skuCount(again));
        assertEquals("6901234567006", codes(again).getItem(0).barcode);
        // A plain out-scan opened afterwards starts empty, so the task's cache is kept apart from
        // it.
        assertEquals(0, codes(start(new Intent()).get()).getCount());
    }

    @Test
    public void codeWithSeveralSkusAsksForOne() {
        ScanOutActivity activity = start(new Intent()).get();
        // In the stub data this code maps to several SKUs, so a choice sheet with an OK button
        // opens.
        scan(activity, "6901234567004");
        ApiStubRule.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.okBtn) != null);
        // 不选直接关闭：不加入，可以继续扫
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.getZBarView().isSpotting());
        assertEquals(0, codes(activity).getCount());

        scan(activity, "6901234567004");
        ApiStubRule.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.okBtn) != null);
        Dialog sheet = ShadowDialog.getLatestDialog();
        ListView options = sheet.findViewById(R.id.lv);
        // Choosing option 1 and confirming adds the code with that option's SKU id and closes the
        // sheet.
        options.getAdapter().getView(1, null, options).performClick();
        sheet.findViewById(R.id.okBtn).performClick();

        assertFalse(sheet.isShowing());
        assertEquals("6302", codes(activity).getItem(0).productSkuId);
        assertEquals("已添加 1 条", text(activity, R.id.count_tv));
    }

    @Test
    public void dailyLimitStopsScanning() throws Exception {
        // The stub data file is copied with a daily limit of 1 and the stub server is started from
        // the copy.
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/api-data.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        data.addProperty("scanOutDailyLimit", 1);
        File file = File.createTempFile("api-data", ".json");
        // The copy is removed when the JVM exits.
        file.deleteOnExit();
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        api.start(file.getPath());

        ScanOutActivity activity = start(new Intent()).get();
        scan(activity, "6901234567001");
        // The first code fits under the limit; the second reaches it and opens the limit dialog.
        ApiStubRule.waitFor(() -> codes(activity).getCount() == 1);
        scan(activity, "6901234567002");
        ApiStubRule.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_tv) != null);
        assertEquals("您今天的出库数量已达上限，请明天再出库，谢谢！",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content_tv)).getText().toString());

        // Confirming the dialog resumes scanning and keeps the code already accepted.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_tv).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.getZBarView().isSpotting());
        assertEquals(1, codes(activity).getCount());
    }
}
