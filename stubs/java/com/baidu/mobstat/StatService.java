package com.baidu.mobstat;

import android.content.Context;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Baidu Mobstat, which is not served by any registry here. Nothing is sent: events
 * are kept in memory, in order, as "id:label:count", so that a run can see what was counted.
 */
public class StatService {

	private static final List<String> events = new ArrayList<String>();

	public static void onEvent(Context context, String eventId, String label, int count) {
		synchronized (events) {
			events.add(eventId + ":" + label + ":" + count);
		}
	}

	public static List<String> getEvents() {
		synchronized (events) {
			return new ArrayList<String>(events);
		}
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onResume(Fragment fragment) {
	}

	public static void onPause(Fragment fragment) {
	}
}
