package com.mellario.pay;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

class ReportTask implements Runnable {
	private final Context context;
	private final String url;
	private final int errCode;
	private final String errMsg; 
	private final String packageName;
	
	ReportTask(Context context, String url, int errCode, String errMsg, String packageName) {
		this.context = context;
		this.url = url;
		this.errCode = errCode;
		this.errMsg = errMsg;
		this.packageName = packageName;
    }
	
	@Override
	public void run() {
		String manufacturer = Build.BRAND.length()>20?Build.BRAND.substring(0, 20):Build.BRAND;
		String model = Build.MODEL.length()>20?Build.MODEL.substring(0, 20):Build.MODEL;
		String osVersion = Build.VERSION.SDK;
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String imsi = tm.getSubscriberId();
		String imei = tm.getDeviceId();
		String msg = url + "&" + "uplaodSrc" + "=" + "sdk"
				+ "&" + "errCode" + "=" + errCode
				+ "&" + "errMsg" + "=" + errMsg
				+ "&" + "imsi" + "=" + imsi
				+ "&" + "imei" + "=" + imei
				+ "&" + "haman" + "=" + manufacturer
				+ "&" + "hstype" + "=" + model
				+ "&" + "sdk" + "=" + osVersion
				+ "&" + "packageName" + "=" + packageName
				+ "&" + "paySdkVersion" + "=" + 8001;
		e reporter = new e(context);
		reporter.a(msg);
	}
}
