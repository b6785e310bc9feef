package com.sangfor.ssl;

/**
 * Stand-in for the SSL VPN SDK's delegate: how the SDK answers the app.
 */
public interface IVpnDelegate {
    void vpnCallback(int result, int subResult);

    void vpnRndCodeCallback(byte[] randCode);

    void reloginCallback(int type, int result);
}
