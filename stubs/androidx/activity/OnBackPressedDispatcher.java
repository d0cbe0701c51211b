// Stand-in for androidx.activity.OnBackPressedDispatcher: only the JSON merge helper its callers use.
package androidx.activity;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public final class OnBackPressedDispatcher {
    public static final class JsonMerge {
        /**
         * Merges source into target: nested objects on both sides are merged key by key, other
         * values are copied when target lacks the key or overwrite is set.
         */
        public static void merge(JSONObject source, JSONObject target, boolean overwrite) throws JSONException {
            Iterator<String> keys = source.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = source.get(key);
                Object present = target.opt(key);
                if (value instanceof JSONObject && present instanceof JSONObject) {
                    merge((JSONObject) value, (JSONObject) present, overwrite);
                } else if (present == null || overwrite) {
                    target.put(key, value);
                }
            }
        }
    }
}
