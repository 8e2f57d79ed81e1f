/*
 * Foreground service paired with GuardService: each binds the other with BIND_IMPORTANT and, when
 * that binding drops, starts and rebinds its peer. On creation it starts a thread that adds a
 * repeating TimerTask to a static Timer shared by all instances. That task writes a log line every
 * two seconds after a five-second delay. onDestroy sets a volatile flag that the task reads on its
 * next run to cancel itself, and the shared task count decides when the Timer itself is cancelled.
 * It also builds the foreground notification that GuardService reuses.
 */
package com.priridex.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;

import com.priridex.aidl.ProcessAidlInterface;

import java.util.Timer;
import java.util.TimerTask;

public class LocationService extends Service {
    private static final String TAG = "LocationService";
    /**
     * Written in onCreate and onDestroy and read on the Timer thread, hence volatile; only "no"
     * and "yes" are ever assigned.
     */
    private volatile String stopOrNot = "no";

    private ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {//当与远程service连接时会调用

            Log.d("smartSite_loc_service", "StepService:建立链接");
        }

        // This fires when GuardService's process dies. Starting and rebinding it restores the
        // mutual binding.
        @Override
        public void onServiceDisconnected(ComponentName name) {//当与远程service的连接断开时会调用

            Log.v("smartSite_loc_service", "onDestroy");

            // 启动远程service
            startService(new Intent(LocationService.this, GuardService.class));
            LocationService.this.bindService(new Intent(LocationService.this, GuardService.class), mServiceConnection, Context.BIND_IMPORTANT);

        }
    };

    /**
     * Static, so one timer is shared by all instances. It is reused while it is not null, and
     * cancelled once none of their tasks is left on it.
     */
    static Timer timer;
    /**
     * Counts the tasks currently scheduled on timer. It is read and changed only while holding the
     * LocationService.class lock, and zero means the timer can be discarded.
     */
    private static int tasks;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // An empty stub, so GuardService's binding receives a binder.
        return new ProcessAidlInterface.Stub() {
        };
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("smartSite_Com_service", "StepService:建立链接");
        Notification notification = foregroundNotification(this);
        // Promotes the service to the foreground on every start command, before it binds
        // GuardService.
        startForeground(1, notification);

        //启动守护进程
        bindService(new Intent(this, GuardService.class), mServiceConnection, Context.BIND_IMPORTANT);
        return START_STICKY;
    }

    @Override
    public void onCreate() {

        super.onCreate();
        // Each instance's task reads that instance's own flag. A new instance therefore never
        // stops tasks left by an old one, and an old task never keeps running because of a new
        // one.
        stopOrNot = "no";

        // Scheduling happens off the main thread, and the thread ends as soon as it has queued its
        // task.
        getLocationThread getLocationThread = new getLocationThread();
        getLocationThread.start();

        Log.v("smartSite_loc_service", "onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Setting the flag does not stop the task at once. The task cancels itself on its next
        // run, about two seconds later at most.
        stopOrNot = "yes";
        unbindService(mServiceConnection);
        Log.v("smartSite_loc_service", "onDestroy");
    }

    /**
     * The notification that startForeground shows: it needs an icon, and from Android 8 on a
     * channel.
     */
    static Notification foregroundNotification(Context context) {
        Notification.Builder builder = new Notification.Builder(context).setSmallIcon(android.R.drawable.ic_menu_mylocation);
        // Channels exist only from Android 8 on. Creating a channel whose id already exists does
        // not add a second one, so calling this on every start is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel(TAG, "Location", NotificationManager.IMPORTANCE_LOW));
            builder.setChannelId(TAG);
        }
        return builder.build();
    }

    /**
     * 定时记录位置日志的线程
     */
    public class getLocationThread extends Thread {
        @Override
        public void run() {

            // Holding the class lock makes the null check, creation, increment and schedule one
            // step. Two instances starting together therefore share one Timer and both tasks get
            // counted.
            synchronized (LocationService.class) {
                if (timer == null) {
                    timer = new Timer();
                }
                tasks++;
                // The first run comes after 5000 ms, then runs repeat every 2000 ms with a fixed
                // delay between them.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Once onDestroy has set the flag, the task cancels itself. The last task
                        // left cancels the shared timer and clears it, so the next onCreate builds
                        // a fresh timer.
                        if (stopOrNot == "yes") {
                            synchronized (LocationService.class) {
                                cancel();
                                // Example: two instances each scheduled a task, so tasks is 2. The
                                // first stopped task drops it to 1 and leaves the timer running.
                                // The second drops it to 0, cancels the timer and clears the
                                // field.
                                if (--tasks == 0) {
                                    timer.cancel();
                                    timer = null;
                                }
                            }
                        } else {
                            Log.v("smartSite_location", "location>>>>>>>>>>>>>>>");
                        }
                    }
                }, 5000, 2000);
            }
        }
    }

}
