/*
 * Drives the warehouse scan-out screen. Each scanned or typed code is trimmed to a barcode and
 * checked locally for a repeat, the daily limit and a remembered rejection. It is then checked by
 * the server, and either joins the code list of the ScanOutListAdapter or is reported as an error.
 * In free mode, with a blank outSkuTypeKey, codes are cached in one shared store. In SKU mode,
 * initSkuList sets the key and restores codes cached under it, and each accepted code raises the
 * scanned count of its row in ScanOutSkuListAdapter. onResume reloads the cache and the daily
 * limit, and onPause writes the cache back.
 */
package com.jalnetro.market.activity.scan.warehouse.presenter;

import com.jalnetro.market.activity.scan.base.presenter.BaseScanPresenter;
import com.jalnetro.market.activity.scan.base.utils.LocalTempHelper;
import com.jalnetro.market.activity.scan.warehouse.adapter.ScanOutListAdapter;
import com.jalnetro.market.activity.scan.warehouse.adapter.ScanOutSkuListAdapter;
import com.jalnetro.market.activity.scan.warehouse.bean.ScanOutCodeStatusBean;
import com.jalnetro.market.activity.scan.warehouse.bean.ScanOutListTemp;
import com.jalnetro.market.activity.scan.warehouse.bean.ScanOutSkuBean;
import com.jalnetro.market.activity.scan.warehouse.model.CheckScanOutCodeModel;
import com.jalnetro.market.activity.scan.warehouse.model.CheckScanOutDailyCountModel;
import com.jalnetro.market.activity.scan.warehouse.view.ScanOutActivityView;
import com.jalnetro.market.api.bean.BaseJsonResult;
import com.jalnetro.market.base.utils.JsonDataCheckUtils;
import com.jalnetro.market.base.utils.StringUtils;
import com.jalnetro.market.base.utils.UserUtils;
import com.jalnetro.plugins.original.JalnetroPlugin;

import gov.lanrario.lunzi.util.LanrarioListUtils;
import gov.lanrario.lunzi.util.LanrarioStringUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.collections4.CollectionUtils;

public class ScanOutActivityPresenter extends BaseScanPresenter<ScanOutListAdapter, ScanOutActivityView> {

    /**
     * Maps a barcode to the message the server rejected it with, so a repeat scan is refused
     * without a request; removeCode drops the entry.
     */
    private Map<String, String> errorCodeMap = new HashMap<>();

    private static final int MAX_CODE_COUNT = 4;
    private static final int MAX_TIRE_NAME_COUNT = 1;

    /**
     * Stays null until loadDailyCount succeeds, and no daily limit applies while it is null.
     */
    private Long mScanOutDailyCount;

    /**
     * Created only in initSkuList, which also sets outSkuTypeKey, so the SKU-mode paths that use
     * it run only after it exists.
     */
    private ScanOutSkuListAdapter skuListAdapter;

    public ScanOutActivityPresenter(ScanOutActivityView view) {
        super(view);
    }

    /**
     * Blank means free mode; a non-blank value selects SKU mode and names the cache slot. Only
     * initSkuList sets it.
     */
    private String outSkuTypeKey = "";

    @Override
    protected void initAdapter() {
        tireListAdapter = new ScanOutListAdapter(this);
    }

    @Override
    public synchronized void onScanQRCodeSuccess(String qrCodeContent) {
        super.onScanQRCodeSuccess(qrCodeContent);

        // Keeps the text after the last "/" and then after the last "barcode=". For example,
        // "x/scan?barcode=ABC" becomes "scan?barcode=ABC" and then "ABC". A match at index 0 is
        // not stripped, because of the > 0 test.
        String barcode = StringUtils.nullStrToEmpty(qrCodeContent);
        if (barcode.lastIndexOf("/") > 0) {
            barcode = barcode.substring(barcode.lastIndexOf("/") + 1);
        }
        if (barcode.lastIndexOf("barcode=") > 0) {
            // 8 is the length of "barcode=".
            barcode = barcode.substring(barcode.lastIndexOf("barcode=") + 8);
        }

        // Vibrates before the check, so every scan gets feedback whatever the result.
        doVibrate();
        checkScannedCode(barcode);

        // 每扫描一个二维码，都要重置倒计时！
        if (isTakePhotoViewNeeded()) {
            reStartCountDownToShowGoToTakePhotoHint();
        }
    }

