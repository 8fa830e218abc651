// Stand-in for the obfuscated Facebook client's error (com.b.a.h, the SDK's FacebookError).
package com.b.a;

public class h extends RuntimeException {
    public h(String message) {
        super(message);
    }
}
