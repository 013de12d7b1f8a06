/*
 * Groups string constants that the resource transformation code uses as keys, suffixes and names.
 */
package com.syvilia.sct.domain.c.runtime.resource.transform;

public interface ITrafoConstants {
	
	public static final String PARSE_DEFINE_EXPRESSIONS = "PARSE_DEFINE_EXPRESSIONS";
	public static final String ANONYMOUS_TYPE_SUFFIX = "__type";
	public static final String ANONYMOUS_NAME = "";
}