    @Override
    protected boolean isTakePhotoViewNeeded() {
        return false;
    }

    @Override
    public void onSummitPollingFailed() {

    }

    @Override
    public void checkSubmittedOrderStatus(String orderSn, boolean isLastTime) {

    }

    @Override
    protected void checkScannedCode(String scanContent) {
        // Checks run in this order: code already listed, daily limit, remembered rejection, then
        // the server. The cheaper local checks come first.
        mView.showLoadingHud("正在检查条码状态");
        if (getTireListAdapter().hasCodeScanned(scanContent)) {
            checkingFinish();
            mView.showErrorHud("条码已扫");
        } else if (mScanOutDailyCount != null && getTireListAdapter().getCount() >= mScanOutDailyCount) {
            mView.showCanNotScanDialog("您今天的出库数量已达上限，请明天再出库，谢谢！");
        } else if (!LanrarioStringUtils.isBlank(errorCodeMap.get(scanContent))) {
            playErrorBeepSound();
            checkingFinish();
            mView.showErrorHud(errorCodeMap.get(scanContent));
        } else {
            mView.hideToolbarSpecialHint();
            checkCodeFromServer(scanContent);
        }
    }

    private void checkCodeFromServer(final String barcode) {
        // The result paths below end in checkingFinish, directly or through afterCheckCode. The
        // exception is the bottom-sheet branch, which waits for onAttributeSelected.
        isCheckingCode = true;
        Map<String, String> params = new HashMap<>();
        params.put("barcode", barcode);
        String accessToken = UserUtils.getAccessToken(mView.getContext());
        Observer<BaseJsonResult<ScanOutCodeStatusBean>> observer = new Observer<BaseJsonResult<ScanOutCodeStatusBean>>() {
            @Override
            public void onSubscribe(Disposable disposable) {

            }

            @Override
            public void onNext(BaseJsonResult<ScanOutCodeStatusBean> codeStatusJsonResult) {
                if (JsonDataCheckUtils.isJsonDataValid(codeStatusJsonResult, mView, true, true) && codeStatusJsonResult.getData() != null) {
                    ScanOutCodeStatusBean scanOutCodeStatusBean = codeStatusJsonResult.getData();
                    // Checks again with the barcode the server returned, so a code accepted while
                    // this request was pending is not added twice.
                    if (getTireListAdapter().hasCodeScanned(scanOutCodeStatusBean.barcode)) {
                        checkingFinish();
                        mView.showErrorHud("条码已扫");
                    } else {
                        // Only status 1 is accepted. Any other value falls to the rejection
                        // branch, which remembers the message.
                        if (scanOutCodeStatusBean.barcodeStatus == 1) {
                            // With no product items, the code must carry both a product-center id
                            // and a SKU id to be accepted as it is.
                            if (LanrarioListUtils.isEmpty(scanOutCodeStatusBean.items)) {
                                if (!LanrarioStringUtils.isEmpty(scanOutCodeStatusBean.productCenterId) &&
                                        !LanrarioStringUtils.isEmpty(scanOutCodeStatusBean.productSkuId)) {

                                    afterCheckCode(scanOutCodeStatusBean);

                                } else {
                                    // Otherwise the SKU id and name are borrowed from a listed
                                    // code of the same product-center id that has both ids;
                                    // without one, the code is refused.
                                    boolean hasSameTireName = false;
                                    if (!LanrarioStringUtils.isEmpty(scanOutCodeStatusBean.productCenterId)) {
                                        for (ScanOutCodeStatusBean codeStatusBean : getTireListAdapter().getCodeList()) {
                                            if (!LanrarioStringUtils.isEmpty(codeStatusBean.productCenterId) &&
                                                    !LanrarioStringUtils.isEmpty(codeStatusBean.productSkuId) &&
                                                    Objects.equals(codeStatusBean.productCenterId, scanOutCodeStatusBean.productCenterId)) {
                                                scanOutCodeStatusBean.productSkuId = codeStatusBean.productSkuId;
                                                scanOutCodeStatusBean.tiresName = codeStatusBean.tiresName;
                                                hasSameTireName = true;
                                                break;
                                            }
                                        }
                                    }
                                    if (hasSameTireName) {
                                        afterCheckCode(scanOutCodeStatusBean);
                                    } else {
                                        checkingFinish();
                                        scanOutCodeStatusBean.errorMessage = "条码信息不完整，请联系上级经销商";
                                        mView.showErrorHud(scanOutCodeStatusBean.errorMessage);
                                    }
                                }
                            } else {
                                // A single item is accepted directly. With several items, the SKU
                                // of a listed code for the same product is reused, or else the
                                // user picks one.
                                if (scanOutCodeStatusBean.items.size() == 1) {
                                    afterCheckCode(scanOutCodeStatusBean);
                                } else {
                                    boolean hasSameTireName = false;
                                    for (ScanOutCodeStatusBean codeStatusBean : getTireListAdapter().getCodeList()) {
                                        // Unlike the no-items branch, this match does not require
                                        // the listed code's ids to be non-empty.
                                        if (Objects.equals(codeStatusBean.productCenterId, scanOutCodeStatusBean.productCenterId)) {
                                            scanOutCodeStatusBean.productSkuId = codeStatusBean.productSkuId;
                                            scanOutCodeStatusBean.tiresName = codeStatusBean.tiresName;
                                            hasSameTireName = true;
                                            break;
                                        }
                                    }
                                    if (hasSameTireName) {
                                        afterCheckCode(scanOutCodeStatusBean);
                                    } else {
                                        // Checking stays open here; it ends when the user's pick
                                        // reaches onAttributeSelected.
                                        showSelectGoodsBottomSheet(barcode, scanOutCodeStatusBean);
                                    }
                                }
                            }
                        } else {
                            checkingFinish();
                            // Uses a default message when the server sends none. The message is
                            // stored in errorCodeMap so rescans fail locally.
                            scanOutCodeStatusBean.errorMessage =
                                    LanrarioStringUtils.isBlank(scanOutCodeStatusBean.errorMessage) ? "条码异常，请联系上级经销商" :
                                            scanOutCodeStatusBean.errorMessage;
                            getTireListAdapter().notifyDataSetChanged();
                            playErrorBeepSound();
                            errorCodeMap.put(barcode, scanOutCodeStatusBean.errorMessage);
                            mView.showErrorHud(scanOutCodeStatusBean.errorMessage);
                        }
                    }
                } else {
                    checkingFinish();
                }
            }

            @Override
            public void onError(Throwable throwable) {
                JalnetroPlugin.initUrlReleaseDirectWhenError(mView.getContext());
                checkingFinish();
                mView.showErrorHud();
            }

            @Override
            public void onComplete() {

            }
        };
        // The model is created only to issue the request, whose reply goes to the observer above.
        new CheckScanOutCodeModel(this, observer, params, accessToken);
    }

