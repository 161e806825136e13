/*
 * Checks the notification path end to end. Firing the alarm that SplashActivity schedules runs the
 * receiver, which must post exactly one notification with the expected text, channel, flags, icons
 * and tap target. A second test checks that reposting under an existing id replaces the
 * notification rather than adding one.
 */
package top.fun.game.rise.up.ma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

import top.fun.game.rise.up.ma.activity.SplashActivity;
import top.fun.game.rise.up.ma.recievers.seven_thirty_notification;
import top.fun.game.rise.up.ma.utils.Utils;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    /**
     * JUnit builds a new test instance for each method, so these three fields are read from the
     * application Robolectric creates for that test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = app.getSystemService(NotificationManager.class);
    /**
     * The shadow records every notification posted through the manager, which the assertions below
     * read back.
     */
    private final ShadowNotificationManager notifications = shadowOf(manager);

    @Test
    public void theAlarmPostsTheEveningNotification() throws Exception {
        // Sending the alarm's PendingIntent delivers its broadcast the way AlarmManager would at
        // trigger time.
        StartTest.startAt(10).operation.send();
        // The broadcast is queued on the main looper, so it must be idled for the receiver to run
        // before the posted list is read.
        shadowOf(Looper.getMainLooper()).idle();

        List<Notification> posted = notifications.getAllNotifications();
        assertEquals(1, posted.size());
        Notification n = posted.get(0);
        String text = app.getString(R.string.evening_reminder);
        assertEquals(app.getString(R.string.app_name), n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(text, n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(text, n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals(seven_thirty_notification.CHANNEL_ID, n.getChannelId());
        // Badging is a setting of the channel, not of the notification, so it is looked up through
        // the channel id the notification carries.
        assertTrue(manager.getNotificationChannel(n.getChannelId()).canShowBadge());
        assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        assertEquals(R.drawable.app_icon_notification, n.getSmallIcon().getResId());
        assertNotNull(n.getLargeIcon());
        // A content intent can carry a back stack of intents; the last one is the activity that
        // opens on tap.
        Intent[] opens = shadowOf(n.contentIntent).getSavedIntents();
        assertEquals(SplashActivity.class.getName(), opens[opens.length - 1].getComponent().getClassName());
    }

    @Test
    public void aSecondNotificationWithTheSameIdReplacesTheFirst() {
        // Both posts use id 4242, so the manager must end up holding a single entry whose text is
        // the later one.
        Utils.sendNotifications(4242, app, "first", "title", "channel");
        Utils.sendNotifications(4242, app, "second", "title", "channel");
        assertEquals(1, notifications.size());
        assertEquals("second", notifications.getNotification(4242).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
