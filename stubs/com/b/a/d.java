// Stand-in for the obfuscated Facebook client's dialog error (com.b.a.d, the SDK's DialogError).
package com.b.a;

public class d extends Throwable {
    public d(String message) {
        super(message);
    }
}
