/*
 * Explains permanently denied permissions in a dialog and offers to open this app's system
 * settings page, mapping known permission names to readable labels.
 */
package com.jalnetro.plugins.original.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import com.jalnetro.market.dialog.IosThemeDialog;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class PermissionUtils {

    //权限被永久拒绝时，提示去设置页开启
    public static void showSettingDialog(final Activity activity, List<String> permissions) {
        // No dialog is shown for a missing or finishing activity.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // The ordered set drops repeats while keeping their order: CAMERA, WRITE_EXTERNAL_STORAGE
        // and READ_EXTERNAL_STORAGE give "相机、存储", so the message reads "请在设置中开启相机、存储权限".
        Set<String> names = new LinkedHashSet<>();
        for (String permission : permissions) {
            names.add(getPermissionName(permission));
        }
        new IosThemeDialog(activity)
                .titleNeedShow(true)
                .titleString("权限申请")
                .contentNeedShow(true)
                .contentString("请在设置中开启" + TextUtils.join("、", names) + "权限")
                .positiveNeedShow(true)
                .positiveString("去设置")
                .negativeNeedShow(true)
                .negativeString("取消")
                .setListener(new IosThemeDialog.OnDialogStateListener() {
                    @Override
                    public void onPositiveClick(IosThemeDialog dialog) {
                        // Opens the app-details screen for this package. Auto-dismiss is on by
                        // default, so the dialog closes after the press, and the cancel button
                        // only closes it.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivity(intent);
                    }

                    @Override
                    public void onNegativeClick(IosThemeDialog dialog) {
                    }

                    @Override
                    public void onDismiss(IosThemeDialog dialog) {
                    }
                })
                .build()
                .show();
    }

    /**
     * Camera maps to one label, both storage permissions share another, and any other permission
     * appears in the message under its raw name.
     */
    private static String getPermissionName(String permission) {
        if (Manifest.permission.CAMERA.equals(permission)) {
            return "相机";
        }
        if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)
                || Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)) {
            return "存储";
        }
        return permission;
    }
}
