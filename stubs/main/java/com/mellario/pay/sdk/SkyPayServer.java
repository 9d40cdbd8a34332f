// Billing stand-in for the SkyPay pay SDK (com.mellario.pay.sdk), which can't be had: it signs the
// order from its fields and the merchant key, then answers every payment unpaid (pay_status 101) on
// the handler given to init. Only a test's own call to setAnswerPaid makes it answer paid (102).
package com.mellario.pay.sdk;

import android.app.Activity;
import android.os.Handler;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class SkyPayServer {
	private static final int MSG_WHAT_TO_APP = 1000;

	private static SkyPayServer sSkyPayServer = null;
	private Handler mHandler = null;
	private boolean mPaying = false;
	private boolean mAnswerPaid = false;

	public static synchronized SkyPayServer getInstance() {
		if (sSkyPayServer == null) {
			sSkyPayServer = new SkyPayServer();
		}
		return sSkyPayServer;
	}

	// -1 没有Handler，1 正在付费，0 成功
	public int init(Handler handler) {
		if (handler == null) {
			return -1;
		}
		if (mPaying) {
			return 1;
		}
		mHandler = handler;
		return 0;
	}

	// 只供测试调用：之后的付费回答已付
	public void setAnswerPaid(boolean paid) {
		mAnswerPaid = paid;
	}

	// 订单串：各字段及用它们和商户密钥算出的签名
	public String getSignOrderString(SkyPaySignerInfo info) {
		StringBuilder order = new StringBuilder();
		StringBuilder signed = new StringBuilder();
		try {
			for (Map.Entry<String, String> field : info.mFields.entrySet()) {
				String value = field.getValue();
				signed.append(field.getKey()).append('=').append(value).append('&');
				if (info.mEncoded.contains(field.getKey())) {
					value = URLEncoder.encode(value, "utf-8");
				}
				order.append(field.getKey()).append('=').append(value).append('&');
			}
			signed.append("key=").append(info.mMerchantPasswd);
			byte[] digest = MessageDigest.getInstance("MD5").digest(signed.toString().getBytes("utf-8"));
			order.append("merchantSign=").append(String.format("%032x", new BigInteger(1, digest)));
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
		return order.toString();
	}

	// 2 未初始化，-1 订单缺价格或订单号，1 正在付费，0 已开始付费
	public int startActivityAndPay(Activity activity, String orderInfo) {
		if (mHandler == null) {
			return 2;
		}
		Map<String, String> order = new HashMap<String, String>();
		for (String pair : orderInfo.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) {
				order.put(pair.substring(0, i), pair.substring(i + 1));
			}
		}
		final String price = order.get("price");
		String orderId = order.get("orderId");
		if (price == null || price.length() == 0 || orderId == null || orderId.length() == 0) {
			return -1;
		}
		if (mPaying) {
			return 1;
		}
		mPaying = true;
		final String result = "msg_code=100&pay_status=" + (mAnswerPaid ? 102 : 101) + "&pay_price=" + price;
		mHandler.post(new Runnable() {
			public void run() {
				mPaying = false;
				mHandler.obtainMessage(MSG_WHAT_TO_APP, result).sendToTarget();
			}
		});
		return 0;
	}
}
