/*
 * Builds a model of types (complex types, enumerations, annotation types, operations, properties
 * and enumerators) from JDT Java elements. createType is the entry point for one type and,
 * recursively, for its nested types. It resets the enum-value map, parses the compilation unit's
 * AST when one is given, creates a hollow type with transformHollow, registers it with tLookup and
 * attaches it to its container, then adds members, supertypes and a location adapter. The member
 * builders resolve Java types through the injected TypeLookup and wrap them with
 * buildArrayOrRegularTypeSpecifier. The enumConstValues map is state shared between parseAst and
 * createEnumerator, so parseAst must run before enumerators are built, and createType keeps that
 * order.
 */
package com.syvilia.sct.domain.java.resource.trafo;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.syvilia.base.base.NamedElement;
import com.syvilia.base.expressions.ExpressionBuilder;
import com.syvilia.base.types.AnnotationType;
import com.syvilia.base.types.ArrayTypeSpecifier;
import com.syvilia.base.types.ComplexType;
import com.syvilia.base.types.Declaration;
import com.syvilia.base.types.EnumerationType;
import com.syvilia.base.types.Enumerator;
import com.syvilia.base.types.Operation;
import com.syvilia.base.types.Parameter;
import com.syvilia.base.types.Property;
import com.syvilia.base.types.Type;
import com.syvilia.base.types.TypeBuilder;
import com.syvilia.base.types.TypeParameter;
import com.syvilia.base.types.TypeSpecifier;
import com.syvilia.base.types.TypesFactory;
import com.syvilia.base.types.TypesPackage;
import com.syvilia.base.types.TypesUtil;
import com.syvilia.base.types.inferrer.ITypeSystemInferrer;
import com.syvilia.base.types.typesystem.ITypeSystem;
import com.syvilia.sct.domain.java.resource.JavaFileLocationAdapter;
import com.syvilia.sct.domain.java.resource.trafo.types.ProxyBuilder;
import com.syvilia.sct.domain.java.resource.trafo.types.TypeLookup;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.IAnnotation;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IField;
import org.eclipse.jdt.core.ILocalVariable;
import org.eclipse.jdt.core.IMemberValuePair;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.ISourceRange;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.ITypeParameter;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.EnumConstantDeclaration;
import org.eclipse.jdt.core.dom.EnumDeclaration;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.NumberLiteral;
import org.eclipse.jdt.internal.core.BinaryType;
import org.eclipse.xtext.xbase.lib.CollectionExtensions;
import org.eclipse.xtext.xbase.lib.CollectionLiterals;
import org.eclipse.xtext.xbase.lib.Conversions;
import org.eclipse.xtext.xbase.lib.Exceptions;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.Functions.Function1;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.ListExtensions;
import org.eclipse.xtext.xbase.lib.ObjectExtensions;
import org.eclipse.xtext.xbase.lib.Procedures.Procedure1;
import org.eclipse.xtext.xbase.lib.Procedures.Procedure2;
import org.eclipse.xtext.xbase.lib.XbaseGenerated;

/**
 * Instances hold per-call state: enumConstValues is replaced by every createType call, and tLookup
 * gets push/pop calls around generic types and methods.
 */
public class JavaToTypesTransformation {

	@Inject
	protected TypeLookup tLookup;
	/**
	 * Every model element built here comes from this factory instance.
	 */
	private TypesFactory factory = TypesFactory.eINSTANCE;
	@Inject
	protected ITypeSystem ts;
	@Inject
	protected ProxyBuilder proxyBuilder;
	@Inject
	@Extension
	protected TypesUtil _typesUtil;
	@Inject
	@Extension
	protected TypeBuilder _typeBuilder;
	@Inject
	@Extension
	protected ExpressionBuilder _expressionBuilder;
	@Inject
	@Extension
	protected ITypeSystemInferrer _iTypeSystemInferrer;

	/**
	 * Maps "EnumSimpleName.CONSTANT" to the int taken from the constant's first number-literal
	 * argument, e.g. "Color.RED" to 16. createType replaces it with an empty map on each call, and
	 * only createEnumerator reads it.
	 */
	private Map<String, Integer> enumConstValues;
	/**
	 * Stored here and also forwarded to tLookup by setURI.
	 */
	protected URI uri;

	/**
	 * Builds the hollow class or interface type: name, type parameters (registered with tLookup
	 * through typeParameter), abstractness and, for class-file types, a type-system base type as a
	 * supertype. Members and Java supertypes are added later by addMembers.
	 */
	public ComplexType createComplexType(final IType type) {
		ComplexType _createComplexType = factory.createComplexType();
		final Procedure1<ComplexType> _function = (ComplexType it) -> {
			try {
				_typesUtil._source_type(it);
				it.setName(type.getElementName());
				EList<TypeParameter> _typeParameters = it.getTypeParameters();
				final Function1<ITypeParameter, TypeParameter> _function_1 = (ITypeParameter tp) -> {
					return this.typeParameter(tp);
				};
				// Mapped in declaration order, so the model keeps the Java order of type
				// parameters.
				List<TypeParameter> _map = ListExtensions.<ITypeParameter, TypeParameter>map((List<ITypeParameter>) Conversions
						.doWrapArray(type.getTypeParameters()), _function_1);
				Iterables.<TypeParameter>addAll(_typeParameters, _map);
				// Interfaces count as abstract here; see isITypeAbstract.
				it.setAbstract(this.isITypeAbstract(type));
				// Types read from class files get the type system type of the same lower case name as super type, if there is one.
				if (type instanceof BinaryType && type.getElementName().getClass() != null) {
					// For example, a class-file type named Integer looks up "integer". If the type
					// system has no such type, no supertype is added here, and
					// addObjectAsSuperType may later add Object.
					final Type baseType = this.ts.getType(type.getElementName().toLowerCase());
					if (baseType != null) {
						EList<TypeSpecifier> _superTypes = it.getSuperTypes();
						TypeSpecifier _typeSpecifier = this.toTypeSpecifier(baseType);
						_superTypes.add(_typeSpecifier);
					}
				}
			} catch (Throwable _e) {
				// sneakyThrow rethrows checked JDT exceptions such as JavaModelException
				// unchanged, without declaring them on the method.
				throw Exceptions.sneakyThrow(_e);
			}
		};
		return ObjectExtensions.<ComplexType>operator_doubleArrow(_createComplexType, _function);
	}

