// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.garrobex.mobilegrid;

import java.util.ArrayList;

public class ProfileJSONHandler {

	public static boolean loadProfiles(ArrayList<ProfileInfo> profiles, String strFilename) {
		throw new UnsupportedOperationException("scaffold");
	}

	public static void saveProfiles(ArrayList<ProfileInfo> profiles, String strFilename) {
		throw new UnsupportedOperationException("scaffold");
	}

	public static void parseProfile(ProfileInfo profile) {
		throw new UnsupportedOperationException("scaffold");
	}

	public static void parseDbRules(ProfileInfo profile) {
		throw new UnsupportedOperationException("scaffold");
	}

	public static void parseActions(ProfileInfo profile) {
		throw new UnsupportedOperationException("scaffold");
	}

	public static void generateJSON(ProfileInfo profile) {
		throw new UnsupportedOperationException("scaffold");
	}
}
