package com.ip.manager.xx.service;

import static com.ip.manager.xx.MainActivityTest.awaitRequests;
import static com.ip.manager.xx.MainActivityTest.latestNotification;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.ip.manager.xx.utils.Funtions;
import com.ip.manager.xx.utils.Variable;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.IpServices;

@RunWith(RobolectricTestRunner.class)
public class IpServiceTest {
    Context context = RuntimeEnvironment.getApplication();

    @Before
    public void serve() throws Exception {
        IpServices.start();
    }

    @Test
    public void startStoresANewAddressAndNotifiesIt() throws Exception {
        Funtions.setDataNote(context, Variable.IP, "8.8.8.8");
        // create then startCommand(0, 1) runs onStartCommand, whose immediate check sends the
        // first request.
        Robolectric.buildService(IpService.class).create().startCommand(0, 1);
        awaitRequests();
        assertEquals("127.0.0.1", Funtions.getDataNote(context, Variable.IP));
        assertEquals("IP: 127.0.0.1", latestNotification(context));
    }

    @Test
    public void sameAddressPostsNothingAndAMinuteLaterItChecksAgain() throws Exception {
        Funtions.setDataNote(context, Variable.IP, "127.0.0.1");
        Robolectric.buildService(IpService.class).create().startCommand(0, 1);
        awaitRequests();
        assertNull(latestNotification(context));
        Funtions.setDataNote(context, Variable.IP, "8.8.8.8");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(IpService.CHECK_INTERVAL));
        awaitRequests();
        assertEquals("IP: 127.0.0.1", latestNotification(context));
    }
}
