/*
 * Rewrites a JSON array of caption entries so that each entry's "mCaptionObject" stores points as
 * [x, y] arrays instead of {"x", "y"} objects, and returns the rewritten text. convertCaptionJson
 * walks the array and passes each caption object to migrateCaptionObject, which edits it in place.
 * Entries that are not objects, or that lack "mCaptionObject", are left as they are. If anything
 * throws JSONException, the stack trace is printed and the input string is returned unchanged.
 */
package com.dalrivio.publik.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CaptionJsonConverter {

    /**
     * Example: an entry holding "parentSize": {"x": 720, "y": 1280} comes back with "mParentSize":
     * [720, 1280] and no "parentSize" key.
     */
    static String convertCaptionJson(String captionInfo) {
        try {
            JSONArray captionArray = new JSONArray(captionInfo);
            int size = captionArray.length();
            for (int i = 0; i < size; i++) {
                JSONObject captionItem = captionArray.optJSONObject(i);
                if (captionItem == null) continue;

                JSONObject captionObject = captionItem.optJSONObject("mCaptionObject");
                if (captionObject == null) continue;

                migrateCaptionObject(captionObject);
            }

            return captionArray.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return captionInfo;
    }


    /**
     * The steps run in this order on purpose: the object form of parentSize is first turned into
     * an array under the same key, so the next step renames any array found there, whether just
     * built or already present, to "mParentSize".
     */
    private static void migrateCaptionObject(JSONObject captionObj) throws JSONException {
        // old point class format: {"x": 1.1, "y": 2}
        // new point class format: [x, y],

        JSONObject oldParentSize = captionObj.optJSONObject("parentSize");
        if (oldParentSize != null) {
            JSONArray newSize = new JSONArray();
            // optInt drops the fraction, so {"x": 1.1} gives 1, and a missing coordinate gives 0.
            newSize.put(oldParentSize.optInt("x"));
            newSize.put(oldParentSize.optInt("y"));
            captionObj.remove("parentSize");
            captionObj.put("parentSize", newSize);
        }

        JSONArray parentSize = captionObj.optJSONArray("parentSize");
        if (parentSize != null ) {
            captionObj.put("mParentSize", parentSize);
            captionObj.remove("parentSize");
        }


        JSONObject oldCenterPoint = captionObj.optJSONObject("mCenterPointF");
        if (oldCenterPoint != null) {
            JSONArray newCenterPoint = new JSONArray();
            // Center points keep fractions through optDouble. A missing coordinate gives NaN,
            // which org.json refuses to put into an array, so the JSONException ends the whole
            // conversion and the original string is returned.
            newCenterPoint.put(oldCenterPoint.optDouble("x"));
            newCenterPoint.put(oldCenterPoint.optDouble("y"));
            captionObj.remove("mCenterPointF");
            // The key is renamed as well as reshaped: mCenterPointF becomes centerPointF.
            captionObj.put("centerPointF", newCenterPoint);
        }
    }
}
