/*
 * Extends the C99 mapper so that the C++11 smart pointers unique_ptr, weak_ptr and shared_ptr,
 * written as template ids, resolve to type-system types of the same name. Both map and
 * mapTypeSpecifier test only the last segment of the specifier's name, so std::unique_ptr<Foo> and
 * unique_ptr<Foo> match alike. Any other name, template or not, goes unchanged to the superclass.
 * For a match, addArguments builds a TypeSpecifier holding the pointer type plus one argument
 * specifier per type argument; map then keeps only its type, while mapTypeSpecifier returns the
 * whole specifier.
 */
package com.syvilia.sct.domain.c.runtime.resource;

import com.google.common.collect.Iterables;
import com.google.inject.Inject;
import com.syvilia.base.types.Type;
import com.syvilia.base.types.TypeSpecifier;
import com.syvilia.base.types.TypesFactory;
import com.syvilia.base.types.typesystem.ITypeSystem;

import java.util.function.Consumer;

import org.eclipse.cdt.core.dom.ast.IASTDeclSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTName;
import org.eclipse.cdt.core.dom.ast.IASTNamedTypeSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTSimpleDeclSpecifier;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTTemplateId;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTTypeId;
import org.eclipse.emf.common.util.EList;
import org.eclipse.xtext.xbase.lib.Conversions;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.ObjectExtensions;
import org.eclipse.xtext.xbase.lib.Procedures;

public class Cpp11StdTypeMapper extends C99StdTypeMapper {

	/**
	 * Looks up types by plain name, both for the three pointer templates and for named template
	 * arguments.
	 */
	@Inject @Extension
	private ITypeSystem typeSystem;

	@Extension
	protected TypesFactory factory = TypesFactory.eINSTANCE;

	@Override
	public Type map(IASTNamedTypeSpecifier it) {
		Type _switchResult = null;
		IASTName _name = it.getName();
		IASTName _lastName = _name.getLastName();
		// Only a template id in the last name segment can be a smart pointer, so a plain name such
		// as Foo goes straight to the superclass.
		if ((_lastName instanceof ICPPASTTemplateId)) {
			IASTName _name_1 = it.getName();
			IASTName _lastName_1 = _name_1.getLastName();
			final ICPPASTTemplateId template = ((ICPPASTTemplateId) _lastName_1);
			Type _switchResult_1 = null;
			boolean _matched = false;
			boolean _equals = template.getTemplateName().toString().equals("unique_ptr");
			if (_equals) {
				_matched=true;
				// The argument list built here is dropped by getType(), so unique_ptr<Foo> and
				// unique_ptr<Bar> both map to the same unique_ptr type.
				_switchResult_1 = this.addArguments(this.typeSystem.getType("unique_ptr"), template).getType();
			}
			if (!_matched) {
				boolean _equals_1 = template.getTemplateName().toString().equals("weak_ptr");
				if (_equals_1) {
					_matched=true;
					_switchResult_1 = this.addArguments(this.typeSystem.getType("weak_ptr"), template).getType();
				}
			}
			if (!_matched) {
				boolean _equals_2 = template.getTemplateName().toString().equals("shared_ptr");
				if (_equals_2) {
					_matched=true;
					_switchResult_1 = this.addArguments(this.typeSystem.getType("shared_ptr"), template).getType();
				}
			}
			// Other templates, for example vector<int>, are left to the C99 mapping of the whole
			// specifier.
			if (!_matched) {
				_switchResult_1 = super.map(it);
			}
			_switchResult = _switchResult_1;
		} else {
			_switchResult = super.map(it);
		}
		return _switchResult;
	}

