/*
 * Initialises utilcode's Utils with the application context when the plugin starts, so that
 * helpers such as the PermissionUtils used by PermissionPlugin have an Application to work with,
 * then writes a warning-level "onStart" log.
 */
package io.dcloud;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.Utils;

import io.dcloud.common.DHInterface.StandardFeature;

public class PermissionService extends StandardFeature {
    @Override
    public void onStart(Context context, Bundle savedInstanceState, String[] pluginInfo) {
        super.onStart(context, savedInstanceState, pluginInfo);
        Utils.init((Application) context.getApplicationContext());
        LogUtils.w("onStart");
    }

}
