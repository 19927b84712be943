package com.supersonic;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SupersonicHelper {

    /**
     * The JSON object's entries as the ad SDK's extra parameters; null, empty or unreadable JSON
     * gives none (an empty map).
     */
    public static Map<String, String> getExtraParamsFromJson(String json) {
        Map<String, String> params = new HashMap<String, String>();
        if (json == null || json.isEmpty()) {
            return params;
        }
        try {
            JSONObject object = new JSONObject(json);
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                params.put(key, object.getString(key));
            }
        } catch (JSONException e) {
            params.clear();
        }
        return params;
    }
}
