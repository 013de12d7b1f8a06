/*
 * Supplies the C++11 spellings of literal tokens: nullptr for the null literal, and :: as both the
 * enum and the namespace separator.
 */
package com.syvilia.sct.generator.cpp11.types;

import com.google.inject.Singleton;
import com.garvolio.create.base.generator.core.types.Literals;

@Singleton
@SuppressWarnings("all")
public class Cpp11Literals extends Literals {

	public static final String NULL_LITERAL_NAME = "nullptr";

	public static final String SEPARATOR_TOKEN = "::";

	@Override
	public String NULL_LITERAL() {
		return NULL_LITERAL_NAME;
	}

	public String ENUM_SEPARATOR() {
		return SEPARATOR_TOKEN;
	}

	public String NAMESPACE_SEPARATOR() {
		return SEPARATOR_TOKEN;
	}

}
