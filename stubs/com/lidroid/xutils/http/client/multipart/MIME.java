// Stand-in for xUtils 2 (not served): the multipart writer's default charset.
package com.lidroid.xutils.http.client.multipart;

import java.nio.charset.Charset;

public final class MIME {
    public static final Charset DEFAULT_CHARSET = Charset.forName("US-ASCII");
}
