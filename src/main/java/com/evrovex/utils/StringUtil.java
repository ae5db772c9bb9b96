/*
 * Maps sort keys to index letters and asks ActivityManager whether a package is in the foreground,
 * either as the top activity of the most recent task or as a foreground process.
 */
package com.evrovex.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import java.util.List;

/**
 * 字符串及运行状态工具类
 */
public class StringUtil {

	/**
	 * 取排序键的首字母(大写A-Z)，其他返回"#"
	 */
	public static String getFirstChar(String sortKey) {
		if (!TextUtils.isEmpty(sortKey)) {
			// Example: "li" gives "L", while "3d", an empty string or null give "#", since only
			// A-Z after upper-casing counts.
			char c = Character.toUpperCase(sortKey.charAt(0));
			if (c >= 'A' && c <= 'Z') {
				return String.valueOf(c);
			}
		}
		return "#";
	}

	/**
	 * 最前面的任务的顶层Activity是否属于该包
	 */
	public static boolean isTopActivity(String packageName, Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		// A null or empty task list, or no top activity, yields false.
		return tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null
				&& packageName.equals(tasks.get(0).topActivity.getPackageName());
	}

	/**
	 * 该包的进程是否在前台显示
	 */
	public static boolean isApplicationShowing(String packageName, Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo info : processes) {
				// Matches only a process whose name equals the package name, so a process with
				// anything appended to the package name is not counted.
				if (packageName.equals(info.processName)
						&& info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					return true;
				}
			}
		}
		return false;
	}
}