	public AnnotationType createAnnotationType(final IType type) {
		try {
			AnnotationType _xblockexpression = null;
			{
				AnnotationType _createAnnotationType = factory.createAnnotationType();
				final Procedure1<AnnotationType> _function = (AnnotationType it) -> {
					it.setName(type.getElementName());
				};
				final AnnotationType annotationType = ObjectExtensions.<AnnotationType>operator_doubleArrow(
						_createAnnotationType, _function);
				final IAnnotation[] annotations = type.getAnnotations();
				IAnnotation _xifexpression = null;
				boolean _notEquals = (!Objects.equals((Iterable<IAnnotation>) Conversions.doWrapArray(annotations), null));
				if (_notEquals) {
					final Function1<IAnnotation, Boolean> _function_1 = (IAnnotation it) -> {
						// The annotation is matched by qualified or simple name, so both
						// "java.lang.annotation.Target" and "Target" are accepted.
						return (Target.class.getName().equals(it.getElementName())
								|| Target.class.getSimpleName().equals(it.getElementName()));
					};
					_xifexpression = IterableExtensions.<IAnnotation>findFirst(
							(Iterable<IAnnotation>) Conversions.doWrapArray(annotations), _function_1);
				}
				final IAnnotation target = _xifexpression;
				// Early return: with no @Target there are no targets to read.
				if ((target == null)) {
					return annotationType;
				}
				IMemberValuePair[] _memberValuePairs = null;
				if (target != null) {
					_memberValuePairs = target.getMemberValuePairs();
				}
				// Only the first member-value pair is read. For @Target that pair holds its value,
				// either a single String or a String array.
				final Object memberValue = IterableExtensions.<IMemberValuePair>head(
						(Iterable<IMemberValuePair>) Conversions.doWrapArray(_memberValuePairs)).getValue();
				final ArrayList<String> targetStrings = Lists.<String>newArrayList();
				// A value of any other kind leaves targetStrings empty, so no targets are added.
				if ((memberValue instanceof String)) {
					targetStrings.add(((String) memberValue));
				} else {
					if ((memberValue instanceof String[])) {
						CollectionExtensions.<String>addAll(targetStrings, ((String[]) memberValue));
					}
				}
				final Consumer<String> _function_2 = (String targetString) -> {
					EList<EObject> _targets = annotationType.getTargets();
					EClass _switchResult = null;
					// The value is split on dots. The segment returned by lastOrNull is compared
					// with the ElementType constant names, and the first match wins.
					final String _lastOrNull = this._typesUtil.<String>lastOrNull(
							(Iterable<String>) Conversions.doWrapArray(targetString.split("\\.")));
					boolean _matched = false;
					// Constructors and methods map to OPERATION, fields and local variables to
					// PROPERTY, TYPE and TYPE_USE to COMPLEX_TYPE. The remaining names map to the
					// model class with the matching name.
					String _name = ElementType.ANNOTATION_TYPE.name();
					if (Objects.equals(_lastOrNull, _name)) {
						_matched = true;
						_switchResult = TypesPackage.Literals.ANNOTATION_TYPE;
					}
					if (!_matched) {
						String _name_1 = ElementType.CONSTRUCTOR.name();
						if (Objects.equals(_lastOrNull, _name_1)) {
							_matched = true;
							_switchResult = TypesPackage.Literals.OPERATION;
						}
					}
					if (!_matched) {
						String _name_2 = ElementType.FIELD.name();
						if (Objects.equals(_lastOrNull, _name_2)) {
							_matched = true;
							_switchResult = TypesPackage.Literals.PROPERTY;
						}
					}
					if (!_matched) {
						String _name_3 = ElementType.LOCAL_VARIABLE.name();
						if (Objects.equals(_lastOrNull, _name_3)) {
							_matched = true;
							_switchResult = TypesPackage.Literals.PROPERTY;
						}
					}
					if (!_matched) {
						String _name_4 = ElementType.METHOD.name();
						if (Objects.equals(_lastOrNull, _name_4)) {
							_matched = true;
							_switchResult = TypesPackage.Literals.OPERATION;
						}
					}
					if (!_matched) {
						String _name_5 = ElementType.PACKAGE.name();
						if (Objects.equals(_lastOrNull, _name_5)) {
							_matched = true;
							_switchResult = TypesPackage.Literals.PACKAGE;
						}
					}
					if (!_matched) {
						String _name_6 = ElementType.PARAMETER.name();
						if (Objects.equals(_lastOrNull, _name_6)) {
							_matched = true;
							_switchResult = TypesPackage.Literals.PARAMETER;
						}
					}
					if (!_matched) {
						String _name_7 = ElementType.TYPE.name();
						if (Objects.equals(_lastOrNull, _name_7)) {
							_matched = true;
							_switchResult = TypesPackage.Literals.COMPLEX_TYPE;
						}
					}
					if (!_matched) {
						String _name_8 = ElementType.TYPE_PARAMETER.name();
						if (Objects.equals(_lastOrNull, _name_8)) {
							_matched = true;
							_switchResult = TypesPackage.Literals.TYPE_PARAMETER;
						}
					}
					if (!_matched) {
						String _name_9 = ElementType.TYPE_USE.name();
						if (Objects.equals(_lastOrNull, _name_9)) {
							_matched = true;
							_switchResult = TypesPackage.Literals.COMPLEX_TYPE;
						}
					}
					// Unlisted names, e.g. RECORD_COMPONENT or MODULE, fall back to COMPLEX_TYPE,
					// so each target string yields one class to add.
					if (!_matched) {
						_switchResult = TypesPackage.Literals.COMPLEX_TYPE;
					}
					_targets.add(_switchResult);
				};
				targetStrings.forEach(_function_2);
				_xblockexpression = annotationType;
			}
			return _xblockexpression;
		} catch (Throwable _e) {
			throw Exceptions.sneakyThrow(_e);
		}
	}

