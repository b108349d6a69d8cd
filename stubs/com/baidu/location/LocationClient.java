/* Stand-in for the Baidu location SDK: reads Android's LocationManager (see README). */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {

    private final Context context;
    private BDLocationListener listener;
    private boolean started;

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        this.listener = listener;
    }

    public void setLocOption(LocationClientOption option) {
    }

    /**
     * Reports the last known fix once, later on the main thread and only if not stopped by then:
     * gps first (61), then network (161), else 62 with no coordinates. A second start before stop
     * reports nothing.
     */
    public void start() {
        if (started) {
            return;
        }
        started = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!started) {
                return;
            }
            Location gps = lastKnown(LocationManager.GPS_PROVIDER);
            Location network = gps == null ? lastKnown(LocationManager.NETWORK_PROVIDER) : null;
            BDLocation location = gps != null ? new BDLocation(gps, 61)
                    : network != null ? new BDLocation(network, 161) : new BDLocation(null, 62);
            if (listener != null) {
                listener.onReceiveLocation(location);
            }
        });
    }

    public boolean isStarted() {
        return started;
    }

    public void stop() {
        started = false;
    }

    private Location lastKnown(String provider) {
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            return manager == null ? null : manager.getLastKnownLocation(provider);
        } catch (RuntimeException e) {
            // No permission or no such provider: no fix from it.
            return null;
        }
    }
}
