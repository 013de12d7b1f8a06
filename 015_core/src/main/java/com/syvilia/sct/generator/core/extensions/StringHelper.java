package com.syvilia.sct.generator.core.extensions;

/**
 * Joins and converts the dotted names generators build, e.g. package names.
 */
public class StringHelper {

	/**
	 * The non-empty segments joined by dots: dot("a.b", "c") is "a.b.c", dot("", "c") and dot(null,
	 * "c") are "c".
	 */
	public String dot(String first, String second) {
		// Only null and "" are skipped. A blank " " still counts as a segment.
		boolean hasFirst = first != null && !first.isEmpty();
		boolean hasSecond = second != null && !second.isEmpty();
		if (hasFirst && hasSecond) {
			return first + "." + second;
		}
		// With neither segment this gives "", never null.
		return hasFirst ? first : hasSecond ? second : "";
	}

	/**
	 * The dotted name as a relative path: "a.b.c" is "a/b/c"; null is "".
	 */
	public String toPath(String dottedName) {
		// Every dot is replaced, so "a." gives "a/". Slashes already present are kept.
		return dottedName == null ? "" : dottedName.replace('.', '/');
	}
}
