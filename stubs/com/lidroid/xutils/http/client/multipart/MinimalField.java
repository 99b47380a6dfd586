// Stand-in for xUtils 2 (not served): one header field of a multipart part, its name and its body.
package com.lidroid.xutils.http.client.multipart;

class MinimalField {
    private final String name;
    private final String value;

    MinimalField(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getBody() {
        return value;
    }
}
