package io.dcloud.common.DHInterface;

import android.content.Context;
import android.os.Bundle;

/**
 * Stand-in for the hybrid web-app host's base of plug-ins and services. The host calls onStart when
 * it starts a service, and a plug-in's action as a public method of that name taking (IWebview,
 * JSONArray).
 */
public class StandardFeature {
    public void onStart(Context context, Bundle savedInstanceState, String[] pluginInfo) {
    }
}
