/* Stand-in for the Baidu location SDK: the listener LocationClient reports to (see README). */
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
