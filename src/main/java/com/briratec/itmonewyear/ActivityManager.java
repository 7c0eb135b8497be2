/*
 * Keeps one process-wide list of IResponse listeners and passes each boardCast call on to them.
 * add, remove and boardCast all lock the same object, so registration from other threads waits
 * while a broadcast is running.
 */
package com.briratec.itmonewyear;

import com.briratec.itmonewyear.interfaces.IResponse;

import java.util.ArrayList;
import java.util.List;

public class ActivityManager {
	private static ActivityManager activityManager = new ActivityManager();

	public static ActivityManager getInstance() {
		return activityManager;
	}

	private List<IResponse> responseList = new ArrayList<IResponse>();
	private byte[] syn = new byte[1];

	public void add(IResponse iResponse) {
		synchronized (syn) {
			responseList.add(iResponse);
		}
	}

	public void remove(IResponse iResponse) {
		synchronized (syn) {
			responseList.remove(iResponse);
		}
	}

	/**
	 * Listeners run in list order on the caller's thread while the lock is held.
	 */
	public void boardCast(int what, Object... params) {
		synchronized (syn) {
			for (int i = 0; i < responseList.size(); i++) {
				IResponse iResponse = responseList.get(i);
				if (iResponse instanceof IResponse) {
					iResponse.onBoardCast(what, params);
				}
			}
		}
	}

}
