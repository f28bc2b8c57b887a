/*
 * Runs on the main looper, so the presenter calls it posts run on the UI thread. The code and the
 * retry count are shared between setCode and handleMessage, and both are reset when the code
 * changes or the wait times out.
 */
package com.jalnetro.market.activity.scan.storage.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jalnetro.market.activity.scan.storage.presenter.ScanInActivityPresenter;

/**
 * Holds a scanned code until a fix arrives: each message 1 asks the presenter again after
 * RETRY_DELAY; after MAX_RETRY_TIMES the wait ends through getLocationTimeout().
 */
public class CheckCodeWithLocationHandler extends Handler {

    private static final int MAX_RETRY_TIMES = 10;
    private static final long RETRY_DELAY = 1000;

    private final ScanInActivityPresenter presenter;
    private String code;
    private int retryTimes;

    public CheckCodeWithLocationHandler(ScanInActivityPresenter presenter) {
        super(Looper.getMainLooper());
        this.presenter = presenter;
    }

    //换了条码重新计数
    public void setCode(String code) {
        if (!code.equals(this.code)) {
            this.code = code;
            retryTimes = 0;
        }
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != 1) {
            return;
        }
        // Ten retries are allowed per code: messages one to ten each post a retry, and the
        // eleventh gives up and clears the state.
        if (retryTimes >= MAX_RETRY_TIMES) {
            code = null;
            retryTimes = 0;
            presenter.getLocationTimeout();
            return;
        }
        retryTimes++;
        // Copied before posting, because a timeout or a new setCode can change code within the
        // one-second delay.
        final String waitingCode = code;
        postDelayed(() -> presenter.getLocationBeforeCheckCode(waitingCode), RETRY_DELAY);
    }
}
