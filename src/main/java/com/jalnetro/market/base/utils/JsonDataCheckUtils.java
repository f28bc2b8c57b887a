/*
 * A single check applied to API responses before their data is used, which can also report the
 * failure on the screen.
 */
package com.jalnetro.market.base.utils;

import com.jalnetro.market.api.bean.BaseJsonResult;
import com.jalnetro.market.base.classes.IBaseView;

import gov.lanrario.lunzi.util.LanrarioStringUtils;

public class JsonDataCheckUtils {

    /**
     * A result is valid when it arrived with the success code and, if isDataRequired, with data.
     * When it is not and isShowErrorHud, its message (or a general one) is shown on the view.
     */
    public static boolean isJsonDataValid(BaseJsonResult<?> result, IBaseView view, boolean isShowErrorHud,
                                          boolean isDataRequired) {
        // Example: a success with null data passes only when isDataRequired is false. A null
        // result fails and, when a message is shown, gets the general text because it has no
        // message of its own.
        boolean valid = result != null && result.isSuccess() && (!isDataRequired || result.getData() != null);
        if (!valid && isShowErrorHud && view != null) {
            String message = result == null ? null : result.getMessage();
            view.showErrorHud(LanrarioStringUtils.isBlank(message) ? "数据异常，请稍后重试" : message);
        }
        return valid;
    }
}
