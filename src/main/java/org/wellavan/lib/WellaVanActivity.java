package org.wellavan.lib;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.sk.race.R;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Base activity for the game. It loads the "juta" native library, collects device, channel,
 * operator and pay-type values into static fields that native code reads back through the static
 * getters, and hosts the GL surface view.
 */
public abstract class WellaVanActivity extends Activity {
	private static final String TAG = WellaVanActivity.class.getSimpleName();
	private static String mDevIDShort = "";
	private static int mVersionCode = 1001;
	private static int mDefaultOperators = 0;
	private static int mPayType = -1;
	private static int mOperators = 1;
	private static String mMMChannel = "daiji";
	private static TelephonyManager telephonyManager;
	private static Context sContext = null;
	public String m_unPackPath = "";
	public String m_writeAblePath = "";

	private WellaVanGLSurfaceView mGLSurfaceView;

	public static native void GetParamsFromServer(byte[] ret);
	
	/**
	 * Reads the "UMENG_CHANNEL" meta-data entry from the manifest. Returns "" if the package
	 * lookup fails.
	 */
	public String JT_GetChannel() {
		String channelID = "";
		try {
			ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			channelID = appInfo.metaData.getString("UMENG_CHANNEL");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return channelID;
	}
	
	public static String JT_GetMMChannel() {
		return mMMChannel;
	}
	
	/**
	 * Reads the classpath resource /mmiap.xml, and the text of the last <channel> element found
	 * wins. "daiji" is kept if the resource is absent or parsing fails before any channel is read.
	 * The stream is always closed in finally.
	 */
	public String getMMChannel() {
		String channelID = "daiji";
		InputStream is = getClass().getResourceAsStream("/mmiap.xml");
		if (is != null) {
			try {
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				XmlPullParser parser = factory.newPullParser();
				parser.setInput(is, "utf-8");
				int eventType = parser.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_TAG:
						if (parser.getName().equals("channel")) {
							channelID = parser.nextText();
						}
						break;
					}
					eventType = parser.next();
				}
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return channelID;
	}
	
	/**
	 * Before onCreate fills the short ID, the fixed fallback is used. After onCreate the value is
	 * "35" plus 13 digits, 15 digits in all, which fits in a long.
	 */
	public static long getRegString() {
		if (mDevIDShort == null || mDevIDShort == "") {
			mDevIDShort = "359881030378654";
		}
		return Long.parseLong(mDevIDShort);
	}
	
	public static int getVersionCode(){
		return mVersionCode;
	}
	
	public static void setDefaultOperators(int operators) {
		mDefaultOperators = operators;
	}

	/**
	 * Precondition: telephonyManager must already be set. Any IMSI prefix match is tried first,
	 * then an exact SIM-operator match. Each returns group 0, 1 or 2, and anything else falls back
	 * to setDefaultOperators.
	 */
	private int getOperators() {
		String IMSI = telephonyManager.getSubscriberId();
		if (IMSI != null) {
			if (IMSI.startsWith("46000") || IMSI.startsWith("46002")
					|| IMSI.startsWith("46020") || IMSI.startsWith("46007")) {
				return 0;
			} else if (IMSI.startsWith("46001") || IMSI.startsWith("46006")) {
				return 1;
			} else if (IMSI.startsWith("46003") || IMSI.startsWith("46005")
					|| IMSI.startsWith("46011")) {
				return 2;
			}
		}
		String operator = telephonyManager.getSimOperator();
		if (operator != null) {
			if (operator.equals("46000") || operator.equals("46002")
					|| operator.equals("46020") || operator.equals("46007")) {
				return 0;
			} else if (operator.equals("46001") || operator.equals("46006")) {
				return 1;
			} else if (operator.equals("46003") || operator.equals("46005")
					|| operator.equals("46011")) {
				return 2;
			}
		}
		return mDefaultOperators;
	}
	public static int JT_GetOperators(){
		return mOperators;
	}

	public static int JT_GetPayType(){
		return mPayType;
	}
	
	public native static void InitGameParams();

	public native static void SetMMChannel(String strChannelId);

	public native static void nativeOnCreate();

	public native static void nativeOnDestroy();

	public native static void MainPayCB(int iItemIdx);

	/**
	 * Asset layout: a 2-byte little-endian count, then count 2-byte little-endian offsets, then
	 * strings ending in two zero bytes. Offsets count from the end of the table. Example: count 3,
	 * entry value 10 gives a start of (3+1)*2+10 = 18. Returns "" for a negative index, an index
	 * >= count, or an I/O error. Assumes the file fits in 256 KiB and each string with its
	 * terminator fits in 512 bytes.
	 */
	public String getGameString(final int index, String strFileName) {
		String ret = "";
		if (index < 0){
			return ret;
		}
		try {
			InputStream in = getResources().getAssets().open(strFileName);
			byte str_buf[] = new byte[1024 * 256];
			int str_buf_len = 0;

			byte chars[] = new byte[1024];
			int len = 0;
			while ((len = in.read(chars)) > 0) {
				for (int i = 0; i < len; i++) {
					str_buf[i + str_buf_len] = chars[i];
				}
				str_buf_len += len;
			}
			in.close();

			int str_num = (str_buf[0] & 0xff) + ((str_buf[1] & 0xff) << 8);
			if (index >= str_num){
				return ret;
			}
			
			int char_len = (str_buf[2 + index * 2] & 0xff)
					+ ((str_buf[2 + index * 2 + 1] & 0xff) << 8);
			int char_pos = (str_num + 1) * 2 + char_len;

			byte strv[] = new byte[512];
			for (int i = 0; i < strv.length; i++) {
				strv[i] = 0;
			}

			int pos = 0;
			do {
				strv[pos] = str_buf[char_pos + pos];
				strv[pos + 1] = str_buf[char_pos + (pos + 1)];
				pos += 2;
				
			} while (strv[pos - 2] != 0 || strv[pos - 1] != 0);
			byte strvv[] = new byte[pos - 2];
			for (int i = 0; i < pos - 2; i++) {
				strvv[i] = strv[i];
			}
			// Java's "UTF-16" decodes text without a byte-order mark as big-endian, unlike the
			// little-endian table numbers.
			ret = new String(strvv, "UTF-16");

		} catch (IOException e1) {
			e1.printStackTrace();
			ret = "";
		}
		return ret;
	}

	public static Context getContext() {
		return sContext;
	}

	public WellaVanGLSurfaceView getGLSurfaceView() {
		return mGLSurfaceView;
	}

	/**
	 * exit() always ends the process, so this return is not normally reached.
	 */
	public static int exitCurActivity(){
		WellaVanApplication.getInstance().exit();
		return 0;
	}

	protected void onCreate(final Bundle icicle) {
		super.onCreate(icicle);

		// The left operand is already a String, so each term is appended rather than summed. %
		// binds before +, so every term adds one digit. Example: a BOARD of length 12 adds "2".
		mDevIDShort = "35" + Build.BOARD.length() % 10 + Build.BRAND.length()
				% 10 + Build.CPU_ABI.length() % 10 + Build.DEVICE.length()
				% 10 + Build.DISPLAY.length() % 10 + Build.HOST.length() % 10
				+ Build.ID.length() % 10 + Build.MANUFACTURER.length() % 10
				+ Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10
				+ Build.TAGS.length() % 10 + Build.TYPE.length() % 10
				+ Build.USER.length() % 10;
		try {
			mVersionCode = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS).versionCode;
		} catch (PackageManager.NameNotFoundException e) {			
			mVersionCode = 1001;
		}
		// app_ptype must hold an integer string, or parseInt throws and onCreate aborts.
		mPayType = Integer.parseInt(getString(R.string.app_ptype));
		// Must be assigned before getOperators() below uses it.
		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		mOperators = getOperators();
		mMMChannel = getMMChannel();
		InitGameParams();
		SetMMChannel(mMMChannel);
		sContext = this;

		// Finishes every activity tracked so far, including older instances of this one, before
		// this one is added, so only this instance stays tracked.
		WellaVanApplication.getInstance().exitOthers();
		WellaVanApplication.getInstance().addActivity(this);
		try {
			WellaVanUtils.unpackOnSdCard(this);
		} catch (IOException e) {
			Log.i("WellaVan", "Error in unpack");
		} 

		this.nativeOnCreate();
		// init() creates mGLSurfaceView, which onResume, onPause and key dispatch dereference.
		this.init();

		WellaVanHelper.init(this);
	}

