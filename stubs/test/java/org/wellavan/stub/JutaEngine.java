// Stand-in for the game's native engine libjuta, which is not rebuilt: Robolectric shadows of every
// native that the Java side calls, and of GetNetPkLock (robolectric.properties lists them). It keeps
// the game's state the way the Java side reads it back, and records in sCalls what the game would act on.
package org.wellavan.stub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.wellavan.lib.WellaVanActivity;
import org.wellavan.lib.WellaVanHelper;
import org.wellavan.lib.WellaVanNetPkServer;
import org.wellavan.lib.WellaVanRenderer;

public class JutaEngine {
	// 每天的擂台挑战次数
	public static final int ARENA_DAILY_LIMIT = 5;

	// 游戏会据此行动的调用，如 "GotoTheMatch 1"
	public static final List<String> sCalls = Collections.synchronizedList(new ArrayList<String>());

	private static int sUid, sPsw, sLock, sNeed, sNotifyIgnore, sUploadSuccess, sArenaLeft;
	private static String sNick, sMobile, sLimitDate;

	public static void reset() {
		sCalls.clear();
		sUid = sPsw = sLock = sNeed = sNotifyIgnore = sUploadSuccess = sArenaLeft = 0;
		sNick = sMobile = "";
		sLimitDate = null;
	}

	private static void call(String call) {
		sCalls.add(call);
	}

	@Implements(WellaVanActivity.class)
	public static class ShadowWellaVanActivity extends ShadowActivity {
		@Implementation
		public static void InitGameParams() {
			call("InitGameParams");
		}

		@Implementation
		public static void SetMMChannel(String channel) {
			call("SetMMChannel " + channel);
		}

		@Implementation
		public static void nativeOnCreate() {
			call("nativeOnCreate");
		}

		@Implementation
		public static void nativeOnDestroy() {
			call("nativeOnDestroy");
		}

		@Implementation
		public static void MainPayCB(int item) {
			call("MainPayCB " + item);
		}
	}

	@Implements(WellaVanHelper.class)
	public static class ShadowWellaVanHelper {
		@Implementation
		public static void nativeInit(String unPackPath, String writeAblePath) {
			call("nativeInit " + unPackPath + " " + writeAblePath);
		}

		@Implementation
		public static void nativeOnResume() {
			call("nativeOnResume");
		}

		@Implementation
		public static void nativeOnPause() {
			call("nativeOnPause");
		}
	}

	@Implements(WellaVanRenderer.class)
	public static class ShadowWellaVanRenderer {
		@Implementation
		public static void nativeInit() {
			call("nativeInit");
		}

		@Implementation
		public static void nativeResize(int width, int height) {
			call("nativeResize " + width + "x" + height);
		}

		@Implementation
		public static void nativeRender() {
		}

		@Implementation
		public static void nativeKeyDown(int keyCode) {
			call("nativeKeyDown " + keyCode);
		}
	}

	@Implements(WellaVanNetPkServer.class)
	public static class ShadowWellaVanNetPkServer {
		@Implementation
		public static void SetNickAndMobile(String nick, String mobile, boolean nNeed, boolean mNeed) {
			if (nNeed) {
				sNick = nick;
			}
			if (mNeed) {
				sMobile = mobile;
			}
		}

		@Implementation
		public static void SetNetPkUidAndPsw(int uid, int psw) {
			sUid = uid;
			sPsw = psw;
		}

		@Implementation
		public static int GetUserIsRegister() {
			return sUid;
		}

		@Implementation
		public static void GetNetPkUidAndPsw(byte[] param) {
			if (sUid != 0) {
				byte[] uidAndPsw = (sUid + "&" + sPsw + "&").getBytes();
				System.arraycopy(uidAndPsw, 0, param, 0, uidAndPsw.length);
			}
		}

		@Implementation
		public static int GetNetPkLock() {
			return sLock;
		}

		@Implementation
		public static void SetNetPkLock(int lock) {
			sLock = lock;
		}

		@Implementation
		public static String GetNick() {
			return sNick;
		}

		@Implementation
		public static String GetMobile() {
			return sMobile;
		}

		@Implementation
		public static int GetNetPkNotifyIgnore() {
			return sNotifyIgnore;
		}

		@Implementation
		public static void SetNetPkNotifyIgnore(int ignore) {
			sNotifyIgnore = ignore;
		}

		@Implementation
		public static void GotoTheMatch(int gotoMatch) {
			call("GotoTheMatch " + gotoMatch);
		}

		@Implementation
		public static void UseArenaLimit(int use) {
			sArenaLeft -= use;
		}

		@Implementation
		public static void SetLeiZhuInfo(String name, int uid, int lv, int show, int did, int aid,
				int p1, int p2, int p3, int p4, int p5, int p6, int p7, int p8, int p9, int p10,
				int p11, int p12, int p13, int p14, int p15, int p16) {
			call("SetLeiZhuInfo " + name + "," + uid + "," + lv + "," + show + "," + did + "," + aid + ","
					+ p1 + "," + p2 + "," + p3 + "," + p4 + "," + p5 + "," + p6 + "," + p7 + "," + p8 + ","
					+ p9 + "," + p10 + "," + p11 + "," + p12 + "," + p13 + "," + p14 + "," + p15 + "," + p16);
		}

		@Implementation
		public static int GetNetPkNeed() {
			return sNeed;
		}

		@Implementation
		public static void SetNetPkNeed(int need) {
			sNeed = need;
		}

		@Implementation
		public static int IsUploadSuccess() {
			return sUploadSuccess;
		}

		@Implementation
		public static void UploadSuccess() {
			sUploadSuccess = 1;
		}

		@Implementation
		public static int ArenaLimitNum() {
			return sArenaLeft;
		}

		// 换了一天才重新给当天的挑战次数
		@Implementation
		public static void InitNetPkLimit(int year, int month, int day) {
			String date = year + "-" + month + "-" + day;
			if (!date.equals(sLimitDate)) {
				sLimitDate = date;
				sArenaLeft = ARENA_DAILY_LIMIT;
			}
		}
	}
}
