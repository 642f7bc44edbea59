/*
 * Converts between profile files, each profile's JSON data and ProfileInfo settings. loadProfiles
 * reads the file's array and stores each element's text as a profile's data, then parseProfile and
 * parseDbRules fill settings and rules from that text. Actions are not filled on load;
 * parseActions reads them from the same data when called. generateJSON goes the other way,
 * rebuilding the data from the current settings, rules and actions. saveProfiles writes each
 * profile's data back with its event added. STRINGS and BOOLEANS tie member names to getters and
 * setters by position.
 */
package com.garrobex.mobilegrid;

import com.garrobex.mobilegrid.mgap.BaseAction;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Profiles as JSON (layout in README "MGAP profiles"). A profile's data is one JSON object: its
 * settings as members named after ProfileInfo's setters, "db_rules" and "actions" (each as
 * BaseAction.generateJson writes it). The profile file is a JSON array of these objects, each with
 * the profile's assigned event string in "event".
 */
public class ProfileJSONHandler {

	/**
	 * Index i names the value at index i of generateJSON's getter array and the setter used for
	 * s[i] in parseProfile, so reordering one without the others swaps settings.
	 */
	private static final String[] STRINGS = {"name", "platform", "version", "description", "default_event",
			"search_db", "search_table", "search_fields", "cih_inventory_type_var"};
	/**
	 * The 19 names line up by index, 0 to 18, with booleans() and with the setter sequence in
	 * parseProfile.
	 */
	private static final String[] BOOLEANS = {"clear_on_upload", "clear_on_upload_enable", "allow_search",
			"allow_assign", "allow_isl_persistent_data", "autoupdate", "autostart", "location_seek",
			"location_seek_enable", "global", "use_global_grid", "multi_grid", "multi_upload",
			"isl_persistent_data", "allow_cih_inventory_type", "start_stop_button", "ask_before_upload",
			"stop_cell_edit", "allow_auto_vibrate"};

