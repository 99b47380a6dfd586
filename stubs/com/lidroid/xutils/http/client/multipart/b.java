// Stand-in for xUtils 2 (not served): one header field of a multipart part; a() is its name, b() its value.
package com.lidroid.xutils.http.client.multipart;

class b {
    private final String name;
    private final String value;

    b(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String a() {
        return name;
    }

    public String b() {
        return value;
    }
}