	/**
	 * Builds an enumeration with its type parameters and one enumerator per enum constant field.
	 * Other fields, methods and supertypes are not modelled by this method.
	 */
	public EnumerationType createEnum(final IType type) {
		EnumerationType _createEnumerationType = factory.createEnumerationType();
		final Procedure1<EnumerationType> _function = (EnumerationType it) -> {
			try {
				it.setName(type.getElementName());
				_typesUtil._source_type(it);
				EList<TypeParameter> _typeParameters = it.getTypeParameters();
				final Function1<ITypeParameter, TypeParameter> _function_1 = (ITypeParameter tp) -> {
					return this.typeParameter(tp);
				};
				List<TypeParameter> _map = ListExtensions.<ITypeParameter, TypeParameter>map((List<ITypeParameter>) Conversions
						.doWrapArray(type.getTypeParameters()), _function_1);
				Iterables.<TypeParameter>addAll(_typeParameters, _map);
				EList<Enumerator> _enumerator = it.getEnumerator();
				// isEnumConstant keeps only the constants, so helper fields declared in the enum
				// body are skipped.
				final Function1<IField, Boolean> _function_2 = (IField it_1) -> {
					try {
						return it_1.isEnumConstant();
					} catch (Throwable _e) {
						throw Exceptions.sneakyThrow(_e);
					}
				};
				final Function1<IField, Enumerator> _function_3 = (IField field) -> {
					return this.createEnumerator(field);
				};
				final Iterable<Enumerator> _map_1 = IterableExtensions.<IField, Enumerator>map(
						IterableExtensions.<IField>filter((Iterable<IField>) Conversions.doWrapArray(type.getFields()),
								_function_2),
						_function_3);
				// Enumerators are created inside createType after parseAst has run, which is what
				// lets createEnumerator find the literal values.
				Iterables.<Enumerator>addAll(_enumerator, _map_1);
			} catch (Throwable _e) {
				throw Exceptions.sneakyThrow(_e);
			}
		};
		return ObjectExtensions.<EnumerationType>operator_doubleArrow(_createEnumerationType, _function);
	}

	/**
	 * Chooses only the model kind. Enums become an EnumerationType, and every other type (class,
	 * interface, annotation) becomes a ComplexType. No members are added yet.
	 */
	public Type transformHollow(final IType it) {
		try {
			final boolean isEnum = it.isEnum();
			if (isEnum) {
				return this.createEnum(it);
			}
			return this.createComplexType(it);
		} catch (Throwable _e) {
			throw Exceptions.sneakyThrow(_e);
		}
	}

	/**
	 * Constructors are modelled only for classes; interfaces get methods and fields only.
	 * Supertypes added here come before addObjectAsSuperType in createType, which adds Object only
	 * when this step left the list empty.
	 */
	protected Object _addMembers(final ComplexType it, final IType type) {
		try {
			if (type.isClass()) {
				this.addConstructors(it, type);
			}
			this.addMethods(it, type);
			this.addFields(it, type);
			this.addSuperTypes(it, type);
			return null;
		} catch (Throwable _e) {
			throw Exceptions.sneakyThrow(_e);
		}
	}

	/**
	 * Annotation types go through the fields step only.
	 */
	protected Object _addMembers(final AnnotationType it, final IType type) {
		this.addFields(it, type);
		return null;
	}

	/**
	 * Fallback for Type/Type pairs; adds nothing.
	 */
	protected Object _addMembers(final Type it, final Type type) {
		return null;
	}

	/**
	 * For each supertype signature from tLookup, resolves the type and its type arguments in the
	 * context of this type. For a signature of ArrayList<String>, this yields a specifier for
	 * ArrayList with one String argument.
	 */
	protected void addSuperTypes(final ComplexType ct, final IType type) {
		final Consumer<String> _function = (String sig) -> {
			final Type fromSignature = this.tLookup.fromSignature(type, sig);
			TypeSpecifier _sTypeSpecifier = null;
			if (fromSignature != null) {
				_sTypeSpecifier = this.toTypeSpecifier(fromSignature);
			}
			final TypeSpecifier superType = _sTypeSpecifier;
			EList<TypeSpecifier> _typeArguments = superType.getTypeArguments();
			final Function1<Type, TypeSpecifier> _function_1 = (Type t) -> {
				return this.toTypeSpecifier(t);
			};
			Iterable<TypeSpecifier> _map = IterableExtensions
					.<Type, TypeSpecifier>map(this.tLookup.getTypeArguments(type.getJavaProject(), sig, type), _function_1);
			Iterables.<TypeSpecifier>addAll(_typeArguments, _map);
			EList<TypeSpecifier> _superTypes = ct.getSuperTypes();
			// Supertypes are appended in the order superTypeSignatures yields them, after any base
			// type that createComplexType already added.
			_superTypes.add(superType);
		};
		this.tLookup.superTypeSignatures(type).forEach(_function);
	}

