/*
 * Stand-in for the DCloud UniMP SDK's UniMPReleaseConfiguration (the SDK is not served): the wgt
 * file to release and its password.
 */
package io.dcloud.feature.unimp.config;

public class UniMPReleaseConfiguration {
    public String wgtPath;
    public String password;
}
