package com.syvilia.sct.generator.cpp11.submodules;

import com.google.inject.Inject;
import com.syvilia.sct.generator.cpp.CppPointers;
import com.syvilia.sct.generator.cpp.submodules.InterfaceFunctions;
import com.syvilia.sct.model.sgraph.Scope;

import org.eclipse.xtext.xbase.lib.Extension;

/**
 * The functions of the interfaces of C++11 code: the callbacks of operations are held by the entry's
 * pointers (<code>std::shared_ptr</code> with smart pointers).
 */
public class Cpp11InterfaceFunctions extends InterfaceFunctions {

	@Inject
	@Extension
	protected CppPointers _cppPointers;

	@Override
	public String ocbPointerType(Scope it) {
		// The callback's type is the interface's OCB name wrapped in the prefix and suffix from
		// CppPointers.
		return _cppPointers.sharedPtr() + _cppNaming.getInterfaceOCBName(it) + _cppPointers.pointerType();
	}
}
