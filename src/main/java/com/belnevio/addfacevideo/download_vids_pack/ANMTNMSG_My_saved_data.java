/*
 * Turns clip lists into a JSON array of title, url and size objects and stores each list under its
 * own key of one private preferences file. get_All_Video_List reads the clip list back into
 * models, and save replaces a whole list at a time.
 */
package com.belnevio.addfacevideo.download_vids_pack;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Keeps the last clip and category lists from the video server in the app's preferences, so the
 * online screen can show them when no new list comes.
 */
public class ANMTNMSG_My_saved_data {
    private static final String PREFS = "ANMTNMSG_My_saved_data";
    private static final String ALL_VIDEOS = "all_video_list";
    private static final String CATEGORIES = "category_list";

    private final SharedPreferences preferences;

    public ANMTNMSG_My_saved_data(Context context) {
        preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public ArrayList<ANMTNMSG_Model_class> get_All_Video_List() {
        ArrayList<ANMTNMSG_Model_class> list = new ArrayList<>();
        try {
            // A missing key reads as "[]", so the first run gives an empty list instead of an
            // error.
            JSONArray array = new JSONArray(preferences.getString(ALL_VIDEOS, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                // Title and url must be present or the read fails; a null size is dropped by put
                // when saving, so optString's fallback brings it back as null.
                list.add(new ANMTNMSG_Model_class(item.getString("title"), item.getString("url"),
                        item.optString("size", null)));
            }
        } catch (JSONException e) {
            // One malformed entry empties the whole result, so callers get every item or none.
            list.clear();
        }
        return list;
    }

    public void save_All_Video_List(ArrayList<ANMTNMSG_Model_class> list) {
        save(ALL_VIDEOS, list);
    }

    public void save_Category_List(ArrayList<ANMTNMSG_Model_class> list) {
        save(CATEGORIES, list);
    }

    private void save(String key, ArrayList<ANMTNMSG_Model_class> list) {
        JSONArray array = new JSONArray();
        try {
            for (ANMTNMSG_Model_class model : list) {
                array.put(new JSONObject()
                        .put("title", model.getFile_title())
                        .put("url", model.getFile_url())
                        .put("size", model.getFile_size()));
            }
        } catch (JSONException e) {
            // On a failure nothing is written, and the list stored earlier under the key stays as
            // it was.
            return;
        }
        // apply writes to disk in the background, while a read made right after it already sees
        // the new string.
        preferences.edit().putString(key, array.toString()).apply();
    }
}
