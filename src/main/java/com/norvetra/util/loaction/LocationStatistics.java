/*
 * Sends the device's newest last-known location to the geocoder statistics endpoint at most once
 * per session, using a static flag. statistics checks the flag and login, finds a location through
 * LocationManager, sets the flag, then posts; the response callbacks clear the flag again unless
 * the server answers ResultCode 1. reset clears it so the next call reports again. The flag is
 * static, so it lasts for the process and starts false in each new one.
 */
package com.norvetra.util.loaction;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.content.ContextCompat;

import com.norvetra.MyApplication;
import com.norvetra.base.model.BaseURL;
import com.norvetra.http.PridazaClient;
import com.norvetra.http.PridazaHttpParams;
import com.norvetra.http.RequestInterface;

import org.json.JSONObject;

/**
 * 位置统计：每次会话上报一次设备最后已知的位置（geocoderStatistics）。
 * 页面 onResume 时调用 statistics；登录、切换或退出帐号时 reset，下次会话再报一次。
 */
public class LocationStatistics {

    /** 本次会话已上报（或正在上报） */
    private static boolean reported;

    /**
     * 本次会话的位置上报：已登录、有定位权限且有最后已知位置时上报一次，失败后下次再试
     */
    public static void statistics(Application application) {
        // The cast assumes the Application is MyApplication; any other class throws
        // ClassCastException.
        MyApplication app = (MyApplication) application;
        if (reported || !app.isLogin()) {
            return;
        }
        Location location = lastKnownLocation(app);
        // With no permission or no fix, nothing is sent and the flag stays false, so a later call
        // tries again.
        if (location == null) {
            return;
        }
        // Set before the asynchronous post, so calls made while the request is in flight return
        // early.
        reported = true;
        PridazaHttpParams params = new PridazaHttpParams();
        params.put("Key", app.getKey());
        // Coordinates are sent as decimal strings from String.valueOf.
        params.put("Latitude", String.valueOf(location.getLatitude()));
        params.put("Longitude", String.valueOf(location.getLongitude()));
        PridazaClient.post(app, BaseURL.LOCATION_GEOCODER_STATISTICS, params, new RequestInterface() {
            @Override
            public void onSuccess(int statusCode, JSONObject json) {
                super.onSuccess(statusCode, json);
                // Only ResultCode 1 keeps the flag; any other code clears it so the next
                // statistics call retries.
                reported = json.optInt("ResultCode") == 1;
            }

            @Override
            public void onFailure(String string) {
                super.onFailure(string);
                reported = false;
            }
        });
    }

    /**
     * 切换或退出帐号时清除上报状态
     */
    public static void reset(Application application) {
        // The application argument is not used; only the static flag is cleared.
        reported = false;
    }

    /** 各定位来源中最新的最后已知位置，没有权限或没有位置时为 null */
    private static Location lastKnownLocation(Context context) {
        // Either fine or coarse permission is enough; with neither, null is returned.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        // Only enabled providers are checked. The newest fix wins: a GPS fix with time 1000 and a
        // network fix with time 2000 give the network fix. When none has a fix, the result is
        // null.
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }
}
