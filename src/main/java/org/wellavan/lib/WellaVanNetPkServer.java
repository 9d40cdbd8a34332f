/*
 * Connects the game's native code to a contest server over HTTP. A singleton builds GET URLs of
 * the form base + "action=N&...", sends them through one Volley queue, and splits each text reply
 * on the ▨, ▧ and ▤ separators. The results become dialogs, a full-window ranking overlay and
 * toasts. Work starts when doNetPKAction stores a parameter string in a static field and posts an
 * action code to JNetPkActionHandler. That handler checks native state (registration, stored match
 * status, challenge count), then sends the matching request or first chains a registration. Reply
 * listeners update native state, dismiss the one shared spinner and post status codes to
 * JNetPkHandler for toasts; where a flow ends they hand control back with GotoTheMatch and
 * SetNetPkLock(0), and init must run before any action because it creates the queue and both
 * handlers.
 */
package org.wellavan.lib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.sk.race.R;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Mixes static and instance state. doNetPKAction, the action handler and the pending parameter are
 * static, so they can be reached without an instance. Views, dialogs, texts and flow flags live on
 * the instance that getInstance returns. The two sides meet only after init has run on that
 * instance.
 */
public class WellaVanNetPkServer {
	
	/**
	 * The NETPK_CLIENT_ACTION_* codes (1000–5000) share Message.what with the server action
	 * strings 1–10 parsed in JNetPkActionHandler, so the two ranges must stay disjoint for every
	 * branch there to be reachable.
	 */
	public static final int  NETPK_CLIENT_ACTION_SHOW_NOTIFY    = 4000;               // 显示NOTIFY
	
	public static final int  NETPK_CLIENT_ACTION_GOTO_REGISTER  = 3000;               // 自动注册 or 再来一局
	
	public static final int  NETPK_CLIENT_ACTION_GOTOREPORT     = 2000;               // 准备报告核准及上传
	
	public static final int  NETPK_CLIENT_ACTION_GOTORANK       = 1000;               // 准备进入竞赛排行
	
	public static final int  NETPK_CLIENT_ACTION_SHOW_ARENA     = 5000;               // 显示排位列表弹框
	
	/**
	 * The NETPK_MSG_* values are Message.what codes posted to JNetPkHandler, which turns most of
	 * them into toasts. In the values used here, 111xxx marks success, 112xxx failure and 113xxx
	 * other statuses. Codes with no branch there, such as NETPK_MSG_RANK_TOP_SUCCESS or
	 * NETPK_MSG_RANK_USER_SUCCESS, produce no toast.
	 */
	public static final int  NETPK_MSG_REGISTER_SUCCESS         = 111001;              // 注册成功
	
	public static final int  NETPK_MSG_REGISTER_FAILED          = 112001;              // 注册失败
	
	public static final int  NETPK_MSG_MODIFY_SUCCESS           = 111002;              // 修改成功
	
	public static final int  NETPK_MSG_MODIFY_PARAM_FAILED      = 112002;              // 修改参数失败
	
	public static final int  NETPK_MSG_MODIFY_RESULT_FAILED     = 112003;              // 修改结果失败
	
	public static final int  NETPK_MSG_UPLOAD_SUCCESS           = 111003;             // 最高分传成功 
	
	public static final int  NETPK_MSG_UPLOAD_IGNORE            = 113001;             // 没有超过最高分
	
	public static final int  NETPK_MSG_UPLOAD_OVER              = 113002;             // 争霸赛已结束
	
	public static final int  NETPK_MSG_UPLOAD_NON_START         = 113003;           // 争霸赛未开始
	
	public static final int  NETPK_MSG_UPLOAD_NONE              = 113004;           // 无争霸赛
	
	public static final int  NETPK_MSG_UPLOAD_FAILED            = 112004;           // 最高分传失败
	
	public static final int  NETPK_MSG_NEED_IGNORE              = 113005;           // 争霸赛即将开始
	
	public static final int  NETPK_MSG_NEED_OVER                = 113006;           // 争霸赛已结束
	
	public static final int  NETPK_MSG_NEED_NONE                = 113007;           // 无争霸赛
	
	public static final int  NETPK_MSG_UPLOAD_FENGHAO           = 113009;           // 上传时遭到封号
	
	public static final int  NETPK_MSG_NEED_SUCCESS             = 111006;           // 成功获取竞赛信息（竞赛进行中）
	
	public static final int  NETPK_MSG_NEED_FAILED              = 112007;           // 获取竞赛信息失败
	
	public static final int  NETPK_MSG_RANK_TOP_SUCCESS         = 111005;           // 获取排行成功
	
	public static final int  NETPK_MSG_RANK_USER_SUCCESS        = 111004;          // 获取个人排名成功
	
	public static final int  NETPK_MSG_RANK_USER_FAILED         = 112005;          // 获取个人排行失败
	
	public static final int  NETPK_MSG_RANK_USER_FENGHAO        = 113008;           // 该用户已被封号（查看个人排名时查不到信息）
	
	public static final int  NETPK_MSG_RANK_TOP_FAILED          = 112006;          // 获取排行榜失败
	
	public static final int  NETPK_MSG_RANK_ARENA_FAILED        = 112011;          // 获取排位赛排行榜失败
	
	public static final int  NETPK_MSG_GOTO_RANK_FAILED         = 112008;           // 进入排行榜失败
	
	public static final int  NETPK_MSG_ARENA_LIST_FAILED        = 112009;           // 加载排位列表出错
	
	public static final int  NETPK_MSG_GET_USERINFO_FAILED      = 112010;           // 获取用户挑战信息失败
	
	public static final int  NETPK_MSG_ARENA_FENGHAO            = 113016;           // 排位赛封号
	
	public static final int  NETPK_MSG_ARENA_LIST_FIRST         = 113010;           // 排位第一不能继续操作
	
	public static final int  NETPK_MSG_ARENA_UPLOAD_SUCCESS     = 111007;           // 成功上传排位
	
	public static final int  NETPK_MSG_ARENA_AVOID_30           = 113017;           // 无合适擂主可供挑战
	
	public static final int  NETPK_MSG_ARENA_TIMEOUT            = 113018;           // 获胜用时过长，判超时负
	
	public static final int  NETPK_MSG_ARENA_LIMIT_NONE         = 113019;
	
	public static final int  NETPK_MSG_GET_USERINFO_BUSY        = 113014;           // 玩家正被人挑战
	
	public static final int  NETPK_MSG_GET_USERINFO_NONE        = 113011;           // 无可挑战的玩家
	
	public static final int  NETPK_MSG_GET_USERINFO_WIN         = 113012;           // 直接获胜
	
	public static final int  NETPK_MSG_GET_USERINFO_LZ_BUSY     = 113015;           // 擂主忙，挑战失败
	
	/**
	 * Server action strings go verbatim after "action=" in each request URL. Parsed with
	 * Integer.parseInt, they also serve as the codes JNetPkActionHandler dispatches on; for
	 * example "10" becomes message code 10 for the arena ranking.
	 */
	public static final String  NETPK_SERVER_ACTION_REGISTER    = "1";             // 注册用户
	
	public static final String  NETPK_SERVER_ACTION_MODIFY      = "2";             // 修改用户信息
	
	public static final String  NETPK_SERVER_ACTION_UPLOAD      = "3";             // 积分上传接口
	
	public static final String  NETPK_SERVER_ACTION_RANK_USER   = "4";             // 个人排行信息
	
	public static final String  NETPK_SERVER_ACTION_RANK_TOP    = "5";             // 排行榜
	
	public static final String  NETPK_SERVER_ACTION_RANK_ARENA  = "10";             // 排位赛排行榜 
	
	public static final String  NETPK_SERVER_ACTION_NEED        = "7";             // 获取竞赛信息描述信息
	
	public static final String  NETPK_SERVER_ACTION_USER_INFO   = "6";             // 获取排位赛挑战用户信息
	
	public static final String  NETPK_SERVER_ACTION_ARENA       = "8";             // 获取排位列表
	
	public static final String  NETPK_SERVER_ACTION_UP_ARENA    = "9";             // 上传排位赛结果
	
	/**
	 * Initial timeout for the shared retry policy built in init. With one retry and a backoff
	 * multiplier of 1.0, Volley's DefaultRetryPolicy adds timeout × multiplier before retrying, so
	 * the second attempt waits 20 000 ms.
	 */
	private final int NETPK_SOCKET_TIMEOUT = 10000;                                     // 请求超时（毫秒）
	
	/**
	 * Match status values are stored with SetNetPkNeed and compared against GetNetPkNeed. Besides
	 * 0–4, a reply code of 7 stores 7 (the numeric value of NETPK_SERVER_ACTION_NEED), which
	 * GotoTheRank treats like 4 when choosing the no-contest texts.
	 */
	private final String NETPK_SERVER_RETURN_ERROR = "0";                               // 竞赛状态：获取失败
	
	private final String NETPK_SERVER_RETURN_OK = "1";                                  // 竞赛状态：进行中
	
	private final String NETPK_SERVER_RETURN_IGNORE = "2";                              // 竞赛状态：未开始
	
	private final String NETPK_SERVER_RETURN_OVER = "3";                                // 竞赛状态：已结束
	
	private final String NETPK_SERVER_RETURN_NONE = "4";                                // 竞赛状态：无竞赛
	
	private static WellaVanNetPkServer mJNetPkServer = null;
	
	/**
	 * Created once by init and never replaced. doNetPKAction posts to it, so init must have run
	 * before any action is requested, since the field is null until then.
	 */
	private static JNetPkActionHandler mJNetPkActionHandler = null;
	
	/**
	 * Holds the parameter string for the action currently queued. doNetPKAction writes it and the
	 * action handler reads it only when the message is handled, so a later doNetPKAction before
	 * that point replaces it. Its shape depends on the action: "uid&psw" for rank lists,
	 * "uid&psw&mobile&nick" for action 2, a comma-joined door list for action 6, "1" or "2" for
	 * SHOW_NOTIFY, and a count-first comma list for GOTOREPORT.
	 */
	private static String mJNetPkMatchParams = "";                                     // 临时存储参数
	
	private RequestQueue mJNetPkRequestQueue = null;
	
	private RetryPolicy mJNetPkRetryPolicy = null;
	
	private Handler mJNetPkHandler = null;
	
	private Activity mJNetPkActivity = null;
	
	/**
	 * The single waiting spinner shared by all flows. Code shows one only while this field is
	 * null; reply handlers dismiss it and reset it to null so the next step can show its own.
	 */
	private ProgressDialog mJNetPkNotifyWaiting = null;
	
	/**
	 * When true, the remaining challenge count gates action 6 and appears in the arena dialog
	 * title. It is also reduced with UseArenaLimit(1) after a challenge is granted. init
	 * overwrites this field on every call.
	 */
	private boolean mJNetPkArenaIsOn = true;                 // 是否开启排位赛
	
	/**
	 * These default texts are shown until parseNetPkInfo copies contest reply fields over them.
	 * Fields missing from a reply keep whatever value they held before.
	 */
	private String mJNetPkMatchNotify = "暂无公告内容。";
	
	private String mJNetPkMatchName = "玩家争霸赛";
	
	private String mJNetPkMatchSubName = "游戏公告";
	
	private String mJNetPkMatchRule = "暂无规则。";
	
	private String mJNetPkMatchStartTime = "暂无争霸赛。";
	
	private String mJNetPkMatchEndTime = "暂无争霸赛。";
	
	private String mJNetPkMatchPrize = "暂无奖品。";
	
	private String mJNetPkMatchBPrize = "神秘大奖";
	
	/**
	 * Set from the first score entry in GotoTheReport and shown again by the upload result and
	 * upload error dialogs, so it holds the score of the last report shown.
	 */
	private String mJNetPkUserScore = "";                    // 保存当前游戏积分信息，由显示上传页面设置
	
	/**
	 * Base server address. Request builders append "action=..." directly to it, so it must already
	 * end where a query parameter can begin, such as after '?'. init replaces it only when given a
	 * non-null url.
	 */
	private String mJNetPkMatchUrl = "";
	
	private String mJNetPkVersion = "";
	
	/**
	 * Taken from field 8 of a contest reply. When GetNetPkNotifyIgnore returns the same number,
	 * the notice dialog is skipped, so a new server value makes the notice show again.
	 */
	private int mJNetPkNotifyIgnore = 0;		// 忽略NOTIFY值

	/**
	 * Read by the register reply listener, not when the request is sent. Callers assign it right
	 * after doNetPKAction from inside the action handler; that still takes effect because the
	 * queued register message is handled only after the current handler call returns.
	 */
	private int mJNetPkRegisterGoto = 0;  // 0：普通注册，1：注册后进入排行榜，2：注册后重新上传积分，3：注册后再来一局
	
	/**
	 * Checked by getMatchInfo. With 0, a failed fetch posts NETPK_MSG_GOTO_RANK_FAILED, and a
	 * usable status opens the ranking overlay.
	 */
	private int mJNetPkGetInfoGoto = 0; // 0表示直接进入比赛排行，1表示返回竞赛信息
	
	/**
	 * Decides where arena flows return. With 1, the challenge, failure and close paths release the
	 * lock themselves. With 0, a granted challenge also removes the ranking overlay.
	 */
	private int mJNetPkArenaGoto = 0; // 0表示从排行榜进入擂台，1表示由游戏直接弹出擂台
	
	/**
	 * Sent as the c= count in all three ranking requests; init overwrites the default of 51.
	 */
	private int mJNetPkRankNum = 51; // 排行显示数量
	
	/**
	 * Holds the row index of the player's own entry in the personal list, not a pixel offset; the
	 * scroll runnable converts it into a scroll position.
	 */
	private int mJNetPkUserScorllViewH = 0;                                // 排行榜UserScorllView滚动坐标 
	
	/**
	 * The arena number the player currently holds, from field 1 of the arena list reply. A value
	 * of 0 selects the generic dialog title, and the value is passed on as aid to SetLeiZhuInfo.
	 */
	private int mJNetPkUserArenaID = 0;                                // 玩家排位赛ID
	
	/**
	 * Door numbers in the same order as the rows of the arena dialog. A row button's id indexes
	 * this list, and the confirm button joins the whole list into the action 6 parameter.
	 */
	private List<String> mJNetPkArenaList = null;                          // 排位赛列表中的擂台编号
	
	/**
	 * Countdown length from field 3 of the arena list reply, passed unchanged to the countdown
	 * dialog. Row buttons are ignored while that countdown runs.
	 */
	private long mJNetPkUserArenaWaitTime = 0;							// 排位赛倒计时
	
	/**
	 * The fifth-from-last value of the last arena upload parameter. 0 picks the failure text in
	 * showUploadArenaError, and any other value picks the success text.
	 */
	private int mJNetPkArenaResult = 0;									// 保存是否胜利
	
	private Button btnJNetPkRankClose = null;                           // 排行榜关闭按钮
	
	private Button btnJNetPkRankModify = null;                          // 排行榜修改信息按钮

	private Button btnJNetPkArenaContest = null;                        // 排行榜擂台赛按钮
	
	private ImageView imvJNetPkMyRank = null;                          // 个人排行标签
	
	private ImageView imvJNetPkTopRank = null;                         // 排行榜标签
	
	private ImageView imvJNetPkArenaRank = null;                         // 排位赛排行榜标签
	
	private ImageView imvJNetPkRule = null;                            // 规则标签
	
	private EditText edtJNetPkNick = null;                             // 修改用户昵称
	
	private EditText edtJNetPkMobile = null;                           // 修改用户手机号
	
	private View viewJNetPkRank = null;                                // 主Dialog的view，方便返回的时候移除
	
	private ViewGroup mJNetPkViewGroup = null;                         // 主ViewGroup，方便返回的时候移除	
	
	private WellaVanDialog mJNetPkDialog = null;                        // 默认的dialog
	
	private WellaVanCountdownDialog mJNetPkCountDownDialog = null;      // 排位赛专用倒计时dialog
	
	private LinearLayout mJNetPkListViewUser = null;                   // 个人排行列表Layer
	
	private LinearLayout mJNetPkListViewTop = null;                    // 排行榜列表Layer
	
	private LinearLayout mJNetPkListViewArena = null;                    // 排位赛列表Layer
	
	private LinearLayout mJNetPkListViewRule = null;                   // 排行榜规则Layer 

	private ScrollView mJNetPkScrollViewUser = null;                   // 个人排行列表ScrollView
	
	private ScrollView mJNetPkScrollViewTop = null;                    // 排行榜列表ScrollView
	
	private ScrollView mJNetPkScrollViewArena = null;                    // 排位赛列表ScrollView
	
	private ScrollView mJNetPkScrollViewRule = null;                   // 排行榜规则ScrollView

	/**
	 * Row container placed inside the countdown dialog. It is reset to null whenever the dialog is
	 * closed or a challenge is resolved, so parseArenaList builds a fresh container next time.
	 */
	private LinearLayout mJNetPkListViewArenaList = null;                   // 排位赛列表
	
	/**
	 * Returns the one shared instance, creating it on the first call; callers still need init
	 * before requesting any action.
	 */
	public static WellaVanNetPkServer getInstance()
	{
		if (mJNetPkServer == null)
		{
			mJNetPkServer = new WellaVanNetPkServer();
		}
		return mJNetPkServer;
	}
	
	public WellaVanNetPkServer()
	{
		
	}
	
