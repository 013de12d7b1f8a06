/*
 * Prints C++11 type names, choosing between raw and smart pointer spellings according to the
 * injected generator entry. Statechart and reference types become shared-pointer wrappers unless
 * the entry asks for plain pointers or turns smart pointers off. The built-in shared_ptr, weak_ptr
 * and unique_ptr types wrap the printed name of their first type argument. Reactive observable and
 * observer types are kept out of reference handling, and name lookup goes through
 * targetLanguageName, which dispatches on the runtime type.
 */
package com.syvilia.sct.generator.cpp11.types;

import com.google.inject.Inject;
import com.garvolio.create.base.model.bindings.ReactiveModel;
import com.syvilia.base.types.ComplexType;
import com.syvilia.base.types.EnumerationType;
import com.syvilia.base.types.Type;
import com.syvilia.base.types.TypeAlias;
import com.syvilia.base.types.TypeSpecifier;
import com.syvilia.sct.generator.core.codemodel.StateEnum;
import com.syvilia.sct.generator.cpp.CppPointers;
import com.syvilia.sct.generator.cpp.CppTypeSystemAccess;
import com.syvilia.sct.generator.cpp.features.GenmodelEntriesExtension;
import com.syvilia.sct.model.sexec.concepts.SubMachine;
import com.syvilia.sct.model.sgen.GeneratorEntry;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.Functions;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.XbaseGenerated;

@SuppressWarnings("all")
public class Cpp11TypeSystemAccess extends CppTypeSystemAccess {
	@Inject
	@Extension
	protected StateEnum _stateEnum;

	@Inject
	@Extension
	protected CppPointers _cppPointers;
	
	@Inject
	@Extension
	protected GenmodelEntriesExtension _genmodelEntriesExtension;
	
	/**
	 * The generator entry whose feature settings pick the pointer style in printStatechartType and
	 * printReferenceType.
	 */
	@Inject
	protected GeneratorEntry entry;
	
	/**
	 * Prints, as a literal, the state enum of the statechart the enumeration comes from.
	 */
	@Override
	public String printStateEnumType(final EnumerationType enumType) {
		return this._literals.asLiteral(this._stateEnum.stateEnum(this._statechartUtil.getOriginStatechart(enumType)));
	}

	@Inject
	@Extension
	protected ReactiveModel _reactiveModel;

	
	@Inject
	@Extension
	protected SubMachine _subMachine;

	/**
	 * With plain pointers on, the superclass printing is used. Otherwise the origin statechart's
	 * namespace and module name are wrapped in the shared-pointer prefix and suffix.
	 */
	@Override
	public String printStatechartType(final ComplexType expression) {
		String _xblockexpression = null;
		{
			boolean _usePlainStatemachineRefPointers = _genmodelEntriesExtension.usePlainStatemachineRefPointers(entry);
			if(_usePlainStatemachineRefPointers){
				return super.printStatechartType(expression);
			} else {
				List<String> namespace = this._cppNaming.statechartNamespace(
						this._statechartUtil.getOriginStatechart(expression));
				final Functions.Function1<String, CharSequence> _function = (String it) -> {
					return it;
				};
				// Parts are joined with :: and a trailing ::, so [a, b] gives a::b:: and the
				// module name follows directly; an empty namespace adds nothing.
				String _join = IterableExtensions.join(namespace, "", "::", "::", _function);
				String _module = this._cppFileNaming.module(this._statechartUtil.getOriginStatechart(expression));
				_xblockexpression = this._cppPointers.sharedPtr() + _join + _module + this._cppPointers.pointerType();
			}
		}
		
		return _xblockexpression;
	}

	@Override
	public String printReferenceType(final ComplexType expression) {
		String _xifexpression = null;
		// With smart pointers on, the type's literal name is wrapped in the shared-pointer prefix
		// and suffix; otherwise the superclass decides the printed form.
		boolean _useSmartPointers = this._genmodelEntriesExtension.useSmartPointers(entry);
		if (_useSmartPointers) {
			String _asLiteral = this._literals.asLiteral(expression);
			_xifexpression = this._cppPointers.sharedPtr() + _asLiteral + this._cppPointers.pointerType();
		} else {
			String _printReferenceType = super.printReferenceType(expression);
			_xifexpression = _printReferenceType;
		}
		return _xifexpression;

	}
	
