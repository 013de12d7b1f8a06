package com.syvilia.sct.generator.c.types;

import com.google.inject.Inject;
import com.syvilia.base.types.Type;
import com.syvilia.base.types.typesystem.ITypeSystem;
import com.syvilia.sct.model.sgraph.util.StatechartUtil;

import org.eclipse.xtext.xbase.lib.Extension;

/**
 * Maps the built-in types of the type system to the platform types of generated code.
 */
public class PlatformTypeMapping {

	@Inject
	@Extension
	protected ITypeSystem _iTypeSystem;

	@Inject
	@Extension
	protected CTypes _cTypes;

	@Inject
	@Extension
	protected StatechartUtil _statechartUtil;

	/**
	 * The platform type of a boolean, integer, real or string type (or a type derived from one); null
	 * for any other type.
	 */
	public CTypes.PType platformType(Type type) {
		// A null type gives null, the same as an unmapped one.
		if (type == null) {
			return null;
		}
		// The first check that holds wins. A type derived from integer, such as the C type
		// system's unsigned integer, maps to sc_integer.
		if (_iTypeSystem.isBoolean(type)) {
			return _cTypes.sc_bool();
		}
		if (_iTypeSystem.isInteger(type)) {
			return _cTypes.sc_integer();
		}
		if (_iTypeSystem.isReal(type)) {
			return _cTypes.sc_real();
		}
		// The type of a string literal maps to sc_string as well.
		if (_iTypeSystem.isString(type) || _iTypeSystem.isStringLiteral(type)) {
			return _cTypes.sc_string();
		}
		return null;
	}
}
