/*
 * Static helpers for the app's UI, preferences, connectivity checks, notifications and sharing.
 * The dialog builders only configure a Dialog and return it without showing it. On failure they
 * return null, so callers must check before calling show(). The toast, daily alarm and
 * notification helpers take at least part of their context from MyApplication's static accessors,
 * not only from the one passed in. Most helpers catch and discard every error, so a failure leaves
 * no trace beyond the missing dialog, toast, alarm, notification or share.
 */
package top.fun.game.rise.up.ma.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.Objects;
import java.util.Random;

import top.fun.game.rise.up.ma.MyApplication;
import top.fun.game.rise.up.ma.R;
import top.fun.game.rise.up.ma.activity.SplashActivity;
import top.fun.game.rise.up.ma.recievers.seven_thirty_notification;

public class Utils {

    /**
     * Process-wide flags that any class can read or set; they are not persisted, so they are false
     * again after each process restart.
     */
    public static boolean other_visible = false;
    public static boolean isNew = false;
    /**
     * Not final, so any caller can reassign this string for the whole process.
     */
    public static String LAST_SYNC_TIME = "last_sync_time";

    /**
     * Every caller gets the same private preferences file, named by the app_name string resource,
     * so keys written in one place are visible everywhere.
     */
    public static SharedPreferences getPre(Context c) {
        return c.getSharedPreferences(c.getString(R.string.app_name), Context.MODE_PRIVATE);
    }