	/**
	 * Built-in types are printed from their type specifier, so their type arguments take part;
	 * every other type uses the C type name from the C++ naming.
	 */
	@Override
	protected String _targetLanguageName(final Type it, final TypeSpecifier tspec) {
		String _switchResult = null;
		boolean _matched = false;
		if (!_matched) {
			boolean _isBuiltInType = this._iTypeSemantics.isBuiltInType(it);
			if (_isBuiltInType) {
				_matched = true;
				_switchResult = this.printBuiltInType(tspec);
			}
		}
		if (!_matched) {
			CharSequence _cType = this._cppNaming.cType(it);
			_switchResult = _cType.toString();
		}
		return _switchResult;
	}

	/**
	 * Recognizes the three smart-pointer built-ins by name; shared_ptr<Foo> becomes sharedPtr(),
	 * then Foo's target name, then pointerType(), and weak_ptr and unique_ptr differ only in the
	 * prefix.
	 */
	@Override
	public String printBuiltInType(final TypeSpecifier it) {
		String _matchType = null;
		String _name = it.getType().getName();
		boolean isSharedPtr = ((Objects.equals(_name, "shared_ptr")));
		if(isSharedPtr){
			 StringConcatenation _builder = new StringConcatenation();
			 _builder.append(_cppPointers.sharedPtr());
			 // Only the first type argument is printed; any further arguments do not appear in the
			 // result.
			 _builder.append(this.getTargetLanguageName(IterableExtensions.<TypeSpecifier>head(it.getTypeArguments())));			
			 _builder.append(_cppPointers.pointerType());
			 return _builder.toString();
		} else {
			   String _matchType_1 = null;
			   String _name_1 = it.getType().getName();
			   boolean isWeakPtr = ((Objects.equals(_name_1, "weak_ptr")));
			   if(isWeakPtr){
				    StringConcatenation _builder = new StringConcatenation();
				 	_builder.append(_cppPointers.weakPtr());
					_builder.append(this.getTargetLanguageName(IterableExtensions.<TypeSpecifier>head(it.getTypeArguments())));
					_builder.append(_cppPointers.pointerType());
				 	return _builder.toString();
			   } else {
				   String _matchType_2 = null;
				   String _name_2 = it.getType().getName();
				   boolean isUniquePtr = ((Objects.equals(_name_2, "unique_ptr")));
				   if( isUniquePtr){
					    StringConcatenation _builder = new StringConcatenation();
					 	_builder.append(_cppPointers.uniquePtr());
						_builder.append(this.getTargetLanguageName(IterableExtensions.<TypeSpecifier>head(it.getTypeArguments())));
						_builder.append(_cppPointers.pointerType());
					 	return _builder.toString();
				   }else {
					   // Any other built-in name falls back to the superclass printing.
					   _matchType_2 = super.printBuiltInType(it);
				   }
				   _matchType_1 = _matchType_2;
			   }
			   _matchType = _matchType_1;
			
		}
		
		return _matchType;
	}

	/**
	 * Observable, observer and simple observer types are never reference types here, whatever the
	 * superclass would answer.
	 */
	@Override
	public boolean isReferenceType(final ComplexType type) {
		if (this._reactiveModel.isObservableType(type) || this._reactiveModel.isObserverType(type)
				|| this._reactiveModel.isSimpleObserverType(type)) {
			return false;
		}
		return super.isReferenceType(type);
	}

	/**
	 * Aliases go to the TypeAlias overload, other non-null types go to the override above, and
	 * null goes to the Void overload.
	 */
	@Override
	@XbaseGenerated
	public String targetLanguageName(final Type it, final TypeSpecifier tspec) {
		if (it instanceof TypeAlias) {
			return _targetLanguageName((TypeAlias) it, tspec);
		} else if (it != null) {
			return _targetLanguageName(it, tspec);
		} else if (it == null) {
			return _targetLanguageName((Void) null, tspec);
		} else {
			throw new IllegalArgumentException("Unhandled parameter types: " +
				Arrays.<Object>asList(it, tspec).toString());
		}
	}
}
