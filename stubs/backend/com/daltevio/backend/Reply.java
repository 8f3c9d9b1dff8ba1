/*
 * Part of the backend replacement server for this project (a stand-in of the app's backend):
 * the replies the app reads, the envelope {"error_no":…,"msg":…,"data":…} and top-level objects.
 */
package com.daltevio.backend;

import org.json.JSONException;
import org.json.JSONObject;

public final class Reply {

    private Reply() {
    }

    /** {"error_no":1,"msg":"成功","data":data}. */
    public static JSONObject ok(Object data) {
        return ok("成功", data);
    }

    public static JSONObject ok(String msg, Object data) {
        return of("error_no", 1, "msg", msg, "data", data);
    }

    /** {"error_no":errorNo,"msg":msg}. */
    public static JSONObject fail(int errorNo, String msg) {
        return of("error_no", errorNo, "msg", msg);
    }

    /** A top-level object from key, value, key, value, … (a null value becomes JSON null). */
    public static JSONObject of(Object... keysAndValues) {
        JSONObject obj = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                Object value = keysAndValues[i + 1];
                obj.put((String) keysAndValues[i], value == null ? JSONObject.NULL : value);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return obj;
    }
}
