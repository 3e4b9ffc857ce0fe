/*
 * Activity without a screen that pays one order through the WeChat SDK. onCreate reads the order
 * number from the launching intent and checks that the app is installed and supports the API. It
 * then asks OrderService for the prepay parameters. On success it fills a PayReq and sends it, and
 * on any failure it shows a toast. Every exit path except a missing order number goes through
 * close, which returns RESULT_OK with the order number and payment kind.
 */
package com.dorvonia.gcwds.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.data.CurrentUser;
import com.dorvonia.gcwds.debug.Console;
import com.dorvonia.gcwds.framework.BaseActivity;
import com.dorvonia.gcwds.widget.UserToast;
import com.dorvonia.protocol.message.CsOrderWeixin;
import com.dorvonia.protocol.message.ScOrderWeixin;
import com.dorvonia.protocol.service.OrderService;
import com.dorvonia.protocol.utils.ProtocolException;
import com.dorvonia.protocol.utils.ServiceCallback;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayActivity extends BaseActivity {
    public static final String TAG = "WXPayActivity";

    /**
     * Created during field initialisation with this activity as context. The null second argument
     * supplies no app id here; the app is registered just before sending.
     */
    private IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
    private PayReq request;

    private String orderNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        orderNo = intent.getStringExtra("key_pay_order_no");
        Console.d(TAG, "orderNo is " + orderNo);
        // Checked before the order number, so an unsupported device still returns a result through
        // close rather than a bare finish.
        boolean supported = msgApi.isWXAppInstalled() &&
                msgApi.isWXAppSupportAPI();
        if (!supported) {
            UserToast.show(getString(R.string.uninstall_wechart));
            close();
            return;
        }
        // With no order number, the activity finishes without setting a result.
        if (TextUtils.isEmpty(orderNo)) {
            finish();
            return;
        }
        // Must exist before getPayRequest, because the success callback fills this object's
        // fields.
        request = new PayReq();
        getPayRequest(orderNo);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the foreground finishes the activity and reports the result.
        close();
    }

    /**
     * The activity has no layout or views, so these BaseActivity hooks stay empty.
     */
    @Override
    public void loadViewLayout() {

    }

    @Override
    public void findViewById() {

    }

    @Override
    public void setListener() {

    }

    private void getPayRequest(String orderNo) {
        CsOrderWeixin req = new CsOrderWeixin();
        req.setOrderNo(orderNo);
        req.setSid(CurrentUser.getSessionId());
        req.setUserId(CurrentUser.getLongId());
        Console.d(TAG, "orderWeixin is " + req);
        OrderService.weixin(req, new ServiceCallback<ScOrderWeixin>() {
            @Override
            public void onSuccess(ScOrderWeixin orderWeixin) {
                Console.d(TAG, "orderWeixin is " + orderWeixin);
                // Only a reply with success set leads to a payment request. Otherwise the server's
                // error text is shown and the screen closes.
                if (orderWeixin.success) {
                    request.appId = "YOUR_WX_APP_ID";
                    request.partnerId = orderWeixin.partner_id;
                    request.prepayId = orderWeixin.prepay_id;
                    // The package value is a fixed literal, while the partner, prepay, nonce,
                    // timestamp and sign fields come from the server reply.
                    request.packageValue = "Sign=WXPay";
                    request.nonceStr = orderWeixin.nonce_str;
                    request.timeStamp = orderWeixin.time_stamp;
                    request.sign = orderWeixin.sign;
                    // The app is registered with the SDK immediately before sendReq.
                    msgApi.registerApp("YOUR_WX_APP_ID");
                    msgApi.sendReq(request);
                } else {
                    Console.d(TAG, "pay fail, result is " + orderWeixin.error);
                    UserToast.show(getString(R.string.pay_fail) + ": " + orderWeixin.error);
                    close();
                }
            }

            @Override
            public void onFail(String url, ProtocolException e, String error) {
                Console.d(TAG, "pay fail, result is " + error);
                UserToast.show("pay fail cause " + error);
                close();
            }
        });
    }

    private void close() {
        Intent intent = getIntent();
        // The same status literal is reported on every path, whether success, failure or back
        // press.
        intent.putExtra("key_pay_status", "origin");
        intent.putExtra("key_pay_order_no", orderNo);
        intent.putExtra("key_payment", "wechat");
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // A back press returns the result through close instead of the default finish.
        close();
    }
}
