package com.garbedor.qrcode2;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
