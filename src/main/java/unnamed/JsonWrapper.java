/*
 * JSONObject whose put methods return the wrapper itself so calls chain, e.g. new
 * JsonWrapper().put("a", 1).putInt("b", 2).
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON对象，put可链式调用
 */
public class JsonWrapper extends JSONObject {

    public JsonWrapper() {
    }

    public JsonWrapper(String json) throws JSONException {
        super(json);
    }

    @Override
    public JsonWrapper put(String name, Object value) throws JSONException {
        super.put(name, value);
        return this;
    }

    /**
     * Int variant that still returns the wrapper rather than a plain JSONObject.
     */
    public JsonWrapper putInt(String name, int value) throws JSONException {
        super.put(name, value);
        return this;
    }
}
