/*
 * Loads a C header into an EMF resource so that its declarations can be referenced from chart
 * models. doLoad asks CDT for a translation unit of the header and builds a root package named
 * after the header's path. It then hands the resource to the injected transformation, and finally
 * adds the package to the resource contents. For a platform URI the AST comes from the workspace
 * file; for a file URI it comes from a translation unit created inside the project named by the
 * URI query. The CDT index read lock is held around AST creation, the transformation and binding
 * resolution. Declarations can be placed in nested packages that are created on demand.
 */
package com.syvilia.sct.domain.c.runtime.resource;

import com.google.common.collect.Iterables;
import com.google.common.collect.Iterators;
import com.google.inject.Inject;
import com.syvilia.base.types.Declaration;
import com.syvilia.base.types.Package;
import com.syvilia.base.types.Type;
import com.syvilia.base.types.TypeAlias;
import com.syvilia.base.types.TypeBuilder;
import com.syvilia.base.types.TypesFactory;
import com.syvilia.base.types.typesystem.ITypeSystem;
import com.syvilia.sct.commons.EmfUriUtil;
import com.syvilia.sct.commons.PathHelper;
import com.syvilia.sct.domain.c.runtime.resource.transform.ICToModelTrafo;
import com.syvilia.sct.domain.c.runtime.resource.transform.PackageHierarchy;
import com.syvilia.sct.domain.c.runtime.resource.transform.c.CTypeNaming;
import com.syvilia.sct.domain.c.runtime.resource.transform.c.UnresolvableTypeProblem;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.dom.IName;
import org.eclipse.cdt.core.dom.ast.IASTFileLocation;
import org.eclipse.cdt.core.dom.ast.IASTNameOwner;
import org.eclipse.cdt.core.dom.ast.IASTTranslationUnit;
import org.eclipse.cdt.core.dom.ast.IBinding;
import org.eclipse.cdt.core.dom.ast.IProblemBinding;
import org.eclipse.cdt.core.index.IIndex;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.ICModel;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.core.model.ITranslationUnit;
import org.eclipse.cdt.internal.core.model.CModelManager;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.resource.impl.ResourceImpl;
import org.eclipse.xtend.lib.annotations.Accessors;
import org.eclipse.xtext.naming.QualifiedName;
import org.eclipse.xtext.xbase.lib.CollectionExtensions;
import org.eclipse.xtext.xbase.lib.Conversions;
import org.eclipse.xtext.xbase.lib.Exceptions;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.Functions.Function1;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.IteratorExtensions;
import org.eclipse.xtext.xbase.lib.ListExtensions;
import org.eclipse.xtext.xbase.lib.ObjectExtensions;
import org.eclipse.xtext.xbase.lib.Procedures.Procedure1;
import org.eclipse.xtext.xbase.lib.Pure;
import org.eclipse.xtext.xbase.lib.StringExtensions;

/**
 * C header files are linked to chart models. Therefore they must be accessible
 * from the xtext resource set. This class allows the scoping on the elements
 * contained in the header file.
 */
@SuppressWarnings("restriction")
public class CHeaderResource extends ResourceImpl {

	/**
	 * All contents of the c header file are organised into a package with the same name
	 */
	protected Package rootPackage;

	/**
	 * CDT AST for the parsed header file
	 */
	@Accessors
	protected IASTTranslationUnit ast;

	/**
	 * Used by the protected addToPackage to look up the type registered as UnsupportedType, which
	 * is never added to a package.
	 */
	@Inject
	protected ITypeSystem ts;

	/**
	 * Static because the static computePackageName(IFile) needs it, and that method is called
	 * without a resource instance.
	 */
	@Extension
	protected static NameToIdConverter nameToIdConverter = new NameToIdConverter();

	@Inject
	@Extension
	protected ICToModelTrafo trafo;

	@Inject
	@Extension
	protected CachingPathResolver pathResolver;

	@Inject
	@Extension
	private CTypeNaming naming;

	@Inject
	@Extension
	protected PathHelper pathHelper;

	/**
	 * Used to recognise placeholder aliases whose type is the any type.
	 */
	@Inject
	@Extension
	protected ITypeSystem typeSystem;

