package com.syvilia.sct.domain.c.runtime.resource;

import com.google.common.base.Objects;
import com.google.common.collect.Iterables;
import com.google.inject.Inject;
import com.syvilia.base.types.Type;
import com.syvilia.base.types.TypeSpecifier;
import com.syvilia.base.types.TypesFactory;
import com.syvilia.base.types.typesystem.ITypeSystem;

import java.util.function.Consumer;

import org.eclipse.cdt.core.dom.ast.IASTDeclSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTNamedTypeSpecifier;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTTemplateId;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTTypeId;
import org.eclipse.emf.common.util.EList;
import org.eclipse.xtext.xbase.lib.Conversions;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.ObjectExtensions;
import org.eclipse.xtext.xbase.lib.Procedures;

public class Cpp11StdTypeMapper extends C99StdTypeMapper {

	@Extension
	@Inject
	private ITypeSystem typeSystem;

	@Extension
	protected TypesFactory factory = TypesFactory.eINSTANCE;

	@Override
	public Type map(IASTNamedTypeSpecifier it) {
		Type returnValue = null;
		// Only a template id as the last name segment is checked, so "std::unique_ptr<T>" matches
		// on its last part whatever qualifier precedes it.
		if (it.getName().getLastName() instanceof ICPPASTTemplateId) {
			ICPPASTTemplateId template = (ICPPASTTemplateId) it.getName()
					.getLastName();
			boolean _matched = false;
			if (!_matched) {
				if (Objects.equal(template.getTemplateName().toString(),
						"unique_ptr")) {
					_matched = true;
					// The smart-pointer specifier is built with its template arguments, and only
					// its type is returned, so argument information is dropped here.
					returnValue = addArguments(
							typeSystem.getType("unique_ptr"), template)
							.getType();
				}
			}
			if (!_matched) {
				if (Objects.equal(template.getTemplateName().toString(),
						"weak_ptr")) {
					_matched = true;
					returnValue = addArguments(typeSystem.getType("weak_ptr"),
							template).getType();
				}
			}
			if (!_matched) {
				if (Objects.equal(template.getTemplateName().toString(),
						"shared_ptr")) {
					_matched = true;
					returnValue = addArguments(typeSystem.getType("shared_ptr"),
							template).getType();
				}
			}
			// Any other template name, such as vector, falls back to the C99 mapping.
			if (!_matched) {
				returnValue = super.map(it);
			}

		} else {
			returnValue = super.map(it);
		}
		return returnValue;
	}

	@Override
	public TypeSpecifier mapTypeSpecifier(IASTNamedTypeSpecifier it) {
		TypeSpecifier returnValue = null;
		// This mirrors map but returns the whole specifier, so the type arguments survive; keep
		// the two name lists in step.
		if (it.getName().getLastName() instanceof ICPPASTTemplateId) {
			ICPPASTTemplateId template = (ICPPASTTemplateId) it.getName()
					.getLastName();
			boolean _matched = false;
			if (!_matched) {
				if (Objects.equal(template.getTemplateName().toString(),
						"unique_ptr")) {
					_matched = true;
					returnValue = addArguments(
							typeSystem.getType("unique_ptr"), template);
				}
			}
			if (!_matched) {
				if (Objects.equal(template.getTemplateName().toString(),
						"weak_ptr")) {
					_matched = true;
					returnValue = addArguments(typeSystem.getType("weak_ptr"),
							template);
				}
			}
			if (!_matched) {
				if (Objects.equal(template.getTemplateName().toString(),
						"shared_ptr")) {
					_matched = true;
					returnValue = addArguments(typeSystem.getType("shared_ptr"),
							template);
				}
			}
			if (!_matched) {
				returnValue = super.mapTypeSpecifier(it);
			}

		} else {
			returnValue = super.mapTypeSpecifier(it);
		}
		return returnValue;
	}

	/**
	 * Builds a specifier for type with one type argument per type-id template argument; non-type
	 * arguments such as constants are skipped by the filter.
	 */
	public TypeSpecifier addArguments(Type type, ICPPASTTemplateId template) {
		return ObjectExtensions.<TypeSpecifier> operator_doubleArrow(
				factory.createTypeSpecifier(), (ts) -> {
					ts.setType(type);

					Consumer<ICPPASTTypeId> _function = (ICPPASTTypeId ta) -> {
						EList<TypeSpecifier> _typeArguments = ts
								.getTypeArguments();
						TypeSpecifier _createTypeSpecifier = factory
								.createTypeSpecifier();
						final Procedures.Procedure1<TypeSpecifier> _function_1 = (
								TypeSpecifier it) -> {
							IASTDeclSpecifier _declSpecifier = ta
									.getDeclSpecifier();
							// Each argument's declaration specifier is cast to a named type
							// specifier; a built-in argument like int fails this cast with a
							// ClassCastException.
							it.setType((typeSystem.getType(((IASTNamedTypeSpecifier) _declSpecifier)
									.getName().toString())));
						};
						TypeSpecifier _doubleArrow = ObjectExtensions
								.<TypeSpecifier> operator_doubleArrow(
										_createTypeSpecifier, _function_1);
						_typeArguments.add(_doubleArrow);
					};
					// Argument order is kept, so unique_ptr<A, B> yields type arguments [A, B].
					Iterables.filter((Iterable<?>) Conversions.doWrapArray(
							template.getTemplateArguments()),
							ICPPASTTypeId.class).forEach(_function);
				});
	}

}
