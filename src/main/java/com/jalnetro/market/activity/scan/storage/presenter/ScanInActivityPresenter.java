/*
 * Runs a scan-in screen. Each scanned code is first filtered locally for duplicates, the 50-code
 * cap and codes the server already rejected. It is then sent to the server with the current AMap
 * longitude and latitude, and accepted results go into the list adapter. mAMapLocation is set
 * through setAMapLocation and read both by code checks and by upload. errorCodeMap caches server
 * rejections per code until removeCode drops them. Submitting sends every listed code, passes the
 * returned sn to pollToGetResultHandler, and checkSubmittedOrderStatus keeps polling until a final
 * status arrives or the last attempt fails. The list is saved locally on pause and after each
 * accepted code, and restored on resume.
 */
package com.jalnetro.market.activity.scan.storage.presenter;

import android.os.CountDownTimer;
import android.os.Message;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.google.gson.Gson;
import com.jalnetro.market.activity.scan.base.presenter.BaseScanPresenter;
import com.jalnetro.market.activity.scan.base.utils.LocalTempHelper;
import com.jalnetro.market.activity.scan.storage.adapter.ScanInListAdapter;
import com.jalnetro.market.activity.scan.storage.bean.ScanInCodeStatusBean;
import com.jalnetro.market.activity.scan.storage.bean.ScanInListTemp;
import com.jalnetro.market.activity.scan.storage.bean.ScanInResultBean;
import com.jalnetro.market.activity.scan.storage.handler.CheckCodeWithLocationHandler;
import com.jalnetro.market.activity.scan.storage.listener.LocationListener;
import com.jalnetro.market.activity.scan.storage.model.CheckScanInCodeEncryptModel;
import com.jalnetro.market.activity.scan.storage.model.CheckScanInCodeModel;
import com.jalnetro.market.activity.scan.storage.model.ScanInCheckResultModel;
import com.jalnetro.market.activity.scan.storage.model.ScanInGetSnModel;
import com.jalnetro.market.activity.scan.storage.view.ScanInActivityView;
import com.jalnetro.market.api.bean.BaseEncryptedJsonResponse;
import com.jalnetro.market.api.bean.BaseJsonResponse;
import com.jalnetro.market.api.bean.BaseJsonResult;
import com.jalnetro.market.base.utils.CryptHelper;
import com.jalnetro.market.base.utils.FunctionUtils;
import com.jalnetro.market.base.utils.JsonDataCheckUtils;
import com.jalnetro.market.base.utils.LogUtils;
import com.jalnetro.market.base.utils.StringUtils;
import com.jalnetro.market.base.utils.UserUtils;
import com.jalnetro.plugins.original.JalnetroPlugin;
import com.jalnetro.plugins.original.utils.EnvConfiguration;

import gov.lanrario.lunzi.util.LanrarioStringUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;

public class ScanInActivityPresenter extends BaseScanPresenter<ScanInListAdapter, ScanInActivityView> {

    /**
     * Latest fix, null until setAMapLocation is called; while null, upload is refused and code
     * checks are routed through mCheckCodeWithLocationHandler.
     */
    private AMapLocation mAMapLocation;
    private AMapLocationClient mAMapLocationClient;
    private LocationListener mLocationListener;

    /**
     * Receives a pending code plus a what=1 message when no fix exists yet; getLocationTimeout is
     * the matching give-up path.
     */
    private CheckCodeWithLocationHandler mCheckCodeWithLocationHandler;

    /**
     * Upper bound on list size: checkScannedCode rejects a new code once the adapter already holds
     * 50.
     */
    private static final int MAX_CODE_COUNT = 50;

    /**
     * Maps a scanned code to the server's rejection text, so a rescan fails locally with the same
     * message and sends no request.
     */
    private Map<String, String> errorCodeMap = new HashMap<>();

