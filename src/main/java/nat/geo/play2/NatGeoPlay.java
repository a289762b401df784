/*
 * Sets a process-wide crash handler and then initialises AppManager and RequestManager with this
 * application. On any uncaught exception it logs the message and schedules SyncActivity to start
 * 500 ms later through AlarmManager. It then ends the process, so the app restarts from the sync
 * screen.
 */
package nat.geo.play2;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import nat.geo.play2.util.AppManager;
import nat.geo.play2.util.RequestManager;

public class NatGeoPlay extends Application{
	@Override
	public void onCreate() {
		super.onCreate();

		// Installed before init, so a crash during initialisation also leads to the restart.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
	        @Override
	        public void uncaughtException(Thread thread, Throwable e) {
	        	Log.e("custom_error", String.valueOf(e.getMessage()));
	            handleUncaughtException(thread, e);
	        }
	    });
		
		init();
	}
	
	private void init() {
		AppManager.init(this);
		RequestManager.init(this);
	}
	
	private void handleUncaughtException(Thread thread, Throwable e) {

		Intent intent = new Intent(this, SyncActivity.class);
	    PendingIntent pendingIntent = PendingIntent.getActivity(this, 192837, intent, PendingIntent.FLAG_ONE_SHOT);

	    AlarmManager mgr = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
	    // The alarm is registered before System.exit; the elapsed-realtime wakeup type counts from
	    // boot and wakes the device if needed.
	    mgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 500, pendingIntent);
	    
		e.printStackTrace();

		System.exit(2); // kill off the crashed app
	}
}
