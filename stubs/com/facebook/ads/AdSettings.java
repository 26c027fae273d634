// Stand-in for the Facebook Audience Network SDK (not rebuilt here): the blank ad needs no test devices.
package com.facebook.ads;

public class AdSettings {

    /**
     * Does nothing, unlike the SDK, which registers the hash as a test device.
     */
    public static void addTestDevice(String deviceIdHash) {
    }
}