	/**
	 * Uses the same dispatch as map but returns the specifier with its type arguments, so callers
	 * keep the element type.
	 */
	@Override
	public TypeSpecifier mapTypeSpecifier(IASTNamedTypeSpecifier it) {
		TypeSpecifier _switchResult = null;
		IASTName _name = it.getName();
		IASTName _lastName = _name.getLastName();
		if ((_lastName instanceof ICPPASTTemplateId)) {
			IASTName _name_1 = it.getName();
			IASTName _lastName_1 = _name_1.getLastName();
			final ICPPASTTemplateId template = ((ICPPASTTemplateId) _lastName_1);
			TypeSpecifier _switchResult_1 = null;
			boolean _matched = false;
			boolean _equals = template.getTemplateName().toString().equals("unique_ptr");
			if (_equals) {
				_matched=true;
				_switchResult_1 = this.addArguments(this.typeSystem.getType("unique_ptr"), template);
			}
			if (!_matched) {
				boolean _equals_1 = template.getTemplateName().toString().equals("weak_ptr");
				if (_equals_1) {
					_matched=true;
					_switchResult_1 = this.addArguments(this.typeSystem.getType("weak_ptr"), template);
				}
			}
			if (!_matched) {
				boolean _equals_2 = template.getTemplateName().toString().equals("shared_ptr");
				if (_equals_2) {
					_matched=true;
					_switchResult_1 = this.addArguments(this.typeSystem.getType("shared_ptr"), template);
				}
			}
			if (!_matched) {
				_switchResult_1 = super.mapTypeSpecifier(it);
			}
			_switchResult = _switchResult_1;
		} else {
			_switchResult = super.mapTypeSpecifier(it);
		}
		return _switchResult;
	}

	/**
	 * Fills a fresh TypeSpecifier with type it and appends argument specifiers in source order.
	 * Arguments that are not type ids, such as the 3 in array<int, 3>, are filtered out and add
	 * nothing.
	 */
	public TypeSpecifier addArguments(final Type it, final ICPPASTTemplateId template) {
		TypeSpecifier _createTypeSpecifier = this.factory.createTypeSpecifier();
		final Procedures.Procedure1<TypeSpecifier> _function = new Procedures.Procedure1<TypeSpecifier>() {
			@Override
			public void apply(final TypeSpecifier ts) {
				ts.setType(it);
				Iterable<ICPPASTTypeId> _filter = Iterables.<ICPPASTTypeId>filter(((Iterable<?>)Conversions.doWrapArray(template.getTemplateArguments())), ICPPASTTypeId.class);
				final Consumer<ICPPASTTypeId> _function = new Consumer<ICPPASTTypeId>() {
					@Override
					public void accept(final ICPPASTTypeId ta) {
						EList<TypeSpecifier> _typeArguments = ts.getTypeArguments();
						TypeSpecifier _createTypeSpecifier = Cpp11StdTypeMapper.this.factory.createTypeSpecifier();
						final Procedures.Procedure1<TypeSpecifier> _function = new Procedures.Procedure1<TypeSpecifier>() {
							@Override
							public void apply(final TypeSpecifier argSpecifier) {
								// Only the decl specifier is read and the abstract declarator is
								// ignored, so unique_ptr<Foo*> gets argument Foo. A nested
								// unique_ptr<shared_ptr<Foo>> looks up the text shared_ptr<Foo>
								// rather than mapping it again. A decl specifier of any other kind
								// leaves the argument with no type set.
								IASTDeclSpecifier _declSpecifier = ta.getDeclSpecifier();
								// Each argument is looked up by its name's text, so
								// unique_ptr<Foo> gets typeSystem.getType("Foo"). Other decl
								// specifiers, such as int, take the built-in type they map to.
								if ((_declSpecifier instanceof IASTNamedTypeSpecifier)) {
									argSpecifier.setType(Cpp11StdTypeMapper.this.typeSystem.getType(((IASTNamedTypeSpecifier) _declSpecifier).getName().toString()));
								} else if ((_declSpecifier instanceof IASTSimpleDeclSpecifier)) {
									argSpecifier.setType(Cpp11StdTypeMapper.this.map((IASTSimpleDeclSpecifier) _declSpecifier));
								}
							}
						};
						// operator_doubleArrow runs the procedure on the new specifier and returns
						// that same object, so the configured argument is the one added.
						TypeSpecifier _doubleArrow = ObjectExtensions.<TypeSpecifier>operator_doubleArrow(_createTypeSpecifier, _function);
						_typeArguments.add(_doubleArrow);
					}
				};
				_filter.forEach(_function);
			}
		};
		return ObjectExtensions.<TypeSpecifier>operator_doubleArrow(_createTypeSpecifier, _function);
	}

}
