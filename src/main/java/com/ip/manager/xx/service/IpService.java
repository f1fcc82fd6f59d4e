/*
 * Checks the device's public address repeatedly. Each start command runs a check at once, and the
 * check re-posts itself on handler_ip every CHECK_INTERVAL ms; the same handler also receives each
 * request's reply. A non-null reply that differs from the value under Variable.IP is stored and
 * posted as a notification, and onDestroy ends the chain.
 */
package com.ip.manager.xx.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.example.UrlRequestHelperLibrary.ThreadRequestHelper;
import com.ip.manager.xx.utils.Funtions;
import com.ip.manager.xx.utils.Variable;

/**
 * Watches the public address: when started, and then once a minute, it asks ipify for it. A reply
 * that differs from the address stored under Variable.IP is stored and notified.
 */
public class IpService extends Service {
    public static final long CHECK_INTERVAL = 60 * 1000;

    Handler handler_ip = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String result = (String) msg.obj;
            // getDataNote gives null before anything is stored, so the first non-null reply always
            // counts as new. A null reply comes from a failed request and is ignored.
            if (result != null && !result.equals(Funtions.getDataNote(IpService.this, Variable.IP))) {
                Funtions.setDataNote(IpService.this, Variable.IP, result);
                Funtions.sendNotification(IpService.this, "IP: " + result);
            }
        }
    };
    Runnable checkIp = new Runnable() {
        @Override
        public void run() {
            new ThreadRequestHelper("https://api.ipify.org/", null, handler_ip).start();
            // This is scheduled as soon as the request starts rather than after its reply, so
            // checks stay one minute apart however long replies take.
            handler_ip.postDelayed(this, CHECK_INTERVAL);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Drops any pending check, so repeated start commands never stack a second polling chain.
        handler_ip.removeCallbacks(checkIp);
        checkIp.run();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        handler_ip.removeCallbacks(checkIp);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
