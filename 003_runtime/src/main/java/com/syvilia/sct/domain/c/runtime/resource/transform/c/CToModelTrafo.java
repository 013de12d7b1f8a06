/*
 * Builds the type model of a parsed C or C++ header from its CDT syntax tree: typedefs, structs,
 * function prototypes, variables and macros become aliases, types, operations, properties and
 * parameters in the header resource's package. transformToModel drives one run. A visitor that
 * sees only declarations hands each declaration of this file to transform, which splits it into
 * declarators and picks a handler by their runtime kinds through the _name overloads and the
 * instanceof dispatchers at the end. Types are registered in the shared typeScope under qualified
 * names, so declarations seen later can resolve typedef and struct names seen earlier.
 * Declarations whose type comes back unsupported are queued and transformed again after the
 * macros, and anonymous types that nothing uses are deleted last.
 */
package com.syvilia.sct.domain.c.runtime.resource.transform.c;

import com.google.common.collect.Iterables;
import com.google.common.collect.Iterators;
import com.google.inject.Inject;
import com.syvilia.base.base.NamedElement;
import com.syvilia.base.expressions.ExpressionBuilder;
import com.syvilia.base.expressions.expressions.PrimitiveValueExpression;
import com.syvilia.base.expressions.interpreter.context.PropertyInitialValueAdapter;
import com.syvilia.base.types.Annotation;
import com.syvilia.base.types.ArrayTypeSpecifier;
import com.syvilia.base.types.ComplexType;
import com.syvilia.base.types.Declaration;
import com.syvilia.base.types.Enumerator;
import com.syvilia.base.types.GenericElement;
import com.syvilia.base.types.Operation;
import com.syvilia.base.types.Parameter;
import com.syvilia.base.types.Property;
import com.syvilia.base.types.Type;
import com.syvilia.base.types.TypeAlias;
import com.syvilia.base.types.TypeParameter;
import com.syvilia.base.types.TypeSpecifier;
import com.syvilia.base.types.TypesFactory;
import com.syvilia.base.types.typesystem.ITypeSystem;
import com.syvilia.sct.commons.PathHelper;
import com.syvilia.sct.domain.c.runtime.resource.CFileLocationAdapter;
import com.syvilia.sct.domain.c.runtime.resource.CHeaderResource;
import com.syvilia.sct.domain.c.runtime.resource.CachingPathResolver;
import com.syvilia.sct.domain.c.runtime.resource.IMacroDefinitionParser;
import com.syvilia.sct.domain.c.runtime.resource.ISimpleTypeMapper;
import com.syvilia.sct.domain.c.runtime.resource.transform.ICToModelTrafo;
import com.syvilia.sct.domain.c.runtime.resource.transform.PackageHierarchy;
import com.syvilia.sct.domain.c.runtime.resource.transform.ProxyBuilder;
import com.syvilia.sct.domain.c.runtime.resource.transform.TypeScope;
import com.syvilia.sct.domain.c.runtime.resource.transform.types.CTypeHandlerChain;
import com.syvilia.sct.generator.c.types.CTypeAnnotations;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;

import org.eclipse.cdt.core.dom.ast.ASTVisitor;
import org.eclipse.cdt.core.dom.ast.IASTArrayDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTArrayModifier;
import org.eclipse.cdt.core.dom.ast.IASTBinaryExpression;
import org.eclipse.cdt.core.dom.ast.IASTCompositeTypeSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTDeclSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTElaboratedTypeSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTEnumerationSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTExpression;
import org.eclipse.cdt.core.dom.ast.IASTFileLocation;
import org.eclipse.cdt.core.dom.ast.IASTFunctionStyleMacroParameter;
import org.eclipse.cdt.core.dom.ast.IASTLiteralExpression;
import org.eclipse.cdt.core.dom.ast.IASTName;
import org.eclipse.cdt.core.dom.ast.IASTNamedTypeSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTParameterDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTPointerOperator;
import org.eclipse.cdt.core.dom.ast.IASTPreprocessorFunctionStyleMacroDefinition;
import org.eclipse.cdt.core.dom.ast.IASTPreprocessorMacroDefinition;
import org.eclipse.cdt.core.dom.ast.IASTPreprocessorStatement;
import org.eclipse.cdt.core.dom.ast.IASTSimpleDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTStandardFunctionDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTTranslationUnit;
import org.eclipse.cdt.core.dom.ast.IASTUnaryExpression;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTLinkageSpecification;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTTemplateId;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTTypeId;
import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.xtext.xbase.lib.CollectionLiterals;
import org.eclipse.xtext.xbase.lib.Conversions;
import org.eclipse.xtext.xbase.lib.Exceptions;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.Functions;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.IteratorExtensions;
import org.eclipse.xtext.xbase.lib.ListExtensions;
import org.eclipse.xtext.xbase.lib.ObjectExtensions;
import org.eclipse.xtext.xbase.lib.Pair;
import org.eclipse.xtext.xbase.lib.Procedures;
import org.eclipse.xtext.xbase.lib.StringExtensions;
import org.eclipse.xtext.xbase.lib.XbaseGenerated;

/**
 * The state of the current run lives in fields that transformToModel resets or overwrites:
 * resource, ast, typeScope and the unresolved queue. Runs on one instance must therefore not
 * overlap.
 */
public class CToModelTrafo implements ICToModelTrafo {

	/**
	 * Creates the model elements built here, except the named copies, which come from
	 * EcoreUtil.copy.
	 */
	@Extension
	protected TypesFactory factory = TypesFactory.eINSTANCE;

	/**
	 * Supplies the built-in types fetched by name here: "string", "any" and the three smart
	 * pointer names.
	 */
	@Inject
	protected ITypeSystem ts;

	@Inject
	@Extension
	protected CTypeNaming _cTypeNaming;

	@Inject
	@Extension
	protected CTypeUtils _cTypeUtils;

	@Inject
	protected IMacroDefinitionParser parser;

	@Inject
	@Extension
	protected ProxyBuilder _proxyBuilder;

	@Inject
	@Extension
	protected CTypeHandlerChain typeHandler;

	@Inject
	@Extension
	protected PathHelper _pathHelper;

	@Inject
	@Extension
	protected CachingPathResolver _cachingPathResolver;

	@Inject
	@Extension
	protected ISimpleTypeMapper _iSimpleTypeMapper;

	@Inject
	@Extension
	protected CTypeAnnotations _cTypeAnnotations;

	@Inject
	@Extension
	protected ExpressionBuilder _expressionBuilder;

	/**
	 * Maps qualified C names to model types for the current run. Aliases and named copies are put
	 * here, and composite, named and elaborated specifiers are looked up here. It is handed to the
	 * type handler in transformToModel and setup.
	 */
	protected TypeScope typeScope = new TypeScope();

	/**
	 * Header being transformed. It is set by transformToModel and receives the package members and
	 * error diagnostics.
	 */
	@Extension
	protected CHeaderResource resource;

	/**
	 * Syntax tree taken from the resource at the start of each run.
	 */
	protected IASTTranslationUnit ast;

	/* declarations whose type could not be resolved yet */
	private HashSet<IASTSimpleDeclaration> declarationsWithUnresolvedTypes = CollectionLiterals
			.<IASTSimpleDeclaration> newHashSet();

	/**
	 * Memo for enumLiteral, keyed by the list [enumerator, owning type]. ArrayList equality
	 * compares elements, so the same pair always yields the same Enumerator.
	 */
	private final HashMap<ArrayList<?>, Enumerator> enumLiteralCache = CollectionLiterals
			.<ArrayList<?>, Enumerator> newHashMap();

	/**
	 * Memo for toOperation, keyed by the list [specifier, declarator, isStatic].
	 */
	private final HashMap<ArrayList<?>, Operation> toOperationCache = CollectionLiterals
			.<ArrayList<?>, Operation> newHashMap();

	/**
	 * Memo for parameter, keyed by a one-element list holding the parameter declaration.
	 */
	private final HashMap<ArrayList<?>, Parameter> parameterCache = CollectionLiterals
			.<ArrayList<?>, Parameter> newHashMap();

	/** Name of the variadic parameter of C macros */
	public static final String C_MACRO_VA_ARGS_NAME = "...";

	/** Variable used in type model */
	public static final String C_MODEL_VA_ARGS_NAME = "__VA_ARGS__";

