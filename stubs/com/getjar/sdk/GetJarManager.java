// Stand-in for the GetJar SDK (com.getjar.sdk.GetJarManager): no GetJar service is reached.
package com.getjar.sdk;

import android.content.Context;
import android.os.ResultReceiver;

public class GetJarManager {

    public static GetJarContext createContext(String applicationKey, Context context, ResultReceiver receiver)
            throws InterruptedException {
        return new GetJarContext(receiver);
    }
}