    /**
     * Returns true only when an active network exists and reports itself connected; a null active
     * network means false.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return mConnectivityManager.getActiveNetworkInfo() != null && mConnectivityManager.getActiveNetworkInfo().isConnected();
    }

    /**
     * Requesting FEATURE_NO_TITLE must happen before setContentView, or the window rejects the
     * feature request; keep this order.
     */
    public static Dialog loadingDialog(Activity c, int res) {
        try {
            Dialog pbd = new Dialog(c);
            pbd.requestWindowFeature(Window.FEATURE_NO_TITLE);
            pbd.setContentView(res);
            // A transparent window background lets only the layout's own shapes show, and clearing
            // FLAG_DIM_BEHIND below keeps the screen behind from darkening.
            Objects.requireNonNull(pbd.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            Window window = pbd.getWindow();
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.gravity = Gravity.CENTER_VERTICAL;
            wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(wlp);
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set and FLAG_TRANSLUCENT_STATUS cleared
            // for setStatusBarColor to take effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(c.getResources().getColor(R.color.colorPrimary));
            // Not cancelable, so back presses and outside taps do not dismiss it; the caller owns
            // dismissal.
            pbd.setCancelable(false);


            // The layout passed as res must contain an ImageView with id iv_loader, which receives
            // the animated loader resource; box_tower shows until it loads.
            ImageView loader = pbd.findViewById(R.id.iv_loader);
            Glide.with(c)
                    .load(R.raw.loader)
                    .centerCrop()
                    .placeholder(R.drawable.box_tower)
                    .into(loader);

            pbd.setCancelable(false);

            return pbd;
        } catch (Throwable ignored) {
        }
        return null;
    }

    /**
     * Same setup as the overload above but with the fixed loading_dialog layout and no placeholder
     * image.
     */
    public static Dialog loadingDialog(Activity c) {
        try {
            Dialog pbd = new Dialog(c);
            pbd.requestWindowFeature(Window.FEATURE_NO_TITLE);
            pbd.setContentView(R.layout.loading_dialog);

            Objects.requireNonNull(pbd.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            Window window = pbd.getWindow();
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.gravity = Gravity.CENTER_VERTICAL;
            wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(wlp);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(c.getResources().getColor(R.color.colorPrimary));
            pbd.setCancelable(false);


            ImageView loader = pbd.findViewById(R.id.iv_loader);
            Glide.with(c)
                    .load(R.raw.loader)
                    .centerCrop()
                    .into(loader);

            pbd.setCancelable(false);

            return pbd;
        } catch (Throwable ignored) {
        }
        return null;
    }


    /**
     * Uses the application context, so it can be called without an Activity; the layout is
     * inflated with a null parent because a toast view has none.
     */
    public static void showErrorCustomToast(String message) {
        try {
            LayoutInflater inflater = (LayoutInflater) MyApplication.getApplication().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (inflater == null) {
                return;
            }

            @SuppressLint("InflateParams") View layout = inflater.inflate(R.layout.layout_custom_toast_error, null);
            TextView tv = layout.findViewById(R.id.tvMessage);
            tv.setText(message);

            Toast toast = new Toast(MyApplication.getApplication());
            toast.setView(layout);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.show();
        } catch (Throwable ignored) {
        }
    }

    /**
     * Schedules a daily broadcast to seven_thirty_notification at 19:28:01 local time.
     */
    public static void shaduleEveNotification(Context c) {
        try {
            Intent intent = new Intent(MyApplication.getInstance(), seven_thirty_notification.class);
            PendingIntent pendingIntent;
            // Above Android R the PendingIntent is created with FLAG_IMMUTABLE, and on older
            // versions with FLAG_UPDATE_CURRENT.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                // The fixed request code makes repeated calls yield an equal PendingIntent, so
                // setRepeating replaces the earlier alarm rather than adding another.
                pendingIntent = PendingIntent.getBroadcast(MyApplication.getApplication(), 1404324294, intent, PendingIntent.FLAG_IMMUTABLE);
            } else {
                pendingIntent = PendingIntent.getBroadcast(MyApplication.getApplication(), 1404324294, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            AlarmManager alarmManager = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
            Calendar calendar = Calendar.getInstance();
            Calendar now = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            calendar.set(Calendar.HOUR_OF_DAY, 19);
            calendar.set(Calendar.MINUTE, 28);
            calendar.set(Calendar.SECOND, 1);
            // If the time has already passed today, the first trigger moves to tomorrow: called at
            // 20:00 it fires tomorrow at 19:28:01, called at 10:00 it fires today at 19:28:01.
            if (now.after(calendar)) {
                calendar.add(Calendar.DATE, 1);
            }
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
        } catch (Throwable ignored) {
        }
    }

    public static int getRandomInt() {
        Random random = new Random();
        // nextInt(9000) yields 0 to 8999, so the result is 1000 to 9999 inclusive: always four digits.
        return random.nextInt(9000) + 1000;
    }

    /**
     * id is used both as the PendingIntent request code and as the notification id, so posting
     * again with the same id replaces the earlier notification.
     */
    public static void sendNotifications(int id, Context context, String txt, String title, String channel_id) {
        try {
            Intent intent = new Intent(context, SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Building the back stack from SplashActivity's declared parents means tapping the
            // notification opens the splash screen with a proper Back path.
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(MyApplication.getInstance());
            stackBuilder.addNextIntentWithParentStack(intent);
            PendingIntent pendingIntent;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                pendingIntent = stackBuilder.getPendingIntent(id, PendingIntent.FLAG_IMMUTABLE);
            } else {
                pendingIntent = stackBuilder.getPendingIntent(id, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Channels exist only from Android O; the channel id also serves as its visible name,
            // and creating it on every call is allowed by the system.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                @SuppressLint("WrongConstant") NotificationChannel mChannel = new NotificationChannel(channel_id, channel_id, NotificationManager.IMPORTANCE_DEFAULT);
                mChannel.setDescription(MyApplication.getApplication().getResources().getString(R.string.app_name));
                mChannel.setShowBadge(true);
                mChannel.canShowBadge();
                mChannel.enableLights(true);
                mChannel.enableVibration(true);
                notificationManager.createNotificationChannel(mChannel);
            }

            Bitmap large = BitmapFactory.decodeResource(
                    MyApplication.getInstance()
                            .getApplicationContext().getResources(),
                    R.mipmap.ic_launcher);

            notificationManager.notify(
                    id,
                    new NotificationCompat.Builder(context, channel_id)
                            .setContentTitle(title)
                            .setContentText(txt)
                            .setAutoCancel(true)
                            .setContentIntent(pendingIntent)
                            .setLargeIcon(large)
                            .setPriority(NotificationCompat.PRIORITY_MAX)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(txt))
                            .setDefaults(NotificationCompat.DEFAULT_VIBRATE)
                            .setSmallIcon(R.drawable.app_icon_notification)
                            .setGroup("Grp" + System.currentTimeMillis())
                            .setColor(ContextCompat.getColor(context, R.color.colorPrimaryDark))
                            .build()
            );
        } catch (Throwable ignored) {
        }
    }

    /**
     * Unlike the loading dialogs, this one uses the CardActivity style, sets no transparent
     * background and is cancelable, so Back or an outside tap dismisses it.
     */
    public static Dialog getDialog(Activity c, int layout) {
        try {
            Dialog pbd = new Dialog(c, R.style.CardActivity);
            pbd.requestWindowFeature(Window.FEATURE_NO_TITLE);
            pbd.setContentView(layout);

            Window window = pbd.getWindow();
            WindowManager.LayoutParams wlp = window.getAttributes();

            wlp.gravity = Gravity.CENTER_VERTICAL;
            wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;

            window.setAttributes(wlp);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(c.getResources().getColor(R.color.colorPrimary));

            pbd.setCancelable(true);
            return pbd;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Shares the bundled app_icon image together with the subject and text, aimed only at the
     * package set on the intent.
     */
    public static void shareWhatsappAppIcon(Context context, String subject, String text) {
        try {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setPackage("com.whatsapp");
            sharingIntent.setType("image/png");
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            sharingIntent.putExtra(Intent.EXTRA_TEXT, text);

            // If app_icon is not a BitmapDrawable, this cast throws and the share is silently
            // skipped, as it is when no app handles the intent.
            Bitmap bitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.app_icon)).getBitmap();

            Uri uri = getImageUri(bitmap);
            // NEW_TASK is required because the context may not be an Activity.
            sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
            context.startActivity(sharingIntent);
        } catch (Exception ignored) {

        }
    }

    /**
     * Returns a content URI for a new gallery image titled "App Icon" that holds the bitmap; each
     * call adds another entry to the device's images.
     */
    private static Uri getImageUri(Bitmap bitmap) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        return Uri.parse(MediaStore.Images.Media.insertImage(
                MyApplication.getInstance().getContentResolver(),
                bitmap,
                "App Icon",
                null));
    }


}
