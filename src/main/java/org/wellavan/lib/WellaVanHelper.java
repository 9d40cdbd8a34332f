package org.wellavan.lib;

import android.app.Activity;

// 把活动的启动、恢复、暂停交给引擎
public class WellaVanHelper {

	public static void init(Activity activity) {
		WellaVanActivity wellaVanActivity = (WellaVanActivity) activity;
		nativeInit(wellaVanActivity.m_unPackPath, wellaVanActivity.m_writeAblePath);
	}

	public static void onResume() {
		nativeOnResume();
	}

	public static void onPause() {
		nativeOnPause();
	}

	private static native void nativeInit(String unPackPath, String writeAblePath);

	private static native void nativeOnResume();

	private static native void nativeOnPause();
}
