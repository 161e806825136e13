/*
 * Exercises the Utils helpers through their visible effects on Robolectric's framework shadows. It
 * covers preferences, connectivity, loading and plain dialogs, the error toast, the share intent
 * and the four-digit random number.
 */
package top.fun.game.rise.up.ma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.resource.gif.GifDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

import top.fun.game.rise.up.ma.activity.SplashActivity;
import top.fun.game.rise.up.ma.utils.Utils;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void preferencesAreKeptInTheFileNamedAfterTheApp() {
        // commit writes synchronously, so the value can be read back at once through a preferences
        // file named after the app.
        Utils.getPre(app).edit().putString(Utils.LAST_SYNC_TIME, "19:28").commit();
        assertEquals("19:28", app.getSharedPreferences(app.getString(R.string.app_name), Context.MODE_PRIVATE)
                .getString(Utils.LAST_SYNC_TIME, null));
    }

    @Test
    public void networkIsConnectedOnlyWithAConnectedActiveNetwork() {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // A wifi network in the CONNECTED state is installed as the active network; clearing it to
        // null must then report no connection.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(Utils.isNetworkConnected(app));
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(Utils.isNetworkConnected(app));
    }

    @Test
    public void loadingDialogsShowTheLoaderAndCannotBeCancelled() throws Exception {
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Both overloads are checked: the default one and the one given the loading_dialog layout
        // explicitly.
        for (Dialog dialog : new Dialog[]{Utils.loadingDialog(activity), Utils.loadingDialog(activity, R.layout.loading_dialog)}) {
            dialog.show();
            ImageView loader = dialog.findViewById(R.id.iv_loader);
            // The GIF is set asynchronously by Glide, so the test polls up to 200 times at 25 ms
            // (about five seconds), idling the main looper each time to deliver the result.
            for (int i = 0; i < 200 && !(loader.getDrawable() instanceof GifDrawable); i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(loader.getDrawable() instanceof GifDrawable);
            assertFalse(shadowOf(dialog).isCancelable());
            // The window background must be a fully transparent colour drawable, so only the
            // dialog's own layout shows.
            assertEquals(Color.TRANSPARENT, ((ColorDrawable) shadowOf(dialog.getWindow()).getBackgroundDrawable()).getColor());
        }
        // With the error toast layout instead of a loading layout, loadingDialog must return null
        // rather than a dialog.
        assertNull(Utils.loadingDialog(activity, R.layout.layout_custom_toast_error));
    }

    @Test
    public void plainDialogHoldsTheLayoutAndCanBeCancelled() {
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // This reuses the toast layout only because it has a known view, tvMessage, to look up.
        Dialog dialog = Utils.getDialog(activity, R.layout.layout_custom_toast_error);
        assertNotNull(dialog.findViewById(R.id.tvMessage));
        assertTrue(shadowOf(dialog).isCancelable());
    }

    @Test
    public void errorToastShowsTheMessage() {
        // No context is passed here, so the toast is built without one supplied by the caller.
        Utils.showErrorCustomToast("No connection");
        Toast toast = ShadowToast.getLatestToast();
        assertEquals(Toast.LENGTH_LONG, toast.getDuration());
        assertEquals(Gravity.CENTER_VERTICAL, toast.getGravity());
        assertEquals("No connection", ((TextView) toast.getView().findViewById(R.id.tvMessage)).getText().toString());
    }

    @Test
    public void shareSendsTheAppIconToWhatsapp() {
        // The share is started from the application context and is captured by the shadow instead
        // of opening anything.
        Utils.shareWhatsappAppIcon(app, "Subject", "Text");
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.whatsapp", sent.getPackage());
        assertEquals("Subject", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Text", sent.getStringExtra(Intent.EXTRA_TEXT));
        // The attached image must be a content URI under the media store's authority.
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(MediaStore.AUTHORITY, stream.getAuthority());
    }

    /**
     * Each of 200,000 draws must lie in 1000..9999, and both ends must appear.
     */
    @Test
    public void randomIntRunsOverAllFourDigitNumbers() {
        Set<Integer> seen = new HashSet<>();
        for (int i = 0; i < 200_000; i++) {
            int r = Utils.getRandomInt();
            assertTrue(r >= 1000 && r <= 9999);
            seen.add(r);
        }
        // If the draws are uniform over the 9000 values, missing one given end has a chance of
        // about (1 - 1/9000)^200000, roughly e^-22.
        assertTrue(seen.contains(1000) && seen.contains(9999));
    }
}
