/*
 * Gives JavaScript, under the name BridgeManager, the app's version name through a callback.
 * getAppVersion asks getPackageInfo, which returns null when the lookup fails, and that null
 * reaches the caller as an empty string.
 */
package com.priridex.reactnative;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.uimanager.IllegalViewOperationException;

public class RNBridgeManager extends ReactContextBaseJavaModule {


    public RNBridgeManager(ReactApplicationContext reactContext) {
        super(reactContext); // 必须保留的代码
    }

    @Override
    public String getName() {
        // 与JS组件名称保持一致
        return "BridgeManager";
    }

    /**
     * The callback receives the version name, or an empty string when no package info could be
     * read, so the JS side gets a string in both branches.
     */
    @ReactMethod
    public void getAppVersion(Callback callback) {
        try {
            PackageInfo pinfo = this.getPackageInfo();
            if (pinfo != null) {
                callback.invoke(pinfo.versionName);
            } else {
                callback.invoke("");
            }
        } catch (IllegalViewOperationException e) {

        }
    }

    private PackageInfo getPackageInfo() {
        PackageManager pkgMgr = this.getReactApplicationContext().getPackageManager();
        try {
            // This looks up the app's own package. Flags 0 asks only for the basic package record,
            // which already carries versionName.
            return pkgMgr.getPackageInfo(this.getReactApplicationContext().getPackageName(), 0);
        } catch (Exception e) {
            // The failure is printed and swallowed, so the caller sees null instead of an
            // exception.
            e.printStackTrace();
        } catch (Throwable throwable) {
        }
        return null;
    }

    // 有@ReactMethod注解的方法才能被JS识别
    @ReactMethod
    public void startlocationServer() {


        Log.v("smartSite_loc_RNm》》》》》", "开始服务");
    }

}