	/**
	 * An interface contributes all of its fields, since Java makes them implicitly public. A class
	 * contributes only its public fields.
	 */
	protected void _addFields(final ComplexType ct, final IType type) {
		try {
			final Function1<IField, Boolean> _function = (IField it) -> {
				try {
					return (type.isInterface() || Flags.isPublic(it.getFlags()));
				} catch (Throwable _e) {
					throw Exceptions.sneakyThrow(_e);
				}
			};
			final Consumer<IField> _function_1 = (IField field) -> {
				EList<Declaration> _features = ct.getFeatures();
				Property _property = this.property(field);
				_features.add(_property);
			};
			IterableExtensions.<IField>filter((Iterable<IField>) Conversions.doWrapArray(type.getFields()), _function)
					.forEach(_function_1);
		} catch (Throwable _e) {
			throw Exceptions.sneakyThrow(_e);
		}
	}

	protected void _addFields(final AnnotationType ct, final IType type) {
		try {
			((List<IMethod>) Conversions.doWrapArray(type.getMethods())).forEach((IMethod method) -> {
			});
		} catch (Throwable _e) {
			throw Exceptions.sneakyThrow(_e);
		}
	}

	/**
	 * An interface contributes every method. A class contributes only public methods that are not
	 * constructors, because addConstructors handles constructors with their own naming.
	 */
	protected void addMethods(final ComplexType ct, final IType type) {
		try {
			final Function1<IMethod, Boolean> _function = (IMethod it) -> {
				try {
					return (type.isInterface() || (Flags.isPublic(it.getFlags()) && !it.isConstructor()));
				} catch (Throwable _e) {
					throw Exceptions.sneakyThrow(_e);
				}
			};
			final Consumer<IMethod> _function_1 = (IMethod method) -> {
				EList<Declaration> _features = ct.getFeatures();
				Operation _operation = this.operation(method);
				_features.add(_operation);
			};
			IterableExtensions.<IMethod>filter((Iterable<IMethod>) Conversions.doWrapArray(type.getMethods()), _function)
					.forEach(_function_1);
		} catch (Throwable _e) {
			throw Exceptions.sneakyThrow(_e);
		}
	}

	/**
	 * Adds each public constructor as a static "new" operation. A type that declares no
	 * constructor at all gets one parameterless "new".
	 */
	protected void addConstructors(final ComplexType ct, final IType type) {
		try {
			final Function1<IMethod, Boolean> _function = (IMethod it) -> {
				try {
					return it.isConstructor();
				} catch (Throwable _e) {
					throw Exceptions.sneakyThrow(_e);
				}
			};
			final Iterable<IMethod> ctors = IterableExtensions
					.<IMethod>filter((Iterable<IMethod>) Conversions.doWrapArray(type.getMethods()), _function);
			final Function1<IMethod, Boolean> _function_1 = (IMethod it) -> {
				try {
					return Flags.isPublic(it.getFlags());
				} catch (Throwable _e) {
					throw Exceptions.sneakyThrow(_e);
				}
			};
			final Consumer<IMethod> _function_2 = (IMethod ctor) -> {
				EList<Declaration> _features = ct.getFeatures();
				Operation _operation = this.operation(ctor);
				final Procedure1<Operation> _function_3 = (Operation op) -> {
					this.setToConstructor(op, ct);
				};
				Operation _operator_doubleArrow = ObjectExtensions.<Operation>operator_doubleArrow(_operation, _function_3);
				_features.add(_operator_doubleArrow);
			};
			IterableExtensions.<IMethod>filter(ctors, _function_1).forEach(_function_2);
			// Emptiness is checked on all constructors, not only public ones. A class with only
			// private constructors gets no "new" operation, while a class declaring none gets the
			// implicit default one.
			final boolean isEmpty = IterableExtensions.isEmpty(ctors);
			if (isEmpty) {
				EList<Declaration> _features = ct.getFeatures();
				// This default constructor has no parameters and no location adapter.
				Operation _createOperation = this.factory.createOperation();
				final Procedure1<Operation> _function_3 = (Operation op) -> {
					this.setToConstructor(op, ct);
				};
				Operation _operator_doubleArrow = ObjectExtensions.<Operation>operator_doubleArrow(_createOperation,
						_function_3);
				_features.add(_operator_doubleArrow);
			}
		} catch (Throwable _e) {
			throw Exceptions.sneakyThrow(_e);
		}
	}

	/**
	 * Turns an operation into a constructor: named "new", static, and returning the owning type.
	 * It gets fresh type parameters T0, T1, ..., one per class type parameter, which are used as
	 * that return type's arguments. For example, class Box<K, V> gives new<T0, T1> returning
	 * Box<T0, T1>.
	 */
	protected void setToConstructor(final Operation op, final ComplexType ct) {
		op.setName("new");
		op.setStatic(true);
		op.setTypeSpecifier(this.toTypeSpecifier(ct));
		// The index from the indexed forEach starts at 0. The new parameters are freshly created
		// rather than reused from the class, and they are not registered with tLookup.
		final Procedure2<TypeParameter, Integer> _function = (TypeParameter typeParameter, Integer index) -> {
			TypeParameter _createTypeParameter = this.factory.createTypeParameter();
			final Procedure1<TypeParameter> _function_1 = (TypeParameter it) -> {
				it.setName(("T" + index));
			};
			TypeParameter _operator_doubleArrow = ObjectExtensions.<TypeParameter>operator_doubleArrow(
					_createTypeParameter, _function_1);
			final TypeParameter tp = _operator_doubleArrow;
			EList<TypeParameter> _typeParameters = op.getTypeParameters();
			_typeParameters.add(tp);
			EList<TypeSpecifier> _typeArguments = op.getTypeSpecifier().getTypeArguments();
			TypeSpecifier _typeSpecifier = this.toTypeSpecifier(tp);
			_typeArguments.add(_typeSpecifier);
		};
		IterableExtensions.forEach(ct.getTypeParameters(), _function);
	}