	/**
	 * Runs one transformation in a fixed order: reset the scope and queue, link the type handler,
	 * visit declarations, add macros, retry unresolved declarations, then prune. Macros come after
	 * declarations, and the retry comes after the macros, so a queued declaration is transformed
	 * again only once the rest of the file is in the model. A null options map is replaced by an
	 * empty one before it reaches macro handling.
	 */
	@Override
	public void transformToModel(CHeaderResource resource, Map<?, ?> options) {
		typeScope.clear();
		declarationsWithUnresolvedTypes.clear();
		typeHandler.setup(typeScope, resource);
		this.resource = resource;
		ASTVisitor visitor = createASTVisitor();
		ast = resource.getAst();
		// Only top-level declarations and those inside linkage specifications are reached; see
		// createASTVisitor.
		ast.accept(visitor);
		// Transform macro defines
		IterableExtensions.filter(((Iterable<IASTPreprocessorStatement>) Conversions.doWrapArray(ast
				.getAllPreprocessorStatements())), (IASTPreprocessorStatement it) -> {
					// Macros from included headers are skipped here, just as foreign declarations
					// are skipped by the visitor.
					return Boolean.valueOf(isFromThisResource(it));
				}).forEach((IASTPreprocessorStatement it) -> {
					// Each macro result goes straight into the package: an operation for
					// function-like macros, a property for object-like ones.
					this.resource.addToPackage(
							transformPreprocessorStatement(it, ((options != null) ? options
									: CollectionLiterals.<Object, Object> newHashMap())));
				});
		// Transforms each queued declaration once more, now that macros and later declarations are
		// in the scope.
		complete(declarationsWithUnresolvedTypes);
		// The list is fully built before deletion starts, so removing types does not disturb the
		// walk over the package contents.
		getUnusedAnonymousTypes(this.resource).forEach(it -> EcoreUtil.delete(it));
	}

	/**
	 * Runs transform on every given declaration. transformToModel calls it with the queue that
	 * findOrCreateType fills whenever a type came back as the unsupported marker.
	 */
	public void complete(HashSet<IASTSimpleDeclaration> declarations) {
		declarations.forEach((IASTSimpleDeclaration it) -> transform(it));
	}

	/**
	 * Builds a visitor that sees declarations only. The false argument to the ASTVisitor
	 * constructor leaves every visit flag off, and shouldVisitDeclarations turns that one kind
	 * back on.
	 */
	protected ASTVisitor createASTVisitor() {
		ASTVisitor _xblockexpression = null;
		{
			final ASTVisitor visitor = new ASTVisitor(false) {
				public int visit(IASTDeclaration node) {
					boolean _isFromThisResource = isFromThisResource(node);
					// Declarations from included headers are still walked past, but they are not
					// transformed.
					if (_isFromThisResource) {
						transform(node);
					}
					// descend into linkage specifications, skip the children of all other declarations
					if ((node instanceof ICPPASTLinkageSpecification)) {
						return PROCESS_CONTINUE;
					}
					// Skipping children keeps struct members and other nested declarations away
					// from the visitor. Members are reached through completeComplexType from their
					// owning declaration instead, so they are not transformed twice.
					return PROCESS_SKIP;
				}
			};
			visitor.shouldVisitDeclarations = true;
			_xblockexpression = visitor;
		}
		return _xblockexpression;
	}

	/**
	 * Resolves the node's file name through the caching resolver and compares it with the resource
	 * location via pathsEqual. A declaration pulled in by an #include therefore counts as foreign.
	 */
	protected boolean isFromThisResource(IASTNode node) {
		return this._pathHelper.pathsEqual(this._cachingPathResolver.resolve(node.getFileLocation().getFileName()),
				this.resource.getResourceLocation());
	}

	/**
	 * Prepares for transforming nodes outside transformToModel: it links the type handler to the
	 * current scope and resource, then empties the scope. Unlike transformToModel, it leaves the
	 * unresolved queue and the resource field as they are.
	 */
	@Override
	public void setup() {
		this.typeHandler.setup(this.typeScope, this.resource);
		this.typeScope.clear();
	}

	/**
	 * Fallback for every node that is not a simple declaration, such as a function definition with
	 * a body. Such nodes add nothing to the model.
	 */
	protected void _transform(IASTNode node) {
	}

	/**
	 * Turns one simple declaration into model elements. The type part is created only when
	 * typeIsKnown says no, or when there are no declarators, as in a bare struct definition ending
	 * in a semicolon. Composite specifiers then also get their members transformed. Each
	 * declarator then yields an operation, alias, named copy or property, which addToModel places;
	 * for example, int a, *b; yields two properties built from one shared specifier.
	 */
	protected void _transform(IASTSimpleDeclaration declaration) {
		IASTDeclSpecifier _declSpecifier = declaration.getDeclSpecifier();
		if (((!this.typeIsKnown(_declSpecifier)) || ((List<IASTDeclarator>) Conversions
				.doWrapArray(declaration.getDeclarators())).isEmpty())) {
			this.findOrCreateType(_declSpecifier);
			if ((_declSpecifier instanceof IASTCompositeTypeSpecifier)) {
				this.completeComplexType(((IASTCompositeTypeSpecifier) _declSpecifier));
			}
		}
		((List<IASTDeclarator>) Conversions.doWrapArray(declaration.getDeclarators()))
				.forEach((IASTDeclarator it) -> {
					EObject _transformStep = this.transformStep(declaration.getDeclSpecifier(), it);
					if (_transformStep != null) {
						this.addToModel(_transformStep, declaration.getDeclSpecifier());
					}
				});
	}

	/**
	 * Function declarators become operations. Prototypes are never marked static here, whatever
	 * their storage class.
	 */
	protected EObject _transformStep(IASTDeclSpecifier declSpecifier, IASTStandardFunctionDeclarator declarator) {
		EObject result = null;
		/* function prototype a.k.a operation */
		final boolean isStatic = false;
		result = this.toOperation(declSpecifier, declarator, isStatic);
		return result;
	}

	/**
	 * Handles every declarator that is not a function declarator. A typedef of an anonymous type
	 * that is neither a pointer nor an array, such as typedef struct { int x; } P;, gives the
	 * anonymous type a name through createNamedCopy. Every other typedef, such as typedef struct S
	 * *SP;, becomes a TypeAlias. Declarators without typedef become non-static properties.
	 */
	protected EObject _transformStep(IASTDeclSpecifier declSpecifier, IASTDeclarator declarator) {
		EObject result = null;
		/* Variable declaration, constants or aliases... */
		int _storageClass = declSpecifier.getStorageClass();
		final boolean isTypedef = (_storageClass == IASTDeclSpecifier.sc_typedef);
		if (isTypedef) {
			EObject _xblockexpression = null;
			{
				final Type type = this.typeHandler.findType(declSpecifier);
				EObject _xifexpression = null;
				boolean _and = false;
				boolean _isAnonymous = this._cTypeUtils.isAnonymous(type);
				if (!_isAnonymous) {
					_and = false;
				} else {
					// At this point _and holds only if the type is anonymous and the declarator is
					// not a pointer; the next step also requires that it is not an array.
					boolean _isPointer = this._cTypeUtils.isPointer(declarator);
					boolean _not = (!_isPointer);
					_and = (_isAnonymous && _not);
				}
				if (_and) {
					boolean _isArray = this._cTypeUtils.isArray(declarator);
					boolean _not_1 = (!_isArray);
					_and = (_and && _not_1);
				}
				if (_and) {
					_xifexpression = this.createNamedCopy(type, declSpecifier, declarator);
				} else {
					_xifexpression = this.toTypeAlias(declSpecifier, declarator);
				}
				_xblockexpression = _xifexpression;
			}
			result = _xblockexpression;
		} else {
			result = this.toProperty(declSpecifier, declarator, /* not supported as atm */false);
		}
		return result;
	}

	/**
	 * Copies the anonymous type rather than renaming it, so the original object is left untouched
	 * and can later be pruned by getUnusedAnonymousTypes. Contained elements whose names include
	 * the old type name followed by $ get the new name there: with old name A and new name P, a
	 * member named A$x becomes P$x. The copy is made visible, carries the specifier's file
	 * location, and is registered in typeScope under the declarator's qualified name, so later
	 * uses of P find the copy.
	 */
	protected EObject createNamedCopy(Type type, IASTDeclSpecifier declSpecifier, IASTDeclarator declarator) {
		Type _xblockexpression = null;
		{
			final Type result = EcoreUtil.copy(type);
			String _string = declarator.getName().toString();
			result.setName(_string);
			result.setVisible(true);
			final Procedures.Procedure1<NamedElement> _function = (NamedElement it) -> {
				String _name = it.getName();
				String _name_1 = type.getName();
				String _plus = (_name_1 + "$");
				String _name_2 = result.getName();
				String _plus_1 = (_name_2 + "$");
				it.setName(_name.replace(_plus, _plus_1));
			};
			IteratorExtensions.<NamedElement> forEach(
					Iterators.<NamedElement> filter(result.eAllContents(), NamedElement.class), _function);
			EList<Adapter> _eAdapters = result.eAdapters();
			IASTFileLocation _fileLocation = declSpecifier.getFileLocation();
			CFileLocationAdapter _cFileLocationAdapter = new CFileLocationAdapter(_fileLocation);
			_eAdapters.add(_cFileLocationAdapter);
			String _qualifiedName = this._cTypeNaming.qualifiedName(declarator);
			this.typeScope.put(_qualifiedName, result);
			_xblockexpression = result;
		}
		return _xblockexpression;
	}

