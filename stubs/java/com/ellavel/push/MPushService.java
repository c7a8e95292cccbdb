package com.ellavel.push;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the push service (not rebuilt): it is started and connects nowhere.
 */
public class MPushService extends Service {

	public static void actionStart(Context context) {
		context.startService(new Intent(context, MPushService.class));
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