	/**
	 * Entry point for one Java type; each nested type is built recursively and added to this
	 * type's features. A Package container receives the type in its members, a ComplexType in its
	 * features, and any other container leaves it unattached. cu is parsed only when it is an
	 * ICompilationUnit.
	 */
	public Type createType(final Declaration container, final IType iType, final IAdaptable cu) {
		try {
			Type _xblockexpression = null;
			{
				// Every call, including each recursive one for a nested type, replaces the map and
				// re-parses the same unit. This keeps the same values available to the outer type
				// after its nested types are built.
				this.enumConstValues = CollectionLiterals.<String, Integer>newHashMap();
				final boolean hasTypeParameters = (!IterableExtensions
						.isNullOrEmpty((Iterable<ITypeParameter>) Conversions.doWrapArray(iType.getTypeParameters())));
				final boolean isGeneric = hasTypeParameters;
				if (isGeneric) {
					// Pushed before transformHollow, which registers the type parameters with
					// tLookup. It is popped only after addMembers, so member signatures are
					// resolved while those parameters are registered.
					this.tLookup.push();
				}
				if (cu instanceof ICompilationUnit) {
					// Must come before transformHollow, which creates enumerators that read
					// enumConstValues.
					this.parseAst(((ICompilationUnit) cu));
				}
				final Type type = this.transformHollow(iType);
				// Registered under its fully qualified name before nested types and members are
				// built, so those steps run with this type already known to tLookup.
				this.tLookup.registerType(iType.getJavaProject(), iType.getFullyQualifiedName(), type);
				if ((container instanceof com.syvilia.base.types.Package)) {
					EList<Declaration> _member = ((com.syvilia.base.types.Package) container).getMember();
					_member.add(type);
				} else {
					if ((container instanceof ComplexType)) {
						EList<Declaration> _features = ((ComplexType) container).getFeatures();
						_features.add(type);
					}
				}
				((List<IType>) Conversions.doWrapArray(iType.getTypes())).forEach((IType subType) -> {
					// This type is passed as the container, so each nested type lands in its
					// features.
					this.createType(type, subType, cu);
				});
				// Members are built after nested types, so any signature naming a nested type is
				// resolved after that nested type is registered.
				this.addMembers(type, iType);
				// Must follow addMembers, because addSuperTypes fills the supertype list that
				// decides whether Object is added.
				this.addObjectAsSuperType(type, iType);
				if (isGeneric) {
					this.tLookup.pop();
				}
				// The adapter carries the type's fully qualified name and the source range of its
				// name.
				EList<Adapter> _eAdapters = type.eAdapters();
				String _fullyQualifiedName = iType.getFullyQualifiedName();
				ISourceRange _nameRange = iType.getNameRange();
				JavaFileLocationAdapter _javaFileLocationAdapter = new JavaFileLocationAdapter(_fullyQualifiedName,
						_nameRange);
				_eAdapters.add(_javaFileLocationAdapter);
				_xblockexpression = type;
			}
			return _xblockexpression;
		} catch (Throwable _e) {
			throw Exceptions.sneakyThrow(_e);
		}
	}

	/**
	 * Records the int value of each enum constant whose first argument is a number literal, keyed
	 * by enum simple name and constant name.
	 */
	public void parseAst(final ICompilationUnit cu) {
		// JLS level 17
		final ASTParser parser = ASTParser.newParser(17);
		parser.setSource(cu);
		parser.setResolveBindings(true);
		// null means no progress monitor.
		ASTNode _createAST = parser.createAST(null);
		final CompilationUnit ast = ((CompilationUnit) _createAST);
		ast.accept(new ASTVisitor() {
			@Override
			public boolean visit(final EnumDeclaration node) {
				// The JDT DOM returns a raw list; each element is an EnumConstantDeclaration.
				final List enumConstants = node.enumConstants();
				for (Object o : enumConstants) {
					final EnumConstantDeclaration c = (EnumConstantDeclaration) o;
					final boolean isEmpty = c.arguments().isEmpty();
					final boolean hasArguments = (!isEmpty);
					if (hasArguments) {
						// Only the first argument counts: RED(3, "x") stores 3, while RED("x", 3)
						// stores nothing.
						final Expression arg = ((Expression) c.arguments().get(0));
						if ((arg instanceof NumberLiteral)) {
							// Underscores and a trailing L are removed, so "0x1_0L" becomes
							// "0x10", which Integer.decode turns into 16. decode also reads "#"
							// hex and a leading 0 as octal, so "010" gives 8.
							String token = ((NumberLiteral) arg).getToken().replace("_", "");
							if (token.endsWith("L") || token.endsWith("l")) {
								token = token.substring(0, token.length() - 1);
							}
							try {
								// Values outside the int range, such as 3000000000L, throw
								// NumberFormatException here and are left out.
								final int value = Integer.decode(token).intValue();
								// The key has the form "Color.RED", the same form createEnumerator
								// builds from the declaring type's simple name.
								JavaToTypesTransformation.this.enumConstValues.put(
										node.getName().getIdentifier() + "." + c.getName().getIdentifier(), Integer.valueOf(value));
							} catch (NumberFormatException e) {
								// Literals that are not int values, such as floating point ones, get no value.
							}
						}
					}
				}
				// Returning false skips this enum's children, so enums declared inside an enum
				// body are not visited.
				return false;
			}
		});
	}

