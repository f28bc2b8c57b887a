package com.jalnetro.market.activity.scan.storage.view;

import com.jalnetro.market.activity.scan.base.view.BaseScanView;
import com.jalnetro.market.activity.scan.storage.bean.ScanInCodeStatusBean;
import com.jalnetro.market.activity.scan.storage.bean.ScanInResultBean;

import java.util.List;

//"入库"扫码视图
public interface ScanInActivityView extends BaseScanView {

    //显示入库结果，isNeedReStart为true时关闭后重新扫码
    void showUploadResultDialog(ScanInResultBean scanInResultResponse, List<ScanInCodeStatusBean> codeSourceItems, boolean isNeedReStart);

    //长时间没有定位
    void showNoLocationDialog();
}