	@Inject
	@Extension
	protected TypeBuilder typeBuilder;

	/**
	 * Filled lazily by getResourceLocation on its first call and reused afterwards.
	 */
	protected Path location;

	@Extension
	protected TypesFactory factory = TypesFactory.eINSTANCE;

	/**
	 * The input stream is ignored; the header is read through CDT from the resource URI. The root
	 * package is created even when createAST returns null, so a header that yields no AST still
	 * loads as an empty package. Any exception is printed and then rethrown unchecked.
	 */
	@Override
	public void doLoad(InputStream inputStream, Map<?, ?> options) throws IOException {
		try {
			ast = createAST();
			rootPackage = createRootPackage();
			try {
				if (ast != null) {
					// The index may be absent, so the lock is taken only when one exists; the
					// finally block tests the same condition, which keeps acquire and release
					// paired.
					if (ast.getIndex() != null)
						ast.getIndex().acquireReadLock();
					// The transformation gets this resource with ast and rootPackage already set.
					trafo.transformToModel(this, options);
				}
			} finally {
				if (ast != null && ast.getIndex() != null)
					ast.getIndex().releaseReadLock();
			}
			// Added only after the transformation has finished, so the package is filled before it
			// becomes part of the resource contents.
			this.getContents().add(rootPackage);
		} catch (Exception e) {
			e.printStackTrace();
			throw Exceptions.sneakyThrow(e);
		}
	}

	public IFile getIFile() {
		return EmfUriUtil.toFile(getURI());
	}

	/**
	 * Prefers the path of the workspace file and otherwise converts the URI itself, which covers
	 * URIs that map to no workspace file.
	 */
	public Path getResourceLocation() {
		if (location == null) {
			IFile file = getIFile();
			if (file != null)
				location = pathHelper.toPath(file);
			else
				location = pathHelper.toPath(getURI());
		}
		return location;
	}

	/**
	 * An anonymous specifier, whose name is null or empty, is attributed to this header. A named
	 * one has its binding resolved under the index read lock and is passed to the binding
	 * overload.
	 */
	public Path pathToDeclaringHeader(IASTNameOwner specifier) {
		try {
			String name = naming.name(specifier);
			if (name == null || name.toString().isEmpty()) {
				return getResourceLocation();
			} else {
				try {
					boolean hasIndex = ast.getIndex() != null;
					if (hasIndex) {
						ast.getIndex().acquireReadLock();
					}
					IBinding binding = naming.getASTName(specifier).resolveBinding();
					return pathToDeclaringHeader(binding);
				} finally {
					boolean hasIndex_1 = ast.getIndex() != null;
					if (hasIndex_1) {
						ast.getIndex().releaseReadLock();
					}
				}
			}
		} catch (Throwable _e) {
			throw Exceptions.sneakyThrow(_e);
		}
	}

	/**
	 * Takes the first definition of the binding that has a file location and resolves that file
	 * name through the caching resolver. Without a binding, with a problem binding, or with no
	 * located definition, it falls back to this resource's own location.
	 */
	public Path pathToDeclaringHeader(IBinding binding) {
		if (binding != null && !(binding instanceof IProblemBinding)) {
			IName[] _declNames = ast.getDefinitions(binding);
			IName[] declNames = _declNames;
			IName _findFirst = null;
			if (((Iterable<IName>) Conversions.doWrapArray(declNames)) != null) {
				final Function1<IName, Boolean> _function = new Function1<IName, Boolean>() {
					public Boolean apply(final IName it) {
						IASTFileLocation _fileLocation = it.getFileLocation();
						return (_fileLocation != null);
					}
				};
				_findFirst = IterableExtensions.<IName>findFirst(((Iterable<IName>) Conversions.doWrapArray(declNames)), _function);
			}
			IName path = _findFirst;
			if (path != null) {
				return pathResolver.resolve(path.getFileLocation().getFileName());
			}
		}
		return getResourceLocation();
	}

	/**
	 * Adds a {@link Declaration} to the root package of this resource.
	 */
	public boolean addToPackage(Declaration member) {
		return addToPackage(rootPackage, member);
	}

