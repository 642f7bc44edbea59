package com.garrobex.serialdevicemanager.pacsprofiles;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/**
 * The PACS profile, kept as JSON under "pacs_profile" in the "SDM-prefs" preferences. With none
 * stored the profile holds the 26-bit format (badge number: 16 bits from bit 9).
 */
public class PACSProfileEngine {
    private static PACSProfileEngine instance;
    private final SharedPreferences prefs;
    public PACSProfile m_profile = new PACSProfile();

    private PACSProfileEngine(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("SDM-prefs", Context.MODE_PRIVATE);
    }

    public static synchronized PACSProfileEngine getInstance(Context context) {
        if (instance == null) instance = new PACSProfileEngine(context);
        return instance;
    }

    public void loadProfile() {
        m_profile = new PACSProfile();
        String stored = prefs.getString("pacs_profile", "[{\"bit_type\":26,\"values\":{\"start_bit\":\"9\",\"bit_count\":\"16\"}}]");
        try {
            JSONArray formats = new JSONArray(stored);
            for (int i = 0; i < formats.length(); i++) {
                JSONObject format = formats.getJSONObject(i);
                JSONObject json = format.getJSONObject("values");
                HashMap<String, String> values = new HashMap<String, String>();
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    values.put(key, json.getString(key));
                }
                addFormat(new BaseFormat(format.getInt("bit_type"), values));
            }
        } catch (JSONException e) {
            m_profile = new PACSProfile();
        }
    }

    public void saveProfile() {
        JSONArray formats = new JSONArray();
        try {
            for (BaseFormat format : m_profile.getFormats())
                formats.put(new JSONObject().put("bit_type", format.getBitType()).put("values", new JSONObject(format.values)));
        } catch (JSONException e) {
            return;
        }
        prefs.edit().putString("pacs_profile", formats.toString()).commit();
    }

    public void addFormat(BaseFormat format) {
        m_profile.getFormats().add(format);
    }
}
