/* Stand-in for the Baidu location SDK: one fix read from Android's LocationManager (see README). */
package com.baidu.location;

import android.location.Location;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BDLocation {

    private final Location fix;
    private final int locType;
    private final long time;

    /** fix is null when no provider had one; time is then the moment of the attempt. */
    BDLocation(Location fix, int locType) {
        this.fix = fix;
        this.locType = locType;
        this.time = fix != null ? fix.getTime() : System.currentTimeMillis();
    }

    public String getTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time));
    }

    /** 61 gps fix, 161 network fix, 62 no fix. */
    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return fix != null ? fix.getLatitude() : 0;
    }

    public double getLongitude() {
        return fix != null ? fix.getLongitude() : 0;
    }

    public float getRadius() {
        return fix != null ? fix.getAccuracy() : 0;
    }

    /** LocationManager gives no address, description or places: these are empty. */
    public String getAddrStr() {
        return "";
    }

    public String getLocationDescribe() {
        return "";
    }

    public List<Poi> getPoiList() {
        return new ArrayList<Poi>();
    }
}
