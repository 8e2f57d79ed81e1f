/*
 * Runs as a foreground service that binds to LocationService while LocationService binds back to
 * it, so each side learns when the other's connection drops. When its connection to
 * LocationService is lost, it starts that service again and rebinds with the same connection
 * object. onBind hands out an empty AIDL stub, and the peer's binding needs nothing more than
 * that. The connection is unbound in onDestroy.
 */
package com.priridex.services;

import android.app.Notification;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.priridex.aidl.ProcessAidlInterface;

import javax.annotation.Nullable;

public class GuardService extends Service {

    private ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {//当与远程service连接时会调用

            Log.d("test", "smartSite_Gua_Service:建立链接");
        }

        // This runs when the bound LocationService goes away. Starting it before rebinding brings
        // the pair back even if nothing else holds it.
        @Override
        public void onServiceDisconnected(ComponentName name) {//当与远程service的连接断开时会调用

            // 启动远程service
            startService(new Intent(GuardService.this, LocationService.class));
            GuardService.this.bindService(new Intent(GuardService.this, LocationService.class), mServiceConnection, Context.BIND_IMPORTANT);

        }
    };

    public GuardService() {

    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning a binder, not null, lets the peer's connection callbacks run.
        return new ProcessAidlInterface.Stub() {

        };
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.v("smartSite_Gua_service", "onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Notification notification = LocationService.foregroundNotification(this);
        // The notification comes from LocationService's helper, so both services post on the same
        // channel.
        startForeground(1, notification);

        //双service互相保护
        bindService(new Intent(this, LocationService.class), mServiceConnection, Context.BIND_IMPORTANT);

        // START_STICKY has the system recreate the service after it is killed, which runs
        // onStartCommand again and redoes the binding.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unbindService(mServiceConnection);
    }
}