	/**
	 * Places a type parameter in the type-parameter list of the specifier's type when that type is
	 * a GenericElement. Otherwise the type parameter is not added anywhere.
	 */
	protected void _addToModel(TypeParameter result, IASTDeclSpecifier declSpecifier) {
		Type _findOrCreateType = this.findOrCreateType(declSpecifier);
		if ((_findOrCreateType instanceof GenericElement)) {
			((GenericElement) _findOrCreateType).getTypeParameters().add(result);
		}
	}

	/**
	 * Places a result in the model at most once; a declaration already anywhere in the package
	 * tree is left where it is. Top-level declarations go into the resource package at the path
	 * PackageHierarchy derives from the specifier. Nested ones go into the features of the
	 * enclosing ComplexType, found through the parent declaration specifier, but only when
	 * CTypeUtils reports the declaration as visible. Anything else, including non-declaration
	 * results and specifiers not held by a declaration, is not added.
	 */
	protected void _addToModel(EObject result, IASTDeclSpecifier declSpecifier) {
		if ((result instanceof Declaration)) {
			boolean _isInPackage = this.isInPackage(((Declaration) result));
			if (_isInPackage) {
				return;
			}
		}
		// A specifier whose parent is not a declaration, such as the one in a parameter
		// declaration, places nothing.
		IASTNode _parent = declSpecifier.getParent();
		if ((_parent instanceof IASTDeclaration)) {
			IASTNode _parent_1 = declSpecifier.getParent();
			final IASTDeclaration decl = ((IASTDeclaration) _parent_1);
			boolean _isToplevelDeclaration = this.isToplevelDeclaration(decl);
			if ((_isToplevelDeclaration && (result instanceof Declaration))) {
				final PackageHierarchy packagePath = new PackageHierarchy(declSpecifier);
				this.resource.addToPackage(((Declaration) result), packagePath);
				return;
			}
			final IASTDeclSpecifier parentDecl = this._cTypeUtils.findParentDeclSpecifier(decl);
			if (((parentDecl != null) && this._cTypeUtils.isVisible(decl))) {
				final Type parent = this.findOrCreateType(parentDecl);
				if (((parent instanceof ComplexType) && (result instanceof Declaration))) {
					((ComplexType) parent).getFeatures().add(((Declaration) result));
					return;
				}
			}
		}
	}

	/**
	 * Collects every package member plus all Declarations contained in them into one list and
	 * tests it with contains. Each call therefore walks the whole package. With no package members
	 * the answer is false.
	 */
	protected boolean isInPackage(final Declaration it) {
		boolean _xblockexpression = false;
		{
			final EList<Declaration> packageMembers = this.resource.getPackageMembers();
			Iterable<Declaration> _filter = Iterables.<Declaration> filter(
					Iterables.<EObject> concat(ListExtensions.<Declaration, List<EObject>> map(packageMembers,
							(Declaration it_1) -> {
								return IteratorExtensions.<EObject> toList(it_1.eAllContents());
							})),
					Declaration.class);
			_xblockexpression = IterableExtensions
					.<Declaration> toList(Iterables.<Declaration> concat(packageMembers, _filter)).contains(it);
		}
		return _xblockexpression;
	}

	/**
	 * A declaration counts as top level when it sits directly in the translation unit, or when
	 * CTypeUtils finds no enclosing declaration specifier for it. The second case can hold for
	 * declarations nested in other constructs, such as a linkage specification.
	 */
	protected boolean isToplevelDeclaration(IASTDeclaration decl) {
		IASTNode _parent = decl.getParent();
		if ((_parent instanceof IASTTranslationUnit)) {
			return true;
		}
		IASTDeclSpecifier _findParentDeclSpecifier = this._cTypeUtils.findParentDeclSpecifier(decl);
		boolean _equals = (_findParentDeclSpecifier == null);
		if (_equals) {
			return true;
		}
		return false;
	}

	/**
	 * Asks the type handler chain for the specifier's type. A ComplexType is also placed through
	 * addToModel, which leaves it alone if it is already in the package. When the unsupported
	 * marker comes back, two things happen: the declaration holding the specifier is queued for
	 * the retry in transformToModel, and an UnresolvableTypeProblem naming the specifier is added
	 * to the resource errors. The marker itself is still returned to the caller.
	 */
	public Type findOrCreateType(IASTDeclSpecifier declSpecifier) {
		Type result = null;
		final Type typeResult = this.typeHandler.findType(declSpecifier);
		if ((typeResult instanceof ComplexType)) {
			this.addToModel(typeResult, declSpecifier);
		}
		final Type unsupportedType = this._cTypeUtils.getUnsupportedType();
		boolean _equals = (typeResult == unsupportedType);
		if (_equals) {
			this.add(this.declarationsWithUnresolvedTypes, declSpecifier.getParent());
			EList<Resource.Diagnostic> _errors = this.resource.getErrors();
			String _name = this._cTypeNaming.name(declSpecifier);
			UnresolvableTypeProblem _unresolvableTypeProblem = new UnresolvableTypeProblem(_name);
			_errors.add(_unresolvableTypeProblem);
		}
		result = typeResult;
		return result;
	}

	/**
	 * Parents that are not simple declarations are not queued, and the call reports false.
	 */
	private boolean addImpl(HashSet<IASTSimpleDeclaration> declarations, IASTNode node) {
		return false;
	}

	/**
	 * Reports false when the declaration is already queued, since the set holds each declaration
	 * once.
	 */
	private boolean addImpl(HashSet<IASTSimpleDeclaration> declarations, IASTSimpleDeclaration node) {
		return declarations.add(node);
	}

	/**
	 * True when the declaration's parent or grandparent is a declaration specifier, as for a
	 * member declared inside a struct body.
	 */
	protected boolean isCompositeMember(IASTDeclaration declaration) {
		boolean _hasOwningCompositeMember = false;
		if (!(!(declaration.getParent() instanceof IASTDeclSpecifier))) {
			_hasOwningCompositeMember = true;
		} else {
			_hasOwningCompositeMember = (declaration.getParent().getParent() instanceof IASTDeclSpecifier);
		}
		return _hasOwningCompositeMember;
	}

	/**
	 * Built-in types count as known without any lookup. Other types are known when typeLookup
	 * returns something other than null or the unsupported marker. Lookup of an enumeration
	 * specifier always returns null, so an enum specifier is never known and its declaration
	 * always goes through findOrCreateType.
	 */
	protected boolean typeIsKnown(IASTDeclSpecifier declSpecifier) {
		final boolean isBuiltInType = this._cTypeUtils.isBuiltInType(declSpecifier);
		if (isBuiltInType) {
			return true;
		}
		final Type type = this.typeLookup(declSpecifier);
		if (((type != null) && (!Objects.equals(type, this._cTypeUtils.getUnsupportedType())))) {
			return true;
		}
		return false;
	}

	/**
	 * Specifier kinds with no lookup rule print a message to standard error and count as
	 * unsupported, which makes typeIsKnown false for them.
	 */
	protected Type _typeLookup(IASTDeclSpecifier declSpecifier) {
		Type result = null;
		final Class<? extends IASTDeclSpecifier> clazz = declSpecifier.getClass();
		String _plus = ("Unknown type specifier for lookup " + declSpecifier);
		String _plus_1 = (_plus + " ");
		String _plus_2 = (_plus_1 + clazz);
		System.err.println(_plus_2);
		result = this._cTypeUtils.getUnsupportedType();
		return result;
	}

	/**
	 * Resolved by the specifier's qualified name in typeScope. A name not yet registered gives the
	 * unsupported marker.
	 */
	protected Type _typeLookup(IASTCompositeTypeSpecifier declSpecifier) {
		return this.fromTypeScope(this._cTypeNaming.qualifiedName(declSpecifier));
	}

	/**
	 * Enumerations are never found by lookup. Returning null makes typeIsKnown false, so the enum
	 * is always built through the type handler.
	 */
	protected Type _typeLookup(IASTEnumerationSpecifier declSpecifier) {
		return null;
	}

	/**
	 * Named specifiers, such as a typedef name used as a type, resolve through typeScope the same
	 * way.
	 */
	protected Type _typeLookup(IASTNamedTypeSpecifier declSpecifier) {
		return this.fromTypeScope(this._cTypeNaming.qualifiedName(declSpecifier));
	}

	protected Type _typeLookup(IASTElaboratedTypeSpecifier declSpecifier) {
		return this.fromTypeScope(this._cTypeNaming.qualifiedName(declSpecifier));
	}

	/**
	 * A name absent from the scope yields the unsupported marker rather than null.
	 */
	protected Type fromTypeScope(String typeName) {
		final Type res = this.typeScope.get(typeName);
		if ((res != null)) {
			return res;
		}
		return this._cTypeUtils.getUnsupportedType();
	}

	/**
	 * Transforms every member declaration through the same dispatch as top-level ones. Members
	 * thus become properties or operations, which addToModel then places into the owning complex
	 * type.
	 */
	protected void transformCompositeMembers(IASTCompositeTypeSpecifier declSpecifier) {
		((List<IASTDeclaration>) Conversions.doWrapArray(declSpecifier.getMembers()))
				.forEach((IASTDeclaration it) -> transform(it));
	}