	/** Adds the profiles of the file to the list; false when the file is missing or unreadable. */
	public static boolean loadProfiles(ArrayList<ProfileInfo> profiles, String strFilename) {
		File file = new File(strFilename);
		// A missing file returns false before anything is added to the list.
		if (!file.exists()) return false;
		try {
			// One element that is not an object throws, and the catch returns false, but profiles
			// added before that element stay in the list.
			JSONArray array = new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = array.getJSONObject(i);
				ProfileInfo profile = new ProfileInfo();
				// The data keeps the whole element, "event" member included, and both parse calls
				// below read their values from this text.
				profile.setData(json.toString());
				parseProfile(profile);
				parseDbRules(profile);
				// A missing "event" member passes an empty string to createEvent.
				profile.createEvent(json.optString("event", ""));
				profiles.add(profile);
			}
			return true;
		} catch (Exception e) {
			MobileGrid.gLogger.putt("loadProfiles: %s\n", e.toString());
			return false;
		}
	}

	/** Writes the profiles, each with its assigned event, to the file. */
	public static void saveProfiles(ArrayList<ProfileInfo> profiles, String strFilename) {
		try {
			JSONArray array = new JSONArray();
			for (ProfileInfo profile : profiles) {
				// Data that is already present is written as it stands, so settings changed since
				// loading reach the file only if generateJSON has already been run on that
				// profile.
				if (profile.getData() == null || profile.getData().length() == 0) generateJSON(profile);
				JSONObject json = new JSONObject(profile.getData());
				// put replaces any "event" member left in the data from loading, so the current
				// assignment is what gets written.
				json.put("event", profile.getEventString());
				array.put(json);
			}
			File file = new File(strFilename);
			file.getParentFile().mkdirs();
			// The whole file is replaced by the new array on each save.
			Files.write(file.toPath(), array.toString().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			MobileGrid.gLogger.putt("saveProfiles: %s\n", e.toString());
		}
	}

	/** Sets the profile's settings from its data; members left out keep ProfileInfo's defaults. */
	public static void parseProfile(ProfileInfo profile) {
		JSONObject json = data(profile);
		if (json == null) return;
		String[] s = new String[STRINGS.length];
		// has() tells a missing member (null, setter skipped) from a present one; optString gives
		// numbers or booleans as their text.
		for (int i = 0; i < s.length; i++) s[i] = json.has(STRINGS[i]) ? json.optString(STRINGS[i]) : null;
		if (s[0] != null) profile.setName(s[0]);
		if (s[1] != null) profile.setPlatform(s[1]);
		if (s[2] != null) profile.setVersion(s[2]);
		if (s[3] != null) profile.setDescription(s[3]);
		if (s[4] != null) profile.setDefaultEvent(s[4]);
		if (s[5] != null) profile.setSearchDb(s[5]);
		if (s[6] != null) profile.setSearchTable(s[6]);
		if (s[7] != null) profile.setSearchFields(s[7]);
		if (s[8] != null) profile.setCihInventoryTypeVar(s[8]);
		// Set only when present; a value that is not a number becomes -1.
		if (json.has("scan_column")) profile.setScanColumnNum(json.optInt("scan_column", -1));
		// The fallbacks are the profile's current values, so a member that is absent keeps its
		// setting.
		boolean[] b = booleans(profile);
		for (int i = 0; i < b.length; i++) b[i] = json.optBoolean(BOOLEANS[i], b[i]);
		profile.setClearOnUpload(b[0]);
		profile.setClearOnUploadEnable(b[1]);
		profile.setAllowSearch(b[2]);
		profile.setAllowAssign(b[3]);
		profile.setAllowIslPersistentData(b[4]);
		profile.setAutoupdate(b[5]);
		profile.setAutostart(b[6]);
		profile.setLocationSeek(b[7]);
		profile.setLocationSeekEnable(b[8]);
		profile.setGlobal(b[9]);
		profile.setUseGlobalGrid(b[10]);
		profile.setMultiGrid(b[11]);
		profile.setMultiUpload(b[12]);
		profile.setIslPersistentData(b[13]);
		profile.setAllowCihInventoryType(b[14]);
		profile.setStartStopButton(b[15]);
		profile.setAskBeforeUpload(b[16]);
		profile.setStopCellEdit(b[17]);
		profile.setAllow_auto_vibrate(b[18]);
	}

	/**
	 * The order here fixes which BOOLEANS name each flag is read from and written to.
	 */
	private static boolean[] booleans(ProfileInfo p) {
		return new boolean[]{p.getClearOnUpload(), p.getClearOnUploadEnable(), p.getAllowSearch(),
				p.getAllowAssign(), p.getAllowIslPersistentData(), p.getAutoupdate(), p.getAutostart(),
				p.getLocationSeek(), p.getLocationSeekEnable(), p.getGlobal(), p.getUseGlobalGrid(),
				p.getMultiGrid(), p.getMultiUpload(), p.getIslPersistentData(), p.getAllowCihInventoryType(),
				p.getStartStopButton(), p.getAskBeforeUpload(), p.getStopCellEdit(), p.getAllow_auto_vibrate()};
	}

	/** "db_rules": [{"db": name, "table": table, "columns": [column, ...]}, ...] */
	public static void parseDbRules(ProfileInfo profile) {
		JSONObject json = data(profile);
		if (json == null) return;
		// Clearing makes a second call replace the rules rather than append, while unreadable data
		// returns above and leaves the old rules.
		profile.clearDbRules();
		JSONArray rules = json.optJSONArray("db_rules");
		// A missing "db_rules" array leaves the profile with no rules, and entries that are not
		// objects are skipped.
		for (int i = 0; rules != null && i < rules.length(); i++) {
			JSONObject rule = rules.optJSONObject(i);
			if (rule == null) continue;
			ArrayList<String> columns = new ArrayList<String>();
			JSONArray cols = rule.optJSONArray("columns");
			for (int j = 0; cols != null && j < cols.length(); j++) columns.add(cols.optString(j));
			// A missing "db" or "table" becomes an empty string.
			profile.addDbRule(rule.optString("db"), rule.optString("table"), columns);
		}
	}

	/** "actions": [{"action": name, "params": [{"name": k, "value": v}, ...]}, ...]; unknown names are left out. */
	public static void parseActions(ProfileInfo profile) {
		JSONObject json = data(profile);
		// Unlike parseDbRules, the list is cleared even when the data does not parse, leaving no
		// actions.
		profile.clearActions();
		JSONArray actions = json == null ? null : json.optJSONArray("actions");
		for (int i = 0; actions != null && i < actions.length(); i++) {
			JSONObject a = actions.optJSONObject(i);
			if (a == null) continue;
			HashMap<String, String> params = new HashMap<String, String>();
			JSONArray p = a.optJSONArray("params");
			for (int j = 0; p != null && j < p.length(); j++) {
				JSONObject param = p.optJSONObject(j);
				// A later param with the same name overwrites the earlier one.
				if (param != null) params.put(param.optString("name"), param.optString("value"));
			}
			BaseAction action = BaseAction.createAction(a.optString("action"), params);
			// An unknown action name is logged and skipped; the actions after it still load.
			if (action == null) {
				MobileGrid.gLogger.putt("unknown action %s in profile %s\n", a.optString("action"), profile.getName());
				continue;
			}
			profile.addAction(action);
		}
	}

	/** Writes the profile's settings, rules and actions to its data. */
	public static void generateJSON(ProfileInfo profile) {
		try {
			JSONObject json = new JSONObject();
			String[] s = {profile.getName(), profile.getPlatform(), profile.getVersion(), profile.getDescription(),
					profile.getDefaultEvent(), profile.getSearchDb(), profile.getSearchTable(),
					profile.getSearchFieldsAsArray() == null ? null : profile.getSearchFields(),
					profile.getCihInventoryTypeVar()};
			// Null strings are left out, so parseProfile keeps the defaults for them on reload.
			for (int i = 0; i < s.length; i++) if (s[i] != null) json.put(STRINGS[i], s[i]);
			json.put("scan_column", profile.getScanColumnNum());
			boolean[] b = booleans(profile);
			for (int i = 0; i < b.length; i++) json.put(BOOLEANS[i], b[i]);
			JSONArray rules = new JSONArray();
			for (int i = 0; i < profile.getDbRulesNumber(); i++) {
				ProfileDbRules rule = profile.getDbRule(i);
				rules.put(new JSONObject().put("db", rule.getDbName()).put("table", rule.getDbTable())
						.put("columns", new JSONArray(rule.getColumns())));
			}
			json.put("db_rules", rules);
			JSONArray actions = new JSONArray();
			for (BaseAction action : profile.getActions()) {
				// Each action rebuilds its own JSON first, so its current parameters are what get
				// copied.
				action.generateJson();
				actions.put(new JSONObject(action.getJson()));
			}
			json.put("actions", actions);
			// The data is replaced only once everything is built; a JSONException keeps the
			// previous data.
			profile.setData(json.toString());
		} catch (JSONException e) {
			MobileGrid.gLogger.putt("generateJSON: %s\n", e.toString());
		}
	}

	/**
	 * Null or unparsable data is logged and gives null, which the parse methods treat as nothing
	 * to read.
	 */
	private static JSONObject data(ProfileInfo profile) {
		try {
			return new JSONObject(profile.getData());
		} catch (Exception e) {
			MobileGrid.gLogger.putt("profile data: %s\n", e.toString());
			return null;
		}
	}
}
