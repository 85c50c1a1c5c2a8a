// Stand-in for the AppLovin MAX SDK settings: test devices are accepted and ignored, as no ad is ever served.
package com.applovin.sdk;

import java.util.List;

public class AppLovinSdkSettings {

    /**
     * The ids are ignored here, unlike AppLovin, which registers them as test devices.
     */
    public void setTestDeviceAdvertisingIds(List<String> advertisingIds) {
    }
}