	/**
	 * Completing a composite type means transforming its members. The type itself must already
	 * have been made by findOrCreateType.
	 */
	protected void completeComplexType(IASTCompositeTypeSpecifier declSpecifier) {
		this.transformCompositeMembers(declSpecifier);
	}

	/**
	 * Maps char pointers and sized char arrays to the built-in "string" type; for example, char *s
	 * and char buf[8] both give string. char c, and char buf[] without a usable size, fall through
	 * to findOrCreateType. Only the presence of a pointer is tested, so char **p also gives string
	 * here, and createPointerOrSimpleTypeSpecifier adds the remaining pointer level around it.
	 */
	protected Type computeType(IASTDeclSpecifier declSpecifier, IASTDeclarator declarator) {
		boolean _and = false;
		boolean _isChar = this._cTypeUtils.isChar(declSpecifier);
		if (!_isChar) {
			_and = false;
		} else {
			boolean _or = false;
			boolean _isPointer = this._cTypeUtils.isPointer(declarator);
			if (_isPointer) {
				_or = true;
			} else {
				boolean _and_1 = false;
				boolean _isArray = this._cTypeUtils.isArray(declarator);
				if (!_isArray) {
					_and_1 = false;
				} else {
					_and_1 = (_isArray && this.requiresToStringConversion(((IASTArrayDeclarator) declarator)));
				}
				_or = (_isPointer || _and_1);
			}
			_and = (_isChar && _or);
		}
		if (_and) {
			return this.ts.getType("string");
		}
		return this.findOrCreateType(declSpecifier);
	}

	/**
	 * Uses only the first array dimension. A size that cannot be evaluated becomes the literal 0
	 * through createExpression.
	 */
	protected PrimitiveValueExpression createArraySizeExpression(final IASTArrayDeclarator decl) {
		IASTArrayModifier _head = IterableExtensions.<IASTArrayModifier> head(
				((Iterable<IASTArrayModifier>) Conversions.doWrapArray(decl.getArrayModifiers())));
		return this.createExpression(_head);
	}

	/**
	 * True only when the first dimension evaluates to a positive constant: buf[16] gives true,
	 * while buf[] and buf[0] give false.
	 */
	protected boolean requiresToStringConversion(final IASTArrayDeclarator decl) {
		final Optional<Integer> arraySize = this.toArraySize(IterableExtensions.<IASTArrayModifier> head(
				((Iterable<IASTArrayModifier>) Conversions.doWrapArray(decl.getArrayModifiers()))).getConstantExpression());
		return (arraySize.isPresent() && (arraySize.get()
				.intValue() > 0));
	}

	/**
	 * An empty or unevaluable size becomes integer 0, so an expression is always returned.
	 */
	protected PrimitiveValueExpression createExpression(final IASTArrayModifier mod) {
		final Optional<Integer> value = this.toArraySize(mod.getConstantExpression());
		boolean _isEmpty = value.isEmpty();
		if (_isEmpty) {
			return this._expressionBuilder._integer(0);
		}
		return this._expressionBuilder._integer(value.get());
	}

	/**
	 * Returns one Enumerator per (enumerator, owning type) pair. The new object is cached inside
	 * the lock but initialized outside it. A repeated request during initialization therefore gets
	 * the same, possibly not yet named, instance.
	 */
	protected Enumerator enumLiteral(final IASTEnumerationSpecifier.IASTEnumerator enumerator,
			final Type owningEnumType) {
		final ArrayList<?> cacheKey = CollectionLiterals.<Object> newArrayList(enumerator, owningEnumType);
		final Enumerator result;
		synchronized (this.enumLiteralCache) {
			if (this.enumLiteralCache.containsKey(cacheKey)) {
				return this.enumLiteralCache.get(cacheKey);
			}
			result = this.factory.createEnumerator();
			this.enumLiteralCache.put(cacheKey, result);
		}
		initEnumLiteral(result, enumerator, owningEnumType);
		return result;
	}

	/**
	 * Names the literal after the C enumerator, types it with the owning enum type, and records
	 * the enumerator's source location.
	 */
	private void initEnumLiteral(final Enumerator it, final IASTEnumerationSpecifier.IASTEnumerator enumerator,
			final Type owningEnumType) {
		String _string = enumerator.getName().toString();
		it.setName(_string);
		TypeSpecifier _createTypeSpecifier = this.factory.createTypeSpecifier();
		final Procedures.Procedure1<TypeSpecifier> _function = (TypeSpecifier it_1) -> {
			it_1.setType(owningEnumType);
		};
		TypeSpecifier _doubleArrow = ObjectExtensions.<TypeSpecifier> operator_doubleArrow(
				_createTypeSpecifier, _function);
		it.setTypeSpecifier(_doubleArrow);
		EList<Adapter> _eAdapters = it.eAdapters();
		IASTFileLocation _fileLocation = enumerator.getFileLocation();
		CFileLocationAdapter _cFileLocationAdapter = new CFileLocationAdapter(_fileLocation);
		_eAdapters.add(_cFileLocationAdapter);
	}

	/**
	 * Evaluates every dimension in order, using 0 for any that cannot be evaluated. For example,
	 * int m[2][3] gives [2, 3] and int a[] gives [0].
	 */
	protected ArrayList<Integer> arraySizes(final IASTArrayDeclarator declarator) {
		final ArrayList<Integer> sizes = new ArrayList<Integer>();
		final Consumer<IASTArrayModifier> _function = (IASTArrayModifier it) -> {
			final Integer size = this.toArraySize(it.getConstantExpression()).orElse(0);
			sizes.add(size);
		};
		((List<IASTArrayModifier>) Conversions.doWrapArray(declarator.getArrayModifiers())).forEach(_function);
		return sizes;
	}

	/**
	 * A missing size expression, as in int a[], has no value.
	 */
	protected Optional<Integer> _toArraySize(final Void expression) {
		return Optional.empty();
	}

	/**
	 * Expression kinds without a rule below, such as identifiers or function calls, have no value.
	 */
	protected Optional<Integer> _toArraySize(final IASTExpression expression) {
		return Optional.empty();
	}

	/**
	 * Parses the literal text as a decimal int, so "16" gives 16. Text that Integer.valueOf
	 * rejects, such as 0x10 or 16u, prints a message and gives no value. Any other throwable is
	 * rethrown unchanged.
	 */
	protected Optional<Integer> _toArraySize(final IASTLiteralExpression expression) {
		try {
			return Optional.<Integer> of(Integer.valueOf(String.valueOf(expression.getValue())));
		} catch (final Throwable _t) {
			if (_t instanceof NumberFormatException) {
				// The message shows the literal's characters as a list, such as [0, x, 1, 0].
				String _string = ((List<Character>) Conversions.doWrapArray(expression.getValue())).toString();
				String _plus = ("Could not derive array size from expression \'" + _string);
				String _plus_1 = (_plus + "\'.");
				System.err.println(_plus_1);
				return Optional.empty();
			} else {
				throw Exceptions.sneakyThrow(_t);
			}
		}
	}

	/**
	 * Evaluates the operand first and passes an empty result straight through. Unary minus negates
	 * (-3 gives -3), unary plus keeps the value, and every other unary operator gives no value.
	 */
	protected Optional<Integer> _toArraySize(final IASTUnaryExpression it) {
		Optional<Integer> _xblockexpression = null;
		{
			final Optional<Integer> operand = this.toArraySize(it.getOperand());
			boolean _isEmpty = operand.isEmpty();
			if (_isEmpty) {
				return operand;
			}
			Optional<Integer> _switchResult = null;
			int _operator = it.getOperator();
			switch (_operator) {
			case IASTUnaryExpression.op_minus:
				final Integer op = operand.get();
				int _minus = (-1 * op.intValue());
				_switchResult = Optional.<Integer> of(Integer.valueOf(_minus));
				break;
			case IASTUnaryExpression.op_plus:
				_switchResult = operand;
				break;
			default:
				_switchResult = Optional.<Integer> empty();
				break;
			}
			_xblockexpression = _switchResult;
		}
		return _xblockexpression;
	}

