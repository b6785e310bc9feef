package com.sangfor.ssl;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the SSL VPN SDK and its gateway, which can't be had here. It answers from what it is
 * given, calling the delegate back later on the main looper as the SDK does: init refuses the
 * unspecified address (0) by returning false, with no callback, and succeeds for any other; a login
 * succeeds with its credentials set, and fails without them or, by the gateway's password policy,
 * when the password is the user name. A login lasts as long as the application (the process) that
 * made it.
 */
public class SangforAuth {
    private static final SangforAuth INSTANCE = new SangforAuth();
    private final Map<String, String> params = new HashMap<>();
    private Application application;
    private Application loggedIn;
    private IVpnDelegate delegate;
    private String error = "";

    public static SangforAuth getInstance() {
        return INSTANCE;
    }

    public void init(Application application, Activity activity, IVpnDelegate delegate, int mode)
            throws SFException {
        this.application = application;
        this.delegate = delegate;
    }

    public void setLoginParam(String key, String value) {
        params.put(key, value);
    }

    public int vpnQueryStatus() {
        return loggedIn != null && loggedIn == application ? 5 : 0;
    }

    /**
     * In this stub the port is ignored and nothing is contacted, unlike the SDK, which connects to
     * the gateway at this address and port.
     */
    public boolean vpnInit(long ip, int port) {
        if (ip == 0) {
            error = "can't reach the VPN server at the unspecified address";
            return false;
        }
        answer("", 1, 0);
        return true;
    }

    /**
     * Only auth types 1 and 16 can succeed in this stub, and no gateway is asked, unlike the SDK,
     * which sends the credentials to the gateway.
     */
    public void vpnLogin(int authType) {
        String name = params.get("NamePasswordAuth.name");
        String password = params.get("NamePasswordAuth.password");
        boolean given = authType == 1 ? !isEmpty(name) && !isEmpty(password)
                : authType == 16 && !isEmpty(params.get("ZkyTwfidAuth.twfid"));
        if (!given) {
            answer("no credentials for auth type " + authType, -1, 0);
        } else if (authType == 1 && password.equals(name)) {
            answer("psw_errorCode=1", -1, 0);
        } else {
            loggedIn = application;
            answer("", 2, 0x11);
        }
    }

    public String vpnGeterr() {
        return error;
    }

    public String getPasswordSafePolicyPrompt(String err) {
        return err.contains("psw_errorCode=1") ? "the password must not be the user name" : err;
    }

    private void answer(String error, final int result, final int subResult) {
        this.error = error;
        final IVpnDelegate target = delegate;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                target.vpnCallback(result, subResult);
            }
        });
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
