package com.dorvonia.gcwds.activity;

import static com.dorvonia.gcwds.activity.PageHost.bridge;
import static com.dorvonia.gcwds.activity.PageHost.waitAnswer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;

import com.dorvonia.gcwds.Accounts;
import com.dorvonia.gcwds.AppTestRunner;
import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.Ui;
import com.dorvonia.gcwds.pay.alipay.AlipayActivity;
import com.dorvonia.gcwds.wxapi.WXPayActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Pay from a page: the bargain page's order, the pay dialog, Alipay or WeChat Pay, the page told; never paid. */
@RunWith(AppTestRunner.class)
public class PayJobTest {
	static final String SERVER = System.getProperty("gcwds.server");

	/**
	 * The bargain page as its script runs it: it asks the app for the user, the user joins the
	 * bargain (the page's form), and the new order's page asks the app to pay. Returns the order number.
	 */
	static String joinAndPay(WebViewActivity page, String bargain) throws Exception {
		bridge(page).invoke("getCurrentUser", "{}", "gcwdsUser");
		JSONObject user = waitAnswer(page, "gcwdsUser").getJSONObject("result").getJSONObject("user");
		String reply = Accounts.call("page/bargain/" + bargain, "user_id", user.getString("id"), "sid", user.getString("sid"));
		Matcher m = Pattern.compile("JsBridge.invoke\\('pay','(\\{.*?\\})','gcwdsPaid'\\)").matcher(reply);
		assertTrue(reply, m.find());
		bridge(page).invoke("pay", m.group(1), "gcwdsPaid");
		return new JSONObject(m.group(1)).getString("order_no");
	}

	/** Picks a way to pay in the dialog; returns the pay screen started for a result. */
	static ShadowActivity.IntentForResult choose(WebViewActivity page, int row) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(row).performClick();
		return shadowOf(page).getNextStartedActivityForResult();
	}

	/** Hands the pay screen's result back to the page, as the host does when it closes. */
	static JSONObject told(WebViewActivity page, ShadowActivity.IntentForResult pay, Activity payScreen) throws Exception {
		Ui.waitUntil("the pay screen closed", payScreen::isFinishing);
		shadowOf(page).receiveResult(pay.intent, shadowOf(payScreen).getResultCode(), shadowOf(payScreen).getResultIntent());
		return waitAnswer(page, "gcwdsPaid").getJSONObject("result");
	}

	@Test
	public void payBargainOrderByAlipay() throws Exception {
		PageHost.loggedIn("13400000601");
		WebViewActivity page = PageHost.open(SERVER + "/page/bargain/3");
		String order = joinAndPay(page, "3");
		ShadowActivity.IntentForResult pay = choose(page, R.id.rl_pay_by_alipay);
		assertEquals(WebViewActivity.REQUEST_CODE_ALI_PAY, pay.requestCode);
		AlipayActivity alipay = Robolectric.buildActivity(AlipayActivity.class, pay.intent).setup().get();
		JSONObject result = told(page, pay, alipay);
		assertEquals("origin", result.getString("status"));
		assertEquals("alipay", result.getString("payment"));
		assertEquals(order, result.getString("order_no"));
		assertEquals("支付失败, 请检查是否安装支付宝", ShadowToast.getTextOfLatestToast());
	}

	/** WeChat Pay, the dialog cancelled, an order number the server does not know. */
	@Test
	public void wechatCancelAndUnknownOrder() throws Exception {
		PageHost.loggedIn("13400000602");
		WebViewActivity page = PageHost.open(SERVER + "/page/bargain/4");
		String order = joinAndPay(page, "4");
		ShadowActivity.IntentForResult pay = choose(page, R.id.rl_pay_by_wechart);
		assertEquals(WebViewActivity.REQUEST_CODE_WECHAT_PAY, pay.requestCode);
		ActivityController<WXPayActivity> wx = Robolectric.buildActivity(WXPayActivity.class, pay.intent).setup();
		Ui.waitUntil("", () -> true);
		wx.get().onBackPressed();
		JSONObject result = told(page, pay, wx.get());
		assertEquals("origin", result.getString("status"));
		assertEquals("wechat", result.getString("payment"));
		assertEquals(order, result.getString("order_no"));

		bridge(page).invoke("pay", "{\"order_no\":\"" + order + "\"}", "gcwdsPaid");
		ShadowDialog.getLatestDialog().cancel();
		result = waitAnswer(page, "gcwdsPaid").getJSONObject("result");
		assertEquals("origin", result.getString("status"));
		assertEquals("", result.getString("payment"));
		assertNull(shadowOf(page).getNextStartedActivityForResult());

		bridge(page).invoke("pay", "{\"order_no\":\"20000101000000" + "0000\"}", "gcwdsPaid");
		pay = choose(page, R.id.rl_pay_by_alipay);
		AlipayActivity alipay = Robolectric.buildActivity(AlipayActivity.class, pay.intent).setup().get();
		assertEquals("origin", told(page, pay, alipay).getString("status"));
		assertEquals("订单不存在", ShadowToast.getTextOfLatestToast());
	}
}
