package a;

import org.json.JSONObject;

public class JsonUtil {

    /**
     * @return the string field, "" when absent
     */
    public static String getString(JSONObject json, String key) {
        return json.optString(key);
    }
}
