// Stand-in for the game's net PK server (getaction.aspx?action=N&...), which can't be had: an HTTP
// server on a loopback port. It keeps what it is told (players, the arenas and who holds each, one
// match) and works out each answer from that. Replies split fields by ▨, entries by ▧ and items by
// ▤, sent as text/plain; charset=utf-8. The score records that the engine passes (param=) are:
//   upload (3):       uid,psw,score,level,show
//   arena result (9): uid,psw,arena no,v1,...,v16,win,score,level,show,used ms
// where v1..v16 are the run's 16 values that the arena's challengers race against (SetLeiZhuInfo)
// and win (1 or 0) is the fifth item from the end.
package org.wellavan.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class GameServer implements HttpHandler {
	public static final int ARENA_COUNT = 10;
	// 挑战开始后等待结果的时间，其间挑战者和擂主都在挑战中
	public static final long CHALLENGE_MS = 60000;

	// 比赛：名称、公告、规则、奖品、副标题、公告版本、大奖；为 null 时没有比赛
	public String[] mMatch = {"极速争霸赛", "争霸赛开始了，冲榜抢大奖！", "按最好成绩排名。", "第一名：赛车模型",
			"游戏公告", "1", "神秘大奖"};
	public LocalDate mMatchStart = LocalDate.now().minusDays(1);
	public LocalDate mMatchEnd = LocalDate.now().plusDays(30);

	private final HttpServer mServer;
	private final List<Player> mPlayers = new ArrayList<Player>();
	private final Player[] mArenas = new Player[ARENA_COUNT + 1];
	private final Random mRandom = new Random();

	private static class Player {
		int uid, psw, arena, runScore;
		long best, busyUntil, runMs;
		String nick = "", mobile = "", level = "1", show = "0";
		String[] values = new String[16];
	}

	public GameServer() throws IOException {
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		mServer.createContext("/game5/getaction.aspx", this);
		mServer.start();
	}

	public String url() {
		return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/game5/getaction.aspx?";
	}

	public void stop() {
		mServer.stop(0);
	}

	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) {
				q.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), "utf-8"));
			}
		}
		byte[] reply = answer(q).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		exchange.sendResponseHeaders(200, reply.length);
		OutputStream out = exchange.getResponseBody();
		out.write(reply);
		out.close();
	}

	private String answer(Map<String, String> q) {
		String action = q.get("action");
		if (action.equals("1")) {
			Player p = new Player();
			p.uid = mPlayers.size() + 1;
			p.psw = 100000 + mRandom.nextInt(900000);
			p.nick = q.containsKey("nick") ? q.get("nick") : "";
			Arrays.fill(p.values, "0");
			mPlayers.add(p);
			return "1▨" + p.uid + "▨" + p.psw;
		}
		if (action.equals("7")) {
			int status = matchStatus();
			if (status == 4) {
				return "4▨" + now();
			}
			return status + "▨" + mMatch[0] + "▤" + mMatch[1] + "▤" + mMatch[2] + "▤" + mMatchStart + "▤" + mMatchEnd
					+ "▤" + mMatch[3] + "▤" + mMatch[4] + "▤" + mMatch[5] + "▤" + mMatch[6] + "▤" + now();
		}
		if (action.equals("5")) {
			return "1▨1▨" + entries(ranking(), 0, Integer.parseInt(q.get("c")));
		}
		if (action.equals("10")) {
			StringBuilder entries = new StringBuilder();
			for (int no = 1; no <= Math.min(ARENA_COUNT, Integer.parseInt(q.get("c"))); no++) {
				Player h = mArenas[no];
				entries.append(no > 1 ? "▧" : "").append(h == null ? "0▤0▤▤▤" : entry(h));
			}
			return "1▨1▨" + entries;
		}
		String[] record = q.containsKey("param") ? q.get("param").split(",") : new String[] {q.get("id"), q.get("p")};
		Player p = player(record[0]);
		if (p == null || (record[1] != null && !record[1].equals("" + p.psw))) {
			return "0";
		}
		long time = System.currentTimeMillis();
		if (action.equals("2")) {
			if (q.containsKey("m")) {
				p.mobile = q.get("m");
			}
			if (q.containsKey("nick")) {
				p.nick = q.get("nick");
			}
			return "1";
		}
		if (action.equals("3")) {
			int status = matchStatus();
			if (status != 1) {
				return status == 2 ? "5" : "" + status;
			}
			int before = ranking().indexOf(p) + 1;
			p.level = record[3];
			p.show = record[4];
			long score = Long.parseLong(record[2]);
			if (score > p.best) {
				p.best = score;
				return "1▨" + (ranking().indexOf(p) + 1) + "▨" + before;
			}
			return "2▨" + p.best + "▨" + before;
		}
		if (action.equals("4")) {
			int c = Integer.parseInt(q.get("c"));
			List<Player> ranking = ranking();
			int start = Math.max(0, ranking.indexOf(p) - c / 2);
			return "1▨" + (start + 1) + "▨" + entries(ranking, start, c);
		}
		if (action.equals("8")) {
			if (p.arena == 1) {
				return "2";
			}
			StringBuilder entries = new StringBuilder();
			for (int no = 1; no <= (p.arena == 0 ? ARENA_COUNT : p.arena - 1); no++) {
				Player h = mArenas[no];
				entries.append(no > 1 ? "▧" : "").append(h == null ? "0▤" + no + "▤▤▤"
						: h.uid + "▤" + no + "▤" + h.nick + "▤" + h.level + "▤" + h.show);
			}
			return "1▨" + p.arena + "▨" + now() + "▨" + Math.max(0, p.busyUntil - time) + "▨" + entries;
		}
		if (action.equals("6")) {
			for (String l : q.get("l").split(",")) {
				int no = Integer.parseInt(l.trim());
				Player h = mArenas[no];
				if (h == null) {
					take(p, no);
					return "4▨" + no;
				}
				if (h != p && h.busyUntil <= time) {
					h.busyUntil = p.busyUntil = time + CHALLENGE_MS;
					return "1▨" + no + "▨" + h.uid + "▤" + h.nick + "▤" + h.level + "▤" + h.show + "▤" + h.best
							+ "▤" + h.arena + "▤" + h.runScore + "▤" + h.runMs + "▤" + String.join("▤", h.values);
				}
			}
			return "3";
		}
		if (action.equals("9")) {
			int n = record.length;
			int no = Integer.parseInt(record[2]);
			Player h = mArenas[no];
			p.busyUntil = 0;
			if (h != null) {
				h.busyUntil = 0;
			}
			if (!record[n - 5].equals("1") || h == p) {
				return "1";
			}
			if (h != null) {
				take(h, p.arena);
			}
			take(p, no);
			p.values = Arrays.copyOfRange(record, 3, 19);
			p.runScore = Integer.parseInt(record[n - 4]);
			p.level = record[n - 3];
			p.show = record[n - 2];
			p.runMs = Long.parseLong(record[n - 1]);
			return "1▨" + no;
		}
		return "0";
	}

	// 1 进行中，2 未开始，3 已结束，4 无比赛
	private int matchStatus() {
		LocalDate today = LocalDate.now();
		if (mMatch == null) {
			return 4;
		}
		return today.isBefore(mMatchStart) ? 2 : today.isAfter(mMatchEnd) ? 3 : 1;
	}

	private void take(Player p, int no) {
		if (p.arena != 0 && mArenas[p.arena] == p) {
			mArenas[p.arena] = null;
		}
		p.arena = no;
		if (no != 0) {
			mArenas[no] = p;
		}
	}

	private Player player(String uid) {
		for (Player p : mPlayers) {
			if (("" + p.uid).equals(uid)) {
				return p;
			}
		}
		return null;
	}

	// 按最好成绩从高到低，同分先注册的在前
	private List<Player> ranking() {
		List<Player> ranking = new ArrayList<Player>(mPlayers);
		ranking.sort((a, b) -> a.best != b.best ? Long.compare(b.best, a.best) : a.uid - b.uid);
		return ranking;
	}

	private static String entries(List<Player> players, int start, int count) {
		StringBuilder entries = new StringBuilder();
		for (int i = start; i < Math.min(players.size(), start + count); i++) {
			entries.append(i > start ? "▧" : "").append(entry(players.get(i)));
		}
		return entries.toString();
	}

	private static String entry(Player p) {
		return p.uid + "▤" + p.best + "▤" + p.nick + "▤" + p.level + "▤" + p.show;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
