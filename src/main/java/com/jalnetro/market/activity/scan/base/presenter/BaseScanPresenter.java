/*
 * Gives the scan screens one life cycle. init wires ZBarView and the CursorTextView to
 * onScanQRCodeSuccess, onResume and onPause start and stop the camera, and onDestroy clears
 * timers, pending polls and sound. isCheckingCode is set when a code arrives and cleared only by
 * checkingFinish, which also clears the input and restarts spotting. After a submit,
 * PollToGetResultHandler schedules checkSubmittedOrderStatus calls. The take-photo timer shows a
 * hint after a quiet spell.
 */
package com.jalnetro.market.activity.scan.base.presenter;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.widget.BaseAdapter;

import cn.bingoogolapple.qrcode.zbar.ZBarView;

import com.jalnetro.market.activity.scan.base.view.BaseScanView;
import com.jalnetro.market.base.classes.IBasePresenter;

/**
 * Scanning common to the scan screens: codes arrive from the camera (ZBarView's delegate) or from a
 * hardware scanner through the CursorTextView, and go to checkScannedCode. The adapter is made in
 * the constructor, before the activity's initView reads it; init() runs after initView.
 */
public abstract class BaseScanPresenter<A extends BaseAdapter, V extends BaseScanView> extends IBasePresenter<V>
        implements ZBarView.Delegate {

    // 多久没扫码后提示去拍照
    private static final long TAKE_PHOTO_HINT_DELAY = 30 * 1000;

    /**
     * Subclasses assign this in initAdapter; otherwise getTireListAdapter returns null.
     */
    protected A tireListAdapter;

    // 正在校验条码
    protected boolean isCheckingCode;

    // 正在提交
    protected boolean isConfirmingDataToServer;

    protected PollToGetResultHandler pollToGetResultHandler;

    private boolean isFlashOn;
    private ToneGenerator mToneGenerator;
    private CountDownTimer takePhotoHintTimer;

    public BaseScanPresenter(V view) {
        super(view);
        // initAdapter runs before the subclass's own field initialisers and constructor body, so
        // it cannot rely on subclass fields being set. pollToGetResultHandler is also still null
        // at that point.
        initAdapter();
        pollToGetResultHandler = new PollToGetResultHandler(this);
    }

    //加载列表视图适配器
    protected abstract void initAdapter();

    //校验扫到的码
    protected abstract void checkScannedCode(String code);

    //查询已提交单据的结果
    public abstract void checkSubmittedOrderStatus(String sn, boolean isLastTime);

    protected abstract boolean isTakePhotoViewNeeded();

    //轮询结果失败
    public abstract void onSummitPollingFailed();

    public void init() {
        // Created here and not in the constructor; until init runs, and after onDestroy, playTone
        // does nothing.
        mToneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
        if (mView.getZBarView() != null) {
            mView.getZBarView().setDelegate(this);
        }
        if (mView.getCursorTextView() != null) {
            // Input from a hardware scanner takes the same path as camera results.
            mView.getCursorTextView().setOnCodeInputListener(this::onScanQRCodeSuccess);
        }
        if (isTakePhotoViewNeeded()) {
            // The hint timer starts only on screens that need the take-photo view.
            reStartCountDownToShowGoToTakePhotoHint();
        }
    }

    public A getTireListAdapter() {
        return tireListAdapter;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mView.getZBarView() != null) {
            mView.getZBarView().startCamera();
            // Camera and spotting restart each time the screen comes back.
            mView.getZBarView().startSpotAndShowRect();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mView.getZBarView() != null) {
            mView.getZBarView().stopCamera();
        }
        // Turning the flash off on pause also resets the button, so on return the flash is off and
        // the button shows it.
        setFlashOn(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A null token removes every pending message and posted runnable, so no status check fires
        // after destroy.
        pollToGetResultHandler.removeCallbacksAndMessages(null);
        if (takePhotoHintTimer != null) {
            takePhotoHintTimer.cancel();
        }
        if (mView.getZBarView() != null) {
            mView.getZBarView().onDestroy();
        }
        if (mToneGenerator != null) {
            mToneGenerator.release();
            mToneGenerator = null;
        }
    }

    //扫到码：校验结束(checkingFinish)之前算作校验中
    @Override
    public synchronized void onScanQRCodeSuccess(String result) {
        // Only marks a check as running; a further code arriving meanwhile sets the flag again,
        // and only checkingFinish clears it.
        isCheckingCode = true;
    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        mView.showErrorHud("打开相机出错，请检查是否已经给予相机权限");
    }

    //校验结束，可以扫下一个
    public void checkingFinish() {
        // Clears the flag, the hud and the shown code, then starts spotting again so the camera
        // can read the next code.
        isCheckingCode = false;
        mView.dismissLoadingHud();
        mView.setCodeTextViewEmpty();
        if (mView.getZBarView() != null) {
            mView.getZBarView().startSpotAndShowRect();
        }
    }

    //开关闪光灯
    public void changeFlashMode() {
        setFlashOn(!isFlashOn);
    }

    /**
     * Keeps isFlashOn, the flashlight and the button's selected state in step; without a ZBarView
     * only the flag and the button change.
     */
    private void setFlashOn(boolean flashOn) {
        isFlashOn = flashOn;
        if (mView.getZBarView() != null) {
            if (flashOn) {
                mView.getZBarView().openFlashlight();
            } else {
                mView.getZBarView().closeFlashlight();
            }
        }
        if (mView.getFlashControlImageButton() != null) {
            mView.getFlashControlImageButton().setSelected(flashOn);
        }
    }

    public void doVibrate() {
        Vibrator vibrator = (Vibrator) mView.getContext().getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(200);
        }
    }

    public void playSuccessBeepSound() {
        // Durations differ by outcome: 150 ms for success, 400 ms for an error and 600 ms for a
        // coupon.
        playTone(ToneGenerator.TONE_PROP_BEEP, 150);
    }

    public void playErrorBeepSound() {
        playTone(ToneGenerator.TONE_PROP_NACK, 400);
    }

    public void playCouponBeepSound() {
        playTone(ToneGenerator.TONE_PROP_BEEP2, 600);
    }

    private void playTone(int toneType, int durationMs) {
        if (mToneGenerator != null) {
            mToneGenerator.startTone(toneType, durationMs);
        }
    }

    public void requestTireCountRefresh() {
        mView.requestTireCountRefresh();
    }

    //重新开始倒计时，到时提示去拍照
    public void reStartCountDownToShowGoToTakePhotoHint() {
        // Cancelling the old timer first keeps a single countdown, and each call restarts the full
        // 30 s wait.
        if (takePhotoHintTimer != null) {
            takePhotoHintTimer.cancel();
        }
        // The interval equals the total, so onTick has nothing to do and only onFinish matters; it
        // fires 30000 ms after start unless the timer is restarted or cancelled.
        takePhotoHintTimer = new CountDownTimer(TAKE_PHOTO_HINT_DELAY, TAKE_PHOTO_HINT_DELAY) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                mView.showTakePhotoHint();
            }
        };
        takePhotoHintTimer.start();
    }

    /**
     * Polls a submitted order: each message 1 asks checkSubmittedOrderStatus once more after
     * POLL_INTERVAL, the MAX_POLL_TIMES-th time as the last.
     */
    public static class PollToGetResultHandler extends Handler {

        private static final int MAX_POLL_TIMES = 10;
        private static final long POLL_INTERVAL = 1000;

        private final BaseScanPresenter<?, ?> presenter;
        private String sn;
        private int pollTimes;

        PollToGetResultHandler(BaseScanPresenter<?, ?> presenter) {
            // Runs on the main looper, so the delayed checks run on the UI thread.
            super(Looper.getMainLooper());
            this.presenter = presenter;
        }

        public void setSn(String sn) {
            this.sn = sn;
            // A new order starts counting from zero.
            this.pollTimes = 0;
        }

        @Override
        public void handleMessage(Message msg) {
            // Only message 1 starts a poll; any other message is ignored.
            if (msg.what != 1) {
                return;
            }
            pollTimes++;
            // After setSn, the tenth message gives isLastTime true, and so does any later message,
            // because the test is >=.
            final boolean isLastTime = pollTimes >= MAX_POLL_TIMES;
            // The sn is read now, so a setSn during the 1 s delay does not change which order this
            // check asks about.
            final String orderSn = sn;
            // Each message yields one check after 1000 ms. This handler never sends message 1
            // itself, so whether polling continues depends on whoever sends it.
            postDelayed(() -> presenter.checkSubmittedOrderStatus(orderSn, isLastTime), POLL_INTERVAL);
        }
    }
}