	/**
	 * Adds a {@link Declaration} to a package described by hierarchy.
	 *
	 * If the hierarchy is empty, the element is added to the root package.
	 */
	public boolean addToPackage(Declaration member, PackageHierarchy hierarchy) {
		// Walks the hierarchy segments down from the root package, reusing a child package or
		// creating it. For example, segments [a, b] lead to root → a → b. A null hierarchy or a
		// null segment list means the member goes into the root package.
		boolean _xblockexpression = false;
		{
			boolean result = false;
			Package pkg = rootPackage;
			List<String> _segments = null;
			if (hierarchy != null) {
				_segments = hierarchy.getSegments();
			}
			if (_segments != null) {
				for (final String segment : _segments) {
					final Function1<Package, Boolean> _function = new Function1<Package, Boolean>() {
						public Boolean apply(final Package it) {
							String _name = it.getName();
							return Objects.equals(_name, segment);
						}
					};
					// Only members that are packages are searched, and the first one with a
					// matching name wins; a non-package declaration of the same name does not
					// prevent a new package from being created.
					Package next = IterableExtensions.<Package>head(IterableExtensions.<Package>filter(Iterables.<Package>filter(pkg.getMember(), Package.class), _function));
					if (next == null) {
						final Procedure1<Package> _function_1 = new Procedure1<Package>() {
							public void apply(final Package it) {
								it.setName(segment);
							}
						};
						next = ObjectExtensions.<Package>operator_doubleArrow(factory.createPackage(), _function_1);
						EList<Declaration> _member = pkg.getMember();
						_member.add(next);
					}
					pkg = next;
				}
			}
			// The member checks happen only here, after the walk, so packages created for a member
			// that is then rejected stay in place.
			result = addToPackage(pkg, member);
			_xblockexpression = result;
		}
		return _xblockexpression;
	}

	/**
	 * Returns null when a platform URI maps to no workspace file, or when the URI is neither a
	 * platform URI nor a file URI.
	 */
	protected IASTTranslationUnit createAST() {
		IASTTranslationUnit result = null;
		IASTTranslationUnit ast = null;
		boolean _isPlatform = getURI().isPlatform();
		if (_isPlatform) {
			IFile res = EmfUriUtil.toFile(getURI());
			if (res != null) {
				ICElement unit = CoreModel.getDefault().create(res.getFullPath());
				ast = createASTfromUnit(unit);
			}
		} else {
			boolean _isFile = getURI().isFile();
			if (_isFile) {
				boolean _isNullOrEmpty = StringExtensions.isNullOrEmpty(getURI().query());
				if (_isNullOrEmpty) {
					// A file URI must name its context project in the query; without one the
					// header cannot be tied to a C project.
					throw new IllegalStateException("Context workspace project required for file URIs!");
				}
				IWorkspace _workspace = ResourcesPlugin.getWorkspace();
				IWorkspaceRoot _root = _workspace.getRoot();
				IProject project = _root.getProject(getURI().query());
				ICModel _cModel = CCorePlugin.getDefault().getCoreModel().getCModel();
				String _name = project.getName();
				ICProject cProject = _cModel.getCProject(_name);
				// CModelManager is internal CDT API, which is why the class suppresses restriction
				// warnings. The translation unit is created from the URI with its query removed
				// and normalised.
				ITranslationUnit unit = CModelManager.getDefault().createTranslationUnitFrom(cProject, normalizeURI());
				ast = createASTfromUnit(unit);
			}
		}
		result = ast;
		return result;
	}

	/**
	 * Removes the query, converts the rest to a java.net.URI and normalises it, so that
	 * file:/a/b/../c.h becomes file:/a/c.h. A syntax error is rethrown unchecked.
	 */
	protected URI normalizeURI() {
		try {
			URI _xblockexpression = null;
			{
				String _string = getURI().trimQuery().toString();
				final URI uri = new URI(_string);
				_xblockexpression = uri.normalize();
			}
			return _xblockexpression;
		} catch (Throwable _e) {
			throw Exceptions.sneakyThrow(_e);
		}
	}