    /**
     * Created only in initGaodeLocation and set to null in stopGetLocation, so after the first
     * pause it does not run again.
     */
    private CountDownTimer locationHintTimer;

    public ScanInActivityPresenter(ScanInActivityView view) {
        super(view);
    }

    @Override
    public void init() {
        super.init();
        // Client, listener, handler and hint timer are all built once here; onResume only starts
        // and restarts the client.
        initGaodeLocation();
    }

    public void setAMapLocation(AMapLocation mAMapLocation) {
        this.mAMapLocation = mAMapLocation;
    }

    @Override
    protected boolean isTakePhotoViewNeeded() {
        return false;
    }

    private void initGaodeLocation() {
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setNeedAddress(false); //设置是否返回逆地理地址信息
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy); //设置定位模式为高精度模式
        option.setOnceLocation(false); //设置是否单次定位
        // With setOnceLocation(false), the client keeps delivering a fix every 2000 ms until
        // stopLocation.
        option.setInterval(2000);//设置定位间隔
        option.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.SignIn); //设置签到场景
        option.setLocationCacheEnable(true); //设置是否使用缓存定位
        option.setHttpTimeOut(6000); //设置网络请求超时时间
        option.setMockEnable(false);
        // Construction can throw; the exception is only printed and the client stays null, which
        // every later use checks.
        try {
            mAMapLocationClient = new AMapLocationClient(this.mView.getContext().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Without a client no fix comes, and locationHintTimer shows the no-location dialog.
        if (mAMapLocationClient != null) {
            mAMapLocationClient.setLocationOption(option);
        }

        mLocationListener = new LocationListener(this);
        mCheckCodeWithLocationHandler = new CheckCodeWithLocationHandler(this);
        // Total and interval are both 15 s, so only onFinish does any work, once, 15 s after
        // start.
        locationHintTimer = new CountDownTimer(15 * 1000, 15 * 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // A coordinate within 0.5 degrees of zero counts as no fix, e.g. lng 0.3 with lat
                // 30.0 still shows the dialog.
                if (mAMapLocation == null ||
                        Math.abs(mAMapLocation.getLongitude()) < 0.5 ||
                        Math.abs(mAMapLocation.getLatitude()) < 0.5) {
                    mView.dismissLoadingHud();
                    mView.showNoLocationDialog();
                }
            }
        };

        locationHintTimer.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Location updates run only while the screen is resumed; onPause stops them.
        startGetLocation();

        // Restores the list written by saveTemp, so codes survive leaving and returning to the
        // screen.
        readTemp(); //读取缓存
    }

    @Override
    public void onPause() {
        super.onPause();
        stopGetLocation();

        saveTemp(); //保存缓存
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mAMapLocationClient != null) {
            // Releases the client; skipped when construction failed and the field is still null.
            mAMapLocationClient.onDestroy();
        }
    }

    @Override
    public void onSummitPollingFailed() {
        // Clearing the flag lets doUpload accept a new submission.
        isConfirmingDataToServer = false;
        mView.dismissLoadingHud();
        mView.showErrorHud("入库超时，请重新提交");
    }

    @Override
    protected void initAdapter() {
        tireListAdapter = new ScanInListAdapter(this);
    }

    @Override
    protected void checkScannedCode(String qrCode) {
        mView.showLoadingHud("正在检查条码状态");

        // Local checks run before any network work: duplicate first, then the cap, then a cached
        // rejection.
        if (getTireListAdapter().hasCodeScanned(qrCode)) {
            //检测条码是否扫过
            checkingFinish();
            mView.showErrorHud("条码已扫");
            return;
        }

        if (getTireListAdapter().getCount() >= MAX_CODE_COUNT) {
            checkingFinish();
            mView.showErrorHud("本次扫码数量已经很多了，请提交后再扫更多条码");
            return;
        }

        // Only server-rejected codes are stored here; accepted codes are already caught by the
        // duplicate check above.
        if (!LanrarioStringUtils.isBlank(errorCodeMap.get(qrCode))) {
            playErrorBeepSound();
            checkingFinish();
            mView.showErrorHud(errorCodeMap.get(qrCode));
            return;
        }

        getLocationBeforeCheckCode(qrCode);
    }

    /**
     * With a fix, the server check starts at once. Otherwise the code is parked in the handler and
     * a what=1 message is posted for it.
     */
    public void getLocationBeforeCheckCode(String qrCode) {
        if (this.mAMapLocation != null) {
            checkCodeFromServer(qrCode, mAMapLocation);
        } else {
            mCheckCodeWithLocationHandler.setCode(qrCode);
            Message msg = new Message();
            msg.what = 1;
            mCheckCodeWithLocationHandler.sendMessage(msg);
        }

    }


    /**
     * Coordinates are captured as finals so an accepted bean stores exactly the lng and lat that
     * were sent with its barcode.
     */
    private void checkCodeFromServer(final String qrCode, final AMapLocation aMapLocation) {
        Map<String, String> params = new HashMap<>();
        final double lng = aMapLocation.getLongitude();
        final double lat = aMapLocation.getLatitude();
        params.put("barcode", qrCode);
        params.put("lng", String.valueOf(lng));
        params.put("lat", String.valueOf(lat));

        String token = UserUtils.getAccessToken(mView.getContext());

        Observer<BaseJsonResult<ScanInCodeStatusBean>> statusObserver = new Observer<BaseJsonResult<ScanInCodeStatusBean>>() {

            public void onSubscribe(Disposable d) {
            }

            public void onNext(BaseJsonResult<ScanInCodeStatusBean> baseJsonResult) {
                // Ends the checking state before validation, so it ends for every reply, valid or
                // not.
                checkingFinish();

                if (JsonDataCheckUtils.isJsonDataValid(baseJsonResult, mView, true, true)) {
                    //客户端已提醒的
                    if (baseJsonResult.getData() == null) {
                        return;
                    }
                    ScanInCodeStatusBean bean = baseJsonResult.getData();

                    // Re-checks using bean.barcode at reply time, because the list may have
                    // changed while the request was pending.
                    if (getTireListAdapter().hasCodeScanned(bean.barcode)) {
                        //检测条码是否扫过
                        mView.showErrorHud("条码已扫");
                        return;
                    }

                    // Status 1 adds the code even when errorMessage is set; that message is shown
                    // with an error beep, but the row is still kept. Any other status keeps the
                    // code out of the list and caches the message.
                    if (bean.barcodeStatus == 1) {
                        bean.lat = lat;
                        bean.lng = lng;

                        if (!LanrarioStringUtils.isBlank(bean.errorMessage)) {
                            mView.showErrorHud(bean.errorMessage);
                            playErrorBeepSound();
                        } else {
                            //已通过
                            playSuccessBeepSound();
                        }

                        getTireListAdapter().addCode(bean);
                        // Saves after every added code, not only on pause.
                        saveTemp(); //保存缓存
                    } else {
                        // A blank server message is replaced with a default, so the cached entry
                        // is never blank. A blank entry would be ignored by the errorCodeMap check
                        // in checkScannedCode.
                        bean.errorMessage = LanrarioStringUtils.isBlank(bean.errorMessage) ? "条码异常，请联系上级经销商" : bean.errorMessage;
                        getTireListAdapter().notifyDataSetChanged();

                        playErrorBeepSound();
                        errorCodeMap.put(qrCode, bean.errorMessage);
                        mView.showErrorHud(bean.errorMessage);
                    }
                }
            }

            // A transport failure also ends the checking state and shows the generic error.
            public void onError(Throwable e) {
                JalnetroPlugin.initUrlReleaseDirectWhenError(mView.getContext());

                checkingFinish();
                mView.showErrorHud();
            }

            @Override
            public void onComplete() {

            }
        };

        // Without apiService no request model can run, so the check ends with a hint to restart
        // instead.
        if (EnvConfiguration.getInstance().apiService == null) {
            checkingFinish();
            mView.showErrorHud("您是否误操作修改了权限？\n可能需要重启APP才能继续扫码");
            return;
        } else {
            new CheckScanInCodeModel(this, statusObserver, params, token);
        }

    }

    /**
     * Encrypts a fixed params map with CryptHelper and posts it as a JSON request body through
     * CheckScanInCodeEncryptModel. It then decrypts the reply into a BaseJsonResponse and logs it
     * as JSON. A null result at either crypto step stops silently.
     */
    private void checkCodeFromServerEncrypt() {
        Map<String, Object> params = new HashMap<>();

        params.put("mobile", "13800000000");
        params.put("msg", "AES");
        params.put("messageAisleEnum", "notice"); //报文类型
        String token = UserUtils.getAccessToken(this.mView.getContext());

        Observer<BaseEncryptedJsonResponse> statusObserver = new Observer<BaseEncryptedJsonResponse>() {

            public void onSubscribe(Disposable d) {
            }

            public void onNext(BaseEncryptedJsonResponse requestBodyMap) {
                CryptHelper.decryptData(requestBodyMap, new CryptHelper.Result<BaseJsonResponse>() {
                    @Override
                    public void onResult(BaseJsonResponse result) {
                        if (result == null) {
                            return;
                        }

                        LogUtils.e("TAG", new Gson().toJson(result));
                    }
                }, BaseJsonResponse.class);

            }

            public void onError(Throwable e) {
                JalnetroPlugin.initUrlReleaseDirectWhenError(mView.getContext());
            }

            @Override
            public void onComplete() {

            }
        };

        // The request is built only inside the callback, after encryption has produced a non-null
        // result.
        CryptHelper.encryptData(params, result -> {

            if (result == null) {
                return;
            }
            new CheckScanInCodeEncryptModel(ScanInActivityPresenter.this, statusObserver, FunctionUtils.convertJsonToRequestBody(result), token);

        });
    }

    /**
     * Stops a running client first so the listener is attached and location restarts cleanly; does
     * nothing when the client could not be created.
     */
    private void startGetLocation() {
        if (mAMapLocationClient == null) {
            return;
        }
        if (mAMapLocationClient.isStarted()) {
            mAMapLocationClient.stopLocation();
        }
        mAMapLocationClient.setLocationListener(mLocationListener);
        //启动定位
        mAMapLocationClient.startLocation();
    }

    /**
     * Also cancels and drops the hint timer, so the no-location dialog cannot appear while paused.
     */
    private void stopGetLocation() {
        if (mAMapLocationClient != null && mAMapLocationClient.isStarted()) {
            mAMapLocationClient.stopLocation();
        }

        if (locationHintTimer != null) {
            locationHintTimer.cancel();
            locationHintTimer = null;
        }
    }

    /**
     * Guards run in order: a check in progress, an empty list, then a missing fix. Only when all
     * pass does doUpload run.
     */
    public void uploadAllCodeData() {

        if (isCheckingCode) {
            mView.showErrorHud("正在校验条码，请校验完成后再确认入库");
            return;
        }

        if (tireListAdapter.getCount() == 0) {
            mView.showErrorHud("请先扫描条码再确认入库");
            return;
        }

        if (mAMapLocation == null) {
            mView.showErrorHud("等待定位获取，请检查是否授权定位，然后再试");
            return;
        }

        doUpload();

    }

    private void doUpload() {
        // Blocks double submission. The flag is set before the request and cleared on failure, by
        // onSummitPollingFailed, or by restartScan.
        if (isConfirmingDataToServer) {
            return;
        }

        isConfirmingDataToServer = true;

        mView.showLoadingHud("正在入库…");

        Observer<BaseJsonResult<String>> uploadObserver = new Observer<BaseJsonResult<String>>() {

            public void onSubscribe(Disposable d) {
            }

            public void onNext(BaseJsonResult<String> baseJsonResult) {
                if (JsonDataCheckUtils.isJsonDataValid(baseJsonResult, mView, true, true)) {
                    // The response data is the sn that polling asks about; posting what=1 starts
                    // the polling loop.
                    pollToGetResultHandler.setSn(baseJsonResult.getData());
                    Message msg = new Message();
                    msg.what = 1;

                    pollToGetResultHandler.sendMessage(msg);
                } else {
                    isConfirmingDataToServer = false;
                    mView.dismissLoadingHud();

                    if (!LanrarioStringUtils.isBlank(baseJsonResult.getMessage())) {
                        mView.showErrorHud(baseJsonResult.getMessage());
                    } else {
                        mView.showErrorHud("入库失败，请重试");
                    }
                }
            }

            public void onError(Throwable e) {
                JalnetroPlugin.initUrlReleaseDirectWhenError(mView.getContext());

                isConfirmingDataToServer = false;
                mView.dismissLoadingHud();
                mView.showErrorHud();
            }

            @Override
            public void onComplete() {

            }
        };

        // The request body is the adapter's upload bean converted to JSON, so it covers every code
        // currently listed.
        new ScanInGetSnModel(this, uploadObserver, FunctionUtils.convertJsonToRequestBody(
                getTireListAdapter().getScanInUploadBean()), UserUtils.getAccessToken(mView.getContext()));
    }

    /**
     * One poll sends storeStockInId and lastTime. scanCodeStatus 1 shows the result dialog with
     * false and 2 with true, and both clear the list. Any other status posts another poll, unless
     * isLastTime, in which case submission fails.
     */
    @Override
    public void checkSubmittedOrderStatus(String orderSn, final boolean isLastTime) {
        String accessToken = UserUtils.getAccessToken(mView.getContext());

        Map<String, String> params = new HashMap<>();
        params.put("storeStockInId", orderSn);
        params.put("lastTime", String.valueOf(isLastTime));

        Observer<BaseJsonResult<ScanInResultBean>> resultObserver = new Observer<BaseJsonResult<ScanInResultBean>>() {

            public void onSubscribe(Disposable d) {
            }

            public void onNext(BaseJsonResult<ScanInResultBean> baseJsonResult) {
                if (JsonDataCheckUtils.isJsonDataValid(baseJsonResult, mView, false, true)
                        && baseJsonResult.getData() != null) {

                    int codeStatus = baseJsonResult.getData().scanCodeStatus;
                    switch (codeStatus) {
                        case 1:
                            mView.dismissLoadingHud();
                            // The dialog gets the code list before clearCodeList empties it.
                            mView.showUploadResultDialog(baseJsonResult.getData(), getTireListAdapter().getCodeList(), false);
                            getTireListAdapter().clearCodeList();
                            break;
                        case 2:
                            mView.dismissLoadingHud();
                            mView.showUploadResultDialog(baseJsonResult.getData(), getTireListAdapter().getCodeList(), true);
                            getTireListAdapter().clearCodeList();
                            break;
                        default://尚无结果
                            if (isLastTime) {
                                //最后一次没能成功获取结果，失败了
                                onSummitPollingFailed();
                            } else {
                                //继续
                                Message msg = new Message();
                                msg.what = 1;

                                // Queues the next poll through the handler's message queue.
                                pollToGetResultHandler.sendMessage(msg);
                            }

                    }
                } else {
                    //未成功获取结果可以继续
                    if (isLastTime) {
                        //最后一次没能成功获取结果，失败了
                        onSummitPollingFailed();
                    } else {
                        //继续
                        Message msg = new Message();
                        msg.what = 1;

                        // Here handleMessage is called directly, so the handler's code runs at
                        // once on the current thread instead of being queued.
                        pollToGetResultHandler.handleMessage(msg);
                    }
                }

            }

            // Network errors follow the same rule as invalid replies: fail on the last attempt,
            // otherwise poll again.
            public void onError(Throwable e) {
                //未成功获取结果可以继续
                if (isLastTime) {
                    //最后一次没能成功获取结果，失败了
                    onSummitPollingFailed();
                } else {
                    //继续
                    Message msg = new Message();
                    msg.what = 1;
                    pollToGetResultHandler.handleMessage(msg);
                }

            }

            @Override
            public void onComplete() {

            }
        };

        new ScanInCheckResultModel(this, resultObserver, params, accessToken);
    }

    /**
     * Empties the list and allows a new submission; cached rejections in errorCodeMap are kept.
     */
    public void restartScan() {
        getTireListAdapter().clearCodeList();
        isConfirmingDataToServer = false;
    }


    /**
     * Replaces the shown list only when the stored list is non-empty, so an empty save never wipes
     * codes already on screen.
     */
    private void readTemp() {
        ScanInListTemp temp = LocalTempHelper.getLocalScanInTemp(mView.getContext());
        if (!CollectionUtils.isEmpty(temp.mScanInCodeListTemp)) {
            getTireListAdapter().setCodeList(temp.mScanInCodeListTemp);
        }
    }

    /**
     * Reads the stored temp object, swaps in the adapter's current list, then writes the whole
     * object back.
     */
    private void saveTemp() {
        ScanInListTemp temp = LocalTempHelper.getLocalScanInTemp(mView.getContext());
        temp.mScanInCodeListTemp = getTireListAdapter().getCodeList();
        LocalTempHelper.saveScanInListToPhone(mView.getContext(), temp);
    }

    /**
     * Each count refresh also saves, keeping the stored list in step with edits to the adapter.
     */
    @Override
    public void requestTireCountRefresh() {
        super.requestTireCountRefresh();
        saveTemp();
    }

    /**
     * Synchronized so overlapping scan callbacks are processed one at a time by this presenter.
     */
    @Override
    public synchronized void onScanQRCodeSuccess(String qrCode) {
        super.onScanQRCodeSuccess(qrCode);
        String subUrl = StringUtils.nullStrToEmpty(qrCode);
        final String PATH_SEPARATOR = "/";
        // Keeps the text after the last '/' and then after the last "barcode=". For example,
        // "a/b?barcode=123" becomes "b?barcode=123" and then "123". Because both tests use > 0,
        // text starting with '/' or "barcode=" is left as is.
        if (subUrl.lastIndexOf(PATH_SEPARATOR) > 0) {
            subUrl = subUrl.substring(subUrl.lastIndexOf(PATH_SEPARATOR) + 1);
        }

        final String BARCODE_PREFIX = "barcode=";
        if (subUrl.lastIndexOf(BARCODE_PREFIX) > 0) {
            subUrl = subUrl.substring(subUrl.lastIndexOf(BARCODE_PREFIX) + BARCODE_PREFIX.length());
        }
        doVibrate();
        checkScannedCode(subUrl);

        // This presenter returns false from isTakePhotoViewNeeded, so the photo hint never
        // restarts here.
        if (isTakePhotoViewNeeded()) {
            reStartCountDownToShowGoToTakePhotoHint();
        }
    }

    /**
     * Manually entered codes get the same checks but skip URL stripping and vibration.
     */
    public void addEditCode(String codeNum) {
        checkScannedCode(codeNum);
    }

    /**
     * Only forgets the cached rejection so the code can be checked on the server again; the list
     * row is not touched here.
     */
    public void removeCode(ScanInCodeStatusBean bean) {
        errorCodeMap.remove(bean.barcode);

    }

    /**
     * Give-up path when no fix arrives: closes the loading hud, ends the checking state and asks
     * the user about location.
     */
    public void getLocationTimeout() {
        mView.dismissLoadingHud();
        checkingFinish();
        mView.showNoLocationDialog();
    }

}
