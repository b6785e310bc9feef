/*
 * Receives WeChat payment callbacks; all handling is inherited from AbsWXPayCallbackActivity.
 */
package com.garbedor.qrcode2.wxapi;

import io.dcloud.feature.payment.weixin.AbsWXPayCallbackActivity;

public class WXPayEntryActivity extends AbsWXPayCallbackActivity {
}