	/**
	 * Returns null for elements that are not translation units, and when CDT reports a
	 * CoreException while building the AST; any other failure propagates unchecked. The parse runs
	 * under the project index read lock, which is released in finally.
	 */
	protected IASTTranslationUnit createASTfromUnit(ICElement unit) {
		try {
			if (unit == null || !(unit instanceof ITranslationUnit))
				return null;
			ITranslationUnit tu = (ITranslationUnit) unit;

			IIndex index = CCorePlugin.getIndexManager().getIndex(tu.getCProject());
			try {
				index.acquireReadLock();
				return tu.getAST(index, getASTStyle(tu));
			} catch (Throwable t) {
				if (t instanceof CoreException) {
					t.printStackTrace();
					return null;
				}
				throw Exceptions.sneakyThrow(t);
			} finally {
				index.releaseReadLock();
			}
		} catch (Throwable _e) {
			throw Exceptions.sneakyThrow(_e);
		}
	}
	
	/**
	 * AST style flags: an idle indexer on an indexed project allows the extended style.
	 */
	protected int getASTStyle(ITranslationUnit unit) {
		if (isIndexerEnabled(unit) && !isIndexerRunning()) {
			return 39;
		}
		return 33;
	}
	
	protected boolean isIndexerEnabled(ITranslationUnit unit) {
		return CCorePlugin.getIndexManager().isProjectIndexed(unit.getCProject());
	}
	
	protected boolean isIndexerRunning() {
		return !CCorePlugin.getIndexManager().isIndexerIdle();		
	}

	/**
	 * The name comes from the project-relative path of the workspace file when there is one, and
	 * otherwise from the last URI segment. The domain ID assigns the package to the C domain.
	 */
	protected Package createRootPackage() {
		Package result = null;
		IFile res = getIFile();
		String _switchResult = null;
		if (res != null) {
			_switchResult = CHeaderResource.computePackageName(res);
		} else {
			_switchResult = computePackageName(getURI());
		}
		final String packageName = _switchResult;
		Package _createPackage = factory.createPackage();
		final Procedure1<Package> _function = new Procedure1<Package>() {
			public void apply(final Package it) {
				it.setDomainID("com.syvilia.domain.c");
				it.setName(packageName);
				typeBuilder._no_namespace(it);
			}
		};
		Package _doubleArrow = ObjectExtensions.<Package>operator_doubleArrow(_createPackage, _function);
		result = _doubleArrow;
		return result;
	}

	/**
	 * Uses only the file name without its extension, so directories are dropped, unlike in the
	 * IFile overload. For example, file:/x/inc/a.h gives a single segment built from a.
	 */
	public String computePackageName(org.eclipse.emf.common.util.URI uri) {
		String result = null;
		String pathToHeader = uri.trimFileExtension().lastSegment();
		result = QualifiedName.create(nameToIdConverter.convertToValidIdentifier(pathToHeader)).toString();
		return result;
	}

	/**
	 * Linked folders are resolved first. Then each segment of the project-relative path, with the
	 * extension removed, is converted to an identifier, and the segments are joined with dots. For
	 * example, inc/sub/a.h gives inc.sub.a when the segments are already valid identifiers.
	 */
	public static String computePackageName(IFile headerFile) {
		String result = null;
		LinkedFolderResolver _linkedFolderResolver = new LinkedFolderResolver();
		IResource _resolve = _linkedFolderResolver.resolve(headerFile);
		IPath _projectRelativePath = _resolve.getProjectRelativePath();
		IPath pathToHeader = _projectRelativePath.removeFileExtension();
		final Function1<String, String> _function = new Function1<String, String>() {
			public String apply(final String it) {
				return nameToIdConverter.convertToValidIdentifier(it);
			}
		};
		result = QualifiedName.create(ListExtensions.<String, String>map((List<String>) Conversions.doWrapArray(pathToHeader.segments()), _function)).toString();
		return result;
	}

