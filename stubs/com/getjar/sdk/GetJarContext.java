// Stand-in for the GetJar SDK (com.getjar.sdk.GetJarContext): keeps the receiver that hears the
// offer page's responses.
package com.getjar.sdk;

import android.os.ResultReceiver;

public class GetJarContext {

    private final ResultReceiver receiver;

    GetJarContext(ResultReceiver receiver) {
        this.receiver = receiver;
    }

    ResultReceiver getReceiver() {
        return receiver;
    }
}
