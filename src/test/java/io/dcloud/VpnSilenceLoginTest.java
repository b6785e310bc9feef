/*
 * Drives the launcher VpnSilenceLogin against the SangforAuth stub. Each test stores the VPN
 * settings in "USER", builds the activity and runs the looper until it finishes, then checks the
 * toasts in order and that PandoraEntryActivity was opened. Toasts accumulate over every launch in
 * a test. The stub keeps a login for the application's lifetime, so a second launch in the same
 * test finds the VPN already up.
 */
package io.dcloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VpnSilenceLoginTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * An empty string is stored as such, not removed, which anEmptySavedValueIsNamed relies on.
     */
    private VpnSilenceLogin start(String ip, String name, String password) throws InterruptedException {
        app.getSharedPreferences("USER", 0).edit().putString("VPN_IP", ip).putString("USER_NAME", name)
                .putString("USER_PASSWD", password).commit();
        VpnSilenceLogin login = Robolectric.buildActivity(VpnSilenceLogin.class).setup().get();
        AppStart.run(login::isFinishing);
        return login;
    }

    private void assertEntryScreenOpened() {
        // Each call consumes one started activity, so calling it three times checks three
        // openings.
        assertEquals(PandoraEntryActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void savedSettingsLogInAndOpenTheEntryScreen() throws Exception {
        // With a name and password that differ, the stub answers init and then login with success;
        // the status is still 0 at init because nothing has logged in yet.
        VpnSilenceLogin login = start("127.0.0.1", "alice", "s3cret");

        assertEquals(List.of("开始验证VPN", "RESULT_VPN_INIT_SUCCESS, current vpn status is 0",
                "welcome to sangfor sslvpn!"), AppStart.toasts());
        assertEntryScreenOpened();
        assertTrue(login.isFinishing());
    }

    @Test
    public void alreadyLoggedInDoesNotLogInAgain() throws Exception {
        start("localhost", "alice", "s3cret");
        // Clears the first launch's entry screen so the check below sees the second one's.
        shadowOf(app).clearNextStartedActivities();

        start("localhost", "alice", "s3cret");

        List<String> toasts = AppStart.toasts();
        // Both launches toast into one list; the first gave three toasts, so subList(3) keeps only
        // the second launch's.
        assertEquals(List.of("开始验证VPN", "VPN正常运行中,注销后才能重新登录"), toasts.subList(3, toasts.size()));
        assertEntryScreenOpened();
    }

    @Test
    public void nothingSavedOpensTheEntryScreenAfterThreeSeconds() {
        Robolectric.buildActivity(VpnSilenceLogin.class).setup();

        // With nothing saved, the screen opens after a 3000 ms delay and with no toast; it is
        // checked just before that mark and at it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEntryScreenOpened();
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void anEmptySavedValueIsNamed() throws Exception {
        start("", "alice", "s3cret");
        start("127.0.0.1", "", "s3cret");
        start("127.0.0.1", "alice", "");

        // Three launches give exactly three toasts, so each empty value is named without the
        // start-of-check toast.
        assertEquals(List.of("VPN地址不能为空", "VPN账号不能为空", "密码不能为空"), AppStart.toasts());
        for (int i = 0; i < 3; i++) {
            assertEntryScreenOpened();
        }
    }

    @Test
    public void anAddressThatCannotBeResolvedFailsInit() throws Exception {
        // The .invalid top-level domain is reserved and never resolves.
        start("vpn.example.invalid", "alice", "s3cret");

        List<String> toasts = AppStart.toasts();
        assertEquals("解析VPN服务器域名失败", toasts.get(1));
        // The error text after the fixed prefix is not fixed, so only the prefix is checked.
        assertTrue(toasts.get(2), toasts.get(2).startsWith("RESULT_VPN_INIT_FAIL, error is "));
        assertEquals(3, toasts.size());
        assertEntryScreenOpened();
    }

    @Test
    public void aPasswordPolicyFailureGivesItsPrompt() throws Exception {
        // A password equal to the user name makes the stub's login fail with psw_errorCode=1.
        // Toast 3 is that code turned into its prompt.
        start("127.0.0.1", "alice", "alice");

        List<String> toasts = AppStart.toasts();
        assertEquals("RESULT_VPN_AUTH_FAIL, error is psw_errorCode=1", toasts.get(2));
        assertEquals("RESULT_VPN_AUTH_FAIL, error is the password must not be the user name", toasts.get(3));
        assertEntryScreenOpened();
    }

    @Test
    public void reloginOutcomesAreToasted() {
        VpnSilenceLogin login = Robolectric.buildActivity(VpnSilenceLogin.class).setup().get();

        // Three calls give only two toasts, so one of these pairs shows nothing.
        login.reloginCallback(1, -1);
        login.reloginCallback(1, 0);
        login.reloginCallback(2, 0);

        assertEquals(List.of("relogin callback, relogin success! ", "relogin callback, relogin failed"),
                AppStart.toasts());
    }
}