	/**
	 * Evaluates both operands; if either has no value, the whole expression has none. Addition,
	 * subtraction, multiplication and division use Java int arithmetic, so 4*2+1 gives 9, 7/2
	 * gives 3, and results beyond the int range wrap around. Any other operator gives no value.
	 */
	protected Optional<Integer> _toArraySize(final IASTBinaryExpression it) {
		Optional<Integer> _xblockexpression = null;
		{
			final Optional<Integer> operand1 = this.toArraySize(it.getOperand1());
			final Optional<Integer> operand2 = this.toArraySize(it.getOperand2());
			boolean _or = false;
			boolean _isEmpty = operand1.isEmpty();
			if (_isEmpty) {
				_or = true;
			} else {
				boolean _isEmpty_1 = operand2.isEmpty();
				_or = (_isEmpty || _isEmpty_1);
			}
			if (_or) {
				return Optional.<Integer> empty();
			}
			Optional<Integer> _switchResult = null;
			int _operator = it.getOperator();
			switch (_operator) {
			case IASTBinaryExpression.op_plus:
				Integer _get = operand1.get();
				Integer _get_1 = operand2.get();
				int _plus = (_get.intValue() + _get_1.intValue());
				_switchResult = Optional.<Integer> of(Integer.valueOf(_plus));
				break;
			case IASTBinaryExpression.op_minus:
				Integer _get_2 = operand1.get();
				Integer _get_3 = operand2.get();
				int _minus = (_get_2.intValue() - _get_3.intValue());
				_switchResult = Optional.<Integer> of(Integer.valueOf(_minus));
				break;
			case IASTBinaryExpression.op_multiply:
				Integer _get_4 = operand1.get();
				Integer _get_5 = operand2.get();
				int _multiply = (_get_4.intValue() * _get_5.intValue());
				_switchResult = Optional.<Integer> of(Integer.valueOf(_multiply));
				break;
			case IASTBinaryExpression.op_divide:
				Integer _get_6 = operand1.get();
				Integer _get_7 = operand2.get();
				int _divide = (_get_6.intValue() / _get_7.intValue());
				_switchResult = Optional.<Integer> of(Integer.valueOf(_divide));
				break;
			default:
				_switchResult = Optional.<Integer> empty();
				break;
			}
			_xblockexpression = _switchResult;
		}
		return _xblockexpression;
	}

	/**
	 * Creates a typedef alias whose specifier comes from computeTypeSpecifier, so pointer and
	 * array structure is kept. If the outermost type of that specifier is the unsupported marker,
	 * the alias points to "any" instead. Only the outer type is checked, so a pointer to an
	 * unsupported type keeps its pointer specifier. The alias is registered in typeScope under the
	 * declarator's qualified name, which is what lets later uses of the typedef name resolve.
	 */
	protected Type toTypeAlias(IASTDeclSpecifier declSpecifier, IASTDeclarator declarator) {
		Type _xblockexpression = null;
		{
			final TypeAlias typeAlias = this.factory.createTypeAlias();
			final TypeSpecifier typeSpecifier = this.computeTypeSpecifier(declSpecifier, declarator);
			final Type type = typeSpecifier.getType();
			final Type unsupportedType = this._cTypeUtils.getUnsupportedType();
			final boolean isUnsupported = Objects.equals(type, unsupportedType);
			if (isUnsupported) {
				TypeSpecifier _createTypeSpecifier = this.factory.createTypeSpecifier();
				final Procedures.Procedure1<TypeSpecifier> _function = (TypeSpecifier it) -> {
					it.setType(this.ts.getType("any"));
				};
				TypeSpecifier _doubleArrow = ObjectExtensions.<TypeSpecifier> operator_doubleArrow(
						_createTypeSpecifier, _function);
				typeAlias.setTypeSpecifier(_doubleArrow);
			} else {
				typeAlias.setTypeSpecifier(typeSpecifier);
			}
			String _string = declarator.getName().toString();
			typeAlias.setName(_string);
			EList<Adapter> _eAdapters = typeAlias.eAdapters();
			IASTFileLocation _fileLocation = declarator.getFileLocation();
			CFileLocationAdapter _cFileLocationAdapter = new CFileLocationAdapter(_fileLocation);
			_eAdapters.add(_cFileLocationAdapter);
			String _qualifiedName = this._cTypeNaming.qualifiedName(declarator);
			this.typeScope.put(_qualifiedName, typeAlias);
			_xblockexpression = typeAlias;
		}
		return _xblockexpression;
	}

	/**
	 * Removes each given type's scope entry, keyed by the type's name.
	 */
	protected void removeFromTypeScope(Iterable<? extends Type> types) {
		final Consumer<Type> _function = (Type it) -> {
			this.typeScope.remove(it.getName());
		};
		types.forEach(_function);
	}

	/**
	 * For declarators that are not arrays, createPointerOrSimpleTypeSpecifier decides between a
	 * pointer, a smart pointer or a plain specifier.
	 */
	protected TypeSpecifier _computeTypeSpecifier(IASTDeclSpecifier declSpecifier, IASTDeclarator declarator) {
		return this.createPointerOrSimpleTypeSpecifier(declSpecifier, declarator);
	}

	/**
	 * Builds nested array specifiers from the per-dimension sizes around the element specifier. A
	 * char array that is not a pointer is returned as the element specifier alone, because
	 * computeType has already mapped a sized char array to string. So char name[32] gives a plain
	 * string specifier, while int m[2][3] gives array specifiers of sizes 2 and 3.
	 */
	protected TypeSpecifier _computeTypeSpecifier(IASTDeclSpecifier declSpecifier, IASTArrayDeclarator declarator) {
		/** array */
		final ArrayList<Integer> sizes = this.arraySizes(declarator);
		final TypeSpecifier elementTypeSpecifier = this.createPointerOrSimpleTypeSpecifier(declSpecifier, declarator);
		boolean _and = false;
		boolean _isChar = this._cTypeUtils.isChar(declSpecifier);
		if (!_isChar) {
			_and = false;
		} else {
			boolean _isPointer = this._cTypeUtils.isPointer(declarator);
			boolean _not = (!_isPointer);
			_and = (_isChar && _not);
		}
		if (_and) {
			/** basically a text token */
			return elementTypeSpecifier;
		}
		return this.createArrayTypeSpecifier(elementTypeSpecifier, sizes);
	}

	/**
	 * Chooses among three shapes. A pointer declarator gets nested pointer specifiers, unless it
	 * is a single char pointer, which stays a plain string specifier. For char, the pointer count
	 * drops by one because computeType already turned the innermost char pointer into string: int
	 * **p gives pointer of pointer of int, and char **p gives pointer of string. A named smart
	 * pointer specifier whose last name carries template arguments becomes a smart pointer
	 * specifier. Everything else gets a plain specifier from computeType.
	 */
	protected TypeSpecifier createPointerOrSimpleTypeSpecifier(IASTDeclSpecifier declSpecifier,
			IASTDeclarator declarator) {
		if ((this._cTypeUtils.isPointer(declarator) && ((!this._cTypeUtils.isChar(declSpecifier))
				|| (((List<IASTPointerOperator>) Conversions.doWrapArray(declarator.getPointerOperators()))
						.size() > 1)))) {
			final Type ptrType = this.computeType(declSpecifier, declarator);
			int _xifexpression = (int) 0;
			boolean _isChar = this._cTypeUtils.isChar(declSpecifier);
			if (_isChar) {
				int _size = ((List<IASTPointerOperator>) Conversions.doWrapArray(declarator.getPointerOperators()))
						.size();
				_xifexpression = (_size - 1);
			} else {
				int _size_1 = ((List<IASTPointerOperator>) Conversions.doWrapArray(declarator.getPointerOperators()))
						.size();
				_xifexpression = _size_1;
			}
			final int numberOfPtrs = _xifexpression;
			return this.createPointerTypeSpecifier(ptrType, numberOfPtrs);
		}
		if (((declSpecifier instanceof IASTNamedTypeSpecifier) && this._cTypeUtils
				.isSmartPointer(((IASTNamedTypeSpecifier) declSpecifier)))) {
			final IASTNamedTypeSpecifier namedDeclSpecifier = ((IASTNamedTypeSpecifier) declSpecifier);
			IASTName _name = namedDeclSpecifier.getName().getLastName();
			// Only a template-id last name carries the type arguments. A smart pointer name
			// without them falls through to a plain specifier.
			if ((_name instanceof ICPPASTTemplateId)) {
				IASTName _name_1 = namedDeclSpecifier.getName().getLastName();
				return this.createPointerTypeSpecifier(((ICPPASTTemplateId) _name_1));
			}
		}
		return this.buildTypeSpecifier(declSpecifier, declarator);
	}

	/**
	 * Wraps the result of computeType in a new TypeSpecifier; the type is computed while the
	 * specifier is being built.
	 */
	protected TypeSpecifier buildTypeSpecifier(IASTDeclSpecifier declSpecifier, IASTDeclarator declarator) {
		TypeSpecifier _createTypeSpecifier = this.factory.createTypeSpecifier();
		final Procedures.Procedure1<TypeSpecifier> _function = (TypeSpecifier it) -> {
			it.setType(this.computeType(declSpecifier, declarator));
		};
		return ObjectExtensions.<TypeSpecifier> operator_doubleArrow(_createTypeSpecifier, _function);
	}

