package com.briritra.race;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.sk.race.R;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.wellavan.lib.WellaVanCountdownDialog;
import org.wellavan.lib.WellaVanDialog;
import org.wellavan.lib.WellaVanNetPkServer;
import org.wellavan.stub.GameServer;
import org.wellavan.stub.JutaEngine;
import org.wellavan.stub.JutaEngine.ShadowWellaVanNetPkServer;

// 以引擎的身份驱动争霸赛、擂台赛，对面是游戏服务器的替身
public class NetPkTest extends GameTest {

	// 引擎从本地代码调用的私有方法
	private static void netPk(String param, int action) {
		// Toasts are reset so awaitToast sees only those from this action.
		ShadowToast.reset();
		// doNetPKAction is private and is reached by reflection, the way the engine calls it.
		ReflectionHelpers.callStaticMethod(WellaVanNetPkServer.class, "doNetPKAction",
				ClassParameter.from(String.class, param), ClassParameter.from(int.class, action));
		idle();
	}

	private static void awaitToast(String text) throws InterruptedException {
		waitFor(() -> ShadowToast.showedToast(text));
	}

	private static <T extends Dialog> T awaitDialog(Dialog before, Class<T> type) throws InterruptedException {
		// `before` is skipped, so an earlier dialog of the same type is not taken; pass null for
		// the first one.
		waitFor(() -> ShadowDialog.getLatestDialog() != before && type.isInstance(ShadowDialog.getLatestDialog()));
		return type.cast(ShadowDialog.getLatestDialog());
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(Dialog dialog, int id) {
		return text(dialog.getWindow().getDecorView(), id);
	}

	private static void click(View root, int id) {
		ShadowToast.reset();
		root.findViewById(id).performClick();
		idle();
	}

	private static void click(Dialog dialog, int id) {
		click(dialog.getWindow().getDecorView(), id);
	}

	private static String lastCall() {
		// Returns the most recent engine call; throws when no call has been made.
		return JutaEngine.sCalls.get(JutaEngine.sCalls.size() - 1);
	}

	// 其他玩家直接和服务器打交道
	private String get(String query) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(mServer.url() + query).openConnection();
		try (InputStream in = connection.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	// 注册一个玩家并上传成绩，返回 "uid,psw"
	private String player(String nick, long score) throws Exception {
		// Reply fields are separated by '▨', with the uid at index 1 and the password at index 2.
		// Action 3 then uploads "uid,psw,score,2,1".
		String[] reply = get("action=1&nick=" + URLEncoder.encode(nick, "utf-8")).split("▨");
		get("action=3&param=" + reply[1] + "," + reply[2] + "," + score + ",2,1");
		return reply[1] + "," + reply[2];
	}

	private static void playAs(String uidAndPsw) {
		String[] p = uidAndPsw.split(",");
		ShadowWellaVanNetPkServer.SetNetPkUidAndPsw(Integer.parseInt(p[0]), Integer.parseInt(p[1]));
	}

	private static String me() {
		byte[] param = new byte[256];
		ShadowWellaVanNetPkServer.GetNetPkUidAndPsw(param);
		// The stub fills the buffer with uid and password separated by '&'.
		String[] p = new String(param).split("&");
		return p[0] + "," + p[1];
	}

	private View rankScreen() {
		// Returns null while the rank screen is not shown.
		return mGame.getWindow().getDecorView().findViewById(R.id.jt_txtUserName);
	}

	// 错误路径：测试自己给出服务器的回答，按 action
	private final Map<String, String> mReplies = new HashMap<String, String>();
	private HttpServer mRepliesServer;

	private void serveReplies() throws Exception {
		// Listens on loopback; port 0 takes any free port.
		mRepliesServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		mRepliesServer.createContext("/", exchange -> {
			// substring(7) strips "action=", so "action=3" becomes "3". Every action a test
			// triggers needs a reply here.
			byte[] reply = mReplies.get(exchange.getRequestURI().getQuery().split("&")[0].substring(7))
					.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		mRepliesServer.start();
		// The trailing "?" lets the client append its query directly.
		ReflectionHelpers.setField(WellaVanNetPkServer.getInstance(), "mJNetPkMatchUrl",
				"http://127.0.0.1:" + mRepliesServer.getAddress().getPort() + "/?");
		// A registered identity, so requests do not trigger registration first.
		playAs("1,123456");
	}

	@After
	public void stopReplies() {
		if (mRepliesServer != null) {
			mRepliesServer.stop(0);
		}
	}

	@Test
	public void registerHandsTheNewPlayerToTheEngine() throws Exception {
		// The first registration gets uid 1, and the test expects a 6-digit password.
		netPk("", 1);
		waitFor(() -> JutaEngine.sCalls.contains("GotoTheMatch 0"));
		awaitToast("注册成功 。");
		assertTrue(me().matches("1,\\d{6}"));

		// 再来一局：注册后直接开局
		ShadowWellaVanNetPkServer.SetNetPkLock(1);
		// With the lock set, action 3000 registers again (uid 2), starts the match and clears the
		// lock.
		netPk("", 3000);
		waitFor(() -> JutaEngine.sCalls.contains("GotoTheMatch 4"));
		assertTrue(me().matches("2,\\d{6}"));
		assertEquals(0, ShadowWellaVanNetPkServer.GetNetPkLock());
	}

	@Test
	public void scoreReportShowsTheScoresAndGoesOnOrSkips() throws Exception {
		// The assertions show the first score as current and the next two in rows 1 and 2. Row 3
		// and the ignore button stay hidden.
		netPk("3,5000,1200,800", 2000);
		WellaVanDialog report = awaitDialog(null, WellaVanDialog.class);
		assertEquals("本局成绩", text(report, R.id.jt_dialog_title));
		assertEquals("5000", text(report, R.id.jt_cur_score));
		assertEquals("1200", text(report, R.id.jt_upload_score_tv1));
		assertEquals("800", text(report, R.id.jt_upload_score_tv2));
		assertEquals(View.VISIBLE, report.findViewById(R.id.jt_upload_score_rl2).getVisibility());
		assertEquals(View.GONE, report.findViewById(R.id.jt_upload_score_rl3).getVisibility());
		assertEquals(View.GONE, report.findViewById(R.id.jt_upload_score_rl7).getVisibility());
		assertEquals(View.GONE, report.findViewById(R.id.jt_dialog_btn_ignore).getVisibility());
		assertFalse(((View) report.findViewById(R.id.jt_dialog_btn_ignore).getParent()).isShown());	// 连同按钮上的字
		click(report, R.id.jt_dialog_btn_left);
		assertEquals("GotoTheMatch 1", lastCall());
		assertFalse(report.isShowing());

		netPk("1,300", 2000);
		report = awaitDialog(report, WellaVanDialog.class);
		click(report, R.id.jt_dialog_btn_close);
		assertEquals("GotoTheMatch 2", lastCall());
		assertFalse(report.isShowing());
	}

	@Test
	public void uploadRegistersFirstThenShowsTheRecordOrTheBest() throws Exception {
		// These seeded players at 6000 and 4000 put a 5000 upload in 2nd place.
		player("阿飞", 6000);
		player("小明", 4000);
		netPk("1,5000", 2000);
		Dialog report = awaitDialog(null, WellaVanDialog.class);
		click(report, R.id.jt_dialog_btn_left);

		// 未注册：先注册，再让游戏重新上传
		JutaEngine.sCalls.clear();
		// uid 0 means "not registered": the client registers and asks the game to upload again.
		netPk("0,0,5000,2,1", 3);
		waitFor(() -> JutaEngine.sCalls.contains("GotoTheMatch 1"));
		awaitToast("注册成功 。");
		netPk(me() + ",5000,2,1", 3);
		WellaVanDialog record = awaitDialog(report, WellaVanDialog.class);
		assertEquals("创造新纪录", text(record, R.id.jt_dialog_title));
		assertEquals("5000", text(record, R.id.jt_cur_score_in_breaking_dialog));
		assertEquals("2", text(record, R.id.jt_cur_rank_in_breaking_dialog));
		assertEquals("排名提升了1名", text(record, R.id.jt_rank_progress_in_breaking_dialog));
		assertEquals(1, ShadowWellaVanNetPkServer.IsUploadSuccess());
		click(record, R.id.jt_dialog_btn_left);
		assertEquals("GotoTheMatch 3", lastCall());

		netPk("1,3000", 2000);
		report = awaitDialog(record, WellaVanDialog.class);
		click(report, R.id.jt_dialog_btn_left);
		// 3000 is below this player's best of 5000, so the best-record dialog shows 5000 and rank
		// 2.
		netPk(me() + ",3000,2,1", 3);
		WellaVanDialog best = awaitDialog(report, WellaVanDialog.class);
		assertEquals("未超过最好成绩", text(best, R.id.jt_dialog_title));
		assertEquals("3000", text(best, R.id.jt_cur_score));
		assertEquals("5000", text(best, R.id.jt_best_record));
		assertEquals("2", text(best, R.id.jt_best_rank));
		click(best, R.id.jt_dialog_btn_close);
		assertEquals("GotoTheMatch 2", lastCall());

		// 服务器回答失败（密码不对），或者连不上
		netPk(me().split(",")[0] + ",1,3000,2,1", 3);
		WellaVanDialog failed = awaitDialog(best, WellaVanDialog.class);
		awaitToast("上传积分失败。");
		assertEquals("上传失败", text(failed, R.id.jt_dialog_title));
		assertEquals("3000", text(failed, R.id.jt_score_this_time));
		click(failed, R.id.jt_dialog_btn_left);
		assertEquals("GotoTheMatch 1", lastCall());
		// With the server stopped, a failed connection shows the same failure dialog.
		mServer.stop();
		netPk(me() + ",3000,2,1", 3);
		failed = awaitDialog(failed, WellaVanDialog.class);
		awaitToast("上传积分失败。");
		click(failed, R.id.jt_dialog_btn_close);
		assertEquals("GotoTheMatch 2", lastCall());
	}

	@Test
	public void rankScreenOpensOverTheGameWithItsTabs() throws Exception {
		relaunch();	// 重建后排行榜在新的活动上
		player("阿飞", 9000);
		player("小明", 8000);
		player("车神", 7000);
		// An empty nick is shown as "无名车手".
		playAs(player("", 6000));
		player("老王", 5000);
		get("action=6&id=" + me().split(",")[0] + "&l=5");	// 我是5号擂主
		ShadowWellaVanNetPkServer.SetNetPkLock(1);

		// 引擎还没有比赛信息：先取比赛信息，再进入排行榜，显示我的排名
		netPk("", 1000);
		waitFor(() -> rankScreen() != null);
		View screen = rankScreen().getRootView();
		ViewGroup user = screen.findViewById(R.id.jt_rank_content_layout_user);
		// Five players ranked by score put this player, at 6000, in row index 3, marked by a
		// background.
		waitFor(() -> user.getChildCount() == 5);
		assertEquals(1, ShadowWellaVanNetPkServer.GetNetPkNeed());
		assertEquals("无名车手", text(screen, R.id.jt_txtUserName));
		assertEquals("神秘大奖", text(screen, R.id.jt_txtAward));
		assertEquals("1", text(user.getChildAt(0), R.id.jt_txtRankNum));
		assertEquals("阿飞", text(user.getChildAt(0), R.id.jt_txtNickname));
		assertEquals("lv.2", text(user.getChildAt(0), R.id.jt_txtLevel));
		assertEquals("9000", text(user.getChildAt(0), R.id.jt_txtBests));
		assertEquals("无名车手", text(user.getChildAt(3), R.id.jt_txtNickname));
		for (int i = 0; i < 5; i++) {
			assertEquals(i == 3, user.getChildAt(i).getBackground() != null);	// 自己的一行
		}

		// 排行榜：前三名有奖杯；再点标签不再取
		click(screen, R.id.jt_img_TopRank);
		ViewGroup top = screen.findViewById(R.id.jt_rank_content_layout_top);
		waitFor(() -> top.getChildCount() == 5);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.jt_rank_sv_top).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.jt_rank_sv_user).getVisibility());
		for (int i = 0; i < 5; i++) {
			// Only the top three rows carry a cup.
			assertEquals(i < 3, top.getChildAt(i).findViewById(R.id.jt_topImgCup).getBackground() != null);
		}
		// Returning to an already loaded tab shows no new fetching dialog.
		Dialog fetching = ShadowDialog.getLatestDialog();
		click(screen, R.id.jt_img_MyRank);
		click(screen, R.id.jt_img_TopRank);
		assertSame(fetching, ShadowDialog.getLatestDialog());

		click(screen, R.id.jt_img_Arena);
		ViewGroup arena = screen.findViewById(R.id.jt_rank_content_layout_arena);
		// The arena list always has 10 rows. This player holds arena 5, which is row index 4.
		waitFor(() -> arena.getChildCount() == 10);
		assertEquals("空擂台", text(arena.getChildAt(0), R.id.jt_txtNickname));
		assertEquals("10", text(arena.getChildAt(9), R.id.jt_txtRankNum));
		assertTrue(arena.getChildAt(4).getBackground() != null);
		assertEquals(3, (int) ReflectionHelpers.getField(WellaVanNetPkServer.getInstance(), "mJNetPkUserScorllViewH"));	// 我的排名仍是第4行

		click(screen, R.id.jt_img_Rules);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.jt_rank_sv_rule).getVisibility());
		assertEquals("按最好成绩排名。", text(screen, R.id.jt_rank_rules_text));
		assertEquals("第一名：赛车模型", text(screen, R.id.jt_rank_award_text));

