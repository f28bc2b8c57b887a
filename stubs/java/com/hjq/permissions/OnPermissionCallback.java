/*
 * Stand-in for XXPermissions' result callback (com.hjq.permissions), which no registry serves.
 */
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {

    //all: 所申请的权限都已授予
    void onGranted(List<String> permissions, boolean all);

    //never: 被永久拒绝(不再询问)
    void onDenied(List<String> permissions, boolean never);
}
