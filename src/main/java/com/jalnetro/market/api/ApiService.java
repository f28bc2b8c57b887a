package com.jalnetro.market.api;

import com.jalnetro.market.activity.address.bean.AddressData;
import com.jalnetro.market.activity.scan.storage.bean.ScanInCodeStatusBean;
import com.jalnetro.market.activity.scan.storage.bean.ScanInResultBean;
import com.jalnetro.market.activity.scan.warehouse.bean.ScanOutCodeStatusBean;
import com.jalnetro.market.api.bean.BaseEncryptedJsonResponse;
import com.jalnetro.market.api.bean.BaseJsonResult;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.QueryMap;

//服务端接口，token放在Authorization头
public interface ApiService {

    //入库条码校验(barcode、lng、lat)
    @GET("stock/in/check")
    Observable<BaseJsonResult<ScanInCodeStatusBean>> checkScanInCode(@Header("Authorization") String token,
                                                                     @QueryMap Map<String, String> params);

    //入库条码校验(加密通道)
    @POST("stock/in/check/encrypt")
    Observable<BaseEncryptedJsonResponse> checkScanInCodeEncrypt(@Header("Authorization") String token,
                                                                @Body RequestBody body);

    //提交入库，返回入库单号
    @POST("stock/in/submit")
    Observable<BaseJsonResult<String>> submitScanIn(@Header("Authorization") String token, @Body RequestBody body);

    //查询入库结果(storeStockInId、lastTime)
    @GET("stock/in/result")
    Observable<BaseJsonResult<ScanInResultBean>> getScanInResult(@Header("Authorization") String token,
                                                                 @QueryMap Map<String, String> params);

    //出库条码校验(barcode)
    @GET("stock/out/check")
    Observable<BaseJsonResult<ScanOutCodeStatusBean>> checkScanOutCode(@Header("Authorization") String token,
                                                                       @QueryMap Map<String, String> params);

    //今日可出库数量
    @GET("stock/out/daily-count")
    Observable<BaseJsonResult<Long>> getScanOutDailyCount(@Header("Authorization") String token);

    //省市区
    @GET("common/areas")
    Observable<AddressData> getProvinceCityDistrictData(@Header("Authorization") String token);

    //车牌识别(图片字段 file)，返回车牌号
    @Multipart
    @POST("ocr/car-license")
    Observable<BaseJsonResult<String>> recognizeCarLicense(@Header("Authorization") String token,
                                                          @Part MultipartBody.Part file);
}
