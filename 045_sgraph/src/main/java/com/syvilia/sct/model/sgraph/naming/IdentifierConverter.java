package com.syvilia.sct.model.sgraph.naming;

/**
 * Turns names of model elements, which may hold any characters, into identifiers.
 */
public class IdentifierConverter {

	/**
	 * Every character that cannot be part of an identifier becomes "_", and a name that starts
	 * with a digit gets a leading "_": "main region" gives "main_region", "2nd" gives "_2nd". A
	 * null name stays null.
	 */
	public static String toIdentifier(String name) {
		if (name == null) {
			return null;
		}
		// The extra place is for a leading "_".
		StringBuilder result = new StringBuilder(name.length() + 1);
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			// Character.isLetterOrDigit also accepts non-ASCII letters and digits, and they are
			// kept.
			result.append(Character.isLetterOrDigit(c) || c == '_' ? c : '_');
		}
		// An empty name also gets the "_" and becomes "_".
		if (result.length() == 0 || Character.isDigit(result.charAt(0))) {
			result.insert(0, '_');
		}
		return result.toString();
	}
}
