package com.baidu.android.pushservice;

import android.content.Context;

import java.util.List;

/**
 * Stand-in for Baidu push, which is not served by any registry here and needs Baidu's servers.
 * No connection is made: it keeps what the app registered, so that a run can see it.
 */
public class PushManager {

	private static String apiKey;
	private static List<String> tags;
	private static CustomPushNotificationBuilder builder;

	public static void startWork(Context context, int loginType, String key) {
		apiKey = key;
	}

	public static void setTags(Context context, List<String> tagList) {
		tags = tagList;
	}

	public static void setNotificationBuilder(Context context, int id, CustomPushNotificationBuilder notificationBuilder) {
		builder = notificationBuilder;
	}

	public static String getApiKey() {
		return apiKey;
	}

	public static List<String> getTags() {
		return tags;
	}

	public static CustomPushNotificationBuilder getNotificationBuilder() {
		return builder;
	}
}
