/*
 * A manual run that prints the screen. It launches MainActivity, creates and starts IpService so
 * its first check runs, then types each address of the ip system property into the input and
 * presses check. After every step, show prints each field of layoutMain, any open notice and the
 * latest notification text.
 */
package com.ip.manager.xx;

import static com.ip.manager.xx.MainActivityTest.awaitRequests;
import static com.ip.manager.xx.MainActivityTest.latestNotification;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.ip.manager.xx.service.IpService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.IpServices;

/**
 * Starts the app under Robolectric against the web stand-ins, then checks each address of -Dip=a,b,…
 * and prints what the screen shows after each step. Not part of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        IpServices.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        awaitRequests();
        // Robolectric only records a started service: create it as Android would.
        Intent service = shadowOf(activity).getNextStartedService();
        // Flags 0 and start id 1 go to onStartCommand, which runs the first check at once.
        Robolectric.buildService(IpService.class, service).create().startCommand(0, 1);
        awaitRequests();
        show(activity, "start-up");
        // With no ip property the split gives one empty entry, which is skipped; so are empty
        // entries such as the middle one in a,,b.
        for (String ip : System.getProperty("ip", "").split(",")) {
            if (ip.isEmpty())
                continue;
            activity.edtIp.setText(ip);
            activity.btnCheck.performClick();
            awaitRequests();
            show(activity, "Check " + ip);
        }
    }

    static void show(MainActivity activity, String step) {
        System.out.println("== " + step);
        for (int i = 0; i < activity.layoutMain.getChildCount(); i++) {
            // Every child of layoutMain must be a TextView, or this cast throws.
            TextView view = (TextView) activity.layoutMain.getChildAt(i);
            System.out.println(activity.getResources().getResourceEntryName(view.getId()) + ": " + view.getText());
        }
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        if (notice != null && notice.isShowing()) {
            System.out.println("notice: " + shadowOf(notice).getMessage());
            // Closing the notice makes isShowing false, so the next step doesn't print it again
            // while it is still the latest dialog.
            notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        System.out.println("notification: " + latestNotification(activity));
    }
}
