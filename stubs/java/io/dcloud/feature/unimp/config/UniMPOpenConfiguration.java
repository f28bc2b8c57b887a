/*
 * Stand-in for the DCloud UniMP SDK's UniMPOpenConfiguration (the SDK is not served): the page to
 * open and the data handed to the mini-app.
 */
package io.dcloud.feature.unimp.config;

import org.json.JSONObject;

public class UniMPOpenConfiguration {
    public String redirectPath;
    public JSONObject extraData;
}
