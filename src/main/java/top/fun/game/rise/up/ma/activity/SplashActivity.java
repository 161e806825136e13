package top.fun.game.rise.up.ma.activity;

import android.app.Activity;
import android.os.Bundle;

import top.fun.game.rise.up.ma.utils.Utils;

public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the daily evening reminder going; calling it again replaces the same alarm.
        Utils.shaduleEveNotification(this);
    }
}
