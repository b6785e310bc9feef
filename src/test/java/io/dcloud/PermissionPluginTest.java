/*
 * Calls the plug-in's "permission" action as the host would, answers utilcode's permission screen
 * through AppStart.answerPermissions, and checks the scripts the page receives. One callback per
 * request is expected: OK when every permission asked for is granted, and ERROR when one is
 * refused, when READ_CONTACTS is among them even if allowed, or when the list is missing or empty.
 * The expected scripts are built through JSUtil.execCallback with the same id "cb7", so the checks
 * hold whatever form the script takes.
 */
package io.dcloud;

import static org.junit.Assert.assertEquals;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.util.JSUtil;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionPluginTest {
    private final List<String> scripts = new ArrayList<>();
    private final IWebview page = scripts::add;

    @Before
    public void startService() {
        new PermissionService().onStart(RuntimeEnvironment.getApplication(), null, null);
    }

    /**
     * permissions goes in as element 0 just as given; null puts a null element there, which stands
     * for a missing array.
     */
    private void request(Object permissions, boolean allow) throws Exception {
        // As the host calls an action: a public method looked up by its name.
        PermissionPlugin.class.getMethod("permission", IWebview.class, JSONArray.class)
                .invoke(new PermissionPlugin(), page, new JSONArray().put(permissions).put("cb7"));
        AppStart.answerPermissions(allow);
    }

    private static String callback(String message, int status) {
        List<String> scripts = new ArrayList<>();
        // execCallback hands the page exactly one script, which index 0 takes.
        JSUtil.execCallback(scripts::add, "cb7", message, status, false);
        return scripts.get(0);
    }

    @Test
    public void allowedPermissionsAnswerOk() throws Exception {
        request(new JSONArray().put("android.permission.CAMERA"), true);

        assertEquals(List.of(callback("权限请求成功！", JSUtil.OK)), scripts);
    }

    @Test
    public void refusedOrUndeclaredPermissionsAnswerError() throws Exception {
        request(new JSONArray().put("android.permission.CAMERA"), false);
        request(new JSONArray().put("android.permission.CAMERA").put("android.permission.READ_CONTACTS"), true);

        String error = callback("权限请求失败！", JSUtil.ERROR);
        assertEquals(List.of(error, error), scripts);
    }

    @Test
    public void aMissingOrEmptyArrayAnswersError() throws Exception {
        request(null, true);
        request(new JSONArray(), true);

        String error = callback("请填写要申请的权限！", JSUtil.ERROR);
        assertEquals(List.of(error, error), scripts);
    }
}
