/*
 * Launches MainActivity under Robolectric through the package's launcher intent and checks what a
 * user sees: the start-up address, the fields a lookup fills, the notices for failed and blank
 * input, the notification, and a double back press. awaitRequests is the shared wait that the
 * other test classes reuse. It lets request threads finish and then runs their replies on the
 * paused main looper, so assertions made after it see settled screen and notification state.
 */
package com.ip.manager.xx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.UrlRequestHelperLibrary.ThreadRequestHelper;
import com.ip.manager.xx.service.IpService;
import com.ip.manager.xx.utils.Funtions;
import com.ip.manager.xx.utils.Variable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.IpServices;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    MainActivity activity;

    /** Waits for the running requests, then for their replies on the main thread. */
    public static void awaitRequests() throws InterruptedException {
        // Joins every live ThreadRequestHelper for at most 10 s each; other threads are not waited
        // for.
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (thread instanceof ThreadRequestHelper)
                thread.join(10000);
        shadowOf(Looper.getMainLooper()).idle();
        // While any progress dialog is still showing, the main looper is idled again every 10 ms.
        // The wait gives up after 1000 rounds, about 10 s, giving a lookup still under way time to
        // close its dialog.
        for (int i = 0; i < 1000 && progressShown(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static boolean progressShown() {
        // getShownDialogs keeps every dialog ever shown, so isShowing picks out the ones still
        // open.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog instanceof ProgressDialog && dialog.isShowing())
                return true;
        return false;
    }

    public static String latestNotification(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification last = null;
        for (Notification notification : shadowOf(manager).getAllNotifications())
            last = notification;
        // Returns the content text of the last posted notification, or null when none is posted.
        return last == null ? null : last.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Before
    public void launch() throws Exception {
        IpServices.start();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.ip.manager.xx");
        // Fails if the manifest's launcher entry stops naming MainActivity.
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // Lets the start-up lookup finish, so every test begins from a settled screen.
        awaitRequests();
    }

    TextView[] fields() {
        // The order matches the expected array in checkFillsTheFieldsStoresTheAddressAndNotifies.
        return new TextView[] {activity.tvIp, activity.tvCountry, activity.tvCountryCode, activity.tvRegion,
                activity.tvRegionCode, activity.tvCity, activity.tvZipCode, activity.tvLatitude, activity.tvLogitude,
                activity.tvTimezone, activity.tvISP, activity.tvOrganization, activity.tvAS};
    }

    void check(String ip) throws InterruptedException {
        activity.edtIp.setText(ip);
        activity.btnCheck.performClick();
        awaitRequests();
    }

    @Test
    public void startShowsTheScreenAndGivesTheFailedBannerNoRoom() {
        for (TextView field : fields())
            assertNotNull(field);
        assertNotNull(activity.findViewById(R.id.av_banner));
        assertEquals(0, ((ViewGroup.MarginLayoutParams) activity.layoutMain.getLayoutParams()).bottomMargin);
    }

    @Test
    public void startUpShowsOwnAddressAndStartsIpService() {
        // The start-up lookup fills the input with the device's own address; requests in these
        // tests come from 127.0.0.1.
        assertEquals("127.0.0.1", activity.edtIp.getText().toString());
        // Robolectric only records the start intent, so IpService itself is not created here.
        assertEquals(IpService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void checkFillsTheFieldsStoresTheAddressAndNotifies() throws Exception {
        // The spaces around the input are expected to be trimmed: both the field and the stored
        // value read 8.8.8.8.
        check(" 8.8.8.8 ");
        TextView[] fields = fields();
        String[] expected = {"8.8.8.8", "United States", "US", "Virginia", "VA", "Ashburn", "20149", "39.03", "-77.5",
                "America/New_York", "Google LLC", "Google Public DNS", "AS15169 Google LLC"};
        for (int i = 0; i < fields.length; i++)
            assertEquals(expected[i], fields[i].getText().toString());
        assertEquals("8.8.8.8", Funtions.getDataNote(activity, Variable.IP));
        assertEquals("IP: 8.8.8.8, Country: United States, Region:Virginia", latestNotification(activity));
    }

    @Test
    public void checkOfAFailedLookupShowsTheErrorAndKeepsTheFields() throws Exception {
        check("abc");
        assertEquals(activity.getString(R.string.notication_error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // tvCountry still holds the empty text it had before the check.
        assertEquals("", activity.tvCountry.getText().toString());
        assertFalse(progressShown());
    }

    @Test
    public void checkOfABlankAddressShowsTheNoticeAndSendsNoRequest() throws Exception {
        int dialogs = ShadowDialog.getShownDialogs().size();
        check("  ");
        assertEquals(activity.getString(R.string.strX2), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // Exactly one new dialog, the notice. A progress dialog would also be counted, so this
        // shows that no request started.
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void backOnceWarnsAndTwiceCancelsTheNotificationsAndCloses() {
        activity.sendNotification("IP: 8.8.8.8");
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.strback), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // The first press only warned; this second press cancels the posted notification and
        // finishes the activity.
        activity.onBackPressed();
        assertEquals(null, latestNotification(activity));
        assertTrue(activity.isFinishing());
    }
}
