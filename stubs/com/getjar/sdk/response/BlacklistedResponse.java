// Stand-in for the GetJar SDK (com.getjar.sdk.response.BlacklistedResponse): the user is barred
// from offers.
package com.getjar.sdk.response;

import java.io.Serializable;

public class BlacklistedResponse implements Serializable {
}
