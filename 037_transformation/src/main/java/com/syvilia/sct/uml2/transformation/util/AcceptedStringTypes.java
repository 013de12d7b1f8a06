/*
 * Two comma-separated string constants: default-transition guard words and default domain type
 * names.
 */
package com.syvilia.sct.uml2.transformation.util;

public interface AcceptedStringTypes {
	
	public final static String ACCEPTED_FOR_DEFAULT_TRANSITION = "else,default";
	public final static String DEFAULT_DOMAIN_TYPES = "boolean,integer,real,string,void";
}
