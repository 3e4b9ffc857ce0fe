package com.dorvonia.gcwds.pay.alipay;

import android.text.TextUtils;

/**
 * @说明
 * 支付宝支付结果：解析 PayTask.pay 返回的字符串
 * resultStatus={状态码};memo={说明};result={详情}
 * 
 */
public class PayResult {

	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		if (TextUtils.isEmpty(rawResult)) {
			return;
		}
		resultStatus = getValue(rawResult, "resultStatus");
		result = getValue(rawResult, "result");
	}

	/**
	 * 取出 key={...} 花括号中的值；值里可以有分号，到 "};" 或最后一个 "}" 为止。没有这个键时返回 null
	 */
	private static String getValue(String content, String key) {
		String prefix = key + "={";
		int start = content.indexOf(prefix);
		if (start < 0) {
			return null;
		}
		start += prefix.length();
		int end = content.indexOf("};", start);
		if (end < 0) {
			end = content.lastIndexOf("}");
		}
		if (end < start) {
			return null;
		}
		return content.substring(start, end);
	}

	/**
	 * @return 状态码，"9000" 为支付成功
	 */
	public String getResultStatus() {
		return resultStatus;
	}

	/**
	 * @return 支付详情
	 */
	public String getResult() {
		return result;
	}
}
