/*
 * Shows a loading screen that logs in to an SSL VPN with the address, user name and password saved
 * in the "USER" preferences, then moves on to PandoraEntryActivity. On the first resume it reads
 * the saved values; if any is missing, it waits TIME milliseconds and moves on. Otherwise it
 * initialises SangforAuth with this activity as delegate, resolves the address in InitSslVpnTask
 * and calls vpnInit. The SDK then reports through vpnCallback, whose init-success case sets the
 * login parameters and calls vpnLogin. Errors, an already running VPN and login results go to the
 * entry page through jumpActivity, which finishes this screen.
 */
package io.dcloud;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.sangfor.ssl.IVpnDelegate;
import com.sangfor.ssl.SFException;
import com.sangfor.ssl.SangforAuth;
import com.sangfor.ssl.common.VpnCommon;
import com.garbedor.qrcode2.R;

import java.net.InetAddress;

/**
 * VPN免登录界面
 */

public class VpnSilenceLogin extends Activity implements View.OnClickListener,
        IVpnDelegate {
    /**
     * Delay in milliseconds before moving on when no saved login exists; 3000 gives a three-second
     * loading screen.
     */
    private static int TIME = 3000;
    /**
     * These static copies of the saved values are filled by into() and read by checkLoginInfo,
     * doVpnLogin and InitSslVpnTask; being static, they outlive this activity instance.
     */
    private static String VPN_IP = null;
    /**
     * Port passed to vpnInit together with the resolved address.
     */
    private static int VPN_PORT = 443;
    private static String USER_NAME = null;
    private static String USER_PASSWD = null;
    SharedPreferences sharedPreferences = null;
    private boolean started = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
    }

    @Override
    protected void onResume() {
        super.onResume();
        /* 链接VPN */
        sharedPreferences = getSharedPreferences("USER", Context.MODE_PRIVATE);
        // Runs on the first resume only: a pending jump or VPN login goes on while the screen is
        // away, so the entry page opens once.
        if (!started) {
            started = true;
            into();
        }
    }

    private void into() {
        if (sharedPreferences != null) {
            String vpnIp = sharedPreferences.getString("VPN_IP", null);
            String userName = sharedPreferences.getString("USER_NAME", null);
            String userPassWd = sharedPreferences.getString("USER_PASSWD", null);
            // All three values must be non-null here; an empty string still passes and is caught
            // later by checkLoginInfo.
            if (vpnIp != null && userName != null && userPassWd != null) {

                SangforAuth sfAuth = SangforAuth.getInstance();
                try {
                    // 先调用SangforAuth.init()
                    sfAuth.init(getApplication(), this, this, 1);
                    // The connect timeout is sent as the text "8" because setLoginParam takes
                    // string values.
                    sfAuth.setLoginParam("Auth.Connect.timeout",
                            String.valueOf(8));

                    // The values are copied into the statics before the check because
                    // checkLoginInfo and the later SDK steps read only the statics.
                    VPN_IP = vpnIp;
                    USER_NAME = userName;
                    USER_PASSWD = userPassWd;

                    if (!checkLoginInfo()) {
                        //登录信息不完整
                        jumpActivity(0);
                    } else {
                        Toast.makeText(this, "开始验证VPN", Toast.LENGTH_SHORT).show();
                        // 执行登录VPN之前，先获取当前VPN状态。
                        int vpnStatus = SangforAuth.getInstance().vpnQueryStatus();
                        // Status 5 is the value that vpnCallback's comment marks as already logged
                        // in, so only other statuses start a new init.
                        if (vpnStatus != 5) {
                            initSslVpn();
                        } else {
                            //vpn正常运行中,不需要重复登录
                            //或者先注销VPN再重重新登录
                            Toast.makeText(this, "VPN正常运行中,注销后才能重新登录", Toast.LENGTH_SHORT).show();
                            jumpActivity(0);
                        }

                    }
                } catch (SFException e) {
                    // An SDK init error skips the VPN and goes straight to the entry page.
                    e.printStackTrace();
                    jumpActivity(0);
                }
            } else {
                // When a saved value is missing, the loading layout stays for TIME milliseconds
                // before the jump.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        jumpActivity(0);
                    }
                }, TIME);
            }
        } else {
            // The same delayed jump is used when there is no preferences object.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    jumpActivity(0);
                }
            }, TIME);
        }


    }

    /**
     * Both type values start PandoraEntryActivity and finish this screen. runOnUiThread lets the
     * Handler, the AsyncTask and the SDK callbacks all call this method; it runs at once when
     * already on the main thread. Calling overridePendingTransition(0, 0) after finish removes the
     * switch animation.
     */
    private void jumpActivity(final int type) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (type == 0) {
                    Intent intent = new Intent(VpnSilenceLogin.this,
                            PandoraEntryActivity.class);
                    VpnSilenceLogin.this.startActivity(intent);
                    VpnSilenceLogin.this.finish();
                    overridePendingTransition(0, 0);
                } else {
                    Intent intent = new Intent(
                            VpnSilenceLogin.this, PandoraEntryActivity.class);
                    VpnSilenceLogin.this.startActivity(intent);
                    VpnSilenceLogin.this.finish();
                    overridePendingTransition(0, 0);
                }
            }
        });
    }

    @Override
    public void reloginCallback(int type, int result) {
        switch (type) {
            case 1:
                if (result == -1) {
                    displayToast("relogin callback, relogin success! ");
                } else {
                    displayToast("relogin callback, relogin failed");
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void vpnCallback(int result, int sub_result) {
        SangforAuth sfAuth = SangforAuth.getInstance();
        switch (result) {
            case 1: // VPN初始化成功
                displayToast("RESULT_VPN_INIT_SUCCESS, current vpn status is "
                        + sfAuth.vpnQueryStatus());
                // 设置语言
                sfAuth.setLoginParam("Auth.Device.language",
                        "zh_CN");
                // Both parameters are set after init success and before doVpnLogin(1) adds the
                // name and password and calls vpnLogin.
                sfAuth.setLoginParam("SangforSdk.AutoLogin.Off.Key", "true");

                // 使用账号密码登录
                doVpnLogin(1);
                break;

            case 2: // 登录成功
                // Only sub_result 0x11 shows the welcome toast and starts the entry page directly;
                // any other sub_result reaches the same page through jumpActivity.
                if (sub_result == 0x11) {
                    displayToast("welcome to sangfor sslvpn!");
                    Intent intent = new Intent(VpnSilenceLogin.this,
                            PandoraEntryActivity.class);
                    VpnSilenceLogin.this.startActivity(intent);
                    VpnSilenceLogin.this.finish();
                    overridePendingTransition(0, 0);
                } else {
                    jumpActivity(0);
                }
                break;

            case 3: // 注销成功
                displayToast("注销VPN成功！");
                break;

            case -1: // 登录失败
                String strError = sfAuth.vpnGeterr();
                displayToast("RESULT_VPN_AUTH_FAIL, error is " + strError);
                // When the error text carries psw_errorCode, the SDK turns it into a
                // password-policy prompt, which is shown as a second toast.
                if (strError.contains("psw_errorCode")) {
                    String strPsw = sfAuth
                            .getPasswordSafePolicyPrompt(strError);
                    displayToast("RESULT_VPN_AUTH_FAIL, error is " + strPsw);
                }
                jumpActivity(0);
                break;

            case -2: // VPN初始化失败
                displayToast("RESULT_VPN_INIT_FAIL, error is "
                        + sfAuth.vpnGeterr());
                jumpActivity(0);
                break;

            case -3: // VPN L3失败
                displayToast("RESULT_VPN_L3VPN_FAIL, error is "
                        + sfAuth.vpnGeterr());
                jumpActivity(0);
                break;

            case -5: // Relogin
                displayToast("relogin now");
                jumpActivity(0);
                break;

            case 4: // 认证取消
                displayToast("RESULT_VPN_AUTH_CANCEL");
                jumpActivity(0);
                break;

            // Nothing is done here, because into() already moves on when vpnQueryStatus gives this
            // status before login.
            case 5: // 发现VPN已登录（vpnQueryStatus() 方法结果）
                break;

            default:
                displayToast("default result, vpn result is " + result);
                jumpActivity(0);
                break;
        }
    }

    @Override
    public void vpnRndCodeCallback(byte[] randCode) {
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Sets the SDK login parameters for the chosen auth type and starts vpnLogin; the outcome
     * arrives later in vpnCallback as case 2 or -1. Type 1 uses the static name and password, type
     * 16 sends a TWFID, and any other type jumps on without logging in.
     */
    private void doVpnLogin(int nAuthType) {
        SangforAuth sfAuth = SangforAuth.getInstance();

        switch (nAuthType) {
            case 1://账户密码验证
                String name = "";
                String passwd = "";

                // checkLoginInfo has already rejected an empty name, so this is a second guard.
                if (USER_NAME.isEmpty()) {
                    // 提示客户账号不能为空
                    Toast.makeText(this, "vpn用户名不能为空", Toast.LENGTH_SHORT)
                            .show();
                    jumpActivity(0);
                    // break leaves the switch, so vpnLogin is not called.
                    break;
                } else {
                    name = USER_NAME;
                    passwd = USER_PASSWD;
                }

                sfAuth.setLoginParam("NamePasswordAuth.name", name);
                sfAuth.setLoginParam("NamePasswordAuth.password", passwd);
                //登录vpn
                sfAuth.vpnLogin(1);

                break;
            case 16://Twfid认证
                String twfid = "YOUR_TWFID";

                // A blank TWFID jumps on and returns before any login parameter is set.
                if (twfid == null || twfid.equals("")) {
                    Toast.makeText(this, "You hasn't written TwfId",
                            Toast.LENGTH_SHORT).show();
                    jumpActivity(0);
                    return;
                }
                sfAuth.setLoginParam("ZkyTwfidAuth.twfid", twfid);
                sfAuth.vpnLogin(16);

                break;
            default:
                jumpActivity(0);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 校验VPN地址、账号和密码是否都已填写
     */
    private boolean checkLoginInfo() {
        // Fields are checked in the order address, account, password, and only the first empty one
        // gets a toast. For example, with the address set and both the account and password empty,
        // the user sees only the account message and false is returned.
        boolean result = false;
        if (TextUtils.isEmpty(VPN_IP)) {
            Toast.makeText(this, "VPN地址不能为空", Toast.LENGTH_SHORT).show();
        } else {
            if (TextUtils.isEmpty(USER_NAME)) {
                Toast.makeText(this, "VPN账号不能为空", Toast.LENGTH_SHORT).show();
            } else {

                if (TextUtils.isEmpty(USER_PASSWD)) {
                    Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Resolves VPN_IP off the UI thread, then calls vpnInit on the UI thread; a refused init jumps
     * on at once, else the init outcome comes back later through vpnCallback.
     */
    class InitSslVpnTask extends AsyncTask<Void, Void, Boolean> {
        InetAddress m_iAddr = null;

        @Override
        protected Boolean doInBackground(Void... params) {
            // A lookup failure is only logged; m_iAddr stays null and onPostExecute handles that
            // case.
            try {
                // 避免界面操作阻塞，所有网络操作都在后台异步线程中进行。
                m_iAddr = InetAddress.getByName(VPN_IP);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            SangforAuth sfAuth = SangforAuth.getInstance();
            String strHost = "";
            if (null != m_iAddr)
                strHost = m_iAddr.getHostAddress();

            if (TextUtils.isEmpty(strHost)) {
                Toast.makeText(VpnSilenceLogin.this, "解析VPN服务器域名失败", Toast.LENGTH_SHORT).show();
                // An unresolved name still goes on to vpnInit, as 0.0.0.0.
                strHost = "0.0.0.0";
            }
            // VpnCommon.ipToLong turns the dotted address text into the long that vpnInit expects.
            long ip4 = VpnCommon.ipToLong(strHost);
            if (!sfAuth.vpnInit(ip4, VPN_PORT)) {
                displayToast("RESULT_VPN_INIT_FAIL, error is " + sfAuth.vpnGeterr());
                jumpActivity(0);
                return;
            }
        }
    }

    /**
     * Always returns true, because the task runs asynchronously and its outcome reaches
     * vpnCallback or jumpActivity later.
     */
    private boolean initSslVpn() {
        InitSslVpnTask initSslVpn = new InitSslVpnTask();
        initSslVpn.execute();
        return true;
    }

    /**
     * Short toast used by the SDK callbacks and onPostExecute for status messages; like any Toast,
     * it needs a thread with a Looper.
     */
    private void displayToast(String strText) {
        //view UI
        Toast.makeText(this, strText, Toast.LENGTH_SHORT).show();
    }
}
