package org.wellavan.lib;

import android.app.Activity;
import android.app.Application;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Keeps a list of live activities so they can be finished together.
 */
public class WellaVanApplication extends Application {

	private List<Activity> mList = new LinkedList<Activity>();
	private static WellaVanApplication instance;

	private WellaVanApplication() {
	}

	// 单例模式中获取唯一的WellaVanApplication实例
	public static synchronized WellaVanApplication getInstance() {
		if (null == instance) {
			instance = new WellaVanApplication();
		}
		return instance;

	}

	// 添加Activity到容器中
	public void addActivity(Activity activity) {
		mList.add(activity);
	}

	// 结束的Activity从容器中移除
	public void removeActivity(Activity activity) {
		mList.remove(activity);
	}

	// 遍历所有Activity并finish
	public void exit() {
		try {
			Iterator<Activity> iterator = mList.iterator();
			while (iterator.hasNext()) {
				Activity activity = iterator.next();
				if (activity != null) {
					activity.finish();
					iterator.remove();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			System.exit(0);
		}
	}

	// 遍历所有Activity并finish
	public void exitOthers() {
		try {
			Iterator<Activity> iterator = mList.iterator();
			while (iterator.hasNext()) {
				Activity activity = iterator.next();
				if (activity != null) {
					activity.finish();
					iterator.remove();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			System.out.printf("全部关闭成功...\n");
		}
	}
	
	public void onLowMemory() {
		super.onLowMemory();
		System.gc();
	}
}
