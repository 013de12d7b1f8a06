package com.syvilia.sct.domain.c.runtime.resource;

public class NameToIdConverter {

	private static final char REPLACEMENT_CHAR = '_';

	/**
	 * Converts the given bundle name into a valid id, using {@link Character#isJavaIdentifierStart(char)} and
	 * {@link Character#isJavaIdentifierPart(char)} to check for special chars.
	 * 
	 * @param bundleName
	 * @return the bundle name as valid id
	 */
	public String convertToValidIdentifier(final String bundleName) {
		// An empty name gives an empty id, which is not a valid identifier.
		final StringBuilder id = new StringBuilder();
		for (int i = 0; i < bundleName.length(); i++) {
			char c = bundleName.charAt(i);
			// Only the first char is checked as a start, so "1a-b" becomes "_a_b" while "a1" is
			// kept.
			if (i == 0) {
				id.append(convertToValidIdStart(c));
			} else {
				id.append(convertToValidIdPart(c));
			}
		}
		return id.toString();
	}

	protected char convertToValidIdStart(char c) {
		return Character.isJavaIdentifierStart(c) ? c : REPLACEMENT_CHAR;
	}

	protected char convertToValidIdPart(char c) {
		// Every rejected char maps to one underscore, so distinct names like "a-b" and "a.b"
		// collide.
		return Character.isJavaIdentifierPart(c) ? c : REPLACEMENT_CHAR;
	}
}
