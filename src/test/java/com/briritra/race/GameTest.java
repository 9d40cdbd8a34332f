package com.briritra.race;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mellario.pay.sdk.SkyPayServer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;
import org.wellavan.lib.WellaVanNetPkServer;
import org.wellavan.stub.GameServer;
import org.wellavan.stub.JutaEngine;

// 每个测试：新的引擎状态和游戏服务器，像程序一样启动一个 JRace
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
	protected GameServer mServer;
	protected ActivityController<JRace> mController;
	protected JRace mGame;

	@Before
	public void startGame() throws Exception {
		// Clears the engine stub's recorded calls so each test sees only its own.
		JutaEngine.reset();
		// 真实程序里每个进程只有一个 JRace，这些单例不能带着上一个测试的活动
		ReflectionHelpers.setStaticField(WellaVanNetPkServer.class, "mJNetPkServer", null);
		ReflectionHelpers.setStaticField(WellaVanNetPkServer.class, "mJNetPkActionHandler", null);
		// The pay stub answers "unpaid" unless a test opts in.
		SkyPayServer.getInstance().setAnswerPaid(false);
		// 排行榜的奖杯一直在转：画面只随时钟前进，否则主线程永远画不完
		ShadowChoreographer.setPaused(true);
		mServer = new GameServer();
		// Set before the activity is built, so it is already in place when JRace starts.
		System.setProperty("jrace.netpk.url", mServer.url());
		// setup() takes the activity through create, start and resume.
		mController = Robolectric.buildActivity(JRace.class).setup();
		mGame = mController.get();
	}

	// 活动重建：结束这个 JRace，在同一进程里再启动一个
	protected void relaunch() {
		// The old activity goes through pause, stop and destroy before the new one is built, as in
		// a real recreation. mGame then refers to the new one.
		mController.pause().stop().destroy();
		mController = Robolectric.buildActivity(JRace.class).setup();
		mGame = mController.get();
	}

	@After
	public void stopServer() {
		mServer.stop();
	}

	// 处理主线程的消息，时钟前进一帧好让界面的刷新放行其后的消息
	protected static void idle() {
		// 16 ms is one frame at 60 Hz. With the choreographer paused, frame callbacks run only
		// when this clock moves.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
	}

	// 等网络或渲染线程的结果，其间让主线程处理投递回来的消息
	protected static void waitFor(BooleanSupplier done) throws InterruptedException {
		// The deadline uses the wall clock, not the looper clock, because the work runs on real
		// threads. fail() throws and ends the loop.
		long end = System.currentTimeMillis() + 10000;
		idle();
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			// The short sleep lets the other threads make progress between checks.
			Thread.sleep(5);
			idle();
		}
	}
}
