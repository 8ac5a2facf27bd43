/*
 * Handles broadcasts from AlarmManager and from device boot. On boot it re-registers every saved
 * alarm from the stored ID and content lists, since AlarmManager alarms do not survive a reboot.
 * On an alarm it shows a notification titled with the app name, but only when the current hour and
 * minute match the alarm's. A persisted counter gives each notification its own ID.
 */
package vng.com.gtsdk.core.notification.push.localpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.model.BootInfo;
import vng.com.gtsdk.core.model.GameInfo;
import vng.com.gtsdk.core.notification.push.NotificationUIHelper;

//class handle intent from AlarmManager
public class LocalNotificationReceiver extends BroadcastReceiver {

    private String NUMBER_NOTIFY = "Number_Notify";
    /**
     * IDs run from 1 to 1001: a stored 1000 becomes 1001, and a stored 1001 wraps back to 1.
     */
    private int MAX_NOTIFY = 1000;// local notification will loop if number big the max

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            List<Integer> listID = Utils.loadListAlarmID(context);
            ArrayList<BootInfo.LocalPush> listContent = Utils.loadAlarmContent(context);

            // The loop runs over the content list and takes the ID at the same index, so both
            // lists must be saved in matching order, with at least as many IDs as contents.
            for (int i = 0; i < listContent.size(); i++) {
                Utils.setAlarmManager(context, listContent.get(i).content, listContent.get(i).timer, listID.get(i));
            }
        } else {
            //get the content of alarm
            Bundle bundle = intent.getExtras();

            if (bundle != null) {
                String content = bundle.getString("content");
                // getLong yields 0 when the extra is absent.
                long timer = bundle.getLong("timer");

                if (!TextUtils.isEmpty(content)) {
                    long currentTime = System.currentTimeMillis();
                    int currenHour = Utils.getDateTime(currentTime).get(Calendar.HOUR_OF_DAY);
                    int currentMin = Utils.getDateTime(currentTime).get(Calendar.MINUTE);

                    int timerHour = Utils.getDateTime(timer).get(Calendar.HOUR_OF_DAY);
                    int timerMin = Utils.getDateTime(timer).get(Calendar.MINUTE);

                    // Only hour and minute are compared, not the date. A delivery that arrives
                    // outside that minute shows nothing, while the same alarm time matches on any
                    // day.
                    if (currenHour == timerHour && currentMin == timerMin) {
                        String title = GameInfo.getAppName(context);
                        int notifyID = Utils.loadInt(context, NUMBER_NOTIFY);

                        if (notifyID > MAX_NOTIFY) {
                            notifyID = 1;
                        } else {
                            notifyID++;
                        }
                        // The new ID is saved before the notification is shown, so the next alarm
                        // continues the sequence.
                        Utils.saveInt(context, notifyID, NUMBER_NOTIFY);

                        new NotificationUIHelper(title, content).setNotificationId(notifyID).show(context);
                    }
                }
            }
        }
    }
}
