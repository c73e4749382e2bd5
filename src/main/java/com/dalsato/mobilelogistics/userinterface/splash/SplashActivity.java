package com.dalsato.mobilelogistics.userinterface.splash;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.dalsato.mobilelogistics.R;
import com.dalsato.mobilelogistics.userinterface.common.UIUtils;
import com.dalsato.mobilelogistics.userinterface.login.LoginActivity;

public class SplashActivity extends AppCompatActivity {

    /**
     * Delay in milliseconds before the login screen replaces the splash screen, so 2000 keeps the
     * splash visible for two seconds.
     */
    private static int SPLASH_TIME_OUT = 2000;

    private Typeface bookTypeface;

    /**
     * The delayed start of the login screen, and the handler it is posted to; onStop removes it,
     * so a user who left the splash is not taken to the login screen, and onRestart posts it again.
     */
    private final Handler splashHandler = new Handler();
    private Runnable startLogin;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_activity);

        bookTypeface = UIUtils.getBookTypeface(this);

        TextView loadingText = (TextView)findViewById(R.id.splash_loading_textview);
        loadingText.setTypeface(bookTypeface);

        // The handler posts to the main thread's looper; finish() after startActivity removes the
        // splash from the back stack so Back does not return to it.
        startLogin = new Runnable() {

            @Override
            public void run() {
                // Start login activity.
                Intent activityChangeIntent = new Intent(SplashActivity.this, LoginActivity.class);
                startActivity(activityChangeIntent);

                // close this activity
                finish();
            }
        };
        splashHandler.postDelayed(startLogin, SPLASH_TIME_OUT);

    }

    @Override
    protected void onStop() {
        super.onStop();
        splashHandler.removeCallbacks(startLogin);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        splashHandler.postDelayed(startLogin, SPLASH_TIME_OUT);
    }


}
