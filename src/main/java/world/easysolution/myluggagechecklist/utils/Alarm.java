/*
 * Schedules and handles reminder alarms for each list. setAlarm registers an RTC_WAKEUP broadcast
 * to this receiver that carries the list's alarm id. onReceive loads the saved state, finds the
 * grocery list with that id and posts a notification showing its items as comma-separated text;
 * tapping it opens MainActivity on that list. cancelAlarm rebuilds the same PendingIntent in order
 * to remove it.
 */
package world.easysolution.myluggagechecklist.utils;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import world.easysolution.myluggagechecklist.MainActivity;
import world.easysolution.myluggagechecklist.R;
import world.easysolution.myluggagechecklist.grocerylist.model.State;
import world.easysolution.myluggagechecklist.io.LocalBase;
import world.easysolution.myluggagechecklist.widget.Widget;

public class Alarm extends BroadcastReceiver {
	/**
	 * Added to each alarm id to form the broadcast request code, so setAlarm and cancelAlarm
	 * address the same PendingIntent; for example, id 3 gives 98763.
	 */
	public static final int ALARM_BASE_REQUEST_CODE = 98760;

    @Override
    public void onReceive(Context context, Intent intent) {   
    	// A missing extra yields 0, which matches only a list whose alarm id is 0.
    	int alarmId = intent.getIntExtra("ID", 0);
    	
    	LocalBase localBase = new LocalBase();
    	State state = localBase.load(context);
    	for (int i = 0; i < state.groceryLists.size(); i++) {
    		if (alarmId == state.groceryLists.get(i).getAlarmId()) {
    			String plainList = Widget.createCommaPlainList(context, state, i);   
    			
    			Intent notificationIntent = new Intent(context, MainActivity.class);
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP);
                notificationIntent.putExtra("uid", state.groceryLists.get(i).getUID());
                // The alarm id as request code gives each list's notification its own intent;
                // FLAG_UPDATE_CURRENT keeps its "uid" extra current.
                PendingIntent contentIntent = PendingIntent.getActivity(context, alarmId,
                        notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    	        
                NotificationManager myNotificationManager = 
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationCompat.Builder mBuilder =
                        new NotificationCompat.Builder(context)
                 .setSmallIcon(R.drawable.icon)
                        .setContentTitle(state.groceryLists.get(i).caption)
                        .setContentText(plainList)
                        .setDefaults(NotificationCompat.DEFAULT_SOUND)
                        .setAutoCancel(true)
                        .setContentIntent(contentIntent);
                		// The alarm id is also the notification id, so a later alarm for the same
                		// list replaces that list's notification.
                		myNotificationManager.notify(alarmId, mBuilder.build());
    			
    			// Only the first list with a matching alarm id is notified.
    			break;
    		}
    	}
    }
    
    public static void setAlarm(Context context, int alarmId, long timeInterval) {     	
    	AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(context, Alarm.class);
        intent.putExtra("ID", alarmId);
        // With flags 0, an existing PendingIntent with this request code is reused; its ID extra
        // is the same because the request code is derived from it.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, Alarm.ALARM_BASE_REQUEST_CODE + alarmId, intent, 0);

        // timeInterval is used as the absolute wall-clock trigger time in milliseconds, and 0 is
        // passed as the repeat interval.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, timeInterval, 0, pendingIntent);
    }    
    
    public static void cancelAlarm(Context context, int alarmId) {
    	Intent intent = new Intent(context, Alarm.class);
    	// Extras take no part in PendingIntent matching, so this intent without an ID still finds
    	// the one that setAlarm registered.
    	PendingIntent pendingIntent = PendingIntent.getBroadcast(context, Alarm.ALARM_BASE_REQUEST_CODE + alarmId, intent, 0);
    	AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    	alarmManager.cancel(pendingIntent);
    }    
}
