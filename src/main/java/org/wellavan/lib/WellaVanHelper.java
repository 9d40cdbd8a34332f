package org.wellavan.lib;

// 把活动的启动、恢复、暂停交给引擎
public class WellaVanHelper {

	/**
	 * Call this only after WellaVanUtils.unpackOnSdCard has set both paths; each path ends in "/".
	 */
	public static void init(WellaVanActivity activity) {
		nativeInit(activity.m_unPackPath, activity.m_writeAblePath);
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
