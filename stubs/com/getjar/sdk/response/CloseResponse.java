// Stand-in for the GetJar SDK (com.getjar.sdk.response.CloseResponse): the page was closed.
package com.getjar.sdk.response;

import java.io.Serializable;

public class CloseResponse implements Serializable {
}
