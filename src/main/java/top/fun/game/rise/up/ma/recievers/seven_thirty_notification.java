/*
 * Handles the reminder alarm's broadcast by posting one notification with the evening reminder
 * text as its body and the app name as its title.
 */
package top.fun.game.rise.up.ma.recievers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import top.fun.game.rise.up.ma.R;
import top.fun.game.rise.up.ma.utils.Utils;

public class seven_thirty_notification extends BroadcastReceiver {

    public static final String CHANNEL_ID = "evening_reminder";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Each post gets a fresh random id, so a later reminder replaces an earlier one only when
        // the two draws coincide.
        Utils.sendNotifications(Utils.getRandomInt(), context,
                context.getString(R.string.evening_reminder),
                context.getString(R.string.app_name), CHANNEL_ID);
    }
}
