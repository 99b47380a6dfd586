// Stand-in for xUtils 2 (not served): how the multipart writer writes part headers.
package com.lidroid.xutils.http.client.multipart;

public enum HttpMultipartMode {
    STRICT,
    BROWSER_COMPATIBLE
}
