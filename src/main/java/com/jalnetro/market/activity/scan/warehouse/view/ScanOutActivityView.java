package com.jalnetro.market.activity.scan.warehouse.view;

import com.jalnetro.market.activity.scan.base.view.BaseScanView;
import com.jalnetro.market.activity.scan.warehouse.adapter.ScanOutSkuListAdapter;
import com.jalnetro.market.activity.scan.warehouse.bean.ScanOutCodeStatusBean;

//出库扫码视图
public interface ScanOutActivityView extends BaseScanView {

    //不能再扫的提示(如今日出库已达上限)，关闭后结束校验
    void showCanNotScanDialog(String msg);

    //一个条码有多个SKU时，底部弹窗让用户选择
    void showBottomSheetDialog(String msg, ScanOutCodeStatusBean scanCodeStatus);

    //出库(SKU)列表
    void initSkuAdapter(ScanOutSkuListAdapter mSkuAdapter);
}