    /**
     * Free mode adds the code and saves the cache at once. SKU mode adds it once per matching row
     * and is saved only on pause. With quantity 2 and scanNumber 2, a third scan of that product
     * is refused, as is a code of a product that no row lists.
     */
    private void afterCheckCode(ScanOutCodeStatusBean data) {
        // Ends checking first, so each early return below still leaves the scanner ready.
        checkingFinish();
        if (LanrarioStringUtils.isBlank(outSkuTypeKey)) {
            getTireListAdapter().addCode(data);
            saveTemp();
        } else {
            List<ScanOutSkuBean> skuList = skuListAdapter.getSkuList();
            boolean inSkuList = false;
            for (int i = 0; i < skuList.size(); i++) {
                // The id string is compared with the int id as text, so "1024" matches 1024.
                // productCenterId must be non-null here.
                if (data.productCenterId.equals(skuList.get(i).getCenterProductId() + "")) {
                    if (skuList.get(i).getQuantity() < skuList.get(i).getScanNumber() + 1) {
                        mView.showErrorHud("超出安装出库数量");
                        return;
                    }
                    getTireListAdapter().addCode(data);
                    skuList.get(i).setScanNumber(skuList.get(i).getScanNumber() + 1);
                    inSkuList = true;
                }
            }
            if (!inSkuList) {
                mView.showErrorHud("该商品不在本次出库清单中");
                return;
            }
            // Passes back the same list object, whose beans were just edited, to trigger a redraw.
            skuListAdapter.setSkuList(skuList);
        }

        // An accepted code can still carry a server message; it is shown with the error beep even
        // though the code was added.
        if (!LanrarioStringUtils.isBlank(data.errorMessage)) {
            mView.showErrorHud(data.errorMessage);
            playErrorBeepSound();
        } else {
            playSuccessBeepSound();
        }
    }

