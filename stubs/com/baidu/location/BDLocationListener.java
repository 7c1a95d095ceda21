// Stand-in for the Baidu location SDK's BDLocationListener (Baidu SDKs are not served): told each position on the main thread.
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
