/*
 * Stand-in for the DCloud UniMP SDK's DCSDKInitConfig (the SDK is not served). Its settings style
 * the runtime's capsule button and menu, which the stand-in runtime does not draw, so they are
 * taken and not kept.
 */
package io.dcloud.feature.sdk;

public class DCSDKInitConfig {

    public static class Builder {

        public Builder setCapsule(boolean capsule) {
            return this;
        }

        public Builder setMenuDefFontSize(String size) {
            return this;
        }

        public Builder setMenuDefFontColor(String color) {
            return this;
        }

        public Builder setMenuDefFontWeight(String weight) {
            return this;
        }

        public Builder setEnableBackground(boolean enable) {
            return this;
        }

        public DCSDKInitConfig build() {
            return new DCSDKInitConfig();
        }
    }
}
