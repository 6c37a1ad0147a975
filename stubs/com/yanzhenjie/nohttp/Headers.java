// Stands in for NoHttp's Headers: the response header fields, names compared without case.
package com.yanzhenjie.nohttp;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Headers extends TreeMap<String, List<String>> {

    public Headers() {
        super(String.CASE_INSENSITIVE_ORDER);
    }

    public Headers(Map<String, List<String>> fields) {
        this();
        for (Map.Entry<String, List<String>> field : fields.entrySet())
            if (field.getKey() != null) put(field.getKey(), field.getValue());
    }
}
