// Stand-in for the obfuscated Facebook client's request runner (com.b.a.a, the SDK's
// AsyncFacebookRunner). No network: a request answers its listener at once from what it was handed.
package com.b.a;

import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Arrays;

public class a {
    private final e facebook;

    public a(e facebook) {
        this.facebook = facebook;
    }

    /**
     * No graph path: MalformedURLException; a token other than the client's: IOException; no
     * "video" bytes: FileNotFoundException; otherwise a JSON answer with an id made from the bytes.
     */
    public void a(String graphPath, Bundle parameters, String httpMethod, c listener, Object state) {
        if (graphPath == null || graphPath.length() == 0) {
            listener.a(new MalformedURLException("no graph path"));
            return;
        }
        String token = parameters.getString("access_token");
        if (token == null || !token.equals(facebook.b())) {
            listener.a(new IOException("not signed in"));
            return;
        }
        byte[] video = parameters.getByteArray("video");
        if (video == null) {
            listener.a(new FileNotFoundException(parameters.getString("filename")));
            return;
        }
        listener.a("{\"id\":\"" + (Arrays.hashCode(video) & 0x7fffffff) + "\",\"size\":" + video.length + "}");
    }
}
