package com.sangfor.ssl.common;

/**
 * Stand-in for the SSL VPN SDK's helpers.
 */
public class VpnCommon {
    /** Turns a dotted IPv4 address into its number, a.b.c.d being a * 2^24 + b * 2^16 + c * 2^8 + d. */
    public static long ipToLong(String ip) {
        long number = 0;
        for (String part : ip.split("\\.")) {
            number = number * 256 + Long.parseLong(part);
        }
        return number;
    }
}