	/**
	 * Returns false without adding anything for a null member, a member named by the empty string,
	 * or the UnsupportedType itself. Before a TypeAlias is added, placeholder aliases of the same
	 * name are removed so that the new alias replaces them. Otherwise the result is whatever
	 * EList.add returns.
	 */
	protected boolean addToPackage(Package pkg, Declaration member) {
		boolean _xblockexpression = false;
		{
			boolean result = false;
			boolean _or = false;
			boolean _equals = Objects.equals(member, null);
			if (_equals) {
				_or = true;
			} else {
				String _name = member.getName();
				boolean _equals_1 = Objects.equals(_name, "");
				_or = (_equals || _equals_1);
			}
			if (!_or) {
				Type _unsupportedType = ts.getType("UnsupportedType");
				boolean _equals_2 = Objects.equals(member, _unsupportedType);
				_or = _equals_2;
			}
			if (_or) {
				return false;
			}
			boolean added = false;
			if (member instanceof TypeAlias) {
				removeIncompleteForwardDeclaredTypeAlias(pkg, ((TypeAlias)member));
			}
			EList<Declaration> _member = pkg.getMember();
			added = _member.add(member);
			boolean _xifexpression = false;
			if (added) {
				_xifexpression = true;
			  }
			result = _xifexpression;
			_xblockexpression = result;
		}
		return _xblockexpression;
	}
	
	/**
	 * To allow forward declared structs like {@code typedef struct _S S}
	 * a TypeAlias with the any type is registered. Whenever a newer 
	 * typeAlias with a potentially better type shows up which has the same name
	 * we just remove the older one, since it is not needed anymore.
	 */
	public void removeIncompleteForwardDeclaredTypeAlias(Package pkg, TypeAlias alias){
		/*
		 * Only the first type has the any type, so search for such aliases already present
		 */
		Iterator<TypeAlias> _allContents = Iterators.<TypeAlias>filter(pkg.eAllContents(), TypeAlias.class);
		// Matches are searched in the whole subtree of pkg, but removeAll at the end takes them
		// only from the direct members of pkg.
		final Function1<TypeAlias,Boolean> _has_unknown_type = new Function1<TypeAlias,Boolean>() {
			
			public Boolean apply(TypeAlias a) {
				return typeSystem.isAny(a.getType());
			}
		};
		final Function1<TypeAlias,Boolean> _same_name = new Function1<TypeAlias,Boolean>() {
			
			public Boolean apply(TypeAlias a) {
				return Objects.equals(a.getName(), alias.getName());
			}
		};
		// toList collects the lazily filtered tree iterator before removeAll changes the member
		// list that the iterator walks.
		final List<TypeAlias> existingTypeAlias = IteratorExtensions.toList(IteratorExtensions.filter(IteratorExtensions.filter(_allContents, _has_unknown_type), _same_name));
		
		// The unresolved-type error is cleared only when a placeholder alias is actually being
		// replaced.
		if(!IterableExtensions.isNullOrEmpty(existingTypeAlias)) {
			removeUnresolvableTypeProblem(alias);
		}
		pkg.getMember().removeAll(existingTypeAlias);
	}

	/**
	 * Removes each error whose message equals the unresolvable-type message built from the name of
	 * the alias's type.
	 */
	public void removeUnresolvableTypeProblem(TypeAlias alias){
		// Update unresolved problem markers: The problem will be resolved with the alias
		final Function1<Diagnostic,Boolean> _same_type = new Function1<Diagnostic,Boolean>() {
			
			public Boolean apply(Diagnostic d) {
				return Objects.equals(d.getMessage(), UnresolvableTypeProblem.getMessage(alias.getType()
						.getName()));
			}
		};
		// Filtering a null-free copy keeps the lazy iterable independent of the errors list that
		// removeAll modifies.
		Iterable<Diagnostic> resolvedErrors = IterableExtensions.filter(IterableExtensions.filterNull(IterableExtensions.toList(errors)), _same_type);
		CollectionExtensions.removeAll(errors, resolvedErrors);
	}
	
	/**
	 * Holds only the root package's direct members; nested packages appear as single members.
	 */
	public EList<Declaration> getPackageMembers() {
		return rootPackage.getMember();
	}
	
	@Pure
	public IASTTranslationUnit getAst() {
		return this.ast;
	}
	
	public void setAst(final IASTTranslationUnit ast) {
		this.ast = ast;
	}

}
