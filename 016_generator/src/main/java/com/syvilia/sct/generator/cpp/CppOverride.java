/*
 * Yields an empty override-marker fragment as the default that subclasses replace.
 */
package com.syvilia.sct.generator.cpp;

import org.eclipse.xtend2.lib.StringConcatenation;

public class CppOverride {

	public CharSequence _override() {
		StringConcatenation _builder = new StringConcatenation();
		return _builder;
	}
}
