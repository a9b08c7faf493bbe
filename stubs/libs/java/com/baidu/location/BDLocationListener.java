// Stand-in for the Baidu location SDK (com.baidu.location, not served): receives position fixes.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
