package com.syvilia.sct.generator.cpp.types;

import com.syvilia.sct.generator.c.types.CTypes;

/**
 * The platform types of C++ code: those of C (see {@link CTypes}) and <code>void</code>.
 */
public class CppTypes extends CTypes {

	/**
	 * One shared constant, which every call of sc_void returns.
	 */
	public static final PType SC_VOID = new PType("void");

	public PType sc_void() {
		return SC_VOID;
	}
}
