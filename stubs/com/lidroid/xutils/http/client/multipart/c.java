// Stand-in for xUtils 2 (not served): the header fields of a multipart part; a(name) finds one.
package com.lidroid.xutils.http.client.multipart;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class c implements Iterable<b> {
    private final List<b> fields = new ArrayList<b>();

    public b a(String name) {
        for (b field : fields) {
            if (field.a().equalsIgnoreCase(name)) {
                return field;
            }
        }
        return null;
    }

    @Override
    public Iterator<b> iterator() {
        return fields.iterator();
    }
}
