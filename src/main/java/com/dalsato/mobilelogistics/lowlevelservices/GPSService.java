/*
 * Android service that, once created, runs a timer task every five seconds that logs the isActive
 * flag. The flag starts false in onCreate and becomes true only in onTaskRemoved, so the inner log
 * lines appear only after the app's task is removed.
 */
package com.dalsato.mobilelogistics.lowlevelservices;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class GPSService extends Service {

    boolean isActive;
    private Timer timer = null;
    private TimerTask timerTask;

    /**
     * Returning null means clients cannot bind; the service runs only when started.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public GPSService() {
    }

    @Override
    public void onCreate() {
        isActive = false;
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                Log.d("GPSService", "isActive: " + isActive);
                if (isActive) {
                    Log.d("GPSService", "ready to send locations...");

                    Log.d("GPSService", "send locations completed!");
                }
            }
        };
        // First run at once, then every 5000 ms on the Timer's own background thread.
        timer.schedule(timerTask, 0, 5000);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        isActive = true;
        super.onTaskRemoved(rootIntent);
    }
}
