/*
 * Runs the launcher and the permission plug-in the way the host would, takes its input from system
 * properties, and prints what a user would see. Its static helpers run, toasts and
 * answerPermissions also serve VpnSilenceLoginTest and PermissionPluginTest. All of them read
 * Robolectric's per-test shadow state of the application: the queue of started activities, which
 * each getNextStartedActivity call shortens by one, and the list of shown toasts. Order matters
 * here: start drains that queue after the login, so the next intent answerPermissions takes is the
 * one the plug-in opened.
 */
package io.dcloud;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.Toast;

import com.blankj.utilcode.util.UtilsTransActivity;

import io.dcloud.common.DHInterface.IWebview;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The app's start under Robolectric, run by the README's start command; a plain "mvn test" doesn't
 * pick it up. It does what the host and the user would: saves the VPN settings given (vpn.ip,
 * vpn.user, vpn.password; those not given are not saved) into "USER", starts the launcher
 * VpnSilenceLogin and runs it until it has finished; then starts PermissionService, calls
 * PermissionPlugin's action "permission" with the permissions given (comma separated; none given,
 * the array is missing) and answers utilcode's permission screen as "allow" says. It prints each
 * toast, each screen opened and each script the page receives.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Mode 0 is MODE_PRIVATE. "USER" and its keys are the same ones VpnSilenceLoginTest fills
        // before each launch.
        SharedPreferences.Editor settings = app.getSharedPreferences("USER", 0).edit();
        String[][] keys = {{"vpn.ip", "VPN_IP"}, {"vpn.user", "USER_NAME"}, {"vpn.password", "USER_PASSWD"}};
        for (String[] key : keys) {
            if (System.getProperty(key[0]) != null) {
                settings.putString(key[1], System.getProperty(key[0]));
            }
        }
        // commit writes synchronously, so the values are stored before setup runs the launcher's
        // onCreate.
        settings.commit();
        Activity login = Robolectric.buildActivity(VpnSilenceLogin.class).setup().get();
        System.out.println("screen: " + login.getClass().getName());
        run(login::isFinishing);
        for (String toast : toasts()) {
            System.out.println("toast: " + toast);
        }
        // Each call removes one intent, so the loop ends at null with the queue empty.
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            System.out.println("screen: " + intent.getComponent().getClassName());
        }

        new PermissionService().onStart(app, null, null);
        String permissions = System.getProperty("permissions");
        // Element 0 is the permission list and element 1 the callback id. An unset property gives
        // NULL; "" gives [] because "".split(",") would give [""]; and "a,b" gives ["a","b"].
        JSONArray args = new JSONArray()
                .put(permissions == null ? JSONObject.NULL : new JSONArray(permissions.isEmpty()
                        ? new ArrayList<>() : List.of(permissions.split(","))))
                .put("permission1");
        IWebview page = script -> System.out.println("page: " + script);
        // An exception thrown inside the action arrives wrapped in InvocationTargetException.
        PermissionPlugin.class.getMethod("permission", IWebview.class, JSONArray.class)
                .invoke(new PermissionPlugin(), page, args);
        // Boolean.getBoolean is true only for -Dallow=true, in any letter case, so an unset
        // property refuses.
        answerPermissions(Boolean.getBoolean("allow"));
    }

    /**
     * Runs the main looper and the background work until done, for at most 20 s of looper time.
     */
    static void run(BooleanSupplier done) throws InterruptedException {
        // 200 rounds of 100 ms make the 20 s. The 50 ms sleep gives background threads real time
        // to work, and done is checked before every round.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    static List<String> toasts() {
        List<String> texts = new ArrayList<>();
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            texts.add(ReflectionHelpers.getField(Shadow.extract(toast), "text"));
        }
        return texts;
    }

    /**
     * Answers utilcode's permission screen, if it was opened, as the user would: allows every
     * permission it asks for, or refuses them all.
     */
    static void answerPermissions(boolean allow) {
        // This takes only the next started activity, so any screens opened earlier must already
        // have been drained.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            return;
        }
        System.out.println("screen: " + intent.getComponent().getClassName());
        UtilsTransActivity screen = Robolectric.buildActivity(UtilsTransActivity.class, intent).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        // The array starts as all zeros, which is PERMISSION_GRANTED; only a refusal overwrites it
        // with PERMISSION_DENIED.
        int[] results = new int[request.requestedPermissions.length];
        if (allow) {
            // Granting in the application too keeps later permission checks in line with the
            // answer.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        } else {
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        // Runs whatever the answer posted to the main looper before the caller checks the results.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
