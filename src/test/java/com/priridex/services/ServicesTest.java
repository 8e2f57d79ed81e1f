/*
 * Tests the three background services under Robolectric. LocationService and GuardService each go
 * to the foreground and bind to each other, rebinding when the link drops. LocationService runs a
 * static timer that logs until the service is destroyed. JobWakeUpService schedules a periodic
 * job, and each run starts LocationService only when it is not already running. Robolectric's
 * records of started services, bound connections, notifications, logs and pending jobs are
 * checked, and timer-driven results are polled with waitFor.
 */
package com.priridex.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void eachServiceGuardsTheOther() {
        // Runs in both directions, because each service must start and bind the other.
        assertGuards(LocationService.class, GuardService.class);
        assertGuards(GuardService.class, LocationService.class);
    }

    /**
     * Creates own and calls onStartCommand directly. It expects a sticky result, foreground
     * notification id 1 with an icon and a registered channel, one recorded start of other, and a
     * bound connection. It then simulates the link dropping and expects a restart and a rebind
     * using the same connection object.
     */
    private void assertGuards(Class<? extends Service> own, Class<? extends Service> other) {
        ShadowApplication shadowApp = shadowOf(app);
        // Clears starts recorded by earlier calls, so the counts below cover only this service.
        shadowApp.clearStartedServices();
        ServiceController<? extends Service> controller = Robolectric.buildService(own).create();
        Service service = controller.get();
        // A null intent matches how the system restarts a sticky service.
        assertEquals(Service.START_STICKY, service.onStartCommand(null, 0, 1));
        assertEquals(1, shadowOf(service).getLastForegroundNotificationId());
        // a foreground notification needs an icon, and a channel from Android 8 on
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertNotNull(notification.getSmallIcon());
        // getNotificationChannel returns null for an unknown id, so this fails if the channel was
        // never created.
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel(notification.getChannelId()));
        // Robolectric records a bound service's intent among the started ones
        assertEquals(Collections.nCopies(1, other.getName()), startedServices());
        List<ServiceConnection> bound = shadowApp.getBoundServiceConnections();
        int count = bound.size();
        // The newest connection is the one just made by the service under test. count is kept so
        // the rebind's entry can be found at that index later.
        ServiceConnection connection = bound.get(count - 1);

        // the binding drops, as when the other's process dies: started and bound again
        connection.onServiceDisconnected(new ComponentName(app, other));
        // The two extra entries are one for the new start and one for the new bind.
        assertEquals(Collections.nCopies(3, other.getName()), startedServices());
        // The rebind reuses the same ServiceConnection object, appended right after the earlier
        // entries.
        assertSame(connection, shadowApp.getBoundServiceConnections().get(count));
        // Destroys the service so it does not outlive this check.
        controller.destroy();
    }

    /**
     * Returns class names in the order Robolectric recorded them, keeping duplicates so repeated
     * starts are counted.
     */
    private List<String> startedServices() {
        List<String> names = new ArrayList<>();
        for (Intent intent : shadowOf(app).getAllStartedServices()) {
            names.add(intent.getComponent().getClassName());
        }
        return names;
    }

    @Test
    public void locationTimerLogsUntilDestroyed() throws InterruptedException {
        ServiceController<LocationService> controller = Robolectric.buildService(LocationService.class).create();
        // The timer logs from its own thread, so the log is polled for up to 8 seconds.
        waitFor(() -> ShadowLog.getLogsForTag("smartSite_location").stream()
                .anyMatch(log -> log.msg.equals("location>>>>>>>>>>>>>>>")), 8000);
        // timer is static and shared by every LocationService instance, which is why the
        // recreation case below matters.
        assertNotNull(LocationService.timer);

        controller.destroy();
        // recreated before the old task's next tick: that tick must not stop the new task
        controller = Robolectric.buildService(LocationService.class).create();
        // Clearing the log leaves only lines written after the recreation, so the wait shows
        // logging goes on.
        ShadowLog.clear();
        waitFor(() -> !ShadowLog.getLogsForTag("smartSite_location").isEmpty(), 8000);

        controller.destroy();
        // Polled rather than checked at once, giving the static timer up to 4 seconds to be
        // cleared after destroy.
        waitFor(() -> LocationService.timer == null, 4000);
    }

    /**
     * Checks the condition every 100 ms and fails with "timed out" once the deadline passes. A
     * condition that is already true returns at once without sleeping. For example, millis 8000
     * allows about 80 checks.
     */
    private static void waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
    }

    @Test
    public void wakeUpJobStartsLocationServiceOnlyWhenNotRunning() {
        // Built with create() only. The direct onStartCommand call below must schedule job id 1.
        JobWakeUpService service = Robolectric.buildService(JobWakeUpService.class).create().get();
        assertEquals(Service.START_STICKY, service.onStartCommand(null, 0, 1));
        // getPendingJob returns null when no job with id 1 is scheduled, which would make the next
        // line throw NullPointerException.
        JobInfo job = app.getSystemService(JobScheduler.class).getPendingJob(1);
        assertEquals(JobWakeUpService.class.getName(), job.getService().getClassName());
        assertTrue(job.isPeriodic());

        // With no running services registered, the job run starts LocationService and returns
        // false, meaning no work is left pending.
        assertFalse(service.onStartJob(null));
        assertEquals(LocationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, LocationService.class);
        // Registering LocationService as running makes the next job run skip the start.
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));
        assertFalse(service.onStartJob(null));
        // getNextStartedService consumes recorded intents in order, so null means no new start
        // after the one already taken.
        assertNull(shadowOf(app).getNextStartedService());
        // Returning false from onStopJob asks the scheduler not to reschedule the interrupted run.
        assertFalse(service.onStopJob(null));
    }
}
