// Stand-in for the obfuscated Facebook client's login listener (com.b.a.g, the SDK's
// DialogListener), as its callers implement it.
package com.b.a;

import android.os.Bundle;

public interface g {
    void a(Bundle values);

    void a(h error);

    void a(d error);

    void a();
}