	/**
	 * Builds one ArrayTypeSpecifier per dimension, outermost first, recursing on the remaining
	 * sizes. For example, sizes [2, 3] give an array of size 2 whose only type argument is an
	 * array of size 3 holding the element specifier. The first size is read unconditionally, so
	 * sizes must not be empty.
	 */
	protected TypeSpecifier createArrayTypeSpecifier(final TypeSpecifier elementTypeSpecifier, final List<Integer> sizes) {
		ArrayTypeSpecifier _createArrayTypeSpecifier = this.factory.createArrayTypeSpecifier();
		final Procedures.Procedure1<ArrayTypeSpecifier> _function = (ArrayTypeSpecifier it) -> {
			it.setType(this._cTypeUtils.getArrayType());
			it.setSize((sizes.get(0)).intValue());
			int _size = sizes.size();
			boolean _equals = (_size == 1);
			if (_equals) {
				EList<TypeSpecifier> _typeArguments = it.getTypeArguments();
				_typeArguments.add(elementTypeSpecifier);
			} else {
				EList<TypeSpecifier> _typeArguments_1 = it.getTypeArguments();
				int _size_1 = sizes.size();
				List<Integer> _subList = sizes.subList(1, _size_1);
				TypeSpecifier _createArrayTypeSpecifier_1 = this.createArrayTypeSpecifier(elementTypeSpecifier,
						_subList);
				_typeArguments_1.add(_createArrayTypeSpecifier_1);
			}
		};
		return ObjectExtensions.<ArrayTypeSpecifier> operator_doubleArrow(_createArrayTypeSpecifier, _function);
	}

	/**
	 * Memoized like enumLiteral, with the key [specifier, declarator, isStatic]. The Operation is
	 * cached before initToOperation fills it, so a nested request for the same function during
	 * initialization returns the same instance.
	 */
	protected Operation toOperation(final IASTDeclSpecifier specifier, final IASTStandardFunctionDeclarator declarator,
			final boolean isStatic) {
		final ArrayList<?> cacheKey = CollectionLiterals.<Object> newArrayList(specifier, declarator, isStatic);
		final Operation result;
		synchronized (this.toOperationCache) {
			if (this.toOperationCache.containsKey(cacheKey)) {
				return this.toOperationCache.get(cacheKey);
			}
			result = this.factory.createOperation();
			this.toOperationCache.put(cacheKey, result);
		}
		initToOperation(result, specifier, declarator, isStatic);
		return result;
	}

	/**
	 * Fills in the name, source location, parameters, return type and static flag. When the
	 * declarator's own name is empty but a nested declarator exists, as in a function pointer
	 * written int (*cb)(int), the nested declarator's name is used.
	 */
	private void initToOperation(final Operation it, final IASTDeclSpecifier specifier,
			final IASTStandardFunctionDeclarator declarator, final boolean isStatic) {
		String _string = declarator.getName().toString();
		it.setName(_string);
		boolean _and = false;
		String _name = it.getName();
		boolean _isNullOrEmpty = StringExtensions.isNullOrEmpty(_name);
		if (!_isNullOrEmpty) {
			_and = false;
		} else {
			_and = (_isNullOrEmpty && (declarator.getNestedDeclarator() != null));
		}
		if (_and) {
			String _string_1 = declarator.getNestedDeclarator().getName().toString();
			it.setName(_string_1);
		}
		EList<Adapter> _eAdapters = it.eAdapters();
		IASTFileLocation _fileLocation = declarator.getFileLocation();
		CFileLocationAdapter _cFileLocationAdapter = new CFileLocationAdapter(_fileLocation);
		_eAdapters.add(_cFileLocationAdapter);
		// Leaves out parameters whose type CTypeUtils reports as void. Calling parameter twice
		// gives the same object both times, because the cache returns the Parameter created by the
		// first call.
		final Consumer<IASTParameterDeclaration> _function = (IASTParameterDeclaration it_1) -> {
			final boolean isVoid = this._cTypeUtils.isVoid(this.parameter(it_1));
			final boolean notVoid = (!isVoid);
			if (notVoid) {
				it.getParameters().add(this.parameter(it_1));
			}
		};
		((List<IASTParameterDeclaration>) Conversions.doWrapArray(declarator.getParameters())).forEach(_function);
		// A trailing ellipsis adds one extra any-typed varargs parameter after the named ones.
		final boolean takesVarArgs = declarator.takesVarArgs();
		if (takesVarArgs) {
			EList<Parameter> _parameters = it.getParameters();
			Parameter _variadicParameter = this.variadicParameter();
			_parameters.add(_variadicParameter);
		}
		// Pointer operators on the function declarator shape the return type the same way they
		// shape a variable's type.
		TypeSpecifier _computeTypeSpecifier = this.computeTypeSpecifier(specifier, declarator);
		it.setTypeSpecifier(_computeTypeSpecifier);
		it.setStatic(isStatic);
	}

	/**
	 * Creates a property from a variable or member declarator, copying const from the specifier
	 * and setting static from the argument. A sized char array that is not a pointer, such as char
	 * name[32], gets string as its type from computeType. It also gets a char-array annotation
	 * carrying the first dimension, 32, so the buffer length survives the mapping to string.
	 */
	protected Property toProperty(IASTDeclSpecifier declSpecifier, IASTDeclarator declarator, boolean isStatic) {
		Property result = null;
		final Property property = this.factory.createProperty();
		boolean _isConst = declSpecifier.isConst();
		property.setConst(_isConst);
		property.setStatic(isStatic);
		String _string = declarator.getName().toString();
		property.setName(_string);
		EList<Adapter> _eAdapters = property.eAdapters();
		IASTFileLocation _fileLocation = declarator.getFileLocation();
		CFileLocationAdapter _cFileLocationAdapter = new CFileLocationAdapter(_fileLocation);
		_eAdapters.add(_cFileLocationAdapter);
		TypeSpecifier _computeTypeSpecifier = this.computeTypeSpecifier(declSpecifier, declarator);
		property.setTypeSpecifier(_computeTypeSpecifier);
		boolean _isArray = this._cTypeUtils.isArray(declarator);
		if (_isArray) {
			final IASTArrayDeclarator arrayDecl = ((IASTArrayDeclarator) declarator);
			boolean _and = false;
			boolean _isChar = this._cTypeUtils.isChar(declSpecifier);
			if (!_isChar) {
				_and = false;
			} else {
				boolean _and_1 = false;
				boolean _requiresToStringConversion = this.requiresToStringConversion(arrayDecl);
				if (!_requiresToStringConversion) {
					_and_1 = false;
				} else {
					boolean _isPointer = this._cTypeUtils.isPointer(declarator);
					boolean _not = (!_isPointer);
					_and_1 = (_requiresToStringConversion && _not);
				}
				_and = (_isChar && _and_1);
			}
			if (_and) {
				EList<Annotation> _annotations = property.getAnnotations();
				Annotation _createCharArrayAnnotationType = this._cTypeAnnotations
						.createCharArrayAnnotationType(this.createArraySizeExpression(arrayDecl));
				_annotations.add(_createCharArrayAnnotationType);
			}
		}
		result = property;
		return result;
	}

	/**
	 * Builds the any-typed varargs parameter for C prototypes that end in an ellipsis. Unlike
	 * macro parameters, it keeps the name "..." rather than C_MODEL_VA_ARGS_NAME.
	 */
	protected Parameter variadicParameter() {
		Parameter result = null;
		final Parameter it = this.factory.createParameter();
		TypeSpecifier _createTypeSpecifier = this.factory.createTypeSpecifier();
		it.setTypeSpecifier(_createTypeSpecifier);
		TypeSpecifier _typeSpecifier = it.getTypeSpecifier();
		Type _type = this.ts.getType("any");
		_typeSpecifier.setType(_type);
		it.setVarArgs(true);
		it.setName(C_MACRO_VA_ARGS_NAME);
		result = it;
		return result;
	}

	/**
	 * Memoized per parameter declaration, with the same cache-before-initialize order as
	 * toOperation.
	 */
	protected Parameter parameter(final IASTParameterDeclaration declaration) {
		final ArrayList<?> cacheKey = CollectionLiterals.<Object> newArrayList(declaration);
		final Parameter result;
		synchronized (this.parameterCache) {
			if (this.parameterCache.containsKey(cacheKey)) {
				return this.parameterCache.get(cacheKey);
			}
			result = this.factory.createParameter();
			this.parameterCache.put(cacheKey, result);
		}
		initParameter(result, declaration);
		return result;
	}

	/**
	 * The type comes from the parameter's own specifier and declarator, so pointers and arrays in
	 * parameters are mapped like variables. The recorded location is that of the whole parameter
	 * declaration.
	 */
	private void initParameter(final Parameter it, final IASTParameterDeclaration declaration) {
		TypeSpecifier _computeTypeSpecifier = this.computeTypeSpecifier(declaration.getDeclSpecifier(),
				declaration.getDeclarator());
		it.setTypeSpecifier(_computeTypeSpecifier);
		String _string = declaration.getDeclarator().getName().toString();
		it.setName(_string);
		EList<Adapter> _eAdapters = it.eAdapters();
		IASTFileLocation _fileLocation = declaration.getFileLocation();
		CFileLocationAdapter _cFileLocationAdapter = new CFileLocationAdapter(_fileLocation);
		_eAdapters.add(_cFileLocationAdapter);
	}

