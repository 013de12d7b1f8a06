/*
 * Defines the primitive C++11 types the generator prints, each held as one shared static constant
 * and returned by an accessor override. Strings are built from std and string, booleans from bool,
 * and each numeric type from sc and a name of its own.
 */
package com.syvilia.sct.generator.cpp11.types;

import com.syvilia.sct.generator.c.types.CTypes;
import com.syvilia.sct.generator.cpp.types.CppTypes;

import org.eclipse.xtend2.lib.StringConcatenation;

@SuppressWarnings("all")
public class Cpp11Types extends CppTypes {
	public static final CTypes.PType SC_STRING = new CTypes.PString("std", "string");

	/**
	 * Literal strings get a separate C string type, distinct from the SC_STRING type used for
	 * string values.
	 */
	public static final CTypes.PType SC_STRING_LITERAL = new CTypes.CString("const char*");

	public static final CTypes.PType SC_BOOL = new CTypes.PBoolean("bool");

	public static final CTypes.PType SC_INTEGER = new CTypes.PNumber("sc", "integer");

	public static final CTypes.PType SC_REAL = new CTypes.PNumber("sc", "real");

	public static final CTypes.PType SC_SHORT = new CTypes.PNumber("sc", "short");

	public static final CTypes.PType SC_USHORT = new CTypes.PNumber("sc", "ushort");

	/**
	 * Error codes, event ids and time are numeric types too, each under its own sc name.
	 */
	public static final CTypes.PType SC_ERROR = new CTypes.PNumber("sc", "errorCode");

	public static final CTypes.PType SC_EVENTID = new CTypes.PNumber("sc", "eventid");

	public static final CTypes.PType SC_TIME = new CTypes.PNumber("sc", "time");

	@Override
	public CTypes.PType sc_string() {
		return Cpp11Types.SC_STRING;
	}

	public CTypes.PType sc_string_literal() {
		return Cpp11Types.SC_STRING_LITERAL;
	}

	@Override
	public CTypes.PType sc_integer() {
		return Cpp11Types.SC_INTEGER;
	}

	@Override
	public CTypes.PType sc_real() {
		return Cpp11Types.SC_REAL;
	}

	@Override
	public CTypes.PType sc_bool() {
		return Cpp11Types.SC_BOOL;
	}

	@Override
	public CTypes.PType sc_short() {
		return Cpp11Types.SC_SHORT;
	}

	@Override
	public CTypes.PType sc_ushort() {
		return Cpp11Types.SC_USHORT;
	}

	@Override
	public CTypes.PType sc_error() {
		return Cpp11Types.SC_ERROR;
	}

	@Override
	public CTypes.PType sc_eventid() {
		return Cpp11Types.SC_EVENTID;
	}

	@Override
	public CTypes.PType sc_time() {
		return Cpp11Types.SC_TIME;
	}

	/**
	 * Returns an empty builder, so the bool cast contributes no text.
	 */
	@Override
	public CharSequence scBoolCast() {
		StringConcatenation _builder = new StringConcatenation();
		return _builder;
	}

}
