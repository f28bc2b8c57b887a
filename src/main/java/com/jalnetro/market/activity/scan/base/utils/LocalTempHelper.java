/*
 * Stores scan lists, address data and keyed drafts as JSON strings through LanrarioSPUtils, each
 * under its own key, and reads them back with Gson. The in-list and out-list savers stamp
 * lastSaveTime just before serializing, and the matching getters compare that stamp with the
 * current time. As a result, a saved list is returned for at most one hour. The scan-list getters
 * return a fresh empty object when nothing is stored, while the address getter returns null.
 */
package com.jalnetro.market.activity.scan.base.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.jalnetro.market.activity.address.bean.AddressData;
import com.jalnetro.market.activity.scan.storage.bean.ScanInListTemp;
import com.jalnetro.market.activity.scan.warehouse.bean.ScanOutListTemp;

import gov.lanrario.lunzi.util.LanrarioSPUtils;
import gov.lanrario.lunzi.util.LanrarioStringUtils;

//本地临时文件存取
public class LocalTempHelper {

    //保存"入库"列表（手机存储）
    public static void saveScanInListToPhone(Context context, ScanInListTemp scanInListTemp) {
        // The stamp must be set before toJson so that it is written into the stored JSON, where
        // the getters read it to decide expiry.
        scanInListTemp.lastSaveTime = System.currentTimeMillis();
        LanrarioSPUtils.put(context, "lanrario.scan_in_local_temp_v2", new Gson().toJson(scanInListTemp));
    }

    //保存"出库"列表（手机存储）
    public static void saveScanOutListToPhone(Context context,ScanOutListTemp scanOutListTemp){
        scanOutListTemp.lastSaveTime = System.currentTimeMillis();
        LanrarioSPUtils.put(context , "lanrario.scan_out_local_temp_v2" , new Gson().toJson(scanOutListTemp));
    }

    //获取"入库"本地数据
    public static ScanInListTemp getLocalScanInTemp(Context context) {
        String scanInListString = (String) LanrarioSPUtils.get(context, "lanrario.scan_in_local_temp_v2", "");
        if (LanrarioStringUtils.isBlank(scanInListString))
            return new ScanInListTemp();
        else {
            ScanInListTemp tempList = new Gson().fromJson(scanInListString, ScanInListTemp.class);
            // 1000 × 60 × 60 = 3,600,000 ms. A list saved at t is still returned at t + 3,600,000
            // but is replaced by an empty one at t + 3,600,001. The stale JSON is not removed here
            // and stays stored until the next save.
            if (System.currentTimeMillis() - tempList.lastSaveTime > 1000 * 60 * 60) { // 太久了就丢掉
                return new ScanInListTemp();
            } else {
                return tempList;
            }
        }
    }

    //获取"出库"本地数据
    public static ScanOutListTemp getLocalScanOutTemp(Context context){
        String scanOutListString = (String) LanrarioSPUtils.get(context, "lanrario.scan_out_local_temp_v2", "");
        if (LanrarioStringUtils.isBlank(scanOutListString))
            return new ScanOutListTemp();
        else {
            ScanOutListTemp tempList = new Gson().fromJson(scanOutListString, ScanOutListTemp.class);
            // This getter applies the same one-hour rule as the in-list getter.
            if (System.currentTimeMillis() - tempList.lastSaveTime > 1000 * 60 * 60) { // 太久了就丢掉
                return new ScanOutListTemp();
            } else {
                return tempList;
            }
        }
    }

    //获取省市区数据
    public static AddressData getProvinceCityDistrictData(Context context) {
        String string = (String) LanrarioSPUtils.get(context, "flutter.saved_areas_common_js", "");
        // Unlike the scan-list getters, a blank stored value yields null, so callers must check
        // the result before using it.
        if (LanrarioStringUtils.isBlank(string))
            return null;
        else {
            return new Gson().fromJson(string, AddressData.class);
        }
    }

    //保存省市区数据
    public static void saveProvinceCityDistrictData(Context context, AddressData content) {
        // A null argument leaves any stored address data untouched instead of clearing it.
        if (content == null)
            return;
        LanrarioSPUtils.put(context, "flutter.saved_areas_common_js", new Gson().toJson(content));
    }

    //保存批发温存数据
    public static void saveSkuTemp(Context context , String key , ScanOutListTemp content){
        LanrarioSPUtils.put(context , key , new Gson().toJson(content));
    }

    //获取批发温存数据
    public static ScanOutListTemp getSkuTemp(Context context , String key){
        // The caller chooses the key, and no lastSaveTime check is made, so these drafts never
        // expire when read.
        String string = (String) LanrarioSPUtils.get(context, key, "");
        if (LanrarioStringUtils.isBlank(string))
            return new ScanOutListTemp();
        else {
            return new Gson().fromJson(string, ScanOutListTemp.class);
        }
    }

}