		click(screen, R.id.jt_btnClose);
		assertNull(rankScreen());
		assertEquals(0, ShadowWellaVanNetPkServer.GetNetPkLock());
	}

	@Test
	public void modifySendsOnlyGoodInputAndShowsTheNewNick() throws Exception {
		player("阿飞", 9000);
		playAs(player("", 6000));
		ShadowWellaVanNetPkServer.SetNetPkNeed(1);
		netPk("", 1000);
		waitFor(() -> rankScreen() != null);
		View screen = rankScreen().getRootView();
		ViewGroup user = screen.findViewById(R.id.jt_rank_content_layout_user);
		waitFor(() -> user.getChildCount() == 2);

		click(screen, R.id.jt_btnAccountSet);
		WellaVanDialog modify = awaitDialog(null, WellaVanDialog.class);
		assertEquals("修改信息", text(modify, R.id.jt_dialog_title));
		EditText nick = modify.findViewById(R.id.jt_username_edit);
		EditText mobile = modify.findViewById(R.id.jt_mobile_edit);
		// Rejected inputs: an empty nick, with or without a mobile number, a nick containing a
		// space, and a 9-character nick.
		String[][] bad = {{"", ""}, {"", "12345678901"}, {"飞车 王", ""}, {"九个字的名字太长了", ""}};
		for (String[] input : bad) {
			nick.setText(input[0]);
			mobile.setText(input[1]);
			click(modify, R.id.jt_dialog_btn_left);
			awaitToast("信息修改失败。");
			assertSame(modify, ShadowDialog.getLatestDialog());	// 没有提交
		}

		nick.setText("飞车王");
		mobile.setText("13800138000");
		click(modify, R.id.jt_dialog_btn_left);
		awaitToast("信息修改成功。");
		assertEquals("飞车王", ShadowWellaVanNetPkServer.GetNick());
		assertEquals("13800138000", ShadowWellaVanNetPkServer.GetMobile());
		assertEquals("飞车王", text(screen, R.id.jt_txtUserName));
		assertEquals("飞车王", text(user.getChildAt(1), R.id.jt_txtNickname));
		// The server's list now carries the new nick.
		assertTrue(get("action=5&c=5").contains("▤飞车王▤"));
		click(modify, R.id.jt_dialog_btn_close);
		assertFalse(modify.isShowing());
	}

	@Test
	public void matchNoticeShowsTheMatchUntilTheTickIgnoresIt() throws Exception {
		netPk("", 7);
		WellaVanDialog notice = awaitDialog(null, WellaVanDialog.class);
		awaitToast("争霸赛进行中，冲榜抢奖品。");
		assertEquals("极速争霸赛", text(notice, R.id.jt_dialog_title));
		assertEquals("游戏公告", text(notice, R.id.jt_TxtCompetitionSubTitle));
		assertEquals("争霸赛开始了，冲榜抢大奖！", text(notice, R.id.jt_TxtCompetitionDesc));
		// Ignore toggles between 1 and 0, so three clicks leave it at 1.
		click(notice, R.id.jt_BtnIgnoreTip);
		assertEquals(1, ShadowWellaVanNetPkServer.GetNetPkNotifyIgnore());
		click(notice, R.id.jt_BtnIgnoreTip);
		assertEquals(0, ShadowWellaVanNetPkServer.GetNetPkNotifyIgnore());
		click(notice, R.id.jt_BtnIgnoreTip);
		click(notice, R.id.jt_dialog_btn_left);
		assertEquals("GotoTheMatch 0", lastCall());
		assertFalse(notice.isShowing());

		// 已忽略这一版公告：只有提示
		netPk("", 7);
		awaitToast("争霸赛进行中，冲榜抢奖品。");
		assertFalse(ShadowDialog.getLatestDialog() instanceof WellaVanDialog);
		assertEquals(0, ShadowWellaVanNetPkServer.GetNetPkLock());
	}

	@Test
	public void limitNoticesToast() {
		// "1" means the daily limit and "2" the monthly limit.
		netPk("1", 4000);
		assertTrue(ShadowToast.showedToast("今日积分已达上限，明天再来吧。"));
		netPk("2", 4000);
		assertTrue(ShadowToast.showedToast("本月积分已达上限，下月再来吧。"));
	}

	private static final String RUN = "11,12,13,14,15,16,17,18,19,20,21,22,23,24,25,26";

	@Test
	public void arenaListChallengeAndResult() throws Exception {
		String afei = player("阿飞", 9000);
		get("action=9&param=" + afei + ",1," + RUN + ",1,8000,4,3,50000");	// 阿飞赢下1号擂台
		playAs(player("", 6000));

		netPk("", 8);
		// Arenas need one prior upload; UploadSuccess records that.
		awaitToast("请先上传一次积分，再参加擂台赛。");
		ShadowWellaVanNetPkServer.UploadSuccess();

		// 从排行榜进入擂台：挑战1号擂主，回到游戏比赛
		ShadowWellaVanNetPkServer.SetNetPkNeed(1);
		netPk("", 1000);
		waitFor(() -> rankScreen() != null);
		click(rankScreen().getRootView(), R.id.jt_btnArenaContest);
		WellaVanCountdownDialog arenas = awaitDialog(null, WellaVanCountdownDialog.class);
		assertEquals("擂台赛", text(arenas, R.id.jt_dialog_title));
		ViewGroup list = (ViewGroup) ((ViewGroup) arenas.findViewById(R.id.jt_dialog_content)).getChildAt(0);
		assertEquals(10, list.getChildCount());
		assertEquals("阿飞", text(list.getChildAt(0), R.id.jt_txtNickname));
		assertEquals("空擂台", text(list.getChildAt(1), R.id.jt_txtNickname));
		assertEquals(View.VISIBLE, arenas.findViewById(R.id.jt_dialog_btn_left).getVisibility());
		click(arenas, R.id.jt_dialog_btn_left);
		waitFor(() -> JutaEngine.sCalls.contains("GotoTheMatch 5"));
		// SetLeiZhuInfo carries the champion's nick and uid, followed by RUN.
		assertTrue(JutaEngine.sCalls.contains("SetLeiZhuInfo 阿飞," + afei.split(",")[0] + ",4,3,1,0," + RUN));
		assertFalse(arenas.isShowing());
		assertNull(rankScreen());

		// 游戏直接弹出擂台：挑战还没结果，开始按钮要等服务器给的时间
		netPk("", 5000);
		arenas = awaitDialog(arenas, WellaVanCountdownDialog.class);
		assertEquals(View.GONE, arenas.findViewById(R.id.jt_dialog_btn_left).getVisibility());
		assertTrue(text(arenas, R.id.jt_dialog_btn_left_1).startsWith("您正（被）挑战中，请稍等"));
		// The start button stays hidden until the server's wait has passed on the main looper
		// clock.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(GameServer.CHALLENGE_MS));
		assertEquals(View.VISIBLE, arenas.findViewById(R.id.jt_dialog_btn_left).getVisibility());
		list = (ViewGroup) ((ViewGroup) arenas.findViewById(R.id.jt_dialog_content)).getChildAt(0);
		((ViewGroup) list.getChildAt(1)).getChildAt(3).performClick();	// 挑战2号空擂台，1号擂主正被挑战
		awaitToast("空擂台，直接成为擂台(2)擂主。");
		assertFalse(arenas.isShowing());

		// Winning arena 1 makes this player its champion, and the previous holder follows in the
		// server's list.
		netPk(me() + ",1," + RUN + ",1,7000,3,2,65000", 9);
		awaitToast("恭喜你，成为擂台(1)擂主。");
		assertEquals("GotoTheMatch 8", lastCall());
		assertTrue(get("action=10&c=2").startsWith("1▨1▨" + me().split(",")[0] + "▤6000▤▤3▤2▧" + afei.split(",")[0]));
		netPk("", 5000);
		// The holder of arena 1 has no one left to challenge.
		awaitToast("您已经是第一名，无法挑战别人。");
	}

	@Test
	public void registerAndUploadErrors() throws Exception {
		serveReplies();
		// uid 0 forces registration, and the reply "0" makes it fail.
		ShadowWellaVanNetPkServer.SetNetPkUidAndPsw(0, 0);
		mReplies.put("1", "0");
		netPk("", 1);
		awaitToast("注册失败。");
		playAs("1,123456");
		// Each upload code gets its own toast. Every one ends with GotoTheMatch 2 and a cleared
		// lock.
		String[][] uploads = {{"3", "争霸赛已结束，无法上传 "}, {"4", "暂时没有争霸赛，上传失败。"},
				{"5", "争霸赛未开始，上传失败。"}, {"6", "您本次上传失败。"}};
		for (String[] upload : uploads) {
			mReplies.put("3", upload[0]);
			JutaEngine.sCalls.clear();
			ShadowWellaVanNetPkServer.SetNetPkLock(1);
			netPk("1,123456,500,1,1", 3);
			awaitToast(upload[1]);
			assertEquals(List.of("GotoTheMatch 2"), JutaEngine.sCalls);
			assertEquals(0, ShadowWellaVanNetPkServer.GetNetPkLock());
		}
	}

	@Test
	public void matchInfoErrors() throws Exception {
		serveReplies();
		String info = "2▨极速争霸赛▤公告▤规则▤2027-01-01▤2027-02-01▤奖品▤副标题▤3▤大奖▤2026-12-10 10:00:00";
		// The status at the front of the reply sets the toast and becomes GetNetPkNeed.
		String[][] replies = {{info, "争霸赛即将举行，敬请期待！", "2"}, {info.replaceFirst("^2", "3"), "争霸赛已结束，请获奖玩家尽快上传手机号码。", "3"},
				{"0▨2026-12-10 10:00:00", "获取争霸赛失败。", "0"}, {"0", "获取争霸赛失败。", "0"}, {"4▨2026-12-10 10:00:00", "暂时没有争霸赛。", "4"}};
		for (String[] reply : replies) {
			mReplies.put("7", reply[0]);
			netPk("", 7);
			awaitToast(reply[1]);
			assertEquals(Integer.parseInt(reply[2]), ShadowWellaVanNetPkServer.GetNetPkNeed());
		}

		// The last reply left status 4, so the rank screen does not open.
		netPk("", 1000);	// 没有比赛：不进排行榜
		assertTrue(ShadowToast.showedToast("暂时没有争霸赛。"));
		assertNull(rankScreen());
		ShadowWellaVanNetPkServer.SetNetPkNeed(0);
		mReplies.put("7", "0▨2026-12-10 10:00:00");
		netPk("", 1000);
		awaitToast("进入排行榜失败。");
		// An empty reply fails the same way as "0".
		mReplies.put("7", "");
		netPk("", 1000);
		awaitToast("进入排行榜失败。");
		ShadowWellaVanNetPkServer.SetNetPkNeed(1);
		// Action 4 answering "6" means this player has no rank.
		mReplies.put("4", "6");
		netPk("", 1000);
		awaitToast("暂无您的排名。");
	}

	@Test
	public void arenaErrors() throws Exception {
		serveReplies();
		ShadowWellaVanNetPkServer.UploadSuccess();
		mReplies.put("8", "0");
		netPk("", 8);
		awaitToast("获取擂台列表失败，请重试。");
		mReplies.put("8", "1▨0▨2026-12-10 10:00:00▨0▨2▤1▤阿飞▤2▤1");
		netPk("", 5000);
		awaitDialog(null, WellaVanCountdownDialog.class);
		// Wait times are given in milliseconds: 5000 shows as 5 seconds and 300 as 1 second, so
		// part of a second never shows as 0.
		String[][] challenges = {{"2▨5000", "您正被挑战，请稍后(5秒)。"}, {"5▨300", "您挑战的擂主正忙，请稍后(1秒)。"},
				{"3", "暂无合适的擂主供你挑战，请稍后再试。"}, {"6", "无合适擂主供你挑战。"}, {"7", "你的本次挑战无效。"},
				{"0", "获取擂主信息失败。"}};
		for (String[] challenge : challenges) {
			mReplies.put("6", challenge[0]);
			netPk("1", 6);
			awaitToast(challenge[1]);
		}

		// Reply 2 is a timeout loss (GotoTheMatch 8); reply 0 shows the result dialog and leads to
		// GotoTheMatch 7.
		mReplies.put("9", "2");
		netPk("1,123456,1," + RUN + ",1,7000,3,2,65000", 9);
		awaitToast("您花费了太多时间才赢，被判超时负。");
		assertEquals("GotoTheMatch 8", lastCall());
		mReplies.put("9", "0");
		netPk("1,123456,1," + RUN + ",1,7000,3,2,65000", 9);
		WellaVanDialog failed = awaitDialog(null, WellaVanDialog.class);
		assertEquals("挑战成功！", text(failed, R.id.jt_score_this_time));
		click(failed, R.id.jt_dialog_btn_left);
		assertEquals("GotoTheMatch 7", lastCall());
	}
}