	public void clear()
	{
		
	}
	
	/**
	 * Prepares the instance. The queue, retry policy and both handlers are created only once, so
	 * later calls keep them. activity and url are replaced only when non-null. show_num, arena_on,
	 * version and an empty door list are set on every call.
	 */
	public void init(Activity activity, String url, int show_num, boolean arena_on, String version)
	{
		if (mJNetPkRequestQueue == null)
		{
			mJNetPkRequestQueue = Volley.newRequestQueue(activity);
		}
		
		if (mJNetPkRetryPolicy == null)
		{
			mJNetPkRetryPolicy = new DefaultRetryPolicy(NETPK_SOCKET_TIMEOUT, 1, 1.0f);
		}
		
		// Handlers made with the no-argument constructor bind to the calling thread's looper. init
		// must therefore run on a thread with a Looper, and all handler work then runs on that
		// thread.
		if (mJNetPkHandler == null)
		{
			mJNetPkHandler = new JNetPkHandler();
		}
		
		if (mJNetPkActionHandler == null)
		{
			mJNetPkActionHandler = new JNetPkActionHandler();
		}
		
		if (activity != null)
		{
			mJNetPkActivity = activity;
		}
		
		if (url != null)
		{
			mJNetPkMatchUrl = url;
		}
		
		if (activity != null)
		{
			// The window's decor view becomes the parent of the ranking overlay, so the overlay
			// covers the whole window rather than one content view.
			mJNetPkViewGroup = (ViewGroup) mJNetPkActivity.getWindow().getDecorView();
		}
		
		mJNetPkRankNum = show_num;
		
		mJNetPkArenaIsOn = arena_on;
		
		mJNetPkArenaList = new ArrayList<String>();
		
		mJNetPkVersion = version;
	}
	
