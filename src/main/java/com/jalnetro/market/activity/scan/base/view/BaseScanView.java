package com.jalnetro.market.activity.scan.base.view;

import android.widget.ImageButton;

import cn.bingoogolapple.qrcode.zbar.ZBarView;

import com.jalnetro.market.base.classes.IBaseView;

import gov.lanrario.lunzi.view.CursorTextView;

//基础扫描视图
public interface BaseScanView extends IBaseView {

    //获取二维码控件
    ZBarView getZBarView();

    //获取闪光灯按钮
    ImageButton getFlashControlImageButton();

    //CursorTextView用于获取焦点
    CursorTextView getCursorTextView();

    //隐藏特殊描述标语
    void hideToolbarSpecialHint();

    //请求刷新
    void requestTireCountRefresh();

    //设置扫码输入框聚焦
    void setCodeInputTextViewRequestFocus();

    //输入框置空
    void setCodeTextViewEmpty();

    //显示拍照提示
    void showTakePhotoHint();

}