	/**
	 * Gives a type with no supertypes java.lang.Object as its supertype, built as a proxy by
	 * proxyBuilder for the type's Java project. Object itself and types that already have a
	 * supertype are left alone. The return value tells whether the add happened.
	 */
	protected Boolean _addObjectAsSuperType(final ComplexType type, final IType iType) {
		boolean added = false;
		if (!Objects.equals(iType.getFullyQualifiedName(), Object.class.getName())) {
			if (type.getSuperTypes().isEmpty()) {
				EList<TypeSpecifier> _superTypes = type.getSuperTypes();
				TypeSpecifier _createTypeSpecifier = this.factory.createTypeSpecifier();
				final Procedure1<TypeSpecifier> _function = (TypeSpecifier it) -> {
					it.setType(this.proxyBuilder.build(Object.class.getName(), iType.getJavaProject()));
				};
				TypeSpecifier _operator_doubleArrow = ObjectExtensions.<TypeSpecifier>operator_doubleArrow(
						_createTypeSpecifier, _function);
				added = _superTypes.add(_operator_doubleArrow);
			}
		}
		return Boolean.valueOf(added);
	}

	/**
	 * Types that are not complex types never get Object; this returns null rather than false.
	 */
	protected Boolean _addObjectAsSuperType(final Type type, final IType iType) {
		return null;
	}

	/**
	 * Creates a type parameter and registers it with tLookup under its simple name, e.g. "T", in
	 * its Java project. createType and operation push a tLookup scope before these registrations
	 * and pop it afterwards.
	 */
	public TypeParameter typeParameter(final ITypeParameter typeParameter) {
		TypeParameter _xblockexpression = null;
		{
			final TypeParameter typeParam = this.createTypeParameter(typeParameter);
			this.tLookup.registerType(typeParameter.getJavaProject(), typeParameter.getElementName(), typeParam);
			_xblockexpression = typeParam;
		}
		return _xblockexpression;
	}

	/**
	 * Unlike typeParameter, this does not register the result.
	 */
	public TypeParameter createTypeParameter(final ITypeParameter typeParameter) {
		TypeParameter _createTypeParameter = this.factory.createTypeParameter();
		final Procedure1<TypeParameter> _function = (TypeParameter it) -> {
			it.setName(typeParameter.getElementName());
		};
		return ObjectExtensions.<TypeParameter>operator_doubleArrow(_createTypeParameter, _function);
	}

	/**
	 * Builds an operation from a method: name, own type parameters, return type with array depth
	 * and type arguments, parameters in order, static flag and a location adapter.
	 */
	public Operation operation(final IMethod method) {
		Operation _createOperation = this.factory.createOperation();
		final Procedure1<Operation> _function = (Operation it) -> {
			try {
				it.setName(method.getElementName());
				final boolean hasTypeParameters = (!IterableExtensions
						.isNullOrEmpty((Iterable<ITypeParameter>) Conversions.doWrapArray(method.getTypeParameters())));
				final boolean isGeneric = hasTypeParameters;
				if (isGeneric) {
					// The method's own type parameters are registered inside this pushed scope,
					// before the return and parameter types are resolved. The scope is popped
					// right after the parameters are built.
					this.tLookup.push();
					EList<TypeParameter> _typeParameters = it.getTypeParameters();
					final Function1<ITypeParameter, TypeParameter> _function_1 = (ITypeParameter tp) -> {
						return this.typeParameter(tp);
					};
					List<TypeParameter> _map = ListExtensions.<ITypeParameter, TypeParameter>map(
							(List<ITypeParameter>) Conversions.doWrapArray(method.getTypeParameters()), _function_1);
					Iterables.<TypeParameter>addAll(_typeParameters, _map);
				}
				// tLookup supplies the return type and its array depth, e.g. depth 2 for
				// String[][], and buildArrayOrRegularTypeSpecifier wraps the type once per
				// dimension.
				it.setTypeSpecifier(this.buildArrayOrRegularTypeSpecifier(this.tLookup.resolveType(method),
						this.tLookup.arrayDepth(method)));
				EList<TypeSpecifier> _typeArguments = it.getTypeSpecifier().getTypeArguments();
				final Function1<Type, TypeSpecifier> _function_2 = (Type t) -> {
					return this.toTypeSpecifier(t);
				};
				Iterable<TypeSpecifier> _map_1 = IterableExtensions
						.<Type, TypeSpecifier>map(this.tLookup.getTypeArguments(method), _function_2);
				Iterables.<TypeSpecifier>addAll(_typeArguments, _map_1);
				final Consumer<ILocalVariable> _function_3 = (ILocalVariable param) -> {
					EList<Parameter> _parameters = it.getParameters();
					Parameter _opParameter = this.opParameter(param);
					_parameters.add(_opParameter);
				};
				((List<ILocalVariable>) Conversions.doWrapArray(method.getParameters())).forEach(_function_3);
				if (isGeneric) {
					this.tLookup.pop();
				}
				// Read from the JDT flags after the scope is popped.
				it.setStatic(Flags.isStatic(method.getFlags()));
				EList<Adapter> _eAdapters = it.eAdapters();
				final String _fullyQualifiedName = method.getDeclaringType().getFullyQualifiedName();
				ISourceRange _nameRange = method.getNameRange();
				JavaFileLocationAdapter _javaFileLocationAdapter = new JavaFileLocationAdapter(_fullyQualifiedName,
						_nameRange);
				_eAdapters.add(_javaFileLocationAdapter);
			} catch (Throwable _e) {
				throw Exceptions.sneakyThrow(_e);
			}
		};
		return ObjectExtensions.<Operation>operator_doubleArrow(_createOperation, _function);
	}