	/**
	 * Nests level pointer specifiers, each of size 1, around a plain specifier of ptrType; for
	 * example, level 2 gives pointer of pointer of ptrType. Recursion ends at level 1, so level
	 * must be at least 1.
	 */
	protected TypeSpecifier createPointerTypeSpecifier(final Type ptrType, final int level) {
		ArrayTypeSpecifier _createArrayTypeSpecifier = this.factory.createArrayTypeSpecifier();
		final Procedures.Procedure1<ArrayTypeSpecifier> _function = (ArrayTypeSpecifier it) -> {
			it.setType(this._cTypeUtils.getPointerType());
			it.setSize(1);
			if ((level == 1)) {
				EList<TypeSpecifier> _typeArguments = it.getTypeArguments();
				TypeSpecifier _createTypeSpecifier = this.factory.createTypeSpecifier();
				final Procedures.Procedure1<TypeSpecifier> _function_1 = (TypeSpecifier it_1) -> {
					it_1.setType(ptrType);
				};
				TypeSpecifier _doubleArrow = ObjectExtensions.<TypeSpecifier> operator_doubleArrow(
						_createTypeSpecifier, _function_1);
				_typeArguments.add(_doubleArrow);
			} else {
				EList<TypeSpecifier> _typeArguments_1 = it.getTypeArguments();
				TypeSpecifier _createPointerTypeSpecifier = this.createPointerTypeSpecifier(ptrType, (level - 1));
				_typeArguments_1.add(_createPointerTypeSpecifier);
			}
		};
		return ObjectExtensions.<ArrayTypeSpecifier> operator_doubleArrow(_createArrayTypeSpecifier, _function);
	}

	/**
	 * Maps a C++ smart pointer template named unique_ptr, weak_ptr or shared_ptr to the built-in
	 * type of the same name. Template arguments that are type ids become type arguments resolved
	 * through findOrCreateType; other template arguments are skipped. So shared_ptr<Foo> gives
	 * shared_ptr with one argument of type Foo.
	 */
	protected TypeSpecifier createPointerTypeSpecifier(final ICPPASTTemplateId template) {
		ArrayTypeSpecifier _createArrayTypeSpecifier = this.factory.createArrayTypeSpecifier();
		final Procedures.Procedure1<ArrayTypeSpecifier> _function = (ArrayTypeSpecifier it) -> {
			boolean matched = false;
			boolean _equals = template.getTemplateName().toString().equals("unique_ptr");
			if (_equals) {
				matched = true;
				it.setType(this.ts.getType("unique_ptr"));
			}
			if (!matched) {
				boolean _equals_1 = template.getTemplateName().toString().equals("weak_ptr");
				if (_equals_1) {
					matched = true;
					it.setType(this.ts.getType("weak_ptr"));
				}
			}
			if (!matched) {
				boolean _equals_2 = template.getTemplateName().toString().equals("shared_ptr");
				if (_equals_2) {
					matched = true;
					it.setType(this.ts.getType("shared_ptr"));
				}
			}
			it.setSize(1);
			final Consumer<ICPPASTTypeId> _function_1 = (ICPPASTTypeId ta) -> {
				EList<TypeSpecifier> _typeArguments = it.getTypeArguments();
				TypeSpecifier _createTypeSpecifier = this.factory.createTypeSpecifier();
				final Procedures.Procedure1<TypeSpecifier> _function_2 = (TypeSpecifier it_1) -> {
					Type _findOrCreateType = this.findOrCreateType(ta.getDeclSpecifier());
					it_1.setType(_findOrCreateType);
				};
				TypeSpecifier _doubleArrow = ObjectExtensions.<TypeSpecifier> operator_doubleArrow(
						_createTypeSpecifier, _function_2);
				_typeArguments.add(_doubleArrow);
			};
			Iterables.<ICPPASTTypeId> filter(
					(Iterable<IASTNode>) Conversions.doWrapArray(template.getTemplateArguments()), ICPPASTTypeId.class)
					.forEach(_function_1);
		};
		return ObjectExtensions.<ArrayTypeSpecifier> operator_doubleArrow(_createArrayTypeSpecifier, _function);
	}

	/**
	 * Preprocessor statements other than macro definitions, such as includes, produce no
	 * declaration and yield null.
	 */
	protected Declaration _transformPreprocessorStatement(final IASTPreprocessorStatement statement,
			final Map<?, ?> options) {
		return null;
	}

	/**
	 * Turns an object-like macro into a property. With the option PARSE_DEFINE_EXPRESSIONS set,
	 * IMacroDefinitionParser supplies both the type and the initial value. Otherwise the type is
	 * "any", and the expansion text, if there is any, becomes a lazy initial value. The property
	 * is const exactly when its type is not the same as "any", so unparsed or empty macros such as
	 * #define FLAG give non-const properties. The initial-value adapter is attached only when a
	 * value exists.
	 */
	protected Declaration _transformPreprocessorStatement(final IASTPreprocessorMacroDefinition macroDef,
			final Map<?, ?> options) {
		Property result = null;
		Pair<Type, ?> _xifexpression = null;
		// Only the Boolean value true enables parsing; the string "true" does not, since
		// Objects.equals compares it with Boolean.TRUE.
		if ((((options != null) && options.containsKey("PARSE_DEFINE_EXPRESSIONS"))
				&& Objects.equals(options.get("PARSE_DEFINE_EXPRESSIONS"), Boolean.valueOf(true)))) {
			_xifexpression = this.parser.parseMacroDefinition(macroDef.getExpansion());
		} else {
			Pair<Type, PropertyInitialValueAdapter.LazyInitialValue> _xifexpression_1 = null;
			boolean _isNullOrEmpty = StringExtensions.isNullOrEmpty(macroDef.getExpansion());
			if (_isNullOrEmpty) {
				_xifexpression_1 = Pair.of(this.ts.getType("any"), null);
			} else {
				_xifexpression_1 = Pair.<Type, PropertyInitialValueAdapter.LazyInitialValue> of(
						this.ts.getType("any"),
						PropertyInitialValueAdapter.LazyInitialValue.of(macroDef.getExpansion()));
			}
			_xifexpression = _xifexpression_1;
		}
		final Pair<Type, ?> macroResult = _xifexpression;
		Property _createProperty = this.factory.createProperty();
		final Procedures.Procedure1<Property> _function = (Property it) -> {
			String _string = macroDef.getName().toString();
			it.setName(_string);
			TypeSpecifier _createTypeSpecifier = this.factory.createTypeSpecifier();
			final Procedures.Procedure1<TypeSpecifier> _function_1 = (TypeSpecifier it_1) -> {
				Type _key = macroResult.getKey();
				it_1.setType(_key);
			};
			TypeSpecifier _doubleArrow = ObjectExtensions.<TypeSpecifier> operator_doubleArrow(
					_createTypeSpecifier, _function_1);
			it.setTypeSpecifier(_doubleArrow);
			Type _key = macroResult.getKey();
			Type _type = this.ts.getType("any");
			boolean _isSame = this.ts.isSame(_key, _type);
			boolean _not = (!_isSame);
			it.setConst(_not);
			EList<Adapter> _eAdapters = it.eAdapters();
			IASTFileLocation _fileLocation = macroDef.getFileLocation();
			CFileLocationAdapter _cFileLocationAdapter = new CFileLocationAdapter(_fileLocation);
			_eAdapters.add(_cFileLocationAdapter);
		};
		final Property property = ObjectExtensions.<Property> operator_doubleArrow(_createProperty, _function);
		Object _value = macroResult.getValue();
		if ((_value != null)) {
			EList<Adapter> _eAdapters = property.eAdapters();
			Object _value_1 = macroResult.getValue();
			PropertyInitialValueAdapter _propertyInitialValueAdapter = new PropertyInitialValueAdapter(_value_1);
			_eAdapters.add(_propertyInitialValueAdapter);
		}
		result = property;
		return result;
	}

