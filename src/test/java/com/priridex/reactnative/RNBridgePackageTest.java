/*
 * Checks the package's wiring and the bridge modules' behaviour under Robolectric. Before each
 * test, the package's modules are built on the test application and indexed by getName(). The
 * tests then call module methods directly and inspect what Robolectric recorded: the
 * started-service intents and the callback arguments.
 */
package com.priridex.reactnative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.priridex.modules.LocationServerModule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RNBridgePackageTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit creates a new test instance for each test, so this map starts empty every time and
     * createModules fills it again.
     */
    private final Map<String, NativeModule> modules = new HashMap<>();

    @Before
    public void createModules() {
        for (NativeModule module : new RNBridgePackage().createNativeModules(new ReactApplicationContext(app))) {
            modules.put(module.getName(), module);
        }
    }

    @Test
    public void registersBothModulesUnderTheirJavaScriptNames() {
        // A size of exactly two also shows the names differ, because equal names would collapse
        // into one key.
        assertEquals(2, modules.size());
        assertTrue(modules.get("LocationServer") instanceof LocationServerModule);
        assertTrue(modules.get("BridgeManager") instanceof RNBridgeManager);
    }

    @Test
    public void onlyLocationServerStartsTheServices() {
        ((RNBridgeManager) modules.get("BridgeManager")).startlocationServer();
        // Both modules have a startlocationServer method, but calling it on RNBridgeManager must
        // leave no started services.
        assertTrue(shadowOf(app).getAllStartedServices().isEmpty());

        ((LocationServerModule) modules.get("LocationServer")).startlocationServer();
        List<String> started = new ArrayList<>();
        for (Intent intent : shadowOf(app).getAllStartedServices()) {
            started.add(intent.getComponent().getShortClassName());
        }
        // Order matters: the services must start as LocationService, then GuardService, then
        // JobWakeUpService. The short names drop the application package and keep a leading dot.
        assertEquals(Arrays.asList(".services.LocationService", ".services.GuardService", ".services.JobWakeUpService"), started);
    }

    @Test
    public void getAppVersionAnswersVersionNameOrEmpty() {
        RNBridgeManager bridge = (RNBridgeManager) modules.get("BridgeManager");
        List<Object> answers = new ArrayList<>();
        // answers is read right after these calls, so the test relies on the callback running
        // synchronously.
        bridge.getAppVersion(args -> answers.add(args[0]));

        // With the app's own package removed, the version lookup must answer an empty string
        // instead of failing.
        shadowOf(app.getPackageManager()).removePackage(app.getPackageName());
        bridge.getAppVersion(args -> answers.add(args[0]));
        assertEquals(Arrays.asList("1.0", ""), answers);
    }
}