    public void onAttributeSelected(ScanOutCodeStatusBean barCodeModel,
                                    ScanOutCodeStatusBean.ScanOutCodeProductInfo attribute) {
        // The chosen SKU id fills the code, which then goes through the same acceptance and limit
        // checks as a scanned one.
        barCodeModel.productSkuId = attribute.productSkuId;
        afterCheckCode(barCodeModel);
    }


    private void showSelectGoodsBottomSheet(final String barcode, final ScanOutCodeStatusBean scanOutCodeStatusBean) {
        mView.showBottomSheetDialog(barcode, scanOutCodeStatusBean);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only free mode reloads from the shared cache; SKU mode restored its codes in
        // initSkuList.
        if (LanrarioStringUtils.isBlank(outSkuTypeKey)) {
            readTemp();
        }
        // Refreshed on every resume. Until a valid reply arrives, the previous limit, or none,
        // applies.
        loadDailyCount();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!LanrarioStringUtils.isBlank(outSkuTypeKey)) {
            // Writes to the same store the current mode reads from, keyed by outSkuTypeKey in SKU
            // mode.
            saveSkuTemp(outSkuTypeKey);
        } else {
            saveTemp();
        }
    }


    private void readTemp() {
        ScanOutListTemp tireListTemp = LocalTempHelper.getLocalScanOutTemp(mView.getContext());
        // An empty cache leaves the current code list as it is.
        if (!CollectionUtils.isEmpty(tireListTemp.mScanOutCodeListTemp)) {
            getTireListAdapter().setCodeList(tireListTemp.mScanOutCodeListTemp);
        }
    }

    private void saveTemp() {
        ScanOutListTemp tireListTemp = LocalTempHelper.getLocalScanOutTemp(mView.getContext());
        // Replaces only the code list and keeps the other stored fields, such as carImage.
        tireListTemp.mScanOutCodeListTemp = getTireListAdapter().getCodeList();
        LocalTempHelper.saveScanOutListToPhone(mView.getContext(), tireListTemp);
    }

    public boolean hasTakeCarPhoto() {
        ScanOutListTemp tireListTemp = LocalTempHelper.getLocalScanOutTemp(mView.getContext());
        return !LanrarioStringUtils.isEmpty(tireListTemp.carImage);
    }


    public void initSkuList(String outSkuTypeKey, List<ScanOutSkuBean> skuBeans) {
        // The key is set first so the cache is read from the right slot.
        this.outSkuTypeKey = outSkuTypeKey;
        // 本地缓存列表
        List<ScanOutCodeStatusBean> cacheScanOutCode = new ArrayList<>();
        if (!LanrarioStringUtils.isBlank(this.outSkuTypeKey)) {
            cacheScanOutCode = readSkuTemp(outSkuTypeKey);
        }

        // Rebuilds scan counts by adding one per cached code of each row's product. Cached
        // products "7", "7" and "9", with rows 7 and 9 at 0, give 2 and 1.
        for (int i = 0; i < cacheScanOutCode.size(); i++) {
            for (int j = 0; j < skuBeans.size(); j++) {
                if (cacheScanOutCode.get(i).productCenterId.equals(skuBeans.get(j).getCenterProductId() + "")) {
                    skuBeans.get(j).setScanNumber(skuBeans.get(j).getScanNumber() + 1);

                }
            }
        }

        // A fresh adapter is built on each call and handed to the view.
        skuListAdapter = new ScanOutSkuListAdapter(this);
        skuListAdapter.setSkuList(skuBeans);
        mView.initSkuAdapter(skuListAdapter);
    }

    /**
     * Fills the code list only when the cache is non-empty, and returns the cached list, empty
     * when nothing is cached under the key.
     */
    public List<ScanOutCodeStatusBean> readSkuTemp(String skuTypeKey) {
        ScanOutListTemp tireListTemp = LocalTempHelper.getSkuTemp(mView.getContext(), skuTypeKey);
        if (!CollectionUtils.isEmpty(tireListTemp.mScanOutCodeListTemp)) {
            getTireListAdapter().setCodeList(tireListTemp.mScanOutCodeListTemp);
            return tireListTemp.mScanOutCodeListTemp;
        }
        return new ArrayList<>();
    }

    public void saveSkuTemp(String skuTypeKey) {
        ScanOutListTemp tireListTemp = LocalTempHelper.getSkuTemp(mView.getContext(), skuTypeKey);
        // Nothing is written when the code list is null, so the stored cache then keeps its
        // previous content.
        if (getTireListAdapter().getCodeList() != null) {
            tireListTemp.mScanOutCodeListTemp = getTireListAdapter().getCodeList();
            LocalTempHelper.saveSkuTemp(mView.getContext(), skuTypeKey, tireListTemp);
        }
    }


    public void addEditCode(String editCode) {
        // Typed codes skip the barcode trimming and vibration but otherwise follow the scan path.
        checkScannedCode(editCode);
    }

    public void removeCode(ScanOutCodeStatusBean data) {
        // Forgetting the rejection lets the code be checked by the server again. This method does
        // not change the code list itself.
        errorCodeMap.remove(data.barcode);
        if (!LanrarioStringUtils.isBlank(outSkuTypeKey)) {
            List<ScanOutSkuBean> skuList = skuListAdapter.getSkuList();
            for (int i = 0; i < skuList.size(); i++) {
                if (data.productCenterId.equals(skuList.get(i).getCenterProductId() + "")) {
                    // Decrements every row of the code's product, mirroring the increments in
                    // afterCheckCode.
                    skuList.get(i).setScanNumber(skuList.get(i).getScanNumber() - 1);
                }
            }
            skuListAdapter.setSkuList(skuList);
        }
    }

    private void loadDailyCount() {
        String accessToken = UserUtils.getAccessToken(mView.getContext());
        Observer<BaseJsonResult<Long>> observer = new Observer<BaseJsonResult<Long>>() {
            @Override
            public void onSubscribe(Disposable disposable) {
            }

            @Override
            public void onNext(BaseJsonResult<Long> dailyCountResult) {
                if (JsonDataCheckUtils.isJsonDataValid(dailyCountResult,
                        mView, true, true) && dailyCountResult.getData() != null) {
                    // Only a valid, non-null reply replaces the limit; failures keep the current
                    // value.
                    mScanOutDailyCount = dailyCountResult.getData();
                }
            }

            @Override
            public void onError(Throwable throwable) {
                JalnetroPlugin.initUrlReleaseDirectWhenError(mView.getContext());
            }

            @Override
            public void onComplete() {
            }
        };
        new CheckScanOutDailyCountModel(this, observer, accessToken);
    }
}