	/**
	 * Back and menu are consumed on both down and up, and only the down event is sent to the
	 * renderer, on the GL thread. Other keys get default handling.
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean ret = true;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				this.mGLSurfaceView.queueEvent(new Runnable() {
					public void run() {
						mGLSurfaceView.mWellaVanRenderer.handleKeyDown(KeyEvent.KEYCODE_BACK);
					}
				});
			}
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				this.mGLSurfaceView.queueEvent(new Runnable() {
					public void run() {
						mGLSurfaceView.mWellaVanRenderer.handleKeyDown(KeyEvent.KEYCODE_MENU);
					}
				});
			}
		} else {
			ret = super.dispatchKeyEvent(event);
		}
		return ret;
	}

	protected void onResume() {
		WellaVanHelper.onResume();
		this.mGLSurfaceView.onResume();

		super.onResume();
	}

	protected void onPause() {
		WellaVanHelper.onPause();
		this.mGLSurfaceView.onPause();

		super.onPause();
	}

	/**
	 * Dropping this activity from the list keeps a later exit() or exitOthers() from finishing it
	 * again.
	 */
	public void onDestroy() {
		super.onDestroy();
		this.nativeOnDestroy();
		WellaVanApplication.getInstance().removeActivity(this);
	}

	/**
	 * The edit text is added first, so the GL view is drawn above it in the FrameLayout. The GL
	 * view keeps a reference to the edit text.
	 */
	public void init() {
		ViewGroup.LayoutParams framelayout_params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		FrameLayout framelayout = new FrameLayout(this);
		framelayout.setLayoutParams(framelayout_params);

		ViewGroup.LayoutParams edittext_layout_params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		WellaVanEditText edittext = new WellaVanEditText(this);
		edittext.setLayoutParams(edittext_layout_params);
		framelayout.addView(edittext);

		mGLSurfaceView = onCreateView();
		framelayout.addView(this.mGLSurfaceView);
		mGLSurfaceView.setWellaVanEditText(edittext);

		setContentView(framelayout);
	}

	/**
	 * Subclasses may override this to supply their own surface view.
	 */
	public WellaVanGLSurfaceView onCreateView() {
		return new WellaVanGLSurfaceView(this);
	}

	static {
		// Runs at class initialisation, before any native method here can be called.
		System.loadLibrary("juta");
	}
}