	/**
	 * Turns a function-like macro into an operation returning "any", with one any-typed parameter
	 * per macro parameter, in order. A variadic parameter spelled ... is renamed to
	 * C_MODEL_VA_ARGS_NAME and flagged as varargs, so #define LOG(fmt, ...) gives the parameters
	 * fmt and __VA_ARGS__.
	 */
	protected Declaration _transformPreprocessorStatement(
			final IASTPreprocessorFunctionStyleMacroDefinition macroDef, final Map<?, ?> options) {
		Operation result = null;
		Operation _createOperation = this.factory.createOperation();
		final Procedures.Procedure1<Operation> _function = (Operation it) -> {
			String _string = macroDef.getName().toString();
			it.setName(_string);
			TypeSpecifier _createTypeSpecifier = this.factory.createTypeSpecifier();
			final Procedures.Procedure1<TypeSpecifier> _function_1 = (TypeSpecifier it_1) -> {
				Type _type = this.ts.getType("any");
				it_1.setType(_type);
			};
			TypeSpecifier _doubleArrow = ObjectExtensions.<TypeSpecifier> operator_doubleArrow(
					_createTypeSpecifier, _function_1);
			it.setTypeSpecifier(_doubleArrow);
			EList<Parameter> _parameters = it.getParameters();
			final Functions.Function1<IASTFunctionStyleMacroParameter, Parameter> _function_2 = (
					IASTFunctionStyleMacroParameter it_1) -> {
				Parameter _createParameter = this.factory.createParameter();
				final Procedures.Procedure1<Parameter> _function_3 = (Parameter it_2) -> {
					String _parameter = it_1.getParameter();
					it_2.setName(_parameter);
					String _name = it_2.getName();
					boolean _equals = Objects.equals(_name, C_MACRO_VA_ARGS_NAME);
					if (_equals) {
						it_2.setName(C_MODEL_VA_ARGS_NAME);
						it_2.setVarArgs(true);
					}
					TypeSpecifier _createTypeSpecifier_1 = this.factory.createTypeSpecifier();
					final Procedures.Procedure1<TypeSpecifier> _function_4 = (TypeSpecifier it_3) -> {
						Type _type = this.ts.getType("any");
						it_3.setType(_type);
					};
					TypeSpecifier _doubleArrow_1 = ObjectExtensions.<TypeSpecifier> operator_doubleArrow(
							_createTypeSpecifier_1, _function_4);
					it_2.setTypeSpecifier(_doubleArrow_1);
				};
				return ObjectExtensions.<Parameter> operator_doubleArrow(_createParameter,
						_function_3);
			};
			List<Parameter> _map = ListExtensions.<IASTFunctionStyleMacroParameter, Parameter> map(
					((List<IASTFunctionStyleMacroParameter>) Conversions
							.doWrapArray(macroDef.getParameters())),
					_function_2);
			Iterables.<Parameter> addAll(_parameters, _map);
			EList<Adapter> _eAdapters = it.eAdapters();
			IASTFileLocation _fileLocation = macroDef.getFileLocation();
			CFileLocationAdapter _cFileLocationAdapter = new CFileLocationAdapter(_fileLocation);
			_eAdapters.add(_cFileLocationAdapter);
		};
		Operation _doubleArrow = ObjectExtensions.<Operation> operator_doubleArrow(_createOperation,
				_function);
		result = _doubleArrow;
		return result;
	}

	/**
	 * Collects each package member together with all its contents, keeps the Types among them, and
	 * returns those that CTypeUtils reports as anonymous and not used by any package member. The
	 * result is a new list, so transformToModel can delete from the model while walking it.
	 */
	protected List<Type> getUnusedAnonymousTypes(final CHeaderResource res) {
		final Functions.Function1<Declaration, Iterable<EObject>> _function = (Declaration it) -> {
			List<EObject> _list = IteratorExtensions.<EObject> toList(it.eAllContents());
			return Iterables.<EObject> concat(
					Collections.<Declaration> unmodifiableList(CollectionLiterals
							.<Declaration> newArrayList(it)),
					_list);
		};
		final Functions.Function1<Type, Boolean> _function_1 = (Type it) -> {
			return Boolean.valueOf(this._cTypeUtils.isAnonymous(it));
		};
		final Functions.Function1<Type, Boolean> _function_2 = (Type it) -> {
			boolean _isUsed = this._cTypeUtils.isUsed(it, res.getPackageMembers());
			return Boolean.valueOf((!_isUsed));
		};
		return IterableExtensions.<Type> toList(IterableExtensions.<Type> filter(
				IterableExtensions.<Type> filter(
						Iterables.<Type> filter(
								Iterables.<EObject> concat(
										ListExtensions.<Declaration, Iterable<EObject>> map(res.getPackageMembers(),
												_function)),
								Type.class),
						_function_1),
				_function_2));
	}

	/**
	 * Dispatches on the runtime node type: simple declarations get the full transformation, every
	 * other non-null node the no-op, and null an IllegalArgumentException.
	 */
	@XbaseGenerated
	protected void transform(final IASTNode declaration) {
		if (declaration instanceof IASTSimpleDeclaration) {
			_transform((IASTSimpleDeclaration) declaration);
			return;
		} else if (declaration != null) {
			_transform(declaration);
			return;
		} else {
			throw new IllegalArgumentException("Unhandled parameter types: " +
					Arrays.<Object> asList(declaration).toString());
		}
	}

	/**
	 * Function declarators are tested first because they are also plain declarators; a null
	 * declarator throws.
	 */
	@XbaseGenerated
	protected EObject transformStep(final IASTDeclSpecifier declSpecifier, final IASTDeclarator declarator) {
		if (declarator instanceof IASTStandardFunctionDeclarator) {
			return _transformStep(declSpecifier, (IASTStandardFunctionDeclarator) declarator);
		} else if (declarator != null) {
			return _transformStep(declSpecifier, declarator);
		} else {
			throw new IllegalArgumentException("Unhandled parameter types: " +
					Arrays.<Object> asList(declSpecifier, declarator).toString());
		}
	}

	/**
	 * Type parameters go to their generic owner, other non-null results go through the general
	 * placement, and null throws.
	 */
	@XbaseGenerated
	protected void addToModel(final EObject result, final IASTDeclSpecifier declSpecifier) {
		if (result instanceof TypeParameter) {
			_addToModel((TypeParameter) result, declSpecifier);
			return;
		} else if (result != null) {
			_addToModel(result, declSpecifier);
			return;
		} else {
			throw new IllegalArgumentException("Unhandled parameter types: " +
					Arrays.<Object> asList(result, declSpecifier).toString());
		}
	}

	/**
	 * Queues simple declarations and ignores other parents; a null parent throws.
	 */
	@XbaseGenerated
	private boolean add(final HashSet<IASTSimpleDeclaration> declarations, final IASTNode node) {
		if (node instanceof IASTSimpleDeclaration) {
			return addImpl(declarations, (IASTSimpleDeclaration) node);
		} else if (node != null) {
			return addImpl(declarations, node);
		} else {
			throw new IllegalArgumentException("Unhandled parameter types: " +
					Arrays.<Object> asList(declarations, node).toString());
		}
	}

	/**
	 * Specific specifier kinds are tested before the general case, so each gets its own lookup
	 * rule; null throws.
	 */
	@XbaseGenerated
	protected Type typeLookup(final IASTDeclSpecifier declSpecifier) {
		if (declSpecifier instanceof IASTCompositeTypeSpecifier) {
			return _typeLookup((IASTCompositeTypeSpecifier) declSpecifier);
		} else if (declSpecifier instanceof IASTElaboratedTypeSpecifier) {
			return _typeLookup((IASTElaboratedTypeSpecifier) declSpecifier);
		} else if (declSpecifier instanceof IASTEnumerationSpecifier) {
			return _typeLookup((IASTEnumerationSpecifier) declSpecifier);
		} else if (declSpecifier instanceof IASTNamedTypeSpecifier) {
			return _typeLookup((IASTNamedTypeSpecifier) declSpecifier);
		} else if (declSpecifier != null) {
			return _typeLookup(declSpecifier);
		} else {
			throw new IllegalArgumentException("Unhandled parameter types: " +
					Arrays.<Object> asList(declSpecifier).toString());
		}
	}

	/**
	 * Unlike the other dispatchers, this one does not throw on null. Null goes to the Void
	 * overload and yields no value, which is how a missing array size, as in int a[], is handled.
	 */
	@XbaseGenerated
	protected Optional<Integer> toArraySize(final IASTExpression it) {
		if (it instanceof IASTBinaryExpression) {
			return _toArraySize((IASTBinaryExpression) it);
		} else if (it instanceof IASTLiteralExpression) {
			return _toArraySize((IASTLiteralExpression) it);
		} else if (it instanceof IASTUnaryExpression) {
			return _toArraySize((IASTUnaryExpression) it);
		} else if (it != null) {
			return _toArraySize(it);
		} else {
			return _toArraySize((Void) null);
		}
	}

	/**
	 * Array declarators get the array rule, any other non-null declarator gets the pointer or
	 * plain rule, and null throws.
	 */
	@XbaseGenerated
	protected TypeSpecifier computeTypeSpecifier(final IASTDeclSpecifier declSpecifier, final IASTDeclarator declarator) {
		if (declarator instanceof IASTArrayDeclarator) {
			return _computeTypeSpecifier(declSpecifier, (IASTArrayDeclarator) declarator);
		} else if (declarator != null) {
			return _computeTypeSpecifier(declSpecifier, declarator);
		} else {
			throw new IllegalArgumentException("Unhandled parameter types: " +
					Arrays.<Object> asList(declSpecifier, declarator).toString());
		}
	}

	/**
	 * Function-like macro definitions are checked before plain macro definitions because they are
	 * a subtype of them in CDT. In the other order, every function-like macro would become a
	 * property.
	 */
	@XbaseGenerated
	protected Declaration transformPreprocessorStatement(final IASTPreprocessorStatement macroDef,
			final Map<?, ?> options) {
		if (macroDef instanceof IASTPreprocessorFunctionStyleMacroDefinition) {
			return _transformPreprocessorStatement((IASTPreprocessorFunctionStyleMacroDefinition) macroDef, options);
		} else if (macroDef instanceof IASTPreprocessorMacroDefinition) {
			return _transformPreprocessorStatement((IASTPreprocessorMacroDefinition) macroDef, options);
		} else if (macroDef != null) {
			return _transformPreprocessorStatement(macroDef, options);
		} else {
			throw new IllegalArgumentException("Unhandled parameter types: " +
					Arrays.<Object> asList(macroDef, options).toString());
		}
	}
}
