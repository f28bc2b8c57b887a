/*
 * Robolectric tests of the address-picking activity, started with an optional location bean. The
 * tests drive the area picker, the save button and its confirm dialog, and they read the message
 * dialog at each validation step. The computation scheduler is swapped for a TestScheduler, so the
 * save button's time window moves only when the test advances it. Region data is either fetched at
 * start-up or seeded locally.
 */
package com.jalnetro.market.activity.address;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnetro.market.activity.address.bean.AddressData;
import com.jalnetro.market.activity.address.select.SelectAreaActivity;
import com.jalnetro.market.activity.scan.base.utils.LocalTempHelper;
import com.jalnetro.market.base.utils.UserUtils;
import com.jalnetro.plugins.original.R;
import com.jalnetro.plugins.original.bean.GaodeMapLocationBean;
import com.jalnetro.testing.ApiStubRule;

import gov.lanrario.lunzi.util.LanrarioSPUtils;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SelectAddressViaGaodeActivityTest {

    @Rule
    public ApiStubRule api = new ApiStubRule();

    private final Context context = RuntimeEnvironment.getApplication();
    // 按钮的防抖计时
    private final TestScheduler clock = new TestScheduler();

    @Before
    public void setUp() {
        // Every computation-scheduler lookup now returns clock, so timed RxJava operators fire
        // only on advanceTimeBy; this must happen before any activity is built.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
    }

    @After
    public void tearDown() {
        // Restores the global RxJava hooks so the swapped scheduler does not leak into other
        // tests.
        RxJavaPlugins.reset();
    }

    @Test
    public void prefilledAddressGetsAreaAndTypedAddressAndComesBackConfirmed() {
        GaodeMapLocationBean bean = new GaodeMapLocationBean();
        bean.storeAddress = "文三路90号";
        bean.storeLatitude = 30.28;
        bean.storeLongitude = 120.12;
        SelectAddressViaGaodeActivity activity = start(bean);
        assertEquals("文三路90号", text(activity, R.id.detail_address_et));
        // 本地没有区域数据：从服务端取来并保存
        ApiStubRule.waitFor(() -> LocalTempHelper.getProvinceCityDistrictData(context) != null);

        // Tapping the area field must start SelectAreaActivity for a result. Robolectric does not
        // run started activities, so the test builds it from the captured intent and returns its
        // result by hand.
        activity.findViewById(R.id.area_tv).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        SelectAreaActivity area = Robolectric.buildActivity(SelectAreaActivity.class, pick).setup().get();
        ListView list = area.findViewById(R.id.area_lv);
        // Each level lists the wanted name first, so tapping item 0 three times picks province,
        // city and district, and then the picker finishes itself.
        for (String name : new String[]{"浙江省", "杭州市", "西湖区"}) {
            assertEquals(name, list.getAdapter().getItem(0));
            list.performItemClick(null, 0, 0);
        }
        assertTrue(area.isFinishing());
        // Returning the picker's result intent against the original request fills the area text
        // with the three names joined.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, shadowOf(area).getResultIntent());
        assertEquals("浙江省杭州市西湖区", text(activity, R.id.area_tv));

        ((EditText) activity.findViewById(R.id.detail_address_et)).setText("文三路100号");
        activity.findViewById(R.id.action_save).performClick();
        shadowOf(getMainLooper()).idle();
        // Save asks for confirmation first, and only the positive button finishes with the result.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_tv).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        GaodeMapLocationBean result = (GaodeMapLocationBean) shadowOf(activity).getResultIntent()
                .getSerializableExtra("GaodeMapLocationBean");
        assertEquals("文三路100号", result.storeAddress);
        // Names and ids are joined so one assertion covers all six fields; adCode must equal the
        // district id.
        assertEquals("浙江省/330000 杭州市/330100 西湖区/330106 330106", result.provinceName + "/" + result.provinceId + " "
                + result.cityName + "/" + result.cityId + " " + result.areaName + "/" + result.areaId + " " + result.adCode);
        // 地图移到所选区县，中心即门店位置
        assertEquals(30.26, result.storeLatitude, 1e-9);
        assertEquals(120.13, result.storeLongitude, 1e-9);
    }

    @Test
    public void addressThenPointThenAreaEachStopSavingWithItsMessage() {
        // Empty region data is stored up front so this test does not depend on a fetch.
        LocalTempHelper.saveProvinceCityDistrictData(context, new AddressData());
        // Permission is granted before start so the location fed later by simulateLocation can
        // reach the activity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        SelectAddressViaGaodeActivity activity = start(null);

        // Checks run in order: detail address, then map centre, then area. Each save shows the
        // message of the first check that fails.
        assertEquals("请输入详细地址", save(activity));
        ((EditText) activity.findViewById(R.id.detail_address_et)).setText("文三路100号");
        // 还没有定位，地图没有中心
        assertEquals("请选择门店地址", save(activity));

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.27);
        fix.setLongitude(120.12);
        fix.setTime(System.currentTimeMillis());
        // A fresh, timestamped GPS fix is pushed through the shadow LocationManager, and idling
        // delivers it, so the map centre is set and the next failing check is the area.
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(getMainLooper()).idle();
        assertEquals("请选择地区", save(activity));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void areaPickingWaitsForRegionData() {
        // An expired token in the shared settings makes the region request end with the re-login
        // message, so region data never arrives.
        LanrarioSPUtils.put(context, UserUtils.KEY_ACCESS_TOKEN, "expired");
        GaodeMapLocationBean bean = new GaodeMapLocationBean();
        bean.storeLatitude = 30.28;
        bean.storeLongitude = 120.12;
        SelectAddressViaGaodeActivity activity = start(bean);
        ApiStubRule.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("登录已失效，请重新登录", hudMessage());

        // With no region data stored, tapping the area field must show the wait message instead of
        // opening the picker.
        activity.findViewById(R.id.area_tv).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("请等待区域数据加载完成", hudMessage());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(LocalTempHelper.getProvinceCityDistrictData(context));
    }

    private SelectAddressViaGaodeActivity start(GaodeMapLocationBean bean) {
        Intent intent = new Intent(context, SelectAddressViaGaodeActivity.class).putExtra("GaodeMapLocationBean", bean);
        return Robolectric.buildActivity(SelectAddressViaGaodeActivity.class, intent).setup().get();
    }

    private String save(Activity activity) {
        // Advancing five seconds moves past the previous tap's time window, so every save tap is
        // handled.
        clock.advanceTimeBy(5, TimeUnit.SECONDS);
        activity.findViewById(R.id.action_save).performClick();
        shadowOf(getMainLooper()).idle();
        return hudMessage();
    }

    /**
     * Reads the message view of the most recent dialog; a dialog must already have been shown.
     */
    private static String hudMessage() {
        return text(ShadowDialog.getLatestDialog().findViewById(android.R.id.message));
    }

    private static String text(Activity activity, int id) {
        return text(activity.findViewById(id));
    }

    private static String text(Object view) {
        return ((TextView) view).getText().toString();
    }
}
