/*
 * Flattens named interfaces into the default one. Every property declared in an interface scope
 * with a non-null name gets that scope's name as a prefix and is added to the unnamed interface
 * scope, which is created when the statechart has none. Declarations that are not properties stay
 * where they are.
 */
package com.syvilia.sct.generator.scxml.modifications;

import com.google.common.collect.Iterables;
import com.syvilia.base.types.Declaration;
import com.syvilia.base.types.Property;
import com.syvilia.sct.model.sgraph.Scope;
import com.syvilia.sct.model.sgraph.Statechart;
import com.syvilia.sct.model.stext.stext.InterfaceScope;
import com.syvilia.sct.model.stext.stext.StextFactory;

import java.util.List;
import java.util.function.Consumer;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.Functions.Function1;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.StringExtensions;

public class NamedInterfaceModification implements IModification {

	@Override
	public void modify(Statechart statechart) {
		Function1<InterfaceScope, Boolean> _function = (InterfaceScope it) -> {
			String _name = it.getName();
			return Boolean.valueOf((_name != null));
		};
		Function1<InterfaceScope, EList<Declaration>> _function_1 = (InterfaceScope it) -> {
			return it.getDeclarations();
		};
		// The properties are gathered into a list before any is moved, so no scope's declaration
		// list changes while it is being walked.
		List<Property> _list = IterableExtensions.<Property> toList(
				Iterables.<Property> filter(
						Iterables.<Declaration> concat(
								IterableExtensions.<InterfaceScope, EList<Declaration>> map(
										IterableExtensions.<InterfaceScope> filter(
												Iterables.<InterfaceScope> filter(statechart.getScopes(),
														InterfaceScope.class),
												_function),
										_function_1)),
						Property.class));
		final List<Property> declarations = _list;
		final Consumer<Property> _function_2 = (Property it) -> {
			// The prefix is read from the property's current container, before the add below; for
			// example, property value in interface sensor becomes sensor_value.
			StringConcatenation _builder = new StringConcatenation();
			EObject _eContainer = it.eContainer();
			String _name = ((InterfaceScope) _eContainer).getName();
			_builder.append(_name);
			_builder.append("_");
			String _name_1 = it.getName();
			_builder.append(_name_1);
			it.setName(_builder.toString());
			InterfaceScope _defaultInterfaceScope = this.getDefaultInterfaceScope(statechart);
			_defaultInterfaceScope.getDeclarations().add(it);
		};
		declarations.forEach(_function_2);
	}

	/**
	 * Looked up again for every moved property. Returns the first interface scope whose name is
	 * null or empty; otherwise it appends a newly created scope to the statechart and returns
	 * that.
	 */
	public InterfaceScope getDefaultInterfaceScope(final Statechart statechart) {
		InterfaceScope _elvis = null;
		Function1<InterfaceScope, Boolean> _function = (InterfaceScope it) -> {
			String _name = it.getName();
			return Boolean.valueOf(StringExtensions.isNullOrEmpty(_name));
		};
		InterfaceScope _findFirst = IterableExtensions.<InterfaceScope> findFirst(
				Iterables.<InterfaceScope> filter(statechart.getScopes(), InterfaceScope.class), _function);
		if (_findFirst != null) {
			_elvis = _findFirst;
		} else {
			InterfaceScope _xblockexpression = null;
			{
				final InterfaceScope defaultScope = StextFactory.eINSTANCE.createInterfaceScope();
				EList<Scope> _scopes = statechart.getScopes();
				_scopes.add(defaultScope);
				_xblockexpression = defaultScope;
			}
			_elvis = _xblockexpression;
		}
		return _elvis;
	}
}
