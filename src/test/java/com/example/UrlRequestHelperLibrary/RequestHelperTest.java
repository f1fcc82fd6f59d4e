/*
 * Runs both request helpers against fixed URLs and checks what reaches the caller.
 * ThreadRequestHelper posts one Message per request to a main-looper handler: what is 1 and obj
 * holds the body on a 200 reply, and obj is null for a 404 or an unreachable host.
 * AsyncTaskRequestHelper shows its ProgressDialog while the request runs and returns the body from
 * get().
 */
package com.example.UrlRequestHelperLibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.IpServices;

@RunWith(RobolectricTestRunner.class)
public class RequestHelperTest {
    /**
     * The value is non-ASCII, so every request sends characters outside ASCII.
     */
    List<NameValuePair> pairs = Arrays.asList(new BasicNameValuePair("lang", "tiếng Việt"));
    List<Message> messages = new ArrayList<>();
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The message is copied because the looper recycles msg once handleMessage returns,
            // which would clear obj in the kept list.
            messages.add(Message.obtain(msg));
        }
    };

    @Before
    public void serve() throws Exception {
        IpServices.start();
    }

    Message post(String url) throws InterruptedException {
        ThreadRequestHelper helper = new ThreadRequestHelper(url, pairs, handler);
        helper.start();
        // join waits for the request thread, and idle then runs the Message it queued on the main
        // looper. The last list entry is therefore this request's.
        helper.join();
        shadowOf(Looper.getMainLooper()).idle();
        return messages.get(messages.size() - 1);
    }

    @Test
    public void threadHelperHandsTheBodyOn200AndNullOtherwise() throws Exception {
        Message ok = post("http://ip-api.com/json/9.9.9.9");
        assertEquals(1, ok.what);
        assertTrue(((String) ok.obj).contains("\"city\":\"Zürich\""));
        assertNull(post("http://ip-api.com/nothing/here").obj);
        assertNull(post("http://nothing.invalid/").obj);
        // Three requests give three messages, so a failed request still posts exactly one.
        assertEquals(3, messages.size());
    }

    @Test
    public void asyncTaskHelperShowsItsDialogWhileItPostsAndGivesTheBodyOn200() throws Exception {
        ProgressDialog dialog = new ProgressDialog(Robolectric.buildActivity(Activity.class).setup().get());
        AsyncTaskRequestHelper helper = new AsyncTaskRequestHelper(dialog.getContext(), dialog, "http://ip-api.com/json/1.1.1.1", pairs);
        helper.execute();
        assertTrue(dialog.isShowing());
        assertTrue(helper.get().contains("\"country\":\"Australia\""));
        // get() returns once the background work ends, but the dialog only closes when the main
        // looper runs what the task posted back.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // The two-argument form takes no dialog, and an unknown path still yields null.
        assertNull(new AsyncTaskRequestHelper("http://ip-api.com/nothing/here", null).execute().get());
    }
}
