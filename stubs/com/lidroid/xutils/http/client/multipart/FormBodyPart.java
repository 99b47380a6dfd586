// Stand-in for xUtils 2 (not served): one part of a multipart body, its header fields and its content.
package com.lidroid.xutils.http.client.multipart;

import com.lidroid.xutils.http.client.multipart.content.ContentBody;

public class FormBodyPart {
    private final MinimalFieldHeader header = new MinimalFieldHeader();
    private final ContentBody body;

    public FormBodyPart(ContentBody body) {
        this.body = body;
    }

    MinimalFieldHeader getHeader() {
        return header;
    }

    public ContentBody getBody() {
        return body;
    }
}
