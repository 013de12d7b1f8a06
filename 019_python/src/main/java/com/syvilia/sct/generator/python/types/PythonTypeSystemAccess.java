/*
 * Maps model types to Python type names for the code generator. The primitives void, integer,
 * real, boolean and string become void, int, float, bool and str, and event buffer types get a
 * name from Naming. Matching uses the type's origin type and runs the checks in a fixed order, so
 * the first match wins.
 */
package com.syvilia.sct.generator.python.types;

import com.google.inject.Inject;
import com.syvilia.base.types.Type;
import com.syvilia.base.types.TypeSpecifier;
import com.syvilia.base.types.typesystem.ITypeSystem;
import com.syvilia.sct.generator.core.types.ICodegenTypeSystemAccess;
import com.syvilia.sct.generator.python.naming.Naming;
import com.syvilia.sct.model.sexec.concepts.EventBuffer;

import org.eclipse.xtext.xbase.lib.Extension;

public class PythonTypeSystemAccess implements ICodegenTypeSystemAccess {

	@Inject
	@Extension
	protected ITypeSystem _iTypeSystem;

	@Inject
	@Extension
	protected EventBuffer _eventBuffer;
	
	@Inject
	@Extension
	protected Naming _naming;

	@Override
	public String getTargetLanguageName(Type type) {
		String _switchResult = null;
		Type _originType = null;
		if (type != null) {
			_originType = type.getOriginType();
		}
		final Type originalType = _originType;
		boolean _matched = false;
		if (originalType == null || _iTypeSystem.isSame(originalType, _iTypeSystem.getType("void"))) {
			_matched = true;
			_switchResult = "void";
		}
		if (!_matched) {
			if (_iTypeSystem.isSame(originalType, _iTypeSystem.getType("integer"))) {
				_matched = true;
				_switchResult = "int";
			}
		}
		if (!_matched) {
			if (_iTypeSystem.isSame(originalType, _iTypeSystem.getType("real"))) {
				_matched = true;
				_switchResult = "float";
			}
		}
		if (!_matched) {
			if (_iTypeSystem.isSame(originalType, _iTypeSystem.getType("boolean"))) {
				_matched = true;
				_switchResult = "bool";
			}
		}
		if (!_matched) {
			if (_iTypeSystem.isSame(originalType, _iTypeSystem.getType("string"))) {
				_matched = true;
				_switchResult = "str";
			}
		}
		if (!_matched) {
			// Event buffers are the only non-primitive types handled here, and their name comes
			// from Naming rather than a fixed string.
			if (_eventBuffer.isEventBuffer(originalType)) {
				_matched = true;
				_switchResult = _naming.eventBufferTypeName(originalType);
			}
		}
		if (!_matched) {
			throw new IllegalArgumentException("Target language name could not be inferred for type " + type);
		}
		return _switchResult;
	}

	/**
	 * A null specifier is passed on as a null type, so it also maps to "void".
	 */
	public String getTargetLanguageName(final TypeSpecifier typeSpecifier) {
		Type _type = null;
		if (typeSpecifier != null) {
			_type = typeSpecifier.getType();
		}
		return getTargetLanguageName(_type);
	}

}
