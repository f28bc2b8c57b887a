/*
 * Stand-in for the DCloud UniMP runtime's screen (the mini-app runtime is a host program, not
 * rebuilt here): shows which mini-app and page were opened.
 */
package io.dcloud.feature.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class DCUniMPActivity extends Activity {

    static final String EXTRA_APP_ID = "appId";
    static final String EXTRA_REDIRECT_PATH = "redirectPath";
    /**
     * openUniMP puts the extra data under this key, but nothing here reads it.
     */
    static final String EXTRA_DATA = "extraData";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        String page = getIntent().getStringExtra(EXTRA_REDIRECT_PATH);
        text.setText(getIntent().getStringExtra(EXTRA_APP_ID) + (page == null ? "" : "\n" + page));
        setContentView(text);
    }
}