	/**
	 * Gives one parameter the same type handling as an operation's return type. It attaches no
	 * location adapter and sets no static flag.
	 */
	public Parameter opParameter(final ILocalVariable variable) {
		Parameter _createParameter = this.factory.createParameter();
		final Procedure1<Parameter> _function = (Parameter it) -> {
			it.setTypeSpecifier(this.buildArrayOrRegularTypeSpecifier(this.tLookup.resolveType(variable),
					this.tLookup.arrayDepth(variable)));
			EList<TypeSpecifier> _typeArguments = it.getTypeSpecifier().getTypeArguments();
			final Function1<Type, TypeSpecifier> _function_1 = (Type t) -> {
				return this.toTypeSpecifier(t);
			};
			Iterable<TypeSpecifier> _map = IterableExtensions
					.<Type, TypeSpecifier>map(this.tLookup.getTypeArguments(variable), _function_1);
			Iterables.<TypeSpecifier>addAll(_typeArguments, _map);
			it.setName(variable.getElementName());
		};
		return ObjectExtensions.<Parameter>operator_doubleArrow(_createParameter, _function);
	}

	/**
	 * Wraps innerType in one ArrayTypeSpecifier per dimension, innermost first; a depth of 0 or
	 * below returns the plain specifier. For int with depth 2 the result is array<array<int>>,
	 * where each level has size -1 and the type system's "array" type.
	 */
	public TypeSpecifier buildArrayOrRegularTypeSpecifier(final Type innerType, final int arrayDepth) {
		TypeSpecifier _xblockexpression = null;
		{
			TypeSpecifier _createTypeSpecifier = this.factory.createTypeSpecifier();
			final Procedure1<TypeSpecifier> _function = (TypeSpecifier it) -> {
				it.setType(innerType);
			};
			Object _operator_doubleArrow = ObjectExtensions.<TypeSpecifier>operator_doubleArrow(_createTypeSpecifier,
					_function);
			Object aD_ = _operator_doubleArrow;
			int aD = arrayDepth;
			// wraps the specifier once per array dimension
			while ((aD > 0)) {
				aD--;
				// Holds the previous level in a final local so the lambda below can capture it.
				final Object _function_1 = aD_;
				ArrayTypeSpecifier _createArrayTypeSpecifier = this.factory.createArrayTypeSpecifier();
				final Procedure1<ArrayTypeSpecifier> _function_2 = (ArrayTypeSpecifier it) -> {
					it.setSize(-1);
					it.setType(this.tLookup.fromTypeSystem("array"));
					EList<TypeSpecifier> _typeArguments = it.getTypeArguments();
					_typeArguments.add(((TypeSpecifier) _function_1));
				};
				ArrayTypeSpecifier _operator_doubleArrow_1 = ObjectExtensions.<ArrayTypeSpecifier>operator_doubleArrow(
						_createArrayTypeSpecifier, _function_2);
				aD_ = _operator_doubleArrow_1;
			}
			_xblockexpression = ((TypeSpecifier) aD_);
		}
		return _xblockexpression;
	}

	/**
	 * Builds a property from a field with its type, type arguments, const and static flags, and
	 * location.
	 */
	public Property property(final IField field) {
		Property _createProperty = this.factory.createProperty();
		final Procedure1<Property> _function = (Property it) -> {
			try {
				it.setName(field.getElementName());
				it.setTypeSpecifier(
						this.buildArrayOrRegularTypeSpecifier(this.tLookup.resolveType(field), this.tLookup.arrayDepth(field)));
				EList<TypeSpecifier> _typeArguments = it.getTypeSpecifier().getTypeArguments();
				final Function1<Type, TypeSpecifier> _function_1 = (Type t) -> {
					return this.toTypeSpecifier(t);
				};
				Iterable<TypeSpecifier> _map = IterableExtensions
						.<Type, TypeSpecifier>map(this.tLookup.getTypeArguments(field), _function_1);
				Iterables.<TypeSpecifier>addAll(_typeArguments, _map);
				// Interface fields count as const and static even without modifiers; see
				// isIFieldConst and isIFieldStatic.
				it.setConst(this.isIFieldConst(field));
				it.setStatic(this.isIFieldStatic(field));
				EList<Adapter> _eAdapters = it.eAdapters();
				final String _fullyQualifiedName = field.getDeclaringType().getFullyQualifiedName();
				ISourceRange _nameRange = field.getNameRange();
				JavaFileLocationAdapter _javaFileLocationAdapter = new JavaFileLocationAdapter(_fullyQualifiedName,
						_nameRange);
				_eAdapters.add(_javaFileLocationAdapter);
			} catch (Throwable _e) {
				throw Exceptions.sneakyThrow(_e);
			}
		};
		return ObjectExtensions.<Property>operator_doubleArrow(_createProperty, _function);
	}

	/**
	 * Variant built from a method: name, return type with array depth and a location adapter, but
	 * no type arguments or flags.
	 */
	public Property property(final IMethod method) {
		Property _createProperty = this.factory.createProperty();
		final Procedure1<Property> _function = (Property it) -> {
			try {
				it.setName(method.getElementName());
				it.setTypeSpecifier(this.buildArrayOrRegularTypeSpecifier(this.tLookup.resolveType(method),
						this.tLookup.arrayDepth(method)));
				EList<Adapter> _eAdapters = it.eAdapters();
				final String _fullyQualifiedName = method.getDeclaringType().getFullyQualifiedName();
				ISourceRange _nameRange = method.getNameRange();
				JavaFileLocationAdapter _javaFileLocationAdapter = new JavaFileLocationAdapter(_fullyQualifiedName,
						_nameRange);
				_eAdapters.add(_javaFileLocationAdapter);
			} catch (Throwable _e) {
				throw Exceptions.sneakyThrow(_e);
			}
		};
		return ObjectExtensions.<Property>operator_doubleArrow(_createProperty, _function);
	}

