/*
 * Uploads a photo to the API's recognition call and reports the plate number to a callback on the
 * main thread, showing a loading indicator when the activity is also an IBaseView.
 */
package com.jalnetro.plugins.original.method;

import com.jalnetro.market.api.ApiService;
import com.jalnetro.market.base.classes.IBaseView;
import com.jalnetro.market.base.utils.JsonDataCheckUtils;
import com.jalnetro.market.base.utils.UserUtils;
import com.jalnetro.plugins.original.utils.EnvConfiguration;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

//车牌识别：照片上传到服务端识别，回调车牌号
public class CarLicenseOcrMethod {

    public interface CarLicenseOcrResultCallback {
        void onResult(boolean result, String carNumber);
    }

    public void startOcr(String path, final RxAppCompatActivity activity, final CarLicenseOcrResultCallback callback) {
        ApiService apiService = EnvConfiguration.getInstance().apiService;
        File file = new File(path);
        // When no API host is configured or the path is not a regular file, the method ends at
        // once, synchronously, with a failed result and no request.
        if (apiService == null || !file.isFile()) {
            callback.onResult(false, null);
            return;
        }
        final IBaseView view = activity instanceof IBaseView ? (IBaseView) activity : null;
        if (view != null) {
            view.showLoadingHud("车牌识别中...");
        }
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(),
                RequestBody.create(MediaType.parse("image/*"), file));
        // Network work runs on the IO scheduler and results come back on the main thread. The
        // lifecycle binding ends the stream when the activity is destroyed, and in that case the
        // callback is not called at all.
        apiService.recognizeCarLicense(UserUtils.getAccessToken(activity), part)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(activity.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(result -> {
                    if (view != null) {
                        view.dismissLoadingHud();
                    }
                    // Data is required and no error message is shown, so a success without data
                    // reports false with null.
                    boolean valid = JsonDataCheckUtils.isJsonDataValid(result, null, false, true);
                    callback.onResult(valid, valid ? result.getData() : null);
                }, throwable -> {
                    if (view != null) {
                        view.dismissLoadingHud();
                    }
                    callback.onResult(false, null);
                });
    }
}
