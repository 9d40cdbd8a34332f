// Billing stand-in for the SkyPay pay SDK (com.mellario.pay.sdk), which can't be had:
// the order fields that SkyPayServer.getSignOrderString signs, with only the setters JRace calls.
package com.mellario.pay.sdk;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class SkyPaySignerInfo {
	String mMerchantPasswd = "";
	// 参与签名的字段，按设置的顺序
	final Map<String, String> mFields = new LinkedHashMap<String, String>();
	// 在订单串里要URL编码的字段
	final Set<String> mEncoded = new HashSet<String>();

	public void setMerchantPasswd(String merchantPasswd) {
		mMerchantPasswd = merchantPasswd;
	}

	public void setMerchantId(String merchantId) {
		mFields.put("merchantId", merchantId);
	}

	public void setAppId(String appId) {
		mFields.put("appId", appId);
	}

	public void setNotifyAddress(String notifyAddress) {
		mFields.put("notifyAddress", notifyAddress);
	}

	public void setAppName(String appName) {
		mFields.put("appName", appName);
	}

	public void setAppVersion(String appVersion) {
		mFields.put("appVersion", appVersion);
	}

	public void setPayType(String payType) {
		mFields.put("payType", payType);
	}

	public void setPrice(String price) {
		mFields.put("price", price);
	}

	public void setOrderId(String orderId) {
		mFields.put("orderId", orderId);
	}

	public void setReserved1(String reserved, boolean urlEncode) {
		setReserved("reserved1", reserved, urlEncode);
	}

	public void setReserved2(String reserved, boolean urlEncode) {
		setReserved("reserved2", reserved, urlEncode);
	}

	public void setReserved3(String reserved, boolean urlEncode) {
		setReserved("reserved3", reserved, urlEncode);
	}

	private void setReserved(String name, String reserved, boolean urlEncode) {
		mFields.put(name, reserved);
		if (urlEncode) {
			mEncoded.add(name);
		}
	}
}