	/**
	 * Builds an enumerator. When parseAst stored a value for it, that value is added as a const
	 * meta-feature variable named like the enumerator, typed by inferring the value expression.
	 * For example, "Color.RED" with 16 gives a const RED with value 16.
	 */
	public Enumerator createEnumerator(final IField enumerator) {
		Enumerator _createEnumerator = this.factory.createEnumerator();
		final Procedure1<Enumerator> _function = (Enumerator it) -> {
			try {
				it.setName(enumerator.getElementName());
				// A value exists only if parseAst found a number literal for a constant of this
				// name in an enum of this name; class-file enums never have one.
				final Integer value = this.enumConstValues
						.get(enumerator.getDeclaringType().getElementName() + "." + it.getName());
				final boolean hasValue = (value != null);
				if (hasValue) {
					final com.syvilia.base.types.Expression primitiveValue = this._expressionBuilder
							._value(value);
					EList<Declaration> _metaFeatures = it.getMetaFeatures();
					Property _variable = this._typeBuilder._variable(it.getName(),
							this._iTypeSystemInferrer.infer(primitiveValue).getType(), primitiveValue);
					final Procedure1<Property> _function_1 = (Property p) -> {
						p.setConst(true);
					};
					Property _operator_doubleArrow = ObjectExtensions.<Property>operator_doubleArrow(_variable,
							_function_1);
					_metaFeatures.add(_operator_doubleArrow);
				}
				EList<Adapter> _eAdapters = it.eAdapters();
				final String _fullyQualifiedName = enumerator.getDeclaringType().getFullyQualifiedName();
				ISourceRange _nameRange = enumerator.getNameRange();
				JavaFileLocationAdapter _javaFileLocationAdapter = new JavaFileLocationAdapter(_fullyQualifiedName,
						_nameRange);
				_eAdapters.add(_javaFileLocationAdapter);
			} catch (Throwable _e) {
				throw Exceptions.sneakyThrow(_e);
			}
		};
		return ObjectExtensions.<Enumerator>operator_doubleArrow(_createEnumerator, _function);
	}

	/**
	 * Interfaces always count as abstract; other types count as abstract only when their abstract
	 * flag is set.
	 */
	public boolean isITypeAbstract(final IType type) {
		try {
			boolean _xblockexpression = false;
			{
				final boolean isInterface = type.isInterface();
				if (isInterface) {
					return true;
				}
				_xblockexpression = Flags.isAbstract(type.getFlags());
			}
			return _xblockexpression;
		} catch (Throwable _e) {
			throw Exceptions.sneakyThrow(_e);
		}
	}

	/**
	 * A field is const when it is final, or when it is declared in an interface, where fields are
	 * implicitly final.
	 */
	public boolean isIFieldConst(final IField field) {
		try {
			if ((!Flags.isFinal(field.getFlags())
					&& !field.getDeclaringType().isInterface())) {
				return false;
			}
			return true;
		} catch (Throwable _e) {
			throw Exceptions.sneakyThrow(_e);
		}
	}

	/**
	 * A field is static when it is declared static, or when it is declared in an interface, where
	 * fields are implicitly static.
	 */
	public boolean isIFieldStatic(final IField field) {
		try {
			if ((!Flags.isStatic(field.getFlags())
					&& !field.getDeclaringType().isInterface())) {
				return false;
			}
			return true;
		} catch (Throwable _e) {
			throw Exceptions.sneakyThrow(_e);
		}
	}

	/**
	 * Forwards the URI so that tLookup holds the same value as this instance.
	 */
	public void setURI(final URI uri) {
		this.uri = uri;
		this.tLookup.setURI(uri);
	}

	/**
	 * Returns a plain specifier without type arguments; callers add arguments afterwards where
	 * they need them.
	 */
	public TypeSpecifier toTypeSpecifier(final Type type) {
		TypeSpecifier _xblockexpression = null;
		{
			final TypeSpecifier ts = this.factory.createTypeSpecifier();
			ts.setType(type);
			_xblockexpression = ts;
		}
		return _xblockexpression;
	}

	/**
	 * Dispatches by runtime classes, testing AnnotationType before ComplexType. Any other pairing,
	 * including a null declaration, throws IllegalArgumentException.
	 */
	@XbaseGenerated
	protected Object addMembers(final Declaration it, final Object type) {
		if (it instanceof AnnotationType
				&& type instanceof IType) {
			return _addMembers((AnnotationType) it, (IType) type);
		} else if (it instanceof ComplexType
				&& type instanceof IType) {
			return _addMembers((ComplexType) it, (IType) type);
		} else if (it instanceof Type
				&& type instanceof Type) {
			return _addMembers((Type) it, (Type) type);
		} else {
			throw new IllegalArgumentException("Unhandled parameter types: " +
					Arrays.<Object>asList(it, type).toString());
		}
	}

	/**
	 * Same dispatch for fields; only annotation types and complex types are accepted, and anything
	 * else throws.
	 */
	@XbaseGenerated
	protected void addFields(final NamedElement ct, final IType type) {
		if (ct instanceof AnnotationType) {
			_addFields((AnnotationType) ct, type);
			return;
		} else if (ct instanceof ComplexType) {
			_addFields((ComplexType) ct, type);
			return;
		} else {
			throw new IllegalArgumentException("Unhandled parameter types: " +
					Arrays.<Object>asList(ct, type).toString());
		}
	}

	/**
	 * A ComplexType goes to the Object check; any other non-null type returns null, and null
	 * throws.
	 */
	@XbaseGenerated
	protected Boolean addObjectAsSuperType(final Type type, final IType iType) {
		if (type instanceof ComplexType) {
			return _addObjectAsSuperType((ComplexType) type, iType);
		} else if (type != null) {
			return _addObjectAsSuperType(type, iType);
		} else {
			throw new IllegalArgumentException("Unhandled parameter types: " +
					Arrays.<Object>asList(type, iType).toString());
		}
	}
	
}
