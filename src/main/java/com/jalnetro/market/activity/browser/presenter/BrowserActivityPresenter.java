/*
 * Holds the browser's one action besides navigation: copying text to the clipboard.
 */
package com.jalnetro.market.activity.browser.presenter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;

import com.jalnetro.market.activity.browser.view.BrowserActivityView;
import com.jalnetro.market.base.classes.IBasePresenter;

import gov.lanrario.lunzi.util.LanrarioToastUtils;

public class BrowserActivityPresenter extends IBasePresenter<BrowserActivityView> {

    public BrowserActivityPresenter(BrowserActivityView view) {
        super(view);
    }

    //复制到剪贴板，文本在链接中经过编码
    public void copyToClip(String text) {
        ClipboardManager clipboard = (ClipboardManager) mView.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // Percent escapes are decoded first, so "a%20b" is copied as "a b"; the clip has no label.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, Uri.decode(text)));
        LanrarioToastUtils.showLong("已复制到剪贴板");
    }
}
