// Stand-in for xUtils 2 (not served): the header fields of a multipart part; getField(name) finds one.
package com.lidroid.xutils.http.client.multipart;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class MinimalFieldHeader implements Iterable<MinimalField> {
    private final List<MinimalField> fields = new ArrayList<MinimalField>();

    public MinimalField getField(String name) {
        for (MinimalField field : fields) {
            if (field.getName().equalsIgnoreCase(name)) {
                return field;
            }
        }
        return null;
    }

    @Override
    public Iterator<MinimalField> iterator() {
        return fields.iterator();
    }
}
