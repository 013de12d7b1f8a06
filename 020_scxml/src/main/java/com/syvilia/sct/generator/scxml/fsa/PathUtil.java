/*
 * Expands a leading tilde in a path to the user's home directory.
 */
package com.syvilia.sct.generator.scxml.fsa;

import java.util.regex.Matcher;

public class PathUtil {
	public String expand(String path) {
		return path.replaceFirst("^~", Matcher.quoteReplacement(System.getProperty("user.home")));
	}
}
