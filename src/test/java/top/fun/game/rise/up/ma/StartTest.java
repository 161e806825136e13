/*
 * Starts SplashActivity under a default time zone chosen so that local time is about a given hour.
 * It then checks the single repeating wake-up alarm that start leaves behind: its type, its daily
 * interval, its broadcast target and its next trigger at 19:28:01 local time. Changing the default
 * zone also moves the expected time, because the expected Calendar is built in that same zone.
 */
package top.fun.game.rise.up.ma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowPendingIntent;

import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import top.fun.game.rise.up.ma.activity.SplashActivity;
import top.fun.game.rise.up.ma.recievers.seven_thirty_notification;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Starts the app at about the given local hour, as the launcher does, and returns its only alarm. */
    static ScheduledAlarm startAt(int hour) {
        long day = AlarmManager.INTERVAL_DAY;
        // Offset is the target local hour minus the milliseconds already elapsed in the current
        // UTC day, wrapped into [0, day); e.g. hour 10 at 03:00 UTC gives +7h.
        long offset = Math.floorMod(hour * 3600_000L - System.currentTimeMillis() % day, day);
        // Offsets above half a day are moved into the negative range, so 10 at 20:00 UTC gives 14h
        // then -10h; rounding to whole minutes leaves local time within 30 seconds of the hour.
        offset = Math.round((offset > day / 2 ? offset - day : offset) / 60_000.0) * 60_000;
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "test"));
        // setup drives the activity through onCreate, which is where the reminder alarm is
        // scheduled.
        Robolectric.buildActivity(SplashActivity.class).setup();
        AlarmManager alarmManager = RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class);
        List<ScheduledAlarm> alarms = shadowOf(alarmManager).getScheduledAlarms();
        // Exactly one alarm is required, so a repeated start must replace the earlier alarm
        // instead of adding a second.
        assertEquals(1, alarms.size());
        return alarms.get(0);
    }

    private static void assertAtReminderTime(ScheduledAlarm alarm, int daysFromToday) {
        Calendar expected = Calendar.getInstance();
        expected.add(Calendar.DATE, daysFromToday);
        expected.set(Calendar.HOUR_OF_DAY, 19);
        expected.set(Calendar.MINUTE, 28);
        expected.set(Calendar.SECOND, 1);
        // Calendar.getInstance keeps the current milliseconds, so both times are cut to whole
        // seconds before comparing.
        assertEquals(expected.getTimeInMillis() / 1000, alarm.getTriggerAtMs() / 1000);
    }

    @Test
    public void startSetsTheDailyEveningReminder() {
        ScheduledAlarm alarm = startAt(10);
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        assertSame(RuntimeEnvironment.getApplication(), MyApplication.getInstance());
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        assertAtReminderTime(alarm, 0);
        ShadowPendingIntent operation = shadowOf(alarm.operation);
        assertTrue(operation.isBroadcast());
        assertEquals(seven_thirty_notification.class.getName(),
                operation.getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void startedAfterTheReminderTimeItIsTomorrow() {
        // At about 21:00 local time today's 19:28 has already passed, so the trigger must fall on
        // the next day.
        assertAtReminderTime(startAt(21), 1);
    }

    @Test
    public void startedTwiceItIsStillOneAlarm() {
        // This first start runs in whatever zone is current; startAt then starts again and asserts
        // that only one alarm is scheduled.
        Robolectric.buildActivity(SplashActivity.class).setup();
        startAt(10);
    }
}
