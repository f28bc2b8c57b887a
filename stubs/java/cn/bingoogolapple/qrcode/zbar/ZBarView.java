/*
 * Stand-in for BGA's ZBar scanner view (cn.bingoogolapple.qrcode), the camera: a device, not
 * served. The camera calls only keep their state (no preview frames arrive here); a result is
 * handed to the delegate on the main thread, one per started spot. decodeQRCode(path) really
 * decodes the picture, handing on to ZXing.
 */
package cn.bingoogolapple.qrcode.zbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

public class ZBarView extends FrameLayout {

    public interface Delegate {
        //识别结果，失败时为null
        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }

    //扫描框
    public static class ScanBoxView extends View {

        private int topOffset;
        private int rectWidth;
        private int barcodeRectHeight;

        public ScanBoxView(Context context) {
            super(context);
        }

        public void setTopOffset(int topOffset) {
            this.topOffset = topOffset;
            invalidate();
        }

        public void setRectWidth(int rectWidth) {
            this.rectWidth = rectWidth;
            invalidate();
        }

        public void setBarcodeRectHeight(int barcodeRectHeight) {
            this.barcodeRectHeight = barcodeRectHeight;
            invalidate();
        }
    }

    private final ScanBoxView scanBoxView;
    private Delegate delegate;
    private boolean cameraOpen;
    private boolean spotting;

    public ZBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scanBoxView = new ScanBoxView(context);
        addView(scanBoxView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public ScanBoxView getScanBoxView() {
        return scanBoxView;
    }

    public void startCamera() {
        cameraOpen = true;
    }

    public void stopCamera() {
        stopSpot();
        closeFlashlight();
        cameraOpen = false;
    }

    public void startSpotAndShowRect() {
        spotting = cameraOpen;
        scanBoxView.setVisibility(VISIBLE);
    }

    public void stopSpot() {
        spotting = false;
    }

    public boolean isSpotting() {
        return spotting;
    }

    //闪光灯属于相机硬件，这里没有
    public void openFlashlight() {
    }

    public void closeFlashlight() {
    }

    public void onDestroy() {
        stopCamera();
        delegate = null;
    }

    //相机识别到一帧中的码
    public void onFrameDecoded(String result) {
        if (spotting) {
            spotting = false;
            post(() -> deliver(result));
        }
    }

    //识别图片中的二维码/条码
    public void decodeQRCode(String picturePath) {
        String result = null;
        Bitmap bitmap = BitmapFactory.decodeFile(picturePath);
        if (bitmap != null) {
            int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
            bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
            try {
                result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                        new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))), hints).getText();
            } catch (Exception e) {
                result = null;
            }
        }
        final String decoded = result;
        post(() -> deliver(decoded));
    }

    private void deliver(String result) {
        if (delegate != null) {
            delegate.onScanQRCodeSuccess(result);
        }
    }
}
