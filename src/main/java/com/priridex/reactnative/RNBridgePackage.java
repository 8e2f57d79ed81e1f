/*
 * Gives React Native two native modules, LocationServerModule and RNBridgeManager, both built on
 * the given context, and no view managers.
 */
package com.priridex.reactnative;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.priridex.modules.LocationServerModule;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Hands the native modules to React Native; an app lists it in its getPackages().
 */
public class RNBridgePackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Each call builds new module instances. The tests look them up by getName() and expect
        // exactly two distinct names.
        return Arrays.<NativeModule>asList(new LocationServerModule(reactContext), new RNBridgeManager(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // No custom views are exposed, and the returned list is immutable.
        return Collections.emptyList();
    }
}
