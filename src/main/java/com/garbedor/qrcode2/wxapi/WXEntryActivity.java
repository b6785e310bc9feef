package com.garbedor.qrcode2.wxapi;

import io.dcloud.feature.oauth.weixin.AbsWXCallbackActivity;

/**
 * 微信授权界面<br>
 * 用于微信授权通信
 */
public class WXEntryActivity extends AbsWXCallbackActivity {
}
