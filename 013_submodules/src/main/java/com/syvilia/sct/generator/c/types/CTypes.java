package com.syvilia.sct.generator.c.types;

/**
 * The platform types of generated code, the types that sc_types.h defines: a type of the type system is
 * written as one of these ({@link PlatformTypeMapping}). A C++ generator gives some of them a namespace.
 */
public class CTypes {

	/**
	 * A platform type: its name, in a namespace or none.
	 */
	public static class PType {

		protected final String namespace;

		protected final String name;

		public PType(String name) {
			this(null, name);
		}

		public PType(String namespace, String name) {
			this.namespace = namespace;
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public String name() {
			return name;
		}

		/**
		 * The name with its namespace, e.g. <code>sc_integer</code> or <code>sc::integer</code>.
		 */
		public String fqName() {
			// A null namespace gives the bare name: the namespace "sc" with the name "integer"
			// gives sc::integer.
			return namespace == null ? name : namespace + "::" + name;
		}

		@Override
		public String toString() {
			return fqName();
		}
	}

	/**
	 * A number type.
	 */
	public static class PNumber extends PType {

		public PNumber(String name) {
			super(name);
		}

		public PNumber(String namespace, String name) {
			super(namespace, name);
		}
	}

	/**
	 * The boolean type.
	 */
	public static class PBoolean extends PType {

		public PBoolean(String name) {
			super(name);
		}
	}

	/**
	 * A string type with value semantics: compared with the relational operators.
	 */
	public static class PString extends PType {

		public PString(String namespace, String name) {
			super(namespace, name);
		}
	}

	/**
	 * A C string, a pointer to characters: compared with <code>strcmp</code>.
	 */
	public static class CString extends PType {

		public CString(String name) {
			super(name);
		}
	}

	/**
	 * sc_string is a CString, not a PString, so its values are compared as C strings.
	 */
	public static final PType SC_STRING = new CString("sc_string");

	public static final PType SC_BOOL = new PBoolean("sc_boolean");

	public static final PType SC_INTEGER = new PNumber("sc_integer");

	public static final PType SC_REAL = new PNumber("sc_real");

	public static final PType SC_SHORT = new PNumber("sc_short");

	public static final PType SC_USHORT = new PNumber("sc_ushort");

	public static final PType SC_ERROR = new PNumber("sc_errorCode");

	/**
	 * SC_EVENTID belongs to none of the subclasses, so it is neither a number, a boolean nor a
	 * string.
	 */
	public static final PType SC_EVENTID = new PType("sc_eventid");

	public static final PType SC_TIME = new PNumber("sc_time");

	/**
	 * The accessors return the shared constants, so platform types can be compared by identity
	 * across instances.
	 */
	public PType sc_string() {
		return SC_STRING;
	}

	public PType sc_integer() {
		return SC_INTEGER;
	}

	public PType sc_real() {
		return SC_REAL;
	}

	public PType sc_bool() {
		return SC_BOOL;
	}

	public PType sc_short() {
		return SC_SHORT;
	}

	public PType sc_ushort() {
		return SC_USHORT;
	}

	public PType sc_error() {
		return SC_ERROR;
	}

	public PType sc_eventid() {
		return SC_EVENTID;
	}

	public PType sc_time() {
		return SC_TIME;
	}

	/**
	 * The cast of an integer expression to the boolean type, put before it.
	 */
	public CharSequence scBoolCast() {
		// This gives "(sc_boolean)", which goes directly before the integer expression.
		return "(" + sc_bool().fqName() + ")";
	}
}
