// Stand-in for the obfuscated Facebook client's session object (com.b.a.e, the SDK's Facebook
// class). Sign-in stand-in: no network and no dialog; a login answers at once with a new token.
package com.b.a;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.UUID;

public class e {
    private final String appId;
    private String accessToken;

    public e(String appId) {
        this.appId = appId;
    }

    /** Sets the access token. */
    public void a(String accessToken) {
        this.accessToken = accessToken;
    }

    /** The access token, or null when signed out. */
    public String b() {
        return accessToken;
    }

    /** Login: answers the listener with a new "access_token". */
    public void a(Activity activity, String[] permissions, int activityCode, g listener) {
        Bundle values = new Bundle();
        values.putString("access_token", appId + "-" + UUID.randomUUID());
        listener.a(values);
    }

    /** Logout: forgets the token. */
    public String a(Context context) throws MalformedURLException, IOException {
        accessToken = null;
        return "true";
    }
}
