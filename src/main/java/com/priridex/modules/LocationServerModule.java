/*
 * Exposes one JavaScript call, under the module name LocationServer, that starts the location,
 * guard and job wake-up services through the React application context. Each call starts all three
 * services and then writes a log line.
 */
package com.priridex.modules;

import android.content.Intent;
import android.util.Log;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.priridex.services.GuardService;
import com.priridex.services.JobWakeUpService;
import com.priridex.services.LocationService;

public class LocationServerModule extends ReactContextBaseJavaModule {


    private ReactApplicationContext mContext;
    private Intent intent = null;


    public LocationServerModule(ReactApplicationContext reactContext) {
        super(reactContext); // 必须保留的代码
    }

    /**
     * JavaScript finds the module by this exact string, so changing it breaks every call made from
     * the JS side.
     */
    @Override
    public String getName() {
        // 与JS组件名称保持一致
        return "LocationServer";
    }

    // 有@ReactMethod注解的方法才能被JS识别
    @ReactMethod
    public void startlocationServer() {

        // Each call starts the services again. Services that are already running get another
        // onStartCommand, not a new instance.
        startAllServices();

        Log.v("smartSite_location》》》》》","开始服务");
    }

    @ReactMethod
    public void stoplocationServer(){
        Log.v("smartSite_location》》》》》","停止服务");
    }


    /**
     * 开启位置传送服务、守护服务和唤醒任务服务
     */
    private void startAllServices() {

        // These are plain startService calls in the order location, guard, wake-up. Each service
        // then promotes itself to the foreground, or schedules its job, in its own onStartCommand.
        getReactApplicationContext().startService(new Intent(getReactApplicationContext(), LocationService.class)); //开启位置传送服务
        getReactApplicationContext().startService(new Intent(getReactApplicationContext(), GuardService.class)); //开启守护服务
        getReactApplicationContext().startService(new Intent(getReactApplicationContext(), JobWakeUpService.class)); //开启唤醒任务服务
    }
}
