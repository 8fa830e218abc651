// Stand-in for the AdWhirl SDK (com.adwhirl.AdWhirlTargeting): keeps the test-mode flag.
package com.adwhirl;

public class AdWhirlTargeting {

    private static boolean testMode;

    public static void setTestMode(boolean mode) {
        testMode = mode;
    }
}
