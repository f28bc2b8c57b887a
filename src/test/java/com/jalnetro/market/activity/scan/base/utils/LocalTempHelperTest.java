/*
 * Checks the on-device caches kept by LocalTempHelper in a Robolectric app context. The scan-in
 * list is read back while fresh and comes back with a null list once its save time is more than an
 * hour old. The per-type SKU list ignores its save time and is kept apart by type. Saving a null
 * region list leaves the stored one untouched.
 */
package com.jalnetro.market.activity.scan.base.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.Gson;
import com.jalnetro.market.activity.address.bean.AddressData;
import com.jalnetro.market.activity.address.bean.ProvinceData;
import com.jalnetro.market.activity.scan.storage.bean.ScanInCodeStatusBean;
import com.jalnetro.market.activity.scan.storage.bean.ScanInListTemp;
import com.jalnetro.market.activity.scan.warehouse.bean.ScanOutCodeStatusBean;
import com.jalnetro.market.activity.scan.warehouse.bean.ScanOutListTemp;

import gov.lanrario.lunzi.util.LanrarioSPUtils;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocalTempHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void scanInListComesBackWithinTheHourAndIsDroppedWhenOlder() {
        ScanInCodeStatusBean bean = new ScanInCodeStatusBean();
        bean.barcode = "6900000000011";
        ScanInListTemp temp = new ScanInListTemp();
        temp.mScanInCodeListTemp = new ArrayList<>(Collections.singletonList(bean));
        LocalTempHelper.saveScanInListToPhone(context, temp);

        // Read straight after the save, so the save time is well inside the hour.
        assertEquals("6900000000011", LocalTempHelper.getLocalScanInTemp(context).mScanInCodeListTemp.get(0).barcode);

        // 61 * 60 * 1000 = 3,660,000 ms puts the save time one minute past the hour. The JSON is
        // written straight under the helper's preference key, so the back-dated time is stored
        // exactly as set.
        temp.lastSaveTime = System.currentTimeMillis() - 61 * 60 * 1000;
        LanrarioSPUtils.put(context, "lanrario.scan_in_local_temp_v2", new Gson().toJson(temp));
        // An expired entry still yields a holder object, only with a null list, so reading the
        // field here does not throw.
        assertNull(LocalTempHelper.getLocalScanInTemp(context).mScanInCodeListTemp);
    }

    @Test
    public void skuCacheKeepsNoExpiry() {
        ScanOutCodeStatusBean bean = new ScanOutCodeStatusBean();
        bean.barcode = "6900000000028";
        ScanOutListTemp temp = new ScanOutListTemp();
        temp.mScanOutCodeListTemp = new ArrayList<>(Collections.singletonList(bean));
        // A save time of 1 ms after the epoch is far older than any hour window, yet the list
        // still comes back.
        temp.lastSaveTime = 1;
        LocalTempHelper.saveSkuTemp(context, "install", temp);

        assertEquals("6900000000028", LocalTempHelper.getSkuTemp(context, "install").mScanOutCodeListTemp.get(0).barcode);
        // A type with nothing saved also gives a holder with a null list, not a null holder.
        assertNull(LocalTempHelper.getSkuTemp(context, "other").mScanOutCodeListTemp);
    }

    @Test
    public void nullRegionListLeavesTheStoredOneInPlace() {
        // Before any save the region getter returns null itself, unlike the scan caches.
        assertNull(LocalTempHelper.getProvinceCityDistrictData(context));
        AddressData data = new AddressData();
        ProvinceData province = new ProvinceData();
        province.name = "浙江省";
        data.data = new ArrayList<>(Collections.singletonList(province));
        LocalTempHelper.saveProvinceCityDistrictData(context, data);

        // The null save must not overwrite the list saved just before it.
        LocalTempHelper.saveProvinceCityDistrictData(context, null);

        assertEquals("浙江省", LocalTempHelper.getProvinceCityDistrictData(context).data.get(0).name);
    }
}