	/**
	 * Turns status codes into long toasts on the handler thread. obj carries a string only for the
	 * arena-number and seconds codes. Codes with no branch, including 0 and -1, show nothing.
	 */
	private class JNetPkHandler extends Handler 
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if (msg.what == NETPK_MSG_REGISTER_SUCCESS) 
			{
				Toast.makeText(mJNetPkActivity, "注册成功 。", Toast.LENGTH_LONG).show();
			} 
			else if (msg.what == NETPK_MSG_REGISTER_FAILED) 
			{
				Toast.makeText(mJNetPkActivity, "注册失败。", Toast.LENGTH_LONG).show();
			} 
			else if (msg.what == NETPK_MSG_MODIFY_SUCCESS) 
			{
				Toast.makeText(mJNetPkActivity, "信息修改成功。", Toast.LENGTH_LONG).show();
			} 
			else if (msg.what == NETPK_MSG_MODIFY_PARAM_FAILED || msg.what == NETPK_MSG_MODIFY_RESULT_FAILED) 
			{
				Toast.makeText(mJNetPkActivity, "信息修改失败。", Toast.LENGTH_LONG).show();
			} 
			else if (msg.what == NETPK_MSG_UPLOAD_SUCCESS)
			{
				Toast.makeText(mJNetPkActivity, "上传积分成功。", Toast.LENGTH_LONG).show();
			}
			else if (msg.what == NETPK_MSG_UPLOAD_IGNORE)
			{
				Toast.makeText(mJNetPkActivity, "未创造最高分。", Toast.LENGTH_LONG).show();
			}
			else if (msg.what == NETPK_MSG_UPLOAD_OVER)
			{
				Toast.makeText(mJNetPkActivity, "争霸赛已结束，无法上传 ", Toast.LENGTH_LONG).show();
			}
			else if (msg.what == NETPK_MSG_UPLOAD_FAILED)
			{
				Toast.makeText(mJNetPkActivity, "上传积分失败。", Toast.LENGTH_LONG).show();
			}
			else if (msg.what == NETPK_MSG_NEED_SUCCESS)
			{
				Toast.makeText(mJNetPkActivity, "争霸赛进行中，冲榜抢奖品。", Toast.LENGTH_LONG).show();
			}
			else if (msg.what == NETPK_MSG_NEED_IGNORE)
			{
				Toast.makeText(mJNetPkActivity, "争霸赛即将举行，敬请期待！", Toast.LENGTH_LONG).show();
			}
			else if (msg.what == NETPK_MSG_UPLOAD_NON_START)
			{
				Toast.makeText(mJNetPkActivity, "争霸赛未开始，上传失败。", Toast.LENGTH_LONG).show();
			}
			else if (msg.what == NETPK_MSG_UPLOAD_FENGHAO)
			{
				Toast.makeText(mJNetPkActivity, "您本次上传失败。", Toast.LENGTH_LONG).show();
			}
			else if (msg.what == NETPK_MSG_NEED_OVER)
			{
				Toast.makeText(mJNetPkActivity, "争霸赛已结束，请获奖玩家尽快上传手机号码。", Toast.LENGTH_LONG).show();
			}
			else if (msg.what == NETPK_MSG_UPLOAD_NONE)
			{
				Toast.makeText(mJNetPkActivity, "暂时没有争霸赛，上传失败。", Toast.LENGTH_LONG).show();
			}
			else if (msg.what == NETPK_MSG_NEED_NONE)
			{
				Toast.makeText(mJNetPkActivity, "暂时没有争霸赛。", Toast.LENGTH_LONG).show();
			}
			else if (msg.what == NETPK_MSG_NEED_FAILED)
			{
				Toast.makeText(mJNetPkActivity, "获取争霸赛失败。", Toast.LENGTH_LONG).show();	
			}
			else if (msg.what == NETPK_MSG_GOTO_RANK_FAILED)
			{
				Toast.makeText(mJNetPkActivity, "进入排行榜失败。", Toast.LENGTH_LONG).show();	
			}
			else if (msg.what == NETPK_MSG_RANK_USER_FENGHAO)
			{
				Toast.makeText(mJNetPkActivity, "暂无您的排名。", Toast.LENGTH_LONG).show();	
			}
			else if (msg.what == NETPK_MSG_ARENA_LIST_FAILED)
			{
				Toast.makeText(mJNetPkActivity, "获取擂台列表失败，请重试。", Toast.LENGTH_LONG).show();	
			}
			else if (msg.what == NETPK_MSG_ARENA_LIST_FIRST)
			{
				Toast.makeText(mJNetPkActivity, "您已经是第一名，无法挑战别人。", Toast.LENGTH_LONG).show();	
			}
			else if (msg.what == NETPK_MSG_GET_USERINFO_FAILED)
			{
				Toast.makeText(mJNetPkActivity, "获取擂主信息失败。", Toast.LENGTH_LONG).show();	
			}
			else if (msg.what == NETPK_MSG_GET_USERINFO_WIN)
			{
				// obj holds the arena number taken from the second field of the instant-win reply.
				String time = (String) msg.obj;
				Toast.makeText(mJNetPkActivity, "空擂台，直接成为擂台("+time+")擂主。", Toast.LENGTH_LONG).show();	
			}
			else if (msg.what == NETPK_MSG_GET_USERINFO_BUSY)
			{
				// obj holds whole seconds, computed in getuserinfo by dividing the reply value by
				// 1000, with a minimum of 1.
				String time = (String) msg.obj;
				Toast.makeText(mJNetPkActivity, "您正被挑战，请稍后("+time+"秒)。", Toast.LENGTH_LONG).show();	
			}
			else if (msg.what == NETPK_MSG_GET_USERINFO_NONE)
			{
				Toast.makeText(mJNetPkActivity, "暂无合适的擂主供你挑战，请稍后再试。", Toast.LENGTH_LONG).show();	
			}
			else if (msg.what == NETPK_MSG_GET_USERINFO_LZ_BUSY)
			{
				String time = (String) msg.obj;
				Toast.makeText(mJNetPkActivity, "您挑战的擂主正忙，请稍后("+time+"秒)。", Toast.LENGTH_LONG).show();	
			}
			else if (msg.what == NETPK_MSG_ARENA_UPLOAD_SUCCESS)
			{
				// obj is the arena number from the upload reply. Null or empty means the reply had
				// no number, so the plain success text is shown instead.
				String time = (String) msg.obj;
				if (time==null || time.equals(""))
				{
					Toast.makeText(mJNetPkActivity, "上传擂台赛结果成功。", Toast.LENGTH_LONG).show();	
				}
				else
				{
					Toast.makeText(mJNetPkActivity, "恭喜你，成为擂台("+time+")擂主。", Toast.LENGTH_LONG).show();	
				}
			}
			else if (msg.what == NETPK_MSG_RANK_USER_FAILED || msg.what == NETPK_MSG_RANK_TOP_FAILED || msg.what == NETPK_MSG_RANK_ARENA_FAILED)
			{
				Toast.makeText(mJNetPkActivity, "获取列表失败。", Toast.LENGTH_LONG).show();	
			}
			else if (msg.what == NETPK_MSG_ARENA_FENGHAO)
			{
				Toast.makeText(mJNetPkActivity, "你的本次挑战无效。", Toast.LENGTH_LONG).show();	
			}
			else if (msg.what == NETPK_MSG_ARENA_AVOID_30)
			{
				Toast.makeText(mJNetPkActivity, "无合适擂主供你挑战。", Toast.LENGTH_LONG).show();	
			}
			else if (msg.what == NETPK_MSG_ARENA_TIMEOUT)
			{
				Toast.makeText(mJNetPkActivity, "您花费了太多时间才赢，被判超时负。", Toast.LENGTH_LONG).show();	
			}
		}
	}
	
	/**
	 * Runs queued actions on the init thread. The branch for a code reads the shared parameter
	 * string and native state, then starts a request, shows a dialog or toast, or chains to
	 * another action through doNetPKAction.
	 */
	private class JNetPkActionHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if (msg.what == Integer.parseInt(NETPK_SERVER_ACTION_REGISTER))	// 注册
			{
				// Registers with an empty nickname; the reply listener then continues according to
				// mJNetPkRegisterGoto.
				register("");
			}
			else if (msg.what == Integer.parseInt(NETPK_SERVER_ACTION_MODIFY))	// 修改玩家信息
			{
				// Splits the uid&psw&mobile&nick string built by the modify dialog. String.split
				// keeps inner empty pieces but drops trailing ones. So "12&34&&abc" gives
				// ["12","34","","abc"], while "12&34&M&" gives three parts and the nick stays
				// empty.
				String[] p = mJNetPkMatchParams.split("&");
				
				String uid = "";
				String psw = "";
				String mobile = "";
				String nick = "";
				
				if (p.length>=1)
				{
					uid = p[0];
				}

				if (p.length>=2)
				{
					psw = p[1];
				}
				
				if (p.length>=3)
				{
					mobile = p[2];
				}

				if (p.length>=4)
				{
					nick = p[3];
				}
				
				modify(uid, psw, mobile, nick);
			}
			else if (msg.what == Integer.parseInt(NETPK_SERVER_ACTION_UPLOAD))	// 上传
			{
				// Uploads directly when native state reports a registration. Otherwise it queues a
				// registration first, and mode 2 makes the register reply call GotoTheMatch(1) to
				// restart the upload.
				if (GetUserIsRegister() != 0)
				{
					// 注册了，直接上传数据
					upload(mJNetPkMatchParams);
				}
				else
				{
					// 未注册，自动注册，注册完成后自动上传分数
					doNetPKAction("", Integer.parseInt(NETPK_SERVER_ACTION_REGISTER));
					mJNetPkRegisterGoto = 2;
				}
				
				// The spinner is shown after either path; the upload reply handlers dismiss it.
				if (mJNetPkNotifyWaiting == null)
				{
					mJNetPkNotifyWaiting = ProgressDialog.show(mJNetPkActivity, null, 
							mJNetPkActivity.getString(R.string.jt_upload_loading));
				}
			}
			else if (msg.what == Integer.parseInt(NETPK_SERVER_ACTION_UP_ARENA))	// 上传排位赛结果
			{
				// Arena results need an existing registration. Without one, a toast is shown and
				// the lock is released instead of registering.
				if (GetUserIsRegister() != 0)
				{
					uploadArena(mJNetPkMatchParams);	// 注册了直接上传数据
					if (mJNetPkNotifyWaiting == null)
					{
						mJNetPkNotifyWaiting = ProgressDialog.show(mJNetPkActivity, null, 
								mJNetPkActivity.getString(R.string.jt_upload_arena_loading));
					}
				}
				else
				{
					Toast.makeText(mJNetPkActivity, mJNetPkActivity.getString(R.string.jt_upload_arena_faild), Toast.LENGTH_LONG).show();	
					SetNetPkLock(0);
				}
				
			}
			else if (msg.what == Integer.parseInt(NETPK_SERVER_ACTION_RANK_USER))
			{
				// Rank actions expect "uid&psw"; both split pieces must exist, since the second is
				// indexed directly. The row count comes from mJNetPkRankNum.
				rankingUser(mJNetPkMatchParams.split("&")[0], mJNetPkMatchParams.split("&")[1], mJNetPkRankNum);
			}
			else if (msg.what == Integer.parseInt(NETPK_SERVER_ACTION_RANK_TOP))
			{
				rankingTop(mJNetPkMatchParams.split("&")[0], mJNetPkMatchParams.split("&")[1], mJNetPkRankNum);
			}
			else if (msg.what == Integer.parseInt(NETPK_SERVER_ACTION_RANK_ARENA))
			{
				rankingArena(mJNetPkMatchParams.split("&")[0], mJNetPkMatchParams.split("&")[1], mJNetPkRankNum);
			}
			else if (msg.what == Integer.parseInt(NETPK_SERVER_ACTION_USER_INFO))
			{
				// 还有挑战次数或未开启次数限制时才获取擂主信息
				if (ArenaLimitNum()>0 || !mJNetPkArenaIsOn)
				{
					// The opponent is fetched only while challenges remain or limits are off. The
					// 256-byte buffer receives the stored credentials as text; the part before the
					// first '&' is the uid. The queued door list travels as the l= parameter.
					byte[] param = new byte[256];
					GetNetPkUidAndPsw(param);
					String p = new String(param);
					getuserinfo(p.split("&")[0], GetNick(), mJNetPkMatchParams);
					
					if (mJNetPkNotifyWaiting == null)
					{
						mJNetPkNotifyWaiting = ProgressDialog.show(mJNetPkActivity, null, 
								mJNetPkActivity.getString(R.string.jt_waiting));
					}
				}
				else
				{
					// With no challenges left, the arena dialog and its rows are torn down and
					// GotoTheMatch(9) is called. Only mode 1, where the arena was opened from the
					// game, releases the lock here.
					mJNetPkCountDownDialog.dismiss();
					if (mJNetPkListViewArenaList != null)
					{
						mJNetPkListViewArenaList.removeAllViews();
						mJNetPkListViewArenaList = null;
					}
					// 跳回本地界面，或者通知到游戏
					if (mJNetPkArenaGoto == 1)
					{
						SetNetPkLock(0);
						GotoTheMatch(9);
					}
					else if (mJNetPkArenaGoto == 0)
					{
						GotoTheMatch(9);
					}
					Toast.makeText(mJNetPkActivity, mJNetPkActivity.getString(R.string.jt_arena_limit_none), Toast.LENGTH_LONG).show();	
				}
			}
			else if (msg.what == Integer.parseInt(NETPK_SERVER_ACTION_NEED))
			{
				isNetPk();
				if (mJNetPkNotifyWaiting == null)
				{
					mJNetPkNotifyWaiting = ProgressDialog.show(mJNetPkActivity, null, 
							mJNetPkActivity.getString(R.string.jt_waiting));
				}
			}
			else if (msg.what == NETPK_CLIENT_ACTION_SHOW_ARENA)		
			{
				// 显示
				mJNetPkArenaGoto = 1;
				// Mode 1 marks the arena as opened from the game, so failure and close paths
				// release the lock themselves. The actual request happens in the action 8 branch
				// below.
				doNetPKAction("", Integer.parseInt(NETPK_SERVER_ACTION_ARENA));
			}
			else if (msg.what == Integer.parseInt(NETPK_SERVER_ACTION_ARENA))
			{
				// The arena list is available only after a score upload has been accepted; upload
				// replies 1 and 2 call UploadSuccess. Otherwise the lock is released and a toast
				// is shown.
				if (IsUploadSuccess()==0)	// 需要有上传最高分才能
				{
					SetNetPkLock(0);
					Toast.makeText(mJNetPkActivity, mJNetPkActivity.getString(R.string.jt_arena_failed), Toast.LENGTH_LONG).show();	
				}
				else
				{
					// 正式获取排位赛信息
					byte[] param = new byte[256];
					GetNetPkUidAndPsw(param);
					String p = new String(param);
					arenaList(p.split("&")[0]);
					
					if (mJNetPkNotifyWaiting == null)
					{
						mJNetPkNotifyWaiting = ProgressDialog.show(mJNetPkActivity, null, 
								mJNetPkActivity.getString(R.string.jt_waiting));
					}
				}
			}
			else if (msg.what == NETPK_CLIENT_ACTION_GOTORANK)
			{
				// Entry to the ranking overlay. Status 4 (no contest) ends with a toast. A
				// registered player with a known status goes straight in. A registered player with
				// status 0 fetches contest info first, and getMatchInfo then opens the overlay. An
				// unregistered player registers first in mode 1.
				if (GetNetPkNeed() == Integer.parseInt(NETPK_SERVER_RETURN_NONE))
				{
					// 暂无争霸赛
					Message msg1 = new Message();
					msg1.what = NETPK_MSG_NEED_NONE;
					msg1.obj = null;
					SetNetPkLock(0);
					mJNetPkHandler.sendMessage(msg1);
				}
				else
				{
					if (GetUserIsRegister() != 0)
					{
						if (GetNetPkNeed() != Integer.parseInt(NETPK_SERVER_RETURN_ERROR))
						{
							// 直接进入
							GotoTheRank();
						}
						else
						{
							// 竞赛信息未获取，先获取竞赛信息
							getMatchInfo();
							mJNetPkGetInfoGoto = 0;
							
							if (mJNetPkNotifyWaiting == null)
							{
								mJNetPkNotifyWaiting = ProgressDialog.show(mJNetPkActivity, null, 
										mJNetPkActivity.getString(R.string.jt_waiting));
							}
						}
					}
					else
					{
						// 未注册，注册完成后自动获取竞赛信息，根据竞赛状态进入
						doNetPKAction("", Integer.parseInt(NETPK_SERVER_ACTION_REGISTER));
						mJNetPkRegisterGoto = 1;
						
						if (mJNetPkNotifyWaiting == null)
						{
							mJNetPkNotifyWaiting = ProgressDialog.show(mJNetPkActivity, null, 
									mJNetPkActivity.getString(R.string.jt_waiting));
						}
					}
				}
			}
			else if (msg.what == NETPK_CLIENT_ACTION_GOTOREPORT)
			{
				// 进入核准及上传
				GotoTheReport(mJNetPkMatchParams);
			}
			else if (msg.what == NETPK_CLIENT_ACTION_GOTO_REGISTER)			// 再来一局，直接注册用户
			{	
				// Registers for a new round. Mode 3 makes a successful reply dismiss the spinner,
				// release the lock and call GotoTheMatch(4).
				doNetPKAction("", Integer.parseInt(NETPK_SERVER_ACTION_REGISTER));
				mJNetPkRegisterGoto = 3;
				if (mJNetPkNotifyWaiting == null)
				{
					mJNetPkNotifyWaiting = ProgressDialog.show(mJNetPkActivity, null, 
							mJNetPkActivity.getString(R.string.jt_waiting));
				}
			} 
			else if (msg.what == NETPK_CLIENT_ACTION_SHOW_NOTIFY)
			{
				// Only "1" and "2" produce a toast; any other parameter is ignored.
				if (mJNetPkMatchParams.equals("1"))
				{
					// 每日上限
					Toast.makeText(mJNetPkActivity, mJNetPkActivity.getString(R.string.jt_daily_limit), Toast.LENGTH_LONG).show();
				}
				else if (mJNetPkMatchParams.equals("2"))
				{
					// 每月上限
					Toast.makeText(mJNetPkActivity, mJNetPkActivity.getString(R.string.jt_month_limit), Toast.LENGTH_LONG).show();
				}	
			}
		}
	}
	
	/**
	 * Builds the nickname/mobile editor, prefilled from native storage. The two EditText fields
	 * are kept in instance fields because the modify reply reads them again after the server
	 * accepts the change.
	 */
	private void popModifyDialog()
	{
		WellaVanDialog.Builder builder = new WellaVanDialog.Builder(mJNetPkActivity);
		builder.setTitle(R.string.jt_modify_title);
		LayoutInflater inflater = (LayoutInflater) mJNetPkActivity.getSystemService(mJNetPkActivity.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.jt_dialog_layout_account, null);
		
		edtJNetPkNick = (EditText) layout.findViewById(R.id.jt_username_edit);
		String name = GetNick();
		edtJNetPkNick.setText(name);

		edtJNetPkMobile = (EditText) layout.findViewById(R.id.jt_mobile_edit);
		String mobile = GetMobile();
		edtJNetPkMobile.setText(mobile);

		TextView tv = (TextView) layout.findViewById(R.id.jt_dialog_msg_hint_modify);
		tv.setText(R.string.jt_modify_notify);

		layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		builder.setContentView(layout);

		builder.setConfirmButton(R.drawable.jt_confirm_modify, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				
				// Native code returns the credentials as "uid&psw" text in a 256-byte buffer; p[0]
				// and p[1] are reused to build the modify parameter.
				byte[] param = new byte[256];
				GetNetPkUidAndPsw(param);
				String[] p = new String(param).split("&");
				String playerMobile = edtJNetPkMobile.getText().toString();
				String playerNick = edtJNetPkNick.getText().toString();
				// Builds uid&psw&mobile&nick. The checks below keep '&' out of both fields (digits
				// only for mobile; letters, digits and CJK for nick), so the action handler can
				// split the string back into four parts.
				String p1 = p[0]+"&"+p[1]+"&"+playerMobile+"&"+playerNick;
				
				// Rejects the form only when both fields are empty. A single empty field is
				// allowed and is left out of the request.
				if ((playerMobile.equals("")) && (playerNick.equals("")))
				{
					Message msg = new Message();
					msg.what = NETPK_MSG_MODIFY_PARAM_FAILED;
					mJNetPkHandler.sendMessage(msg);
					return;
				}
				
				if (!playerMobile.equals(""))
				{
					// 检测手机号码
					if (!isMobileNumber(playerMobile))
					{
						Message msg = new Message();
						msg.what = NETPK_MSG_MODIFY_PARAM_FAILED;
						mJNetPkHandler.sendMessage(msg);
						return;
					}
				}
				
				if (!playerNick.equals(""))
				{
					// 检测昵称
					if (!isNickRational(playerNick))
					{
						Message msg = new Message();
						msg.what = NETPK_MSG_MODIFY_PARAM_FAILED;
						mJNetPkHandler.sendMessage(msg);
						return;
					}
				}
			
				// Goes through the action handler instead of calling modify directly, so the
				// parameter is split there and the request starts on the handler thread.
				doNetPKAction(p1, Integer.parseInt(NETPK_SERVER_ACTION_MODIFY));	// 提交数据
				
				if (mJNetPkNotifyWaiting == null)
				{
					mJNetPkNotifyWaiting = ProgressDialog.show(mJNetPkActivity, null, 
							mJNetPkActivity.getString(R.string.jt_modify_loading));
				}	
			}
		});

		builder.setIgnoreButton(R.drawable.jt_ignore_txt, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});

		builder.setCloseButton(new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});

		WellaVanDialog dialog = builder.create();
		
		dialog.show();
	}
	
	/**
	 * Updates the overlay header and the three cached rank lists in place. In each list, the last
	 * entry whose uid matches the stored uid gets the new nick, and the child view at that index
	 * is updated. This relies on appandToRankList adding exactly one child per entry in list
	 * order. Empty names show a placeholder.
	 */
	private void setUserNick2Face(String name) // 排行榜修改姓名后直接客户端刷新，无需服务器重新处理，修改本地存储信息即可
	{
		if (viewJNetPkRank != null)
		{
			if (name == null || name.equals(""))
			{
				name = mJNetPkActivity.getString(R.string.jt_nickname_none);
			}
			 
			TextView usernameTV = (TextView) viewJNetPkRank.findViewById(R.id.jt_txtUserName);
			usernameTV.setText(name);
			
			int rank = -1;
			byte[] param = new byte[256];
			GetNetPkUidAndPsw(param);
			String uid = new String(param).split("&")[0];
			for (int i=0; i<WellaVanNetPkEntryManager.getInstance().getUserRankList().size(); i++)	// 修改列表中列表
			{
				if (WellaVanNetPkEntryManager.getInstance().getUserRankList().get(i).mUserId.equals(uid))
				{
					WellaVanNetPkEntryManager.getInstance().getUserRankList().get(i).mNick = name;
					rank = i;
				}
			}
			
			// 修改内容显示中列表
			if (mJNetPkListViewUser != null && rank!=-1)
			{
				View v = mJNetPkListViewUser.getChildAt(rank);
				if (v != null)
				{
					TextView username = (TextView) v.findViewById(R.id.jt_txtNickname);
					username.setText(name);
				}
			}
			
			rank = -1;
			for (int i=0; i<WellaVanNetPkEntryManager.getInstance().getTopRankList().size(); i++)	// 修改列表中列表
			{
				if (WellaVanNetPkEntryManager.getInstance().getTopRankList().get(i).mUserId.equals(uid))
				{
					WellaVanNetPkEntryManager.getInstance().getTopRankList().get(i).mNick = name;
					rank = i;
				}
			}
			
			// 修改内容显示中列表
			if (mJNetPkListViewTop != null && rank!=-1)
			{
				View v = mJNetPkListViewTop.getChildAt(rank);
				if (v != null)
				{
					TextView username = (TextView) v.findViewById(R.id.jt_txtNickname);
					username.setText(name);
				}
			}	
			
			rank = -1;
			for (int i=0; i<WellaVanNetPkEntryManager.getInstance().getArenaRankList().size(); i++)	// 修改列表中列表
			{
				if (WellaVanNetPkEntryManager.getInstance().getArenaRankList().get(i).mUserId.equals(uid))
				{
					WellaVanNetPkEntryManager.getInstance().getArenaRankList().get(i).mNick = name;
					rank = i;
				}
			}
			
			// 修改内容显示中列表
			if (mJNetPkListViewArena != null && rank!=-1)
			{
				View v = mJNetPkListViewArena.getChildAt(rank);
				if (v != null)
				{
					TextView username = (TextView) v.findViewById(R.id.jt_txtNickname);
					username.setText(name);
				}
			}			
		}
	}
	
	private void setMatchName2Face(String name)
	{
		if (viewJNetPkRank == null)
		{
		}
	}
	
	private void setMatchBPrize2Face(String name)
	{
		if (viewJNetPkRank != null)
		{
			TextView txTxtAward = (TextView) viewJNetPkRank.findViewById(R.id.jt_txtAward);
			txTxtAward.setText(name);
		}
	}
	
	private void setMatchImage(int resid)
	{
		if (viewJNetPkRank != null)
		{
			ImageView imgCompetition = (ImageView) viewJNetPkRank.findViewById(R.id.jt_myCompetitionTitle);
			imgCompetition.setImageResource(resid);
		}
	}
	
	/**
	 * Shows the score report. param is a comma list whose first item is a count. For "3,1200,a,b",
	 * num is 3: the score shows 1200 and is remembered for later dialogs, rows 1 and 2 show a and
	 * b, and rows 3 to 7 are hidden. The count must not exceed the number of items that follow it.
	 */
	public void GotoTheReport(String param)
	{
		String[] p = param.split(",");
		int num = Integer.parseInt(p[0]);
		
		WellaVanDialog.Builder builder = new WellaVanDialog.Builder(mJNetPkActivity);
		builder.setTitle(mJNetPkActivity.getString(R.string.jt_report_name));
		
		LayoutInflater inflater = (LayoutInflater) mJNetPkActivity.getSystemService(mJNetPkActivity.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.jt_dialog_layout_score, null);
		
		if (num >= 1)
		{
			TextView tv = (TextView) layout.findViewById(R.id.jt_cur_score);
			tv.setText(p[1]);
			mJNetPkUserScore = p[1];
		}
		
		if (num >= 2)
		{
			TextView tv = (TextView) layout.findViewById(R.id.jt_upload_score_tv1);
			tv.setText(p[2]);
		}
		else
		{
			RelativeLayout rl = (RelativeLayout) layout.findViewById(R.id.jt_upload_score_rl1);
			rl.setVisibility(View.GONE);
			
		}
		
		if (num >= 3)
		{
			TextView tv = (TextView) layout.findViewById(R.id.jt_upload_score_tv2);
			tv.setText(p[3]);
		}
		else
		{
			RelativeLayout rl = (RelativeLayout) layout.findViewById(R.id.jt_upload_score_rl2);
			rl.setVisibility(View.GONE);
		}
		
		if (num >= 4)
		{
			TextView tv = (TextView) layout.findViewById(R.id.jt_upload_score_tv3);
			tv.setText(p[4]);
		}
		else
		{
			RelativeLayout rl = (RelativeLayout) layout.findViewById(R.id.jt_upload_score_rl3);
			rl.setVisibility(View.GONE);
		}
		
		if (num >= 5)
		{
			TextView tv = (TextView) layout.findViewById(R.id.jt_upload_score_tv4);
			tv.setText(p[5]);
		}
		else
		{
			RelativeLayout rl = (RelativeLayout) layout.findViewById(R.id.jt_upload_score_rl4);
			rl.setVisibility(View.GONE);
		}
		
		if (num >= 6)
		{
			TextView tv = (TextView) layout.findViewById(R.id.jt_upload_score_tv5);
			tv.setText(p[6]);
		}
		else
		{
			RelativeLayout rl = (RelativeLayout) layout.findViewById(R.id.jt_upload_score_rl5);
			rl.setVisibility(View.GONE);
		}
		
		if (num >= 7)
		{
			TextView tv = (TextView) layout.findViewById(R.id.jt_upload_score_tv6);
			tv.setText(p[7]);
		}
		else
		{
			RelativeLayout rl = (RelativeLayout) layout.findViewById(R.id.jt_upload_score_rl6);
			rl.setVisibility(View.GONE);
		}
		
		if (num >= 8)
		{
			TextView tv = (TextView) layout.findViewById(R.id.jt_upload_score_tv7);
			tv.setText(p[8]);
		}
		else
		{
			RelativeLayout rl = (RelativeLayout) layout.findViewById(R.id.jt_upload_score_rl7);
			rl.setVisibility(View.GONE);
		}

		layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		builder.setContentView(layout);

		builder.setConfirmButton(R.drawable.jt_next_step, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				// Confirm passes 1 and close passes 2 to GotoTheMatch. Both then release the lock,
				// which the report flow no longer needs.
				dialog.dismiss();
				GotoTheMatch(1);
				SetNetPkLock(0);	// 释放后续不再需要该锁
			}
		});

		builder.setCloseButton(new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				GotoTheMatch(2);
				SetNetPkLock(0);	// 释放后续不再需要该锁
			}
		});

		WellaVanDialog dialog = builder.create();

		// Consumes the back key, so the dialog can be left only through its buttons; those buttons
		// are what call GotoTheMatch and release the lock.
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
		{
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{
				if (keyCode == KeyEvent.KEYCODE_BACK)
				{
					return true;
				}
				return false;
			}
		});

		dialog.show();
	}
	
	/**
	 * Opens the ranking overlay. Cached lists are cleared first, so each tab fetches again on its
	 * first view during this visit. The personal tab is visible at start, and its list is
	 * requested at the end of this method.
	 */
	private void GotoTheRank()
	{
		WellaVanNetPkEntryManager.getInstance().resetAllList();
		
		LayoutInflater inflater = (LayoutInflater) mJNetPkActivity.getSystemService(mJNetPkActivity.LAYOUT_INFLATER_SERVICE);
		viewJNetPkRank = inflater.inflate(R.layout.jt_main_nonchess, null);
		mJNetPkViewGroup.addView(viewJNetPkRank);	// 进入排行榜
		
		// 返回（移除）
		btnJNetPkRankClose = (Button) viewJNetPkRank.findViewById(R.id.jt_btnClose);
		btnJNetPkRankClose.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				// Closing removes the overlay and nulls viewJNetPkRank, which the *2Face helpers
				// check before touching it, then releases the lock.
				mJNetPkViewGroup.removeView(viewJNetPkRank);
				viewJNetPkRank = null;
				SetNetPkLock(0);	// 释放后续不需要的锁
			}
		});
		
		// 修改信息
		btnJNetPkRankModify = (Button) viewJNetPkRank.findViewById(R.id.jt_btnAccountSet);
		btnJNetPkRankModify.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				popModifyDialog();	// 弹出修改信息框
			}
		});
		
		// 擂台赛
		btnJNetPkArenaContest = (Button) viewJNetPkRank.findViewById(R.id.jt_btnArenaContest);
		btnJNetPkArenaContest.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				// 显示排位列表
				mJNetPkArenaGoto = 0;
				// Mode 0 means the arena was opened from the overlay. The lock stays held on arena
				// failure or close, because the overlay still owns it.
				doNetPKAction("", Integer.parseInt(NETPK_SERVER_ACTION_ARENA));
			}
		});	
		
		// 我的排名标签
		imvJNetPkMyRank = (ImageView) viewJNetPkRank.findViewById(R.id.jt_img_MyRank);
		// Tab listeners refer to the other tab images and to the scroll views, which are assigned
		// further down this method. This works because the listeners run only on later clicks.
		imvJNetPkMyRank.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				imvJNetPkMyRank.setBackgroundResource(R.drawable.jt_btn_tab_selected);
				imvJNetPkTopRank.setBackgroundResource(R.drawable.jt_btn_tab_normal);
				imvJNetPkArenaRank.setBackgroundResource(R.drawable.jt_btn_tab_normal);
				imvJNetPkRule.setBackgroundResource(R.drawable.jt_btn_tab_normal);
				// A tab's list is requested only while its cached list is empty, so switching tabs
				// reuses what was already loaded during this visit.
				if (WellaVanNetPkEntryManager.getInstance().getUserRankList().size()<=0)
				{
					if (mJNetPkNotifyWaiting == null)
					{
						mJNetPkNotifyWaiting = ProgressDialog.show(mJNetPkActivity, null, 
								mJNetPkActivity.getString(R.string.jt_download_waiting));
					}
					
					byte[] param = new byte[256];
					GetNetPkUidAndPsw(param);
					String p = new String(param);

					doNetPKAction(p, Integer.parseInt(NETPK_SERVER_ACTION_RANK_USER));
				}
				mJNetPkScrollViewRule.setVisibility(View.GONE);
				mJNetPkScrollViewUser.setVisibility(View.VISIBLE);
				mJNetPkScrollViewTop.setVisibility(View.GONE);
				mJNetPkScrollViewArena.setVisibility(View.GONE);
			}
		});
		
		// 排行榜标签
		imvJNetPkTopRank = (ImageView) viewJNetPkRank.findViewById(R.id.jt_img_TopRank);
		imvJNetPkTopRank.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				imvJNetPkMyRank.setBackgroundResource(R.drawable.jt_btn_tab_normal);
				imvJNetPkTopRank.setBackgroundResource(R.drawable.jt_btn_tab_selected);
				imvJNetPkArenaRank.setBackgroundResource(R.drawable.jt_btn_tab_normal);
				imvJNetPkRule.setBackgroundResource(R.drawable.jt_btn_tab_normal);
				
				if (WellaVanNetPkEntryManager.getInstance().getTopRankList().size()<=0)
				{
					if (mJNetPkNotifyWaiting == null)
					{
						mJNetPkNotifyWaiting = ProgressDialog.show(mJNetPkActivity, null, 
								mJNetPkActivity.getString(R.string.jt_download_waiting));
					}
					
					byte[] param = new byte[256];
					GetNetPkUidAndPsw(param);
					String p = new String(param);

					doNetPKAction(p, Integer.parseInt(NETPK_SERVER_ACTION_RANK_TOP));
				}
				mJNetPkScrollViewRule.setVisibility(View.GONE);
				mJNetPkScrollViewUser.setVisibility(View.GONE);
				mJNetPkScrollViewTop.setVisibility(View.VISIBLE);
				mJNetPkScrollViewArena.setVisibility(View.GONE);
			}
		});		
		
		// 排位赛排行榜标签
		imvJNetPkArenaRank = (ImageView) viewJNetPkRank.findViewById(R.id.jt_img_Arena);
		imvJNetPkArenaRank.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				imvJNetPkMyRank.setBackgroundResource(R.drawable.jt_btn_tab_normal);
				imvJNetPkTopRank.setBackgroundResource(R.drawable.jt_btn_tab_normal);
				imvJNetPkArenaRank.setBackgroundResource(R.drawable.jt_btn_tab_selected);
				imvJNetPkRule.setBackgroundResource(R.drawable.jt_btn_tab_normal);
				
				if (WellaVanNetPkEntryManager.getInstance().getArenaRankList().size()<=0)
				{
					if (mJNetPkNotifyWaiting == null)
					{
						mJNetPkNotifyWaiting = ProgressDialog.show(mJNetPkActivity, null, 
								mJNetPkActivity.getString(R.string.jt_download_waiting));
					}
					
					byte[] param = new byte[256];
					GetNetPkUidAndPsw(param);
					String p = new String(param);

					doNetPKAction(p, Integer.parseInt(NETPK_SERVER_ACTION_RANK_ARENA));
				}
				mJNetPkScrollViewRule.setVisibility(View.GONE);
				mJNetPkScrollViewUser.setVisibility(View.GONE);
				mJNetPkScrollViewTop.setVisibility(View.GONE);
				mJNetPkScrollViewArena.setVisibility(View.VISIBLE);
			}
		});	
		
		// 规则标签
		imvJNetPkRule = (ImageView) viewJNetPkRank.findViewById(R.id.jt_img_Rules);
		imvJNetPkRule.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				imvJNetPkMyRank.setBackgroundResource(R.drawable.jt_btn_tab_normal);
				imvJNetPkTopRank.setBackgroundResource(R.drawable.jt_btn_tab_normal);
				imvJNetPkArenaRank.setBackgroundResource(R.drawable.jt_btn_tab_normal);
				imvJNetPkRule.setBackgroundResource(R.drawable.jt_btn_tab_selected);
				
				mJNetPkScrollViewRule.setVisibility(View.VISIBLE);
				mJNetPkScrollViewUser.setVisibility(View.GONE);
				mJNetPkScrollViewTop.setVisibility(View.GONE);
				mJNetPkScrollViewArena.setVisibility(View.GONE);	
			}
		});
		
		mJNetPkListViewRule = (LinearLayout) viewJNetPkRank.findViewById(R.id.jt_rank_content_layout_rule);
		
		View ViewRule = View.inflate(mJNetPkActivity, R.layout.jt_rank_view_rules, null);
		
		// Status 7 or 4 means there is no running contest to describe, so fixed texts replace the
		// contest rule and prize.
		if (GetNetPkNeed() == Integer.parseInt(NETPK_SERVER_ACTION_NEED) || GetNetPkNeed() == Integer.parseInt(NETPK_SERVER_ACTION_RANK_USER))
		{
			TextView txTxtRankRules = (TextView) ViewRule.findViewById(R.id.jt_rank_rules_text);
			txTxtRankRules.setText(mJNetPkActivity.getString(R.string.jt_non_match_rule));
			
			TextView txTxtRankAward = (TextView) ViewRule.findViewById(R.id.jt_rank_award_text);
			txTxtRankAward.setText(mJNetPkActivity.getString(R.string.jt_non_match_awards));
		}
		else
		{
			TextView txTxtRankRules = (TextView) ViewRule.findViewById(R.id.jt_rank_rules_text);
			txTxtRankRules.setText(getMatchRule());
			
			TextView txTxtRankAward = (TextView) ViewRule.findViewById(R.id.jt_rank_award_text);
			txTxtRankAward.setText(getMatchPrize());
		}
		
		mJNetPkListViewRule.addView(ViewRule);
		
		mJNetPkListViewUser = (LinearLayout) viewJNetPkRank.findViewById(R.id.jt_rank_content_layout_user);
		mJNetPkListViewTop = (LinearLayout) viewJNetPkRank.findViewById(R.id.jt_rank_content_layout_top);
		mJNetPkListViewArena = (LinearLayout) viewJNetPkRank.findViewById(R.id.jt_rank_content_layout_arena);
		
		mJNetPkScrollViewUser = (ScrollView) viewJNetPkRank.findViewById(R.id.jt_rank_sv_user);
		mJNetPkScrollViewTop = (ScrollView) viewJNetPkRank.findViewById(R.id.jt_rank_sv_top);
		mJNetPkScrollViewArena = (ScrollView) viewJNetPkRank.findViewById(R.id.jt_rank_sv_arena);
		mJNetPkScrollViewRule = (ScrollView) viewJNetPkRank.findViewById(R.id.jt_rank_sv_rule);
		
		mJNetPkScrollViewRule.setVisibility(View.GONE);
		mJNetPkScrollViewUser.setVisibility(View.VISIBLE);
		mJNetPkScrollViewTop.setVisibility(View.GONE);
		mJNetPkScrollViewArena.setVisibility(View.GONE);
		
		setUserNick2Face(GetNick());
		
		if (GetNetPkNeed() == Integer.parseInt(NETPK_SERVER_ACTION_NEED) || GetNetPkNeed() == Integer.parseInt(NETPK_SERVER_ACTION_RANK_USER))
		{		
			setMatchName2Face(mJNetPkActivity.getString(R.string.jt_non_match_name));
			setMatchBPrize2Face(mJNetPkActivity.getString(R.string.jt_non_award));
			setMatchImage(R.drawable.jt_my_competition_icon_rank);
		}
		else
		{		
			setMatchName2Face(getMatchName());
			setMatchBPrize2Face(getMatchBPrize());
			setMatchImage(R.drawable.jt_my_competition_icon);
		}
		
		// Activity.findViewById searches the window decor, which now holds the overlay. This
		// lookup therefore finds the cup image inside the overlay and starts its rotation.
		ImageView imvJNetPkCoin = (ImageView) mJNetPkActivity.findViewById(R.id.jt_competition_cup_bg);
		Animation animation = AnimationUtils.loadAnimation(mJNetPkActivity,R.anim.jt_sdk_main_circle_zhuan);
		animation.setInterpolator(new LinearInterpolator());
		imvJNetPkCoin.startAnimation(animation);
		
		// 进入排行时就获取个人排行的信息
		if (mJNetPkNotifyWaiting == null)
		{
			mJNetPkNotifyWaiting = ProgressDialog.show(mJNetPkActivity, null, mJNetPkActivity.getString(R.string.jt_download_waiting));
		}
		
		// Requests the personal list right away. Its reply fills the list, scrolls to the player's
		// row and dismisses the spinner shown above.
		byte[] param = new byte[256];
		GetNetPkUidAndPsw(param);
		String p = new String(param);

		doNetPKAction(p, Integer.parseInt(NETPK_SERVER_ACTION_RANK_USER));
	}

	/**
	 * Registers a new account. The request carries the action, the optional version and a
	 * URL-encoded nick; an empty nick is sent as an empty nick= value.
	 */
	private void register(String nick)
	{
		String playerNick = "";
		if (nick != null && nick != "")
		{
			playerNick = nick;
		}
		// The base URL is used as a prefix, and version= is added only when init received a
		// non-empty one; every request builder in this class follows the same pattern.
		String requestStr = mJNetPkMatchUrl + "action=" + NETPK_SERVER_ACTION_REGISTER;
		
		if (mJNetPkVersion != null && !mJNetPkVersion.equals(""))
		{
			requestStr = requestStr + "&version=" + mJNetPkVersion;
		}
		
		StringBuffer buffer = new StringBuffer(requestStr);
		try
		{
			buffer.append("&nick=").append(URLEncoder.encode(playerNick, "utf-8"));
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		requestStr = buffer.toString();
		
		// 正式请求
		StringRequest stringRequest = new StringRequest(requestStr, new Response.Listener<String>() 
		{
			@Override
			public void onResponse(String response)
			{
				Message msg = new Message();
				// A success reply looks like "1▨uid▨psw". Both fields are parsed as integers and
				// stored natively before the continuation chosen by mJNetPkRegisterGoto runs.
				if (response != null && response != "" && response.split("▨")[0].equals("1"))
				{
					msg.what = NETPK_MSG_REGISTER_SUCCESS;
					msg.obj = response;
					String[] keyValues =response.split("▨");
					SetNetPkUidAndPsw(Integer.parseInt(keyValues[1]), Integer.parseInt(keyValues[2]));
					
					// Mode 0 ends the flow directly. Mode 1 enters the overlay or first fetches
					// contest info. Mode 2 leaves the spinner up and restarts the upload with
					// GotoTheMatch(1). Mode 3 ends with GotoTheMatch(4). The register-success
					// toast is posted in all four modes.
					if (mJNetPkRegisterGoto == 0)
					{
						GotoTheMatch(0);
						SetNetPkLock(0);	// 释放后续不再需要的锁
						
						if (mJNetPkNotifyWaiting != null)
						{
							mJNetPkNotifyWaiting.dismiss();
							mJNetPkNotifyWaiting = null;
						}
					}
					else if (mJNetPkRegisterGoto == 1)
					{
						// 根据竞赛信息进入或者提示
						if (GetNetPkNeed() != Integer.parseInt(NETPK_SERVER_RETURN_ERROR))
						{
							// 已有竞赛信息，直接进入排行榜，取消掉提示框
							if (mJNetPkNotifyWaiting != null)
							{
								mJNetPkNotifyWaiting.dismiss();
								mJNetPkNotifyWaiting = null;
							}
							GotoTheRank();
						}
						else
						{
							// 竞赛信息未获取，先获取竞赛信息
							getMatchInfo();
							mJNetPkGetInfoGoto = 0;
						}
					}
					else if (mJNetPkRegisterGoto == 2)
					{
						// 注册完成，重新上传分数
						GotoTheMatch(1);
					}
					else if (mJNetPkRegisterGoto == 3)
					{
						//再来一局注册 
						if (mJNetPkNotifyWaiting != null)
						{
							mJNetPkNotifyWaiting.dismiss();
							mJNetPkNotifyWaiting = null;
						}
						
						SetNetPkLock(0);
						GotoTheMatch(4);	// 再来一局
					}
					
					mJNetPkHandler.sendMessage(msg);
				}
				else
				{
					// A refused registration during an upload shows the upload error dialog
					// instead of a toast; that dialog's buttons decide whether to retry or release
					// the lock.
					if (mJNetPkRegisterGoto == 2)
					{
						// 自动上传注册错误，充许弹框提示
						if (mJNetPkNotifyWaiting != null)
						{
							mJNetPkNotifyWaiting.dismiss();
							mJNetPkNotifyWaiting = null;
						}
						showUploadError();
					}
					else
					{
						msg.what = NETPK_MSG_REGISTER_FAILED;
						SetNetPkLock(0);	// 释放后续不再需要的锁
						
						if (mJNetPkNotifyWaiting != null)
						{
							mJNetPkNotifyWaiting.dismiss();
							mJNetPkNotifyWaiting = null;
						}
						
						mJNetPkHandler.sendMessage(msg);
					}
				}
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				// Network failures split the same way. Mode 2 goes to the upload error dialog.
				// Mode 1 reports that the overlay could not be opened. Any other mode reports a
				// registration failure and releases the lock.
				if (mJNetPkRegisterGoto == 2)
				{
					// 自动注册
					if (mJNetPkNotifyWaiting != null)
					{
						mJNetPkNotifyWaiting.dismiss();
						mJNetPkNotifyWaiting = null;
					}
					showUploadError();
				}
				else
				{
					// 提示注册失败
					Message msg = new Message();
					if (mJNetPkRegisterGoto == 1)
					{
						msg.what = NETPK_MSG_GOTO_RANK_FAILED;
					}
					else
					{
						msg.what = NETPK_MSG_REGISTER_FAILED;
					}
					mJNetPkHandler.sendMessage(msg);
					
					if (mJNetPkNotifyWaiting != null)
					{
						mJNetPkNotifyWaiting.dismiss();
						mJNetPkNotifyWaiting = null;
					}
					
					SetNetPkLock(0);	// 释放后续不再需要的锁
				}
			}
		});

		stringRequest.setRetryPolicy(mJNetPkRetryPolicy);
		// Volley delivers the listener callbacks on the main thread, so they can touch views and
		// dialogs directly.
		mJNetPkRequestQueue.add(stringRequest);
	}

	/*
	 * @nick - 昵称
	 */
	private boolean isNickRational(String nick)
	{
		// Accepts 1 to 8 characters, each an ASCII letter, a digit or a CJK ideograph in
		// U+4E00–U+9FA5. Spaces, punctuation and '&' fail: "abc2" passes, "abc 2" does not.
		if (nick != null && nick != "")
		{
			String regex = "^[a-zA-Z0-9\u4E00-\u9FA5]{1,8}$";
			Pattern p = Pattern.compile(regex);
			Matcher m = p.matcher(nick);
			return m.matches();
		}
		else
		{
			return false;
		}
	}
	
	private boolean isMobileNumber(String mobile)
	{
		if (mobile != null && mobile != "")
		{
			// Accepts exactly 11 digits whose first two are 13, 14, 15 or 18. The prefix group
			// takes three digits and \d{8} takes the remaining eight.
			String regex = "^((13[0-9])|(15[0-9])|(18[0-9])|(14[0-9]))\\d{8}$";
			Pattern p = Pattern.compile(regex);
			Matcher m = p.matcher(mobile);
			return m.matches();
		}
		else
		{
			return false;
		}
	}

	/*
	 * @uid - 用户id
	 * @psw - 用户密码
	 * @mobile - 手机号码
	 * @nick - 昵称
	 */
	private void modify(String uid, String psw, String mobile, String nick)
	{
		String playerMobile = "";
		String playerNick = "";
		if (mobile != null && mobile != "")
		{
			playerMobile = mobile;
		}
		if (nick != null && nick != "")
		{
			playerNick = nick;
		}
		// The uid and password come from the action handler's split and go into id= and p=.
		String requestStr = mJNetPkMatchUrl + "action=" + NETPK_SERVER_ACTION_MODIFY + "&id=" + uid + "&p=" + psw; // 请求参数
		
		if (mJNetPkVersion != null && !mJNetPkVersion.equals(""))
		{
			requestStr = requestStr + "&version=" + mJNetPkVersion;
		}
		
		// Mobile is appended as m= without encoding, since the dialog lets only digits through;
		// the nick is added as a UTF-8 URL-encoded nick=. Each is sent only when non-empty, so
		// only the supplied fields reach the server.
		if (!playerMobile.equals(""))
		{
			requestStr = requestStr + "&m=";
			requestStr = requestStr + playerMobile;
		}

		if (!playerNick.equals(""))
		{
			StringBuffer buffer = new StringBuffer(requestStr);
			try
			{
				buffer.append("&nick=").append(URLEncoder.encode(playerNick, "utf-8"));
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
			requestStr = buffer.toString();
		}
		// 正式请求
		StringRequest stringRequest = new StringRequest(requestStr, new Response.Listener<String>() 
		{
			@Override
			public void onResponse(String response)
			{
				Message msg = new Message();
				// Only a body of exactly "1" counts as success. Anything else, including "1"
				// followed by more fields, is treated as a failure.
				if (response != null && response != "" && response.equals("1"))
				{
					// 修改成功
					msg.what = NETPK_MSG_MODIFY_SUCCESS;
					
					// Reads the dialog fields again rather than the request values, so the dialog
					// must have been built by popModifyDialog. Empty fields are passed to
					// SetNickAndMobile with a false need flag.
					String mobile = edtJNetPkMobile.getText().toString();
					String nick = edtJNetPkNick.getText().toString();
					boolean mneed = true;
					boolean nneed = true;
					if (mobile==null || mobile.equals(""))
					{
						mneed = false;
					}
					
					if (nick==null || nick.equals(""))
					{
						nneed = false;
					}
					SetNickAndMobile(nick, mobile, nneed, mneed);	// 修改客户端本地存储信息，直接排行榜即可刷新个人信息
					
					// Refreshes the overlay from the stored nick, so the new name appears without
					// reloading the lists.
					setUserNick2Face(GetNick());
				}
				else
				{
					msg.what = NETPK_MSG_MODIFY_RESULT_FAILED;
				}
				
				if (mJNetPkNotifyWaiting != null)
				{
					mJNetPkNotifyWaiting.dismiss();
					mJNetPkNotifyWaiting = null;
				}
				
				mJNetPkHandler.sendMessage(msg);
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				// 修改信息失败

				Message msg = new Message();
				msg.what = NETPK_MSG_MODIFY_RESULT_FAILED;
				mJNetPkHandler.sendMessage(msg);

				if (mJNetPkNotifyWaiting != null)
				{
					mJNetPkNotifyWaiting.dismiss();
					mJNetPkNotifyWaiting = null;
				}
			}
		});

		stringRequest.setRetryPolicy(mJNetPkRetryPolicy);
		mJNetPkRequestQueue.add(stringRequest);
	}

	/**
	 * Upload failure dialog showing the saved score. Retry calls GotoTheMatch(1) and keeps the
	 * lock for the new attempt. Closing calls GotoTheMatch(2) and releases the lock.
	 */
	private void showUploadError()
	{
		WellaVanDialog.Builder builder = new WellaVanDialog.Builder(mJNetPkActivity);
		builder.setTitle(mJNetPkActivity.getString(R.string.jt_upload_failed_title));
		
		LayoutInflater inflater = (LayoutInflater) mJNetPkActivity.getSystemService(mJNetPkActivity.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.jt_dialog_layout_upload_failed, null);
		
		TextView tv = (TextView) layout.findViewById(R.id.jt_score_this_time);
		tv.setText(mJNetPkUserScore);

		layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		builder.setContentView(layout);

		builder.setConfirmButton(R.drawable.jt_dialog_try, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				GotoTheMatch(1);	// 重新上传
			}
		});

		builder.setCloseButton(new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				GotoTheMatch(2);	// 略过上传
				SetNetPkLock(0);	// 释放后续不需要的锁
			}
		});

		WellaVanDialog dialog = builder.create();

		dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
		{
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{
				if (keyCode == KeyEvent.KEYCODE_BACK)
				{
					return true;
				}
				return false;
			}
		});

		dialog.show();
	}

	/**
	 * Shows a new record. The reply is split on ▨. p[1] is shown as the current rank and, when
	 * p[2] exists, the rise is p[2] − p[1]: for "1▨15▨40" the text reports a rise of 25 places.
	 * Both fields must be integers when p[2] is present.
	 */
	private void showUploadSuccess(String param)
	{
		String[] p = param.split("▨");
		WellaVanDialog.Builder builder = new WellaVanDialog.Builder(mJNetPkActivity);
		builder.setTitle(mJNetPkActivity.getString(R.string.jt_upload_newrecode_title));
		
		LayoutInflater inflater = (LayoutInflater) mJNetPkActivity.getSystemService(mJNetPkActivity.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.jt_dialog_layout_breaking_record, null);
		
		TextView tv = (TextView) layout.findViewById(R.id.jt_cur_score_in_breaking_dialog);
		tv.setText(mJNetPkUserScore);

		if (p.length >= 2)
		{
			TextView tv1 = (TextView) layout.findViewById(R.id.jt_cur_rank_in_breaking_dialog);
			tv1.setText((p[1]));
		}
		
		if (p.length >= 3)
		{
			TextView tv1 = (TextView) layout.findViewById(R.id.jt_rank_progress_in_breaking_dialog);
			tv1.setText("排名提升了"+(Integer.parseInt(p[2]) - Integer.parseInt(p[1]))+"名");	
		}
		
		layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		builder.setContentView(layout);
		
		builder.setConfirmButton(R.drawable.jt_play_again, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				GotoTheMatch(3);	// 再来一局
				SetNetPkLock(0);	// 释放后续不再需要的锁
			}
		});

		builder.setCloseButton(new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				GotoTheMatch(2);
				SetNetPkLock(0);	// 释放后续不再需要的锁
			}
		});

		WellaVanDialog dialog = builder.create();

		dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
		{
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{
				if (keyCode == KeyEvent.KEYCODE_BACK)
				{
					return true;
				}
				return false;
			}
		});

		dialog.show();
	}
	
	/**
	 * Shows the best record (p[1]) and best rank (p[2]) from a not-a-new-record reply, next to the
	 * saved current score. A field the reply lacks stays at the layout default.
	 */
	private void showUploadIgnore(String param)
	{
		String[] p = param.split("▨");
		WellaVanDialog.Builder builder = new WellaVanDialog.Builder(mJNetPkActivity);
		builder.setTitle(mJNetPkActivity.getString(R.string.jt_upload_ignore_title));
		
		LayoutInflater inflater = (LayoutInflater) mJNetPkActivity.getSystemService(mJNetPkActivity.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.jt_dialog_layout_non_best, null);
		
		TextView tv = (TextView) layout.findViewById(R.id.jt_cur_score);
		tv.setText(mJNetPkUserScore);

		if (p.length >= 2)
		{
			TextView tv1 = (TextView) layout.findViewById(R.id.jt_best_record);
			tv1.setText(p[1]);
		}
		
		if (p.length >= 3)
		{
			TextView tv1 = (TextView) layout.findViewById(R.id.jt_best_rank);
			tv1.setText(p[2]);	
		}
		
		layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		builder.setContentView(layout);
		
		builder.setConfirmButton(R.drawable.jt_play_again, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				GotoTheMatch(3);	// 再来一局
				SetNetPkLock(0);	// 释放后续不需要的锁
			}
		});

		builder.setCloseButton(new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				GotoTheMatch(2);	// 略过
				SetNetPkLock(0);	// 释放后续不需要的锁
			}
		});

		WellaVanDialog dialog = builder.create();

		dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
		{
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{
				if (keyCode == KeyEvent.KEYCODE_BACK)
				{
					return true;
				}
				return false;
			}
		});

		dialog.show();
	}
	
	/*
	 * @param - 用户积分信息
	 */
	private void upload(String param)
	{
		// Sends the game's score string as param= exactly as received, without URL encoding.
		String requestStr = mJNetPkMatchUrl + "action=" + NETPK_SERVER_ACTION_UPLOAD + "&param=" + param; // 请求参数
		
		if (mJNetPkVersion != null && !mJNetPkVersion.equals(""))
		{
			requestStr = requestStr + "&version=" + mJNetPkVersion;
		}
		
		// 正式请求
		StringRequest stringRequest = new StringRequest(requestStr, new Response.Listener<String>() 
		{
			@Override
			public void onResponse(String response)
			{
				Message msg = new Message();
				// The spinner goes away before any result dialog is shown.
				if (mJNetPkNotifyWaiting != null)
				{
					mJNetPkNotifyWaiting.dismiss();
					mJNetPkNotifyWaiting = null;
				}
				// Reply codes: 1 (new record) and 2 (not better) both mark the upload as accepted
				// and show a result dialog. Codes 3 to 6 end the flow with GotoTheMatch(2), a lock
				// release and a toast. Any other reply shows the retry dialog.
				if (response != null && response != "" && response.split("▨")[0].equals("1"))
				{
					// 上传成功，刷新纪录
					msg.what = NETPK_MSG_UPLOAD_SUCCESS;
					msg.obj = response;
					UploadSuccess();
			
					showUploadSuccess(response);	// 弹框显示新纪录及排名
				}
				else if (response != null && response != "" && response.split("▨")[0].equals("2"))
				{
					// 未超过最高分
					msg.what = NETPK_MSG_UPLOAD_IGNORE;
					msg.obj = response;
					UploadSuccess();	// 告诉游戏分数已上传
					
					showUploadIgnore(response);	// 弹框显示最好成绩及排名
				}
				else if (response != null && response != "" && response.split("▨")[0].equals("3"))
				{
					msg.what = NETPK_MSG_UPLOAD_OVER;
					GotoTheMatch(2);
					SetNetPkLock(0);	// 释放后续不需要的锁
				}
				else if (response != null && response != "" && response.split("▨")[0].equals("4"))
				{
					msg.what = NETPK_MSG_UPLOAD_NONE;
					GotoTheMatch(2);
					SetNetPkLock(0);	// 释放后续不需要的锁
				}
				else if (response != null && response != "" && response.split("▨")[0].equals("5"))
				{
					msg.what = NETPK_MSG_UPLOAD_NON_START;
					GotoTheMatch(2);
					SetNetPkLock(0);	// 释放后续不需要的锁
				}
				else if (response != null && response != "" && response.split("▨")[0].equals("6"))
				{
					msg.what = NETPK_MSG_UPLOAD_FENGHAO;
					GotoTheMatch(2);
					SetNetPkLock(0);	// 释放后续不需要的锁
				}
				else
				{
					// 上传失败
					msg.what = NETPK_MSG_UPLOAD_FAILED;
					showUploadError();
				}
				
				mJNetPkHandler.sendMessage(msg);
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				Message msg = new Message();
				msg.what = NETPK_MSG_UPLOAD_FAILED;
				mJNetPkHandler.sendMessage(msg);

				if (mJNetPkNotifyWaiting != null)
				{
					mJNetPkNotifyWaiting.dismiss();
					mJNetPkNotifyWaiting = null;
				}
				showUploadError();
			}
		});

		stringRequest.setRetryPolicy(mJNetPkRetryPolicy);
		mJNetPkRequestQueue.add(stringRequest);
	}

	/**
	 * Arena upload failure dialog; its text depends on whether the saved result value is 0. Retry
	 * calls GotoTheMatch(7) and keeps the lock. Close calls GotoTheMatch(8) and releases the lock.
	 */
	private void showUploadArenaError()
	{
		WellaVanDialog.Builder builder = new WellaVanDialog.Builder(mJNetPkActivity);
		builder.setTitle(mJNetPkActivity.getString(R.string.jt_upload_failed_title));
		
		LayoutInflater inflater = (LayoutInflater) mJNetPkActivity.getSystemService(mJNetPkActivity.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.jt_dialog_layout_upload_failed, null);
		
		TextView tv = (TextView) layout.findViewById(R.id.jt_score_this_time);
		if (mJNetPkArenaResult == 0)
		{
			tv.setText(mJNetPkActivity.getString(R.string.jt_arena_upload_failed));
		}
		else
		{
			tv.setText(mJNetPkActivity.getString(R.string.jt_arena_success));
		}
		
		layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		builder.setContentView(layout);

		builder.setConfirmButton(R.drawable.jt_dialog_try, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				GotoTheMatch(7);	// 重新上传
			}
		});

		builder.setCloseButton(new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				GotoTheMatch(8);	// 略过上传
				SetNetPkLock(0);	// 释放后续不需要的锁
			}
		});

		WellaVanDialog dialog = builder.create();

		dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
		{
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{
				if (keyCode == KeyEvent.KEYCODE_BACK)
				{
					return true;
				}
				return false;
			}
		});

		dialog.show();
	}
	
	/*
	 * @param - 擂台赛结果信息，倒数第五项为胜负
	 */
	private void uploadArena(String param)
	{
		// Sends the arena result string as param= without encoding.
		String requestStr = mJNetPkMatchUrl + "action=" + NETPK_SERVER_ACTION_UP_ARENA + "&param=" + param; // 请求参数
		
		if (mJNetPkVersion != null && !mJNetPkVersion.equals(""))
		{
			requestStr = requestStr + "&version=" + mJNetPkVersion;
		}
		
		// Reads the fifth value from the end of the comma list. "a,b,1,c,d,e,f" has seven values,
		// so index 2 gives 1. The parameter needs at least five values, and that value must be an
		// integer.
		mJNetPkArenaResult = Integer.parseInt(param.split(",")[param.split(",").length-5]);
		// 正式请求
		StringRequest stringRequest = new StringRequest(requestStr, new Response.Listener<String>() 
		{
			@Override
			public void onResponse(String response)
			{
				Message msg = new Message();
				if (mJNetPkNotifyWaiting != null)
				{
					mJNetPkNotifyWaiting.dismiss();
					mJNetPkNotifyWaiting = null;
				}
				// Codes 1 to 6 all end the flow with GotoTheMatch(8) and a lock release. Only code
				// 1 carries an arena number in its second field for the toast.
				if (response != null && response != "" && response.split("▨")[0].equals("1"))
				{
					// 上传成功
					msg.what = NETPK_MSG_ARENA_UPLOAD_SUCCESS;
					if (response.split("▨").length >= 2)
					{
						msg.obj = response.split("▨")[1];
					}
					
					GotoTheMatch(8);
					SetNetPkLock(0);	// 释放后续不需要的锁
				}
				else if (response != null && response != "" && response.split("▨")[0].equals("2"))
				{
					// 超时判负
					msg.what = NETPK_MSG_ARENA_TIMEOUT;
					GotoTheMatch(8);
					SetNetPkLock(0);	// 释放后续不需要的锁
				}
				else if (response != null && response != "" && response.split("▨")[0].equals("3"))
				{
					msg.what = NETPK_MSG_UPLOAD_OVER;
					GotoTheMatch(8);
					SetNetPkLock(0);	// 释放后续不需要的锁
				}
				else if (response != null && response != "" && response.split("▨")[0].equals("4"))
				{
					msg.what = NETPK_MSG_UPLOAD_NONE;
					GotoTheMatch(8);
					SetNetPkLock(0);	// 释放后续不需要的锁
				}
				else if (response != null && response != "" && response.split("▨")[0].equals("5"))
				{
					msg.what = NETPK_MSG_UPLOAD_NON_START;
					GotoTheMatch(8);
					SetNetPkLock(0);	// 释放后续不需要的锁
				}
				else if (response != null && response != "" && response.split("▨")[0].equals("6"))
				{
					msg.what = NETPK_MSG_UPLOAD_FENGHAO;
					GotoTheMatch(8);
					SetNetPkLock(0);	// 释放后续不需要的锁
				}
				else
				{
					// 上传失败，弹框处理，不发送消息
					msg.what = 0;
					showUploadArenaError();
				}

				// A what of 0 marks the unknown-reply case, where the retry dialog replaces the
				// toast.
				if (msg.what != 0)
				{
					mJNetPkHandler.sendMessage(msg);
				}
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				if (mJNetPkNotifyWaiting != null)
				{
					mJNetPkNotifyWaiting.dismiss();
					mJNetPkNotifyWaiting = null;
				}
				showUploadArenaError();
			}
		});

		stringRequest.setRetryPolicy(mJNetPkRetryPolicy);
		mJNetPkRequestQueue.add(stringRequest);
	}

	/*
	 * @flag - 0 用户排行 - 1 排行榜 - 2 排位赛
	 */
	private void parseRankData(String data, int flag)
	{
		// 排行列表（起始名次，条目：ID，积分，昵称，等级，秀）
		String[] ret = data.split("▨");
		
		// A rank reply reads "1▨start▨entries". Entries are separated by ▧ and fields by ▤, in the
		// order uid, score, nick, level, show, then extras. Rank numbers are start plus the entry
		// index, so with start 11 the third entry is ranked 13.
		int start = Integer.parseInt(ret[1]);
		String[] entry = ret[2].split("▧");
		
		for (int i=0; i<entry.length; i++)
		{
			String[] items = entry[i].split("▤");
			
			// Entries without a uid or score are skipped in the player lists. Arena rows are kept
			// even when empty, because an empty seat is still a listed arena.
			if ((items.length>=2 && items[0].length()>0) || flag == 2)
			{
				List<String> params = null;
				String lv = "";
				String show = "";
				String uid = "";
				String score = "0";
				String nick = "";
				
				// Fields after the fifth are kept in order as an extra list; entries with five or
				// fewer fields get null instead.
				if (items.length>5)
				{
					params = new ArrayList<String>();
					for (int j=5; j<items.length; j++)
					{
						params.add(items[j]);
					}
				}
				
				if (items.length >= 1)
				{
					uid = items[0];
				}
				
				if (items.length >= 2)
				{
					score = items[1];
				}
				
				if (items.length >= 3)
				{
					nick = items[2];
				}
				
				if (items.length >= 4)
				{
					lv = items[3];
				}
				
				// A missing or zero level is shown as level 1. The stored level gets a "lv."
				// prefix, so "7" becomes "lv.7".
				if (lv.equals("") || lv.equals("0"))
				{
					lv = "1";
				}
				
				if (items.length >= 5)
				{
					show = items[4];
				}
				
				if (flag == 0)
				{
					WellaVanNetPkEntryManager.getInstance().addUserRank(uid, ""+(start+i), score, "lv."+lv, show, nick, params);
				}
				else if (flag == 1)
				{
					WellaVanNetPkEntryManager.getInstance().addTopRank(uid, ""+(start+i), score, "lv."+lv, show, nick, params);
				}
				else if (flag == 2)
				{
					WellaVanNetPkEntryManager.getInstance().addArenaRank(uid, ""+(start+i), score, "lv."+lv, show, nick, params);
				}
			}
		}
	}
	
	/**
	 * Looks up a drawable resource id by field name through reflection on R.drawable. Any failure,
	 * such as a name with no matching field, returns the unknow drawable.
	 */
	private int getDrawableId(String name)
	{
		int i = R.drawable.unknow;
		
		try
		{
			Field field = R.drawable.class.getField(name); 
			i = field.getInt(new R.drawable());
		}
		catch (Exception e)
		{
		}
		return i;
	}
	
	/*
	 * @flag - 0 - 显示自己排名列表 - 1 - 显示排行榜列表 - 2 - 显示排位赛列表
	 */
	private void appandToRankList(int flag)
	{
		// Rebuilds one visible list from its cached entries. Rows are added in entry order, one
		// child per entry, which setUserNick2Face relies on to find a row by index.
		List<WellaVanNetPkEntry> items = null;
		LinearLayout listview = null;
		if (flag == 0)
		{
			items = WellaVanNetPkEntryManager.getInstance().getUserRankList();
			listview = mJNetPkListViewUser;
		}
		else if (flag == 1)
		{
			items = WellaVanNetPkEntryManager.getInstance().getTopRankList();
			listview = mJNetPkListViewTop;
		}
		else if (flag == 2)
		{
			items = WellaVanNetPkEntryManager.getInstance().getArenaRankList();
			listview = mJNetPkListViewArena;
		}
		
		// Existing rows are removed first, so a refetch replaces the list instead of appending to
		// it.
		listview.removeAllViews();
		listview.setOrientation(LinearLayout.VERTICAL);
		
		// 获取自己ID
		byte[] param = new byte[256];
		GetNetPkUidAndPsw(param);
		String p = new String(param);
		// The stored uid is used below to mark the player's own row.
		String uid = p.split("&")[0];
		if(items != null)
		{
			View[] view = new View[items.size()];
			for (int i= 0; i<items.size(); i++)
			{
				if (flag == 0) 
				{
					// 用户
					view[i] = View.inflate(mJNetPkActivity, R.layout.jt_listview_item_nonchess, null);
					view[i].setId(i);
				}
				else if (flag == 1)
				{
					// 排行榜
					view[i] = View.inflate(mJNetPkActivity, R.layout.jt_listview_item_top_nonchess, null);
					view[i].setId(i);
				}
				else if (flag == 2)
				{
					// 排位赛
					view[i] = View.inflate(mJNetPkActivity, R.layout.jt_listview_item_top_nonchess, null);
					view[i].setId(i);
				}

				TextView rank = (TextView) view[i].findViewById(R.id.jt_txtRankNum);
				rank.setText(items.get(i).mRank);
				
				TextView nick = (TextView) view[i].findViewById(R.id.jt_txtNickname);
				TextView level = (TextView) view[i].findViewById(R.id.jt_txtLevel);
				ImageView show = (ImageView) view[i].findViewById(R.id.jt_imgShow);
				
				// An arena row whose uid is empty or "0" is an empty seat and gets placeholder
				// text and image.
				if (flag == 2 && (items.get(i).mUserId.equals("") || items.get(i).mUserId.equals("0")))
				{
					// 空擂台
					nick.setText(mJNetPkActivity.getString(R.string.jt_arena_none));
					level.setText("----");
					show.setImageResource(R.drawable.unknow);
				}
				else
				{
					if (items.get(i).mNick.equals(""))
					{
						nick.setText(mJNetPkActivity.getString(R.string.jt_nickname_none));
					}
					else
					{
						nick.setText(items.get(i).mNick);
					}
					if (items.get(i).mLevel != null && !items.get(i).mLevel.equals(""))
					{
						level.setText(items.get(i).mLevel);
					}
					else
					{
						level.setText("lv.1");
					}
					
					if (items.get(i).mShow != null && !items.get(i).mShow.equals(""))
					{
						// A show value n maps to drawable jt_rank_show(n+1), so "2" becomes
						// jt_rank_show3. A name with no drawable falls back to unknow; the value
						// itself must be numeric.
						show.setImageResource(getDrawableId("jt_rank_show"+(Integer.parseInt(items.get(i).mShow)+1)));
					}
					else
					{
						show.setImageResource(R.drawable.unknow);
					}
				}

				TextView score = (TextView) view[i].findViewById(R.id.jt_txtBests);
				score.setText(items.get(i).mScore);
				
				if (flag == 1 || flag == 2)
				{
					// Rows ranked 1, 2 or 3 in the top and arena lists get cup and rank
					// backgrounds; other ranks keep the layout defaults.
					ImageView star1 = (ImageView) view[i].findViewById(R.id.jt_topImgCupDuplication);
					ImageView star2 = (ImageView) view[i].findViewById(R.id.jt_topImgCup);
					// 处理排名奖牌
					if (items.get(i).mRank.equals("1") )
					{
						star1.setBackgroundResource(R.drawable.jt_cup_first);
						star2.setBackgroundResource(R.drawable.jt_cup_first);
						rank.setBackgroundResource(R.drawable.jt_rank_bg_first);
					}
					else if (items.get(i).mRank.equals("2"))
					{
						star1.setBackgroundResource(R.drawable.jt_cup_second);
						star2.setBackgroundResource(R.drawable.jt_cup_second);
						rank.setBackgroundResource(R.drawable.jt_rank_bg_second);
					}
					else if (items.get(i).mRank.equals("3"))
					{
						star1.setBackgroundResource(R.drawable.jt_cup_third);
						star2.setBackgroundResource(R.drawable.jt_cup_third);
						rank.setBackgroundResource(R.drawable.jt_rank_bg_third);
					}
				}
				
				// 变更显示自己排名背影
				if (items.get(i).mUserId.equals(uid) && (flag == 0 || flag == 2))
				{
					// Only the personal and arena lists highlight the player's own row, and only
					// the personal list records that row's index for scrolling.
					view[i].setBackgroundResource(R.drawable.jt_rank_list_item_selected);
					if (flag == 0)
					{
						mJNetPkUserScorllViewH = i;
					}
				} 
				
				listview.addView(view[i]);
			}
			
			// Scrolling waits 25 ms (1000/40) because the rows just added here are not measured
			// until a later layout pass.
			if ((flag == 0 || flag == 2) && mJNetPkScrollViewUser != null) 
			{
				// 玩家延迟滚动
				new Handler().postDelayed(mJNetPkScrollToUserRank, (long)(1000.0f/40.0f));
			}
		}
	}
	
	// 将个人排行滚动到自己所在的位置
	private Runnable mJNetPkScrollToUserRank = new Runnable()
	{
		public void run() 
		{
			if (WellaVanNetPkEntryManager.getInstance().getUserRankList().size()>0)
			{
				// Estimates the row offset as list height ÷ row count × (index + 0.5), centres it
				// in the scroll view and clamps it to the scrollable range. With a 5100 px list of
				// 51 rows and index 20: 5100/51 = 100 (integer division), × 20.5 = 2050; minus
				// half an 800 px view gives 1650, inside 0..4300.
				int h = (int)(mJNetPkListViewUser.getMeasuredHeight()/WellaVanNetPkEntryManager.getInstance().getUserRankList().size()*(mJNetPkUserScorllViewH + 0.5f));
				h = h - mJNetPkScrollViewUser.getHeight()/2;
				if (h < 0)
				{
					h = 0;
				}
				if (h > mJNetPkListViewUser.getMeasuredHeight() - mJNetPkScrollViewUser.getHeight())
				{
					h = mJNetPkListViewUser.getMeasuredHeight() - mJNetPkScrollViewUser.getHeight();
				}
				mJNetPkScrollViewUser.scrollTo(0, h);
			}
		}
	};
	
	/*
	 * @uid - 自己的id
	 * @psw - 自己的密码
	 * @limit - 获取数量
	 */
	private void rankingUser(String uid, String psw, int limit)
	{
		// Personal rank request; sends id, p, c and the optional version.
		String requestStr = mJNetPkMatchUrl + "action=" + NETPK_SERVER_ACTION_RANK_USER + "&id=" + uid + "&p=" + psw + "&c=" + limit; // 请求参数

		if (mJNetPkVersion != null && !mJNetPkVersion.equals(""))
		{
			requestStr = requestStr + "&version=" + mJNetPkVersion;
		}
		
		// 正式请求
		StringRequest stringRequest = new StringRequest(requestStr, new Response.Listener<String>() 
		{
			@Override
			public void onResponse(String response)
			{
				Message msg = new Message();
				// Code 1 fills the cache and redraws the list, 6 reports no rank for the player,
				// and anything else is a failure. The success code posted afterwards shows no
				// toast.
				if (response != null && response != "" && response.split("▨")[0].equals("1"))
				{
					msg.what = NETPK_MSG_RANK_USER_SUCCESS;
					parseRankData(response, 0);	// 数据加入
					
					appandToRankList(0);
				}
				else if (response != null && response != "" && response.split("▨")[0].equals("6"))
				{
					msg.what = NETPK_MSG_RANK_USER_FENGHAO;
				}	
				else 
				{
					msg.what = NETPK_MSG_RANK_USER_FAILED;
				}

				if (mJNetPkNotifyWaiting != null)
				{
					mJNetPkNotifyWaiting.dismiss();
					mJNetPkNotifyWaiting = null;
				}
				
				mJNetPkHandler.sendMessage(msg);
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				Message msg = new Message();
				msg.what = NETPK_MSG_RANK_USER_FAILED;
				mJNetPkHandler.sendMessage(msg);

				if (mJNetPkNotifyWaiting != null)
				{
					mJNetPkNotifyWaiting.dismiss();
					mJNetPkNotifyWaiting = null;
				}
			}
		});

		stringRequest.setRetryPolicy(mJNetPkRetryPolicy);
		stringRequest.setShouldCache(true);
		mJNetPkRequestQueue.add(stringRequest);
	}

	/*
	 * @limit - 获取前多少名
	 */
	private void rankingTop(String uid, String psw, int limit)
	{
		// Top list request. The reply has the same format as the personal list and is parsed with
		// flag 1.
		String requestStr = mJNetPkMatchUrl + "action=" + NETPK_SERVER_ACTION_RANK_TOP + "&id=" + uid + "&p=" + psw + "&c=" + limit; // 请求参数

		if (mJNetPkVersion != null && !mJNetPkVersion.equals(""))
		{
			requestStr = requestStr + "&version=" + mJNetPkVersion;
		}
				
		// 正式请求
		StringRequest stringRequest = new StringRequest(requestStr, new Response.Listener<String>() 
		{
			@Override
			public void onResponse(String response)
			{
				Message msg = new Message();
				if (response != null && response != "" && response.split("▨")[0].equals("1"))
				{
					msg.what = NETPK_MSG_RANK_TOP_SUCCESS;
					parseRankData(response, 1);	 // 数据加入
					
					appandToRankList(1);
				}
				else
				{
					msg.what = NETPK_MSG_RANK_TOP_FAILED;
				}

				if (mJNetPkNotifyWaiting != null)
				{
					mJNetPkNotifyWaiting.dismiss();
					mJNetPkNotifyWaiting = null;
				}
				
				mJNetPkHandler.sendMessage(msg);
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				Message msg = new Message();
				msg.what = NETPK_MSG_RANK_TOP_FAILED;
				mJNetPkHandler.sendMessage(msg);

				if (mJNetPkNotifyWaiting != null)
				{
					mJNetPkNotifyWaiting.dismiss();
					mJNetPkNotifyWaiting = null;
				}
			}
		});

		stringRequest.setRetryPolicy(mJNetPkRetryPolicy);
		stringRequest.setShouldCache(true);
		mJNetPkRequestQueue.add(stringRequest);
	}
	
	/*
	 * @limit - 获取前多少名
	 */
	private void rankingArena(String uid, String psw, int limit)
	{
		String requestStr = mJNetPkMatchUrl + "action=" + NETPK_SERVER_ACTION_RANK_ARENA + "&id=" + uid + "&p=" + psw + "&c=" + limit; // 请求参数

		if (mJNetPkVersion != null && !mJNetPkVersion.equals(""))
		{
			requestStr = requestStr + "&version=" + mJNetPkVersion;
		}
		
		// 正式请求
		StringRequest stringRequest = new StringRequest(requestStr, new Response.Listener<String>() 
		{
			@Override
			public void onResponse(String response)
			{
				Message msg = new Message();
				// On success msg.what stays 0, so the message posted below shows nothing.
				if (response != null && response != "" && response.split("▨")[0].equals("1"))
				{
					parseRankData(response, 2);	 // 数据加入
					
					appandToRankList(2);
				}
				else
				{
					msg.what = NETPK_MSG_RANK_ARENA_FAILED;
				}

				if (mJNetPkNotifyWaiting != null)
				{
					mJNetPkNotifyWaiting.dismiss();
					mJNetPkNotifyWaiting = null;
				}
				
				mJNetPkHandler.sendMessage(msg);
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				Message msg = new Message();
				msg.what = NETPK_MSG_RANK_ARENA_FAILED;
				mJNetPkHandler.sendMessage(msg);

				if (mJNetPkNotifyWaiting != null)
				{
					mJNetPkNotifyWaiting.dismiss();
					mJNetPkNotifyWaiting = null;
				}
			}
		});

		stringRequest.setRetryPolicy(mJNetPkRetryPolicy);
		stringRequest.setShouldCache(true);
		mJNetPkRequestQueue.add(stringRequest);
	}

	/**
	 * Parses an opponent reply "1▨did▨fields". Split on ▤, the fields are uid, nick, level and
	 * show at indexes 0–3, and sixteen integers at 8–23; indexes 4–7 are not read. Missing or
	 * empty numbers default to 1 for the level and 0 otherwise. uid and nick must be present.
	 */
	private void parseUserInfo(String response)
	{
		String[] p = response.split("▨")[2].split("▤");
		int did = Integer.parseInt(response.split("▨")[1]);
		
		String nick = p[1];
		if (nick.equals(""))
		{
			nick = mJNetPkActivity.getString(R.string.jt_nickname_none);
		}
		int uid = Integer.parseInt(p[0]);
		
		int level = 1;
		if (p.length >= 3)
		{
			if (!p[2].equals(""))
			{
				level = Integer.parseInt(p[2]);
			}
		}
		
		int show = 0;
		if (p.length >= 4)
		{
			if (!p[3].equals(""))
			{
				show = Integer.parseInt(p[3]);
			}
		}
		
		int p1=0;
		if (p.length >= 9)
		{
			if (!p[8].equals(""))
			{
				p1 = Integer.parseInt(p[8]);
			}
		}
		
		int p2=0;
		if (p.length >= 10)
		{
			if (!p[9].equals(""))
			{
				p2 = Integer.parseInt(p[9]);
			}
		}
		
		int p3=0;
		if (p.length >= 11)
		{
			if (!p[10].equals(""))
			{
				p3 = Integer.parseInt(p[10]);
			}
		}
		
		int p4=0;
		if (p.length >= 12)
		{
			if (!p[11].equals(""))
			{
				p4 = Integer.parseInt(p[11]);
			}
		}
		
		int p5=0;
		if (p.length >= 13)
		{
			if (!p[12].equals(""))
			{
				p5 = Integer.parseInt(p[12]);
			}
		}
		
		int p6=0;
		if (p.length >= 14)
		{
			if (!p[13].equals(""))
			{
				p6 = Integer.parseInt(p[13]);
			}
		}
		
		int p7=0;
		if (p.length >= 15)
		{
			if (!p[14].equals(""))
			{
				p7 = Integer.parseInt(p[14]);
			}
		}
		
		int p8=0; 
		if (p.length >= 16)
		{
			if (!p[15].equals(""))
			{
				p8 = Integer.parseInt(p[15]);
			}
		}
		
		int p9=0;
		if (p.length >= 17)
		{
			if (!p[16].equals(""))
			{
				p9 = Integer.parseInt(p[16]);
			}
		}
		
		int p10=0;
		if (p.length >= 18)
		{
			if (!p[17].equals(""))
			{
				p10 = Integer.parseInt(p[17]);
			}
		}
		
		int p11=0;
		if (p.length >= 19)
		{
			if (!p[18].equals(""))
			{
				p11 = Integer.parseInt(p[18]);
			}
		}
		
		int p12=0;
		if (p.length >= 20)
		{
			if (!p[19].equals(""))
			{
				p12 = Integer.parseInt(p[19]);
			}
		}
		
		int p13=0;
		if (p.length >= 21)
		{
			if (!p[20].equals(""))
			{
				p13 = Integer.parseInt(p[20]);
			}
		}
		
		int p14=0;
		if (p.length >= 22)
		{
			if (!p[21].equals(""))
			{
				p14 = Integer.parseInt(p[21]);
			}
		}
		
		int p15=0;
		if (p.length >= 23)
		{
			if (!p[22].equals(""))
			{
				p15 = Integer.parseInt(p[22]);
			}
		}
		
		int p16=0;
		if (p.length >= 24)
		{
			if (!p[23].equals(""))
			{
				p16 = Integer.parseInt(p[23]);
			}
		}
		
		// Hands everything to native code, together with the player's own arena number saved by
		// parseArenaList.
		SetLeiZhuInfo(nick, uid, level, show, did, mJNetPkUserArenaID, p1, p2, p3, p4, p5, p6, p7,
				p8, p9, p10, p11, p12, p13, p14, p15, p16);
	}
	
	/**
	 * Requests an opponent for the doors in params, sent as l=. Depending on the reply, it
	 * prepares the match, reports a wait, or leaves the arena dialog open for another try.
	 */
	private void getuserinfo(String uid, String nick, String params)
	{
		String requestStr = mJNetPkMatchUrl + "action=" + NETPK_SERVER_ACTION_USER_INFO + "&id=" + uid + "&l=" + params; // 请求参数
		
		if (mJNetPkVersion != null && !mJNetPkVersion.equals(""))
		{
			requestStr = requestStr + "&version=" + mJNetPkVersion;
		}
		
		// 正式请求
		StringRequest stringRequest = new StringRequest(requestStr, new Response.Listener<String>() 
		{
			@Override
			public void onResponse(String response)
			{
				Message msg = new Message();
				// Code 1 stores the opponent, tears down the arena dialog and rows, and tells the
				// game to start. The message posted at the end has what 0 and shows nothing.
				if (response != null && response != "" && response.split("▨")[0].equals("1"))
				{
					parseUserInfo(response);
					
					// 关闭擂台选择框
					mJNetPkCountDownDialog.dismiss();
					
					if (mJNetPkListViewArenaList != null)
					{
						mJNetPkListViewArenaList.removeAllViews();
						mJNetPkListViewArenaList = null;
					}
					
					// 跳回本地界面，或者通知到游戏
					if (mJNetPkArenaGoto == 1)
					{
						SetNetPkLock(0);	// 释放后续不需要的锁
						GotoTheMatch(6);	// 返回游戏
					}
					else if (mJNetPkArenaGoto == 0)
					{
						// When started from the overlay, the overlay is removed before the game
						// continues, so the player does not return to it.
						mJNetPkViewGroup.removeView(viewJNetPkRank);
						viewJNetPkRank = null;
						SetNetPkLock(0);	// 释放后续不需要的锁
						GotoTheMatch(5);	// 直接通知游戏进入程序已经准备完毕
					}
					
					// 扣除一次挑战次数
					if (mJNetPkArenaIsOn)
					{
						// A challenge is counted only when the server grants one (codes 1 and 4)
						// and limits are on.
						UseArenaLimit(1);
					}
				}		
				else if (response != null && response != "" && response.split("▨")[0].equals("2"))
				{
					// 正在被挑战
					msg.what = NETPK_MSG_GET_USERINFO_BUSY;
					if (response.split("▨").length >= 2)
					{
						// The wait value is divided by 1000 and shown as whole seconds, never
						// below 1: 2500 gives 2, and 400 gives 0, which is raised to 1.
						int m = Integer.parseInt(response.split("▨")[1]);
						m = m/1000;	
						if (m == 0)
						{
							m = 1;
						}
						msg.obj = ""+m;
					}
					
					// 关闭擂台选择框
					mJNetPkCountDownDialog.dismiss();
					
					if (mJNetPkListViewArenaList != null)
					{
						mJNetPkListViewArenaList.removeAllViews();
						mJNetPkListViewArenaList = null;
					}
					
					if (mJNetPkArenaGoto == 1)
					{
						SetNetPkLock(0);	// 释放后续不需要的锁
					}
				} 
				else if (response != null && response != "" && response.split("▨")[0].equals("3"))
				{
					// Codes 3, 5 and 7 keep the arena dialog open so another door can be tried.
					// Codes 2, 4 and 6 close it and, in mode 1, release the lock.
					msg.what = NETPK_MSG_GET_USERINFO_NONE;
				}
				else if (response != null && response != "" && response.split("▨")[0].equals("4"))
				{
					msg.what = NETPK_MSG_GET_USERINFO_WIN;
					if (response.split("▨").length >= 2)
					{
						msg.obj = response.split("▨")[1];
					}
					
					// 关闭擂台选择框
					mJNetPkCountDownDialog.dismiss();
					
					if (mJNetPkListViewArenaList != null)
					{
						mJNetPkListViewArenaList.removeAllViews();
						mJNetPkListViewArenaList = null;
					}
					
					if (mJNetPkArenaGoto == 1)
					{
						SetNetPkLock(0);	// 释放后续不需要的锁
					}
					
					// 扣除一次挑战次数
					if (mJNetPkArenaIsOn)
					{
						UseArenaLimit(1);
					}
				}
				else if (response != null && response != "" && response.split("▨")[0].equals("5"))
				{
					// 擂主正忙
					if (response.split("▨").length >= 2)
					{
						int m = Integer.parseInt(response.split("▨")[1]);
						m = m/1000;	
						if (m == 0)
						{
							m = 1;
						}
						msg.obj = ""+m;
					}
					
					msg.what = NETPK_MSG_GET_USERINFO_LZ_BUSY;
				}
				else if (response != null && response != "" && response.split("▨")[0].equals("6"))
				{
					// 无擂主可供挑战
					msg.what = NETPK_MSG_ARENA_AVOID_30;
					
					// 关闭擂台选择框
					mJNetPkCountDownDialog.dismiss();
					
					if (mJNetPkListViewArenaList != null)
					{
						mJNetPkListViewArenaList.removeAllViews();
						mJNetPkListViewArenaList = null;
					}
					
					if (mJNetPkArenaGoto == 1)
					{
						SetNetPkLock(0);	// 释放后续不需要的锁
					}
				}
				else if (response != null && response != "" && response.split("▨")[0].equals("7"))
				{
					// 封号，无法继续操作
					msg.what = NETPK_MSG_ARENA_FENGHAO;
				}
				else
				{
					msg.what = NETPK_MSG_GET_USERINFO_FAILED;
				}
				
				if (mJNetPkNotifyWaiting != null)
				{
					mJNetPkNotifyWaiting.dismiss();
					mJNetPkNotifyWaiting = null;
				}
				
				mJNetPkHandler.sendMessage(msg);
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				Message msg = new Message();
				msg.what = NETPK_MSG_GET_USERINFO_FAILED;
				mJNetPkHandler.sendMessage(msg);

				if (mJNetPkNotifyWaiting != null)
				{
					mJNetPkNotifyWaiting.dismiss();
					mJNetPkNotifyWaiting = null;
				}
			}
		});

		stringRequest.setRetryPolicy(mJNetPkRetryPolicy);
		stringRequest.setShouldCache(true);
		mJNetPkRequestQueue.add(stringRequest);
	}
	
	/**
	 * Copies the ▤-separated contest fields in order: name, notice, rule, start, end, prize,
	 * subtitle, notice-ignore number, big prize and a date. Fields missing from the reply leave
	 * the current values. The eighth field must be an integer.
	 */
	private void parseNetPkInfo(String data)
	{
		String[] ret = data.split("▤");
		if (ret.length >= 1)
		{
			mJNetPkMatchName = ret[0];
		}

		if (ret.length >= 2)
		{
			mJNetPkMatchNotify = ret[1];
		}

		if (ret.length >= 3)
		{
			mJNetPkMatchRule = ret[2];
		}

		if (ret.length >= 4)
		{
			mJNetPkMatchStartTime = ret[3];
		}

		if (ret.length >= 5)
		{
			mJNetPkMatchEndTime = ret[4];
		}

		if (ret.length >= 6)
		{
			mJNetPkMatchPrize = ret[5];
		}

		if (ret.length >= 7)
		{
			mJNetPkMatchSubName = ret[6];
		}

		if (ret.length >= 8)
		{
			mJNetPkNotifyIgnore = Integer.parseInt(ret[7]);
		}

		if (ret.length >= 9)
		{
			mJNetPkMatchBPrize = ret[8];
		}
		
		if (ret.length >= 10)
		{
			// The tenth field's first space-separated token is split on '-' into year, month and
			// day for InitNetPkLimit. The other date-carrying replies in this class use the same
			// layout.
			String[] p = ret[9].split(" ")[0].split("-");
			
			int year = Integer.parseInt(p[0]);
			int month = Integer.parseInt(p[1]);
			int day = Integer.parseInt(p[2]);
			InitNetPkLimit(year, month, day);
		}
	}

	/**
	 * Shows the contest notice with a toggle button. Start calls GotoTheMatch(0) and releases the
	 * lock. Ignore and close only release it. The back key is consumed.
	 */
	private void popNotifyDialog()
	{
		WellaVanDialog.Builder builder = new WellaVanDialog.Builder(mJNetPkActivity);
		builder.setTitle(getMatchName());
		
		LayoutInflater inflater = (LayoutInflater) mJNetPkActivity.getSystemService(mJNetPkActivity.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.jt_dialog_layout_home, null);
		
		TextView tv = (TextView) layout.findViewById(R.id.jt_TxtCompetitionSubTitle);
		tv.setText(getMatchSubName());
		
		TextView tv1 = (TextView) layout.findViewById(R.id.jt_TxtCompetitionDesc);
		tv1.setText(getMatchNotify());
		
		final Button btn = (Button) layout.findViewById(R.id.jt_BtnIgnoreTip);
		Drawable drawable = mJNetPkActivity.getResources().getDrawable(R.drawable.jt_xuankuang_normal);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		btn.setCompoundDrawables(drawable,null,null,null);
		btn.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// Toggles between the server value (suppress the notice) and one less (show it
				// again). With a server value of 5, a stored 4 becomes 5 and the icon turns
				// selected; a second tap stores 4 and clears the icon.
				if (GetNetPkNotifyIgnore() != mJNetPkNotifyIgnore)
				{
					Drawable drawable = mJNetPkActivity.getResources().getDrawable(R.drawable.jt_xuankuang_selected);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					((Button) v).setCompoundDrawables(drawable,null,null,null);
					SetNetPkNotifyIgnore(mJNetPkNotifyIgnore);
				}
				else
				{
					Drawable drawable = mJNetPkActivity.getResources().getDrawable(R.drawable.jt_xuankuang_normal);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					((Button) v).setCompoundDrawables(drawable,null,null,null);
					SetNetPkNotifyIgnore(mJNetPkNotifyIgnore-1);
				}
			}
		});

		layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		builder.setContentView(layout);

		builder.setConfirmButton(R.drawable.jt_start_game, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				GotoTheMatch(0);	// 通知开启对应关卡
				SetNetPkLock(0);	// 释放后续不需要的锁
			}
		});

		builder.setIgnoreButton(R.drawable.jt_ignore_txt, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				SetNetPkLock(0);	// 释放后续不需要的锁
			}
		});

		builder.setCloseButton(new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				SetNetPkLock(0);	// 释放后续不需要的锁
			}
		});
		
		WellaVanDialog dialog = builder.create();
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
		{
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{
				if (keyCode == KeyEvent.KEYCODE_BACK)
				{
					return true;
				}
				return false;
			}
		});

		dialog.show();
	}

	/**
	 * Fetches contest info when entering the overlay. Unlike isNetPk, it never shows the notice
	 * dialog. With mJNetPkGetInfoGoto at 0, it opens the overlay when the stored status ends up
	 * other than 4 or 0.
	 */
	private void getMatchInfo()
	{
		String requestStr = mJNetPkMatchUrl + "action=" + NETPK_SERVER_ACTION_NEED;
		
		if (mJNetPkVersion != null && !mJNetPkVersion.equals(""))
		{
			requestStr = requestStr + "&version=" + mJNetPkVersion;
		}
		
		// 正式请求
		StringRequest stringRequest = new StringRequest(requestStr, new Response.Listener<String>()
		{
			@Override
			public void onResponse(String response)
			{
				Message msg = new Message();
				
				// Codes 1 to 3 store the contest texts and a status of 1, 2 or 3. They post no
				// toast and keep the lock, because the overlay opened below holds it.
				if (response != null && response != "" && response.split("▨")[0].equals("1"))
				{
					// 竞赛未结束
					parseNetPkInfo(response.split("▨")[1]); // 有用信息处理
					SetNetPkNeed(Integer.parseInt(NETPK_SERVER_RETURN_OK));	// 竞赛中
				}	
				else if (response != null && response != "" && response.split("▨")[0].equals("2"))
				{
					// 竞赛未开始
					parseNetPkInfo(response.split("▨")[1]); // 有用信息处理
					SetNetPkNeed(Integer.parseInt(NETPK_SERVER_RETURN_IGNORE));
				} 
				else if (response != null && response != "" && response.split("▨")[0].equals("3"))
				{
					// 竞赛结束
					parseNetPkInfo(response.split("▨")[1]);	// 有用信息处理
					SetNetPkNeed(Integer.parseInt(NETPK_SERVER_RETURN_OVER));
				}
				else if (response != null && response != "" && response.split("▨")[0].equals("4"))
				{
					// Code 4 means no contest. The second field only carries a date for
					// InitNetPkLimit, the status becomes 4, and the flow ends with a toast and a
					// lock release.
					msg.what = NETPK_MSG_NEED_NONE;
					msg.obj = null; // 不弹框
					SetNetPkNeed(Integer.parseInt(NETPK_SERVER_RETURN_NONE));
					mJNetPkHandler.sendMessage(msg);
					
					String[] p = response.split("▨")[1].split(" ")[0].split("-");
					
					int year = Integer.parseInt(p[0]);
					int month = Integer.parseInt(p[1]);
					int day = Integer.parseInt(p[2]);
					
					InitNetPkLimit(year, month, day);
					SetNetPkLock(0);	// 释放后续不需要的锁
				}
				else if (response != null && response != "" && response.split("▨")[0].equals("7"))
				{
					// Code 7 stores status 7 and a date but posts nothing here. The overlay still
					// opens below, showing the no-contest texts.
					msg.what = -1;	
					msg.obj = null;
					SetNetPkNeed(Integer.parseInt(NETPK_SERVER_ACTION_NEED));
					
					String[] p = response.split("▨")[1].split(" ")[0].split("-");
					
					int year = Integer.parseInt(p[0]);
					int month = Integer.parseInt(p[1]);
					int day = Integer.parseInt(p[2]);
					
					InitNetPkLimit(year, month, day);
				}
				else
				{
					// 获取失败
					if (mJNetPkGetInfoGoto == 0)
					{
						// Any other reply is a failure; a second field, when present, still
						// supplies the date.
						msg.what = NETPK_MSG_GOTO_RANK_FAILED;
					}
					
					if (response != null && response.split("▨").length >= 2)
					{
						String[] p = response.split("▨")[1].split(" ")[0].split("-");
						
						int year = Integer.parseInt(p[0]);
						int month = Integer.parseInt(p[1]);
						int day = Integer.parseInt(p[2]);
						
						InitNetPkLimit(year, month, day);
					}
					msg.obj = null; // 不弹框
					
					SetNetPkNeed(Integer.parseInt(NETPK_SERVER_RETURN_ERROR));
					mJNetPkHandler.sendMessage(msg);
					
					SetNetPkLock(0);	// 释放后续不需要的锁
				}
				
				if (mJNetPkNotifyWaiting != null)
				{
					mJNetPkNotifyWaiting.dismiss();
					mJNetPkNotifyWaiting = null;
				}
				
				// Runs after the spinner has been dismissed and nulled, so the overlay can show
				// its own spinner.
				if (mJNetPkGetInfoGoto == 0 && GetNetPkNeed() !=Integer.parseInt(NETPK_SERVER_RETURN_NONE) 
						&& GetNetPkNeed() != Integer.parseInt(NETPK_SERVER_RETURN_ERROR))
				{
					GotoTheRank();
				}
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				// Network errors store status 0, so the next overlay request fetches contest info
				// again.
				Message msg = new Message();
				if (mJNetPkGetInfoGoto == 0)
				{
					msg.what = NETPK_MSG_GOTO_RANK_FAILED;
				}
				mJNetPkHandler.sendMessage(msg);
				
				SetNetPkLock(0);	// 释放后续不需要的锁
				SetNetPkNeed(Integer.parseInt(NETPK_SERVER_RETURN_ERROR));
				
				if (mJNetPkNotifyWaiting != null)
				{
					mJNetPkNotifyWaiting.dismiss();
					mJNetPkNotifyWaiting = null;
				}
			}
		});

		stringRequest.setRetryPolicy(mJNetPkRetryPolicy);
		stringRequest.setShouldCache(true);
		mJNetPkRequestQueue.add(stringRequest);
	}

	/**
	 * Builds the arena choice dialog from "1▨ownArena▨date▨wait▨rows". Rows are split on ▧ and
	 * fields on ▤ as uid, door, nick, level and show. The door list is rebuilt in row order, and
	 * each row button keeps its index as its id.
	 */
	private void parseArenaList(String response)
	{
		String[] ret = response.split("▨");
		mJNetPkUserArenaID = Integer.parseInt(ret[1]);
		
		String[] p = ret[2].split(" ")[0].split("-");
		
		int year = Integer.parseInt(p[0]);
		int month = Integer.parseInt(p[1]);
		int day = Integer.parseInt(p[2]);
		
		InitNetPkLimit(year, month, day);
		
		mJNetPkUserArenaWaitTime = Long.parseLong(ret[3]);
		
		// A container left from an earlier dialog is reused only if nothing reset it; the close
		// paths set it to null.
		if (mJNetPkListViewArenaList == null)
		{
			mJNetPkListViewArenaList = new LinearLayout(mJNetPkActivity);
		}
		
		if (mJNetPkListViewArenaList != null)
		{
			mJNetPkListViewArenaList.setOrientation(LinearLayout.VERTICAL);
		}
		
		String[] entry = ret[4].split("▧");
		if(entry.length>0)
		{
			// 条目：ID，擂台号，昵称，等级，秀
			View[] view = new View[entry.length];
			// Cleared before refilling, so door indexes match the new rows exactly.
			mJNetPkArenaList.clear();
			for (int i=0; i<entry.length; i++)
			{
				String[] items = entry[i].split("▤");
				String uid = "";
				String door = "";
				String nick = "";
				String lv = "";
				String show = "";

				if (items.length >= 1)
				{
					uid = items[0];
				}
				
				if (items.length >= 2)
				{
					door = items[1];
				}
				
				mJNetPkArenaList.add(door);
				
				if (items.length >= 3)
				{
					nick = items[2];
				}
				
				// Empty seats (uid empty or "0") show the placeholder instead of any nick.
				if ((uid.equals("") || uid.equals("0")))
				{
					nick = mJNetPkActivity.getString(R.string.jt_arena_none);
				}
				else
				{
					if (nick.equals(""))
					{
						nick = mJNetPkActivity.getString(R.string.jt_nickname_none);
					}
				}
				
				if (items.length >= 4)
				{
					lv = items[3];
				}
				
				if (!lv.equals(""))
				{
					if (lv.equals("0"))
					{
					}
				}
				
				if (items.length >= 5)
				{
					show = items[4];
				}
				
				view[i] = View.inflate(mJNetPkActivity, R.layout.jt_listview_item_arena, null);
				view[i].setId(i);
				TextView txt = (TextView) view[i].findViewById(R.id.jt_txtRankNum);
				txt.setText(door);

				TextView tnick = (TextView) view[i].findViewById(R.id.jt_txtNickname);
				if (nick.equals(""))
				{
					tnick.setText(mJNetPkActivity.getString(R.string.jt_nickname_none));
				}
				else
				{
					tnick.setText(nick);
				}
				
				// 显示头像
				ImageView imv = (ImageView) view[i].findViewById(R.id.jt_imgShow);
				if (show != null && !show.equals(""))
				{
					imv.setImageResource(getDrawableId("jt_rank_show"+(Integer.parseInt(show)+1)));
				}
				else
				{
					imv.setImageResource(R.drawable.unknow);
				}
				
				// 排位赛挑战
				Button btn = (Button) view[i].findViewById(R.id.jt_btnArenapk);
				// The button id is set to the row index, so the shared click code can look up the
				// door.
				btn.setId(i);
				btn.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// 直接获取数据
						if (!mJNetPkCountDownDialog.isCountdown())
						{
							// Ignored while the countdown runs; otherwise this row's single door
							// is sent as the action 6 parameter.
							doNetPKAction(mJNetPkArenaList.get(v.getId()), Integer.parseInt(NETPK_SERVER_ACTION_USER_INFO));
						}
					}
				});
				mJNetPkListViewArenaList.addView(view[i]);
			}
		}
		
		WellaVanCountdownDialog.Builder builder = new WellaVanCountdownDialog.Builder(mJNetPkActivity);
		// With limits on, the title adds the remaining count: holding arena 12 with 3 challenges
		// left shows "12号擂主(剩3次)". With no arena held (0), a generic title is used.
		if (mJNetPkArenaIsOn)
		{
			if (mJNetPkUserArenaID == 0)
			{
				builder.setTitle(mJNetPkActivity.getString(R.string.jt_arena_title) + "(剩"+ArenaLimitNum()+"次)");
			}
			else
			{
				builder.setTitle(mJNetPkUserArenaID+"号擂主" + "(剩"+ArenaLimitNum()+"次)");
			}
		}
		else
		{
			if (mJNetPkUserArenaID == 0)
			{
				builder.setTitle(mJNetPkActivity.getString(R.string.jt_arena_title));
			}
			else
			{
				builder.setTitle(mJNetPkUserArenaID+"号擂主");
			}
		}
		builder.setCutDownTime(mJNetPkUserArenaWaitTime);

		builder.setContentView(mJNetPkListViewArenaList);
		builder.setConfirmButton(R.drawable.jt_start_arena, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				// Joins all doors with commas, so 3, 7 and 12 become "3,7,12" and the request
				// covers every listed arena.
				String params = "";
				for (int i=0; i<mJNetPkArenaList.size(); i++)
				{
					if (i == mJNetPkArenaList.size()-1)
					{
						params +=mJNetPkArenaList.get(i);
					}
					else
					{
						params += mJNetPkArenaList.get(i)+",";
					}
				}
				
				doNetPKAction(params, Integer.parseInt(NETPK_SERVER_ACTION_USER_INFO));
			}
		});

		builder.setCloseButton(new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				// Closing drops the rows. Only mode 1 releases the lock here, because in mode 0
				// the overlay still holds it.
				dialog.dismiss();
				if (mJNetPkListViewArenaList != null)
				{
					mJNetPkListViewArenaList.removeAllViews();
					mJNetPkListViewArenaList = null;
				}
				
				if (mJNetPkArenaGoto == 1)
				{
					SetNetPkLock(0);	// 释放后续不需要的锁
				}
			}
		});

		// Kept in a field because action 6 and getuserinfo close this dialog once a challenge is
		// resolved.
		mJNetPkCountDownDialog = builder.create();

		mJNetPkCountDownDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
		{
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{
				if (keyCode == KeyEvent.KEYCODE_BACK)
				{
					return true;
				}
				return false;
			}
		});

		mJNetPkCountDownDialog.show();
	}
	
	private void arenaList(String uid)
	{
		String requestStr = mJNetPkMatchUrl + "action=" + NETPK_SERVER_ACTION_ARENA + "&id=" + uid; // 请求参数
		
		if (mJNetPkVersion != null && !mJNetPkVersion.equals(""))
		{
			requestStr = requestStr + "&version=" + mJNetPkVersion;
		}
		
		// 正式请求
		StringRequest stringRequest = new StringRequest(requestStr, new Response.Listener<String>()
		{
			@Override
			public void onResponse(String response)
			{
				Message msg = new Message();

				// Code 1 builds the dialog; code 2 means the player is already first and cannot
				// challenge; anything else is a failure. The failure paths release the lock only
				// in mode 1.
				if (response != null && response != "" && response.split("▨")[0].equals("1"))
				{
					// 关闭弹框，弹框创建列表
					if (mJNetPkNotifyWaiting != null)
					{
						mJNetPkNotifyWaiting.dismiss();
						mJNetPkNotifyWaiting = null;
					}
					
					parseArenaList(response);
				}
				else if (response != null && response != "" && response.split("▨")[0].equals("2"))
				{
					// 已经是第一名
					msg.what = NETPK_MSG_ARENA_LIST_FIRST;
					mJNetPkHandler.sendMessage(msg);
					if (mJNetPkNotifyWaiting != null)
					{
						mJNetPkNotifyWaiting.dismiss();
						mJNetPkNotifyWaiting = null;
					}
					if (mJNetPkArenaGoto == 1)
					{
						SetNetPkLock(0);	// 释放后续不需要的锁
					}
				}
				else
				{
					msg.what = NETPK_MSG_ARENA_LIST_FAILED;
					mJNetPkHandler.sendMessage(msg);
					
					if (mJNetPkNotifyWaiting != null)
					{
						mJNetPkNotifyWaiting.dismiss();
						mJNetPkNotifyWaiting = null;
					}
					if (mJNetPkArenaGoto == 1)
					{
						SetNetPkLock(0);	// 释放后续不需要的锁
					}
				}
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				Message msg = new Message();
				msg.what = NETPK_MSG_ARENA_LIST_FAILED;
				mJNetPkHandler.sendMessage(msg);

				if (mJNetPkNotifyWaiting != null)
				{
					mJNetPkNotifyWaiting.dismiss();
					mJNetPkNotifyWaiting = null;
				}
				if (mJNetPkArenaGoto == 1)
				{
					SetNetPkLock(0);	// 释放后续不需要的锁
				}
			}
		});

		stringRequest.setRetryPolicy(mJNetPkRetryPolicy);
		stringRequest.setShouldCache(true);
		mJNetPkRequestQueue.add(stringRequest);
	}
	
	/**
	 * Fetches contest info at the game's request and may show the notice. Codes 1 to 3 put the
	 * contest field string in msg.obj, which later selects the notice path. Codes 4 and 7 and
	 * failures leave obj null and end the flow at once.
	 */
	private void isNetPk()
	{
		String requestStr = mJNetPkMatchUrl + "action=" + NETPK_SERVER_ACTION_NEED;
		
		if (mJNetPkVersion != null && !mJNetPkVersion.equals(""))
		{
			requestStr = requestStr + "&version=" + mJNetPkVersion;
		}
		
		// 正式请求
		StringRequest stringRequest = new StringRequest(requestStr, new Response.Listener<String>()
		{
			@Override
			public void onResponse(String response)
			{
				Message msg = new Message();
				if (response != null && response != "" && response.split("▨")[0].equals("1"))
				{
					msg.what = NETPK_MSG_NEED_SUCCESS;
					msg.obj = response.split("▨")[1];
					
					parseNetPkInfo(response.split("▨")[1]); // 有用信息处理
					SetNetPkNeed(Integer.parseInt(NETPK_SERVER_RETURN_OK));	// 竞赛中
					
				} // 正常竞赛时期
				else if (response != null && response != "" && response.split("▨")[0].equals("2"))
				{
					msg.what = NETPK_MSG_NEED_IGNORE;
					msg.obj = response.split("▨")[1];
					
					parseNetPkInfo(response.split("▨")[1]); // 有用信息处理
					SetNetPkNeed(Integer.parseInt(NETPK_SERVER_RETURN_IGNORE));

				} // 未启动
				else if (response != null && response != "" && response.split("▨")[0].equals("3"))
				{
					msg.what = NETPK_MSG_NEED_OVER;
					msg.obj = response.split("▨")[1];
					
					parseNetPkInfo(response.split("▨")[1]); // 有用信息处理
					SetNetPkNeed(Integer.parseInt(NETPK_SERVER_RETURN_OVER));

				}
				else if (response != null && response != "" && response.split("▨")[0].equals("4"))
				{
					msg.what = NETPK_MSG_NEED_NONE;
					msg.obj = null;
					SetNetPkNeed(Integer.parseInt(NETPK_SERVER_RETURN_NONE));
					
					String[] p = response.split("▨")[1].split(" ")[0].split("-");
					
					int year = Integer.parseInt(p[0]);
					int month = Integer.parseInt(p[1]);
					int day = Integer.parseInt(p[2]);
					
					InitNetPkLimit(year, month, day);	
				}
				else if (response != null && response != "" && response.split("▨")[0].equals("7"))
				{
					msg.what = -1;	// 不需要继续处理
					msg.obj = null;
					SetNetPkNeed(Integer.parseInt(NETPK_SERVER_ACTION_NEED));
					
					String[] p = response.split("▨")[1].split(" ")[0].split("-");
					
					int year = Integer.parseInt(p[0]);
					int month = Integer.parseInt(p[1]);
					int day = Integer.parseInt(p[2]);
					
					InitNetPkLimit(year, month, day);	
				}
				else
				{
					msg.what = NETPK_MSG_NEED_FAILED;
					msg.obj = null; // 不弹框
					
					if (response != null && response.split("▨").length >= 2)
					{
						String[] p = response.split("▨")[1].split(" ")[0].split("-");
						
						int year = Integer.parseInt(p[0]);
						int month = Integer.parseInt(p[1]);
						int day = Integer.parseInt(p[2]);
						
						InitNetPkLimit(year, month, day);
					}
					
					SetNetPkNeed(Integer.parseInt(NETPK_SERVER_RETURN_ERROR));
				}

				// With a notice to show and the ignore value already stored, the toast is posted
				// and the method returns early, skipping the dialog.
				if (msg.obj != null)
				{
					// 已设置忽略公告，不再弹框
					if (GetNetPkNotifyIgnore() == mJNetPkNotifyIgnore)
					{
						SetNetPkLock(0);	// 释放后续不需要的锁
						
						if (mJNetPkNotifyWaiting != null)
						{
							mJNetPkNotifyWaiting.dismiss();
							mJNetPkNotifyWaiting = null;
						}
						
						if (msg.what != -1)
						{
							mJNetPkHandler.sendMessage(msg);
						}
						return;
					}
					
					// Otherwise the dialog is shown; its buttons release the lock, and the toast
					// below is still posted.
					popNotifyDialog();	// 弹框提醒
				}
				else
				{
					SetNetPkLock(0);	// 释放后续不需要的锁
					if (mJNetPkNotifyWaiting != null)
					{
						mJNetPkNotifyWaiting.dismiss();
						mJNetPkNotifyWaiting = null;
					}
				}
				
				if (mJNetPkNotifyWaiting != null)
				{
					mJNetPkNotifyWaiting.dismiss();
					mJNetPkNotifyWaiting = null;
				}
				
				// Code 7 uses -1, which posts nothing.
				if (msg.what != -1)
				{
					mJNetPkHandler.sendMessage(msg);
				}
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				// Network errors store status 0 and release the lock, so a later request starts
				// from scratch.
				Message msg = new Message();
				msg.what = NETPK_MSG_NEED_FAILED;
				mJNetPkHandler.sendMessage(msg);
				
				SetNetPkLock(0);	// 释放后续不需要的锁
				SetNetPkNeed(Integer.parseInt(NETPK_SERVER_RETURN_ERROR));
				
				if (mJNetPkNotifyWaiting != null)
				{
					mJNetPkNotifyWaiting.dismiss();
					mJNetPkNotifyWaiting = null;
				}
			}
		});

		stringRequest.setRetryPolicy(mJNetPkRetryPolicy);
		stringRequest.setShouldCache(true);
		mJNetPkRequestQueue.add(stringRequest);
	}
	
	/**
	 * Getters for the contest texts. Each returns the last value parseNetPkInfo stored, or the
	 * default.
	 */
	public String getMatchNotify()
	{
		return mJNetPkMatchNotify;
	}

	public String getMatchName()
	{
		return mJNetPkMatchName;
	}

	public String getMatchSubName()
	{
		return mJNetPkMatchSubName;
	}

	public String getMatchRule()
	{
		return mJNetPkMatchRule;
	}

	public String getMatchStartTime()
	{
		return mJNetPkMatchStartTime;
	}

	public String getMatchEndTime()
	{
		return mJNetPkMatchEndTime;
	}

	public String getMatchPrize()
	{
		return mJNetPkMatchPrize;
	}
	
	public String getMatchBPrize()
	{
		return mJNetPkMatchBPrize;
	}
	
	// 保存参数并把动作交给动作处理器
	private static void doNetPKAction(String param, int action)
	{
		// Posting instead of calling lets UI callbacks and reply listeners start actions without
		// re-entering the handler. The action then runs on the init thread after the current
		// callback returns.
		mJNetPkMatchParams = param;
		Message msg = new Message();
		msg.what = action;
		mJNetPkActionHandler.sendMessage(msg);
	}
	
	/**
	 * Declared native. This class reads registration, credentials, nick, mobile, match status,
	 * challenge count and the notice-ignore value through the getters, and writes results and flow
	 * steps back through the setters.
	 */
	private static native void SetNickAndMobile(String nick, String mobile, boolean nNeed, boolean mNeed);
	
	private static native void SetNetPkUidAndPsw(int uid, int psw);
	
	private static native int GetUserIsRegister();

	/**
	 * Fills the caller's byte array with "uid&psw" text; callers here pass 256 bytes and split the
	 * decoded string on '&'.
	 */
	private static native void GetNetPkUidAndPsw(byte[] param);
	
	private static native int GetNetPkLock();

	/**
	 * Called with 0 where a flow ends; the source comments call this releasing the lock.
	 */
	private static native void SetNetPkLock(int netpklock);

	private static native String GetNick();

	private static native String GetMobile();
	
	private static native int GetNetPkNotifyIgnore();
	
	private static native void SetNetPkNotifyIgnore(int ignore);
	
	/**
	 * Values passed in this class are 0 to 9, chosen by the step that just finished. Examples: 1
	 * to upload again, 2 to skip, 8 after an arena upload, and 9 when no challenges remain.
	 */
	private static native void GotoTheMatch(int gotoMatch);
	
	private static native void UseArenaLimit(int userLimit);
	
	/**
	 * Takes the parsed opponent fields in parseUserInfo's order. did is the reply's first field,
	 * and aid is the player's own arena number.
	 */
	private static native void SetLeiZhuInfo(String name, int uid, int lv, int show, int did, int aid, 
			int p1, int p2, int p3, int p4, int p5, int p6, int p7, int p8, int p9, int p10, 
			int p11, int p12, int p13, int p14, int p15, int p16);
	
	private static native int GetNetPkNeed();
	
	private static native void SetNetPkNeed(int need);
	
	private static native int IsUploadSuccess();
	
	private static native void UploadSuccess();
	
	private static native int ArenaLimitNum();
	
	/**
	 * Receives the year, month and day parsed from contest, arena list and failure replies.
	 */
	private static native void InitNetPkLimit(int year, int month, int day);
}
