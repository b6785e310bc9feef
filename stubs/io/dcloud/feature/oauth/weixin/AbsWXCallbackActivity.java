package io.dcloud.feature.oauth.weixin;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the hybrid web-app host's WeChat sign-in callback screen. With no WeChat here it
 * answers not signed in (RESULT_CANCELED) and finishes.
 */
public class AbsWXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The launching intent is never read here.
        setResult(RESULT_CANCELED);
        finish();
    }
}
