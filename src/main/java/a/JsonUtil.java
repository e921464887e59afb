package a;

import org.json.JSONObject;

public class d {

    /**
     * @return the string field, "" when absent
     */
    public static String a(JSONObject json, String key) {
        return json.optString(key);
    }
}
