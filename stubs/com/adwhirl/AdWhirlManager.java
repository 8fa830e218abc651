// Stand-in for the AdWhirl SDK (com.adwhirl.AdWhirlManager): keeps the configuration expiry.
package com.adwhirl;

public class AdWhirlManager {

    private static long configExpireTimeout;

    public static void setConfigExpireTimeout(long timeout) {
        configExpireTimeout = timeout;
    }
}
