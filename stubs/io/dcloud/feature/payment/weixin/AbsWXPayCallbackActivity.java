package io.dcloud.feature.payment.weixin;

import io.dcloud.feature.oauth.weixin.AbsWXCallbackActivity;

/**
 * Stand-in for the hybrid web-app host's WeChat pay callback screen. With no WeChat here it answers
 * unpaid (RESULT_CANCELED) and finishes, as the sign-in stand-in does.
 */
public class AbsWXPayCallbackActivity extends AbsWXCallbackActivity {
}
