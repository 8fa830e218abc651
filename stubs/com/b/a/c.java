// Stand-in for the obfuscated Facebook client's request listener (com.b.a.c, the SDK's
// RequestListener), as its callers implement it.
package com.b.a;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public interface c {
    void a(String response);

    void a(IOException error);

    void a(FileNotFoundException error);

    void a(MalformedURLException error);
}
