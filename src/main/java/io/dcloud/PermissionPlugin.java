/*
 * Exposes a permission action to the web page. The first item of the JSON argument array lists
 * Android permission names and the second is the callback id. The permissions are requested
 * through PermissionUtils, and the page gets one answer through JSUtil: OK when granted, ERROR
 * when denied. An absent or empty list is answered with ERROR and nothing is requested.
 */
package io.dcloud;

import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.PermissionUtils;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;
import io.dcloud.common.util.JSUtil;

import org.json.JSONArray;

public class PermissionPlugin extends StandardFeature {
    public void permission(IWebview iWebview, JSONArray jsonArray) {
        //回调函数id
        String callbackId = jsonArray.optString(1);

        //申请的权限
        JSONArray permissionsJsonArray = jsonArray.optJSONArray(0);
        // A missing array gives a count of 0, so the else branch reports the error instead of
        // calling length() on null.
        int count = permissionsJsonArray == null ? 0 : permissionsJsonArray.length();
        if (ObjectUtils.isNotEmpty(permissionsJsonArray) && count > 0) {
            //如果权限有值进行权限申请
            String[] permissions = new String[count];
            for (int i = 0; i < permissionsJsonArray.length(); i++) {
                permissions[i] = permissionsJsonArray.optString(i);
            }
            getPermissions(permissions, iWebview, callbackId);
        } else {
            //给前端传递异常信息
            JSUtil.execCallback(iWebview, callbackId, "请填写要申请的权限！", JSUtil.ERROR, false);
        }
    }

    /*
     * 申请权限，并把结果回调给前端
     */
    private void getPermissions(String[] permissions, final IWebview iWebview, final String callbackId) {
        // The SimpleCallback reports a single outcome for the whole set of permissions, so the
        // page gets one message per call.
        PermissionUtils.permission(permissions)
                .callback(new PermissionUtils.SimpleCallback() {
                    @Override
                    public void onGranted() {
                        // The page should tell success from failure by the OK or ERROR status
                        // rather than by the Chinese text.
                        JSUtil.execCallback(iWebview, callbackId, "权限请求成功！", JSUtil.OK, false);
                    }

                    @Override
                    public void onDenied() {
                        JSUtil.execCallback(iWebview, callbackId, "权限请求失败！", JSUtil.ERROR, false);
                    }
                })
                .request();
    }


}
