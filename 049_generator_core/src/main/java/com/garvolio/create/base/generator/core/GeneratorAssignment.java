/*
 * Attaches code-producing closures to EMF model objects as adapters, and later finds and runs
 * them. generateDeclarationWith and generateDefinitionWith wrap a closure in a DeclarationAdapter
 * or a DefinitionAdapter and attach it through assignGenerator. getDeclarationGenerator and
 * getDefinitionGenerator look up the first adapter of their kind, and declarationCode and
 * definitionCode run its closure. The object's eAdapters list is the only shared state, so a
 * generator must be assigned before code is requested, or the result is null.
 */
package com.garvolio.create.base.generator.core;

import com.google.common.base.Objects;
import com.google.common.collect.Iterables;

import org.eclipse.emf.common.notify.impl.AdapterImpl;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.xbase.lib.Functions;
import org.eclipse.xtext.xbase.lib.IterableExtensions;

public class GeneratorAssignment {

	/**
	 * Holds the closure without calling it, so code is produced only when declarationCode or
	 * definitionCode asks for it, possibly many times.
	 */
	public static class Adapter extends AdapterImpl {
		protected Functions.Function0<CharSequence> generator;

		public Adapter(Functions.Function0<CharSequence> it) {
			this.generator = it;
		}

		public Functions.Function0<CharSequence> getGenerator() {
			return this.generator;
		}
	}

	/**
	 * Kept separate from DefinitionAdapter so that one object can carry both a declaration and a
	 * definition generator, each found by its own class filter.
	 */
	public static class DeclarationAdapter extends Adapter {
		public DeclarationAdapter(Functions.Function0<CharSequence> it) {
			super(it);
		}
	}

	public static class DefinitionAdapter extends Adapter {
		public DefinitionAdapter(Functions.Function0<CharSequence> it) {
			super(it);
		}
	}

	/**
	 * Returns the same object it was given, which lets the call be chained inside an expression.
	 */
	public <T extends EObject> T generateDeclarationWith(T it, Functions.Function0<CharSequence> generator) {
		T _xblockexpression = null;
		{
			DeclarationAdapter _declarationAdapter = new DeclarationAdapter(generator);
			_xblockexpression = this.<DeclarationAdapter, T> assignGenerator(it, _declarationAdapter);
		}
		return _xblockexpression;
	}

	public <T extends EObject> T generateDefinitionWith(T it, Functions.Function0<CharSequence> generator) {
		T _xblockexpression = null;
		{
			DefinitionAdapter _definitionAdapter = new DefinitionAdapter(generator);
			_xblockexpression = this.<DefinitionAdapter, T> assignGenerator(it, _definitionAdapter);
		}
		return _xblockexpression;
	}

	/**
	 * Attaches the given adapter to the object, replacing an adapter of the same
	 * class if one is already present.
	 */
	protected <S extends Adapter, T extends EObject> T assignGenerator(T it, final S adapter) {
		T _xblockexpression = null;
		{
			EList<org.eclipse.emf.common.notify.Adapter> _eAdapters = null;
			if (it != null) {
				_eAdapters = it.eAdapters();
			}
			// Filters by the runtime class of the new adapter. Replacing a DeclarationAdapter
			// therefore never removes a DefinitionAdapter on the same object, or the reverse.
			Iterable<S> _filter = Iterables.<S> filter(_eAdapters, ((Class<S>) adapter.getClass()));
			S _head = IterableExtensions.<S> head(_filter);
			Adapter existingAdapter = _head;
			boolean _notEquals = (!Objects.equal(existingAdapter, null));
			if (_notEquals) {
				// The old adapter must be removed before the new one is added. Lookups take the
				// head of the filtered list, so a leftover earlier entry would still be the one
				// found.
				it.eAdapters().remove(existingAdapter);
			}
			it.eAdapters().add(adapter);
			_xblockexpression = it;
		}
		return _xblockexpression;
	}

	public Functions.Function0<CharSequence> getDeclarationGenerator(EObject it) {
		Functions.Function0<CharSequence> _xblockexpression = null;
		{
			EList<org.eclipse.emf.common.notify.Adapter> _eAdapters = null;
			if (it != null) {
				_eAdapters = it.eAdapters();
			}
			Iterable<DeclarationAdapter> _filter = Iterables.<DeclarationAdapter> filter(_eAdapters,
					DeclarationAdapter.class);
			// head yields the first matching adapter, or null when the object has none of this
			// kind.
			DeclarationAdapter _head = IterableExtensions.<DeclarationAdapter> head(_filter);
			DeclarationAdapter declAdapter = _head;
			Functions.Function0<CharSequence> _xifexpression = null;
			boolean _notEquals = (!Objects.equal(declAdapter, null));
			if (_notEquals) {
				_xifexpression = declAdapter.generator;
			}
			_xblockexpression = _xifexpression;
		}
		return _xblockexpression;
	}

	public Functions.Function0<CharSequence> getDefinitionGenerator(EObject it) {
		Functions.Function0<CharSequence> _xblockexpression = null;
		{
			EList<org.eclipse.emf.common.notify.Adapter> _eAdapters = null;
			if (it != null) {
				_eAdapters = it.eAdapters();
			}
			Iterable<DefinitionAdapter> _filter = Iterables.<DefinitionAdapter> filter(_eAdapters,
					DefinitionAdapter.class);
			DefinitionAdapter _head = IterableExtensions.<DefinitionAdapter> head(_filter);
			DefinitionAdapter defAdapter = _head;
			Functions.Function0<CharSequence> _xifexpression = null;
			boolean _notEquals = (!Objects.equal(defAdapter, null));
			if (_notEquals) {
				_xifexpression = defAdapter.generator;
			}
			_xblockexpression = _xifexpression;
		}
		return _xblockexpression;
	}

	/**
	 * Runs the closure on every call rather than caching its output. Returns null when no
	 * declaration generator is attached.
	 */
	public CharSequence declarationCode(EObject it) {
		CharSequence _xblockexpression = null;
		{
			Functions.Function0<CharSequence> _declarationGenerator = this.getDeclarationGenerator(it);
			CharSequence _xifexpression = null;
			boolean _notEquals = (!Objects.equal(_declarationGenerator, null));
			if (_notEquals) {
				_xifexpression = _declarationGenerator.apply();
			}
			_xblockexpression = _xifexpression;
		}
		return _xblockexpression;
	}

	/**
	 * Works the same way as declarationCode but uses the DefinitionAdapter, returning null when
	 * none is attached.
	 */
	public CharSequence definitionCode(EObject it) {
		CharSequence _xblockexpression = null;
		{
			Functions.Function0<CharSequence> _definitionGenerator = this.getDefinitionGenerator(it);
			CharSequence _xifexpression = null;
			boolean _notEquals = (!Objects.equal(_definitionGenerator, null));
			if (_notEquals) {
				_xifexpression = _definitionGenerator.apply();
			}
			_xblockexpression = _xifexpression;
		}
		return _xblockexpression;
	}
}
