/*
 * Stand-in for the DCloud UniMP SDK's release callback (the SDK is not served): code 1 when the
 * wgt was released, another code when not.
 */
package io.dcloud.feature.unimp.config;

public interface IUniMPReleaseCallBack {
    void onCallBack(int code, Object data);
}
