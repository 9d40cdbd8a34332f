package com.briritra.race;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.mellario.pay.sdk.SkyPayServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.wellavan.lib.WellaVanActivity;
import org.wellavan.lib.WellaVanApplication;
import org.wellavan.lib.WellaVanEditText;
import org.wellavan.stub.JutaEngine;

public class JRaceTest extends GameTest {

	@Test
	public void startSetsUpTheEngineAndTheViews() {
		assertTrue(JutaEngine.sCalls.contains("InitGameParams"));
		assertTrue(JutaEngine.sCalls.contains("SetMMChannel 0000000000"));	// mmiap.xml 里的渠道
		assertTrue(JutaEngine.sCalls.contains("nativeOnCreate"));
		// The stub records nativeInit with both unpacked paths, separated by spaces.
		assertTrue(JutaEngine.sCalls.contains("nativeInit " + mGame.m_unPackPath + " " + mGame.m_writeAblePath));
		assertTrue(new File(mGame.m_unPackPath, "paystring.bin").isFile());
		// Child order is checked: the edit text is at index 0 and the GL surface at index 1.
		ViewGroup frame = (ViewGroup) ((ViewGroup) mGame.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(frame.getChildAt(0) instanceof WellaVanEditText);
		assertTrue(frame.getChildAt(1) == mGame.getGLSurfaceView());
		assertEquals(1012, WellaVanActivity.getVersionCode());
		assertEquals(1, WellaVanActivity.JT_GetPayType());
		assertEquals(mGame, WellaVanActivity.getContext());
		assertEquals(0, WellaVanActivity.JT_GetOperators());	// 没有 SIM 卡：默认运营商

		// 运营商由 SIM 卡的 IMSI 得出；再启动一个 JRace 时前一个结束
		TelephonyManager tm = (TelephonyManager) mGame.getSystemService(Context.TELEPHONY_SERVICE);
		// The operator is read at launch from the IMSI. With this subscriber id it becomes 2; with
		// no SIM it is 0.
		shadowOf(tm).setSubscriberId("460030123456789");
		JRace second = Robolectric.buildActivity(JRace.class).setup().get();
		assertEquals(2, WellaVanActivity.JT_GetOperators());
		// Launching a second JRace finishes the first, and the application's list keeps only the
		// newest.
		assertTrue(mGame.isFinishing());
		List<?> activities = ReflectionHelpers.getField(WellaVanApplication.getInstance(), "mList");
		assertEquals(List.of(second), activities);
	}

	@Test
	public void backAndMenuKeysGoToTheEngineOnTheGlThread() throws Exception {
		// A plain key such as A is dispatched but must not reach nativeKeyDown. Only back (4) and
		// menu (82) do, and the back key's up event adds no second call.
		mGame.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
		assertTrue(mGame.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(mGame.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
		assertTrue(mGame.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
		// Engine calls arrive from the GL thread, so the test waits for the last key sent.
		waitFor(() -> JutaEngine.sCalls.contains("nativeKeyDown 82"));
		List<String> keys = new ArrayList<String>();
		for (String call : JutaEngine.sCalls) {
			if (call.startsWith("nativeKeyDown")) {
				keys.add(call);
			}
		}
		assertEquals(List.of("nativeKeyDown 4", "nativeKeyDown 82"), keys);
	}

	@Test
	public void pauseResumeAndDestroyReachTheEngine() {
		// The startup calls are dropped so the lists below compare exactly.
		JutaEngine.sCalls.clear();
		mController.pause();
		assertEquals(List.of("nativeOnPause"), JutaEngine.sCalls);
		mController.resume();
		assertEquals(List.of("nativeOnPause", "nativeOnResume"), JutaEngine.sCalls);
		mController.pause().stop().destroy();
		assertTrue(JutaEngine.sCalls.contains("nativeOnDestroy"));
		// Destroying the activity removes it from the application's list.
		assertEquals(List.of(), ReflectionHelpers.getField(WellaVanApplication.getInstance(), "mList"));
	}

	/**
	 * The fields are '&'-separated. Per the assertions below, field 1 becomes orderId, 2 price, 3
	 * appId, 4 payMethod, 5 appVersion, 6 systemId, 7 merchantId and 11 payPointNum. The price 600
	 * shows as "6元".
	 */
	private static final String PAY = "ORD20141&600&7001&sms&1012&300&M100&0&1&0&P01&paystring.bin&KEY";

	@Test
	public void payAnswersUnpaidUntilTheTestMakesTheSdkAnswerPaid() throws Exception {
		relaunch();	// 重建后在新的活动上付费
		JRace.doPay(PAY);
		waitFor(() -> JutaEngine.sCalls.contains("MainPayCB -1"));
		assertEquals("付费失败！", ShadowToast.getTextOfLatestToast());
		String order = ReflectionHelpers.getField(mGame, "mOrderInfo");
		for (String field : new String[] {"payMethod=sms", "systemId=300", "merchantId=M100", "appId=7001",
				"appName=极速赛车", "appVersion=1012", "price=600", "orderId=ORD20141", "reserved3=1%7C%3D2%2F3",
				"orderDesc=购买10000金币", "payPointNum=P01", "channelId=jrace", "useAppUI=true"}) {
			// Wrapping in '&' matches each field whole, so "price=600" cannot match inside
			// "price=6000".
			assertTrue(field, ("&" + order + "&").contains("&" + field + "&"));
		}
		// merchantSign must be 32 lowercase hex characters.
		assertTrue(order.matches(".*&merchantSign=[0-9a-f]{32}&.*"));

		SkyPayServer.getInstance().setAnswerPaid(true);
		// Only payMethod changes, to "3rd"; the order then ends with productName and the
		// third-party description.
		JRace.doPay(PAY.replace("&sms&", "&3rd&"));
		waitFor(() -> JutaEngine.sCalls.contains("MainPayCB 0"));
		assertEquals("付费成功6元", ShadowToast.getTextOfLatestToast());
		order = ReflectionHelpers.getField(mGame, "mOrderInfo");
		assertTrue(order.endsWith("&productName=金豆&orderDesc=第三方支付描述&channelId=jrace&useAppUI=true"));
	}

	@Test
	public void payResultsOfThirdPartiesAndErrors() {
		// The handler is static, so its messages (what 1000) are handled directly on the test
		// thread.
		Handler payHandler = ReflectionHelpers.getStaticField(JRace.class, "mPayHandler");
		// Each row holds the result string, the expected toast, and the expected engine call, or
		// null for none. Status 201 only toasts. pay_price 600 is shown as 6.
		String[][] results = {
				{"msg_code=100&3rdpay_status=201&pay_price=600", "用户第三方订单提交成功！", null},
				{"msg_code=100&3rdpay_status=202&pay_price=600", "用户第三方订单提交失败！", "MainPayCB -1"},
				{"msg_code=100&3rdpay_status=203&pay_price=600", "用户第三方付费成功！6元", "MainPayCB 0"},
				{"msg_code=100&3rdpay_status=204&pay_price=600", "用户第三方付费失败！", "MainPayCB -1"},
				{"msg_code=105&error_code=3&pay_price=600", "付费失败！", "MainPayCB -1"}};
		for (String[] result : results) {
			JutaEngine.sCalls.clear();
			payHandler.handleMessage(payHandler.obtainMessage(1000, result[0]));
			assertEquals(result[1], ShadowToast.getTextOfLatestToast());
			assertEquals(result[2] == null ? List.of() : List.of(result[2]), JutaEngine.sCalls);
		}
	}

	@Test
	public void gameStringsComeFromTheTableInTheAssets() {
		// Indexes 0 to 4 exist. Out-of-range indexes and a missing file give "".
		assertEquals("正版激活，解锁全部赛道", mGame.getGameString(0, "paystring.bin"));
		assertEquals("复活继续比赛", mGame.getGameString(4, "paystring.bin"));
		assertEquals("", mGame.getGameString(-1, "paystring.bin"));
		assertEquals("", mGame.getGameString(5, "paystring.bin"));
		assertEquals("", mGame.getGameString(0, "missing.bin"));
	}

	@Test
	public void startwebOpensTheStorePage() throws Exception {
		JRace.startweb("1");
		// The browser is started asynchronously, so the test waits for it.
		waitFor(() -> shadowOf(mGame).peekNextStartedActivity() != null);
		Intent intent = shadowOf(mGame).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://m.mopo.com?storeId=33441", intent.getDataString());
	}
}
