/*
 * Drives the bridge without a JavaScript runtime. It builds the package's modules on the
 * Robolectric application, indexes them by name, then calls getAppVersion and startlocationServer
 * directly and prints the results. Robolectric only records started-service intents, so each
 * recorded intent is turned into a live service by class name, and JobWakeUpService also gets one
 * job run. A final sleep leaves time for background work to log.
 */
package com.priridex.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.priridex.modules.LocationServerModule;
import com.priridex.reactnative.RNBridgeManager;
import com.priridex.reactnative.RNBridgePackage;
import com.priridex.services.JobWakeUpService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Does React Native's part, with Robolectric as the Android host: registers the package, calls the
 * modules as JavaScript would, and starts the services that they ask for.
 * Run: mvn -q test -Dtest=ReactHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class ReactHostExample {

    @Test
    public void run() throws Exception {
        // Sends android.util.Log output to stdout, so service logs appear among the printed lines.
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        Map<String, NativeModule> modules = new HashMap<>();
        for (NativeModule module : new RNBridgePackage().createNativeModules(new ReactApplicationContext(app))) {
            // Keyed by getName(), the name JavaScript uses under NativeModules. A duplicate name
            // would quietly replace the earlier module.
            modules.put(module.getName(), module);
        }
        System.out.println("modules: " + modules.keySet());

        // NativeModules.BridgeManager.getAppVersion(cb)
        ((RNBridgeManager) modules.get("BridgeManager")).getAppVersion(args -> System.out.println("app version: " + args[0]));
        // NativeModules.LocationServer.startlocationServer()
        ((LocationServerModule) modules.get("LocationServer")).startlocationServer();

        // Android's part: Robolectric only records the intents, so create each service here
        for (Intent intent : new ArrayList<>(shadowOf(app).getAllStartedServices())) {
            System.out.println("started: " + intent.getComponent().getClassName());
            // Loads the class named in the intent. asSubclass throws ClassCastException if that
            // class is not a Service.
            Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            // create() followed by startCommand(0, 1) runs onCreate and then onStartCommand with
            // flags 0 and startId 1.
            Service service = Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
            // The job is run with null JobParameters, as ServicesTest also does.
            if (service instanceof JobWakeUpService) {
                ((JobWakeUpService) service).onStartJob(null);
            }
        }
        // Keeps the test thread alive for 6.5 seconds, so work the services scheduled on other
        // threads can log before the runner exits.
        Thread.sleep(6500);
    }
}
