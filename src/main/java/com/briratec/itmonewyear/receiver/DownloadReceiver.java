/*
 * Broadcast receiver that reads the "msg" string extra of each received intent into a local
 * variable.
 */
package com.briratec.itmonewyear.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DownloadReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String downloadId = intent.getStringExtra("msg");
	}

}
