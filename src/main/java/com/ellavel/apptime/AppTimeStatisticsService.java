/*
 * Records one app usage session per start and uploads stored usage records every five minutes.
 * onStart creates a SetApptime, which inserts the session's start row; onDestroy cancels the
 * upload timer and writes that session's end time, so it depends on onStart having run first. Each
 * timer tick reads every stored record through gettime and passes it, together with the handler,
 * to ApptimePost.post. Stored rows are deleted only when the handler receives UP_APPTIME_YES.
 */
package com.ellavel.apptime;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.ellavel.dao.DBHelper;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;

public class AppTimeStatisticsService extends Service{
	
	public Date start_time;
	public SetApptime time;
	private boolean isone=true;
	private Timer timer;
	
	public static final int UP_APPTIME_NO=0;
	public static final int UP_APPTIME_YES=1;
	public static final int UP_APPTIME_ERROR=2;
	/**
	 * Built with no Looper argument, so it binds to the thread that constructs the service, and
	 * deletion runs there rather than on the timer thread.
	 */
	Handler handler =new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Only a successful upload clears the table; UP_APPTIME_NO and UP_APPTIME_ERROR fall
			// to default, keeping the rows for the next tick.
			case UP_APPTIME_YES:
				try {
					DBHelper.getDBHelper().delete_apptime();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
			
		}
	};
	
	public AppTimeStatisticsService(){
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		TimerTask task = new TimerTask() { 
            public void run() { 
            	ApptimePost.post(gettime(),handler);
            } 
        }; 
        timer = new Timer(true); 
        // First upload runs after 1 ms, then every five minutes until onDestroy cancels it; the
        // daemon timer never blocks process exit.
        timer.schedule(task, 1, 5*60*1000); 
	}
	
	@Override
	public void onDestroy() {
		timer.cancel();
		time.up_end_time(start_time, new Date(), "0");
		super.onDestroy();
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		start_time=new Date();
		 time=new SetApptime(start_time,"app","0","0");
		super.onStart(intent, startId);
	}

	
	public JSONArray gettime(){
		// Stays null if the query throws, and that null is what the timer task hands to
		// ApptimePost.post.
		JSONArray json=null;
		try {
			json=DBHelper.getDBHelper().get_apptime();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
}
