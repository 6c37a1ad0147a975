/*
 * JSONArray parsed from text, whose getWrapper returns elements as JsonWrapper.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * JSON数组，元素以JsonWrapper取出
 */
public class JsonArrayWrapper extends JSONArray {

    public JsonArrayWrapper(String json) throws JSONException {
        super(json);
    }

    public JsonWrapper getWrapper(int index) throws JSONException {
        // Re-parses the element's text, so the wrapper is a separate object; a non-object element
        // throws JSONException.
        return new JsonWrapper(getJSONObject(index).toString());
    }
}
