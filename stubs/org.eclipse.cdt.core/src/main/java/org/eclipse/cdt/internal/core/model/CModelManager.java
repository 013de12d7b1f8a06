/*
 * Stand-in for Eclipse CDT, which Maven Central does not serve: the C model over the workspace: C
 * projects over its projects (the project is their one source folder) and translation units over
 * files, which parse with the stand-in's header parser.
 */
package org.eclipse.cdt.internal.core.model;

import java.net.URI;
import java.nio.file.Path;
import java.util.List;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.dom.ast.IASTTranslationUnit;
import org.eclipse.cdt.core.index.IIndex;
import org.eclipse.cdt.core.model.ICModel;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.core.model.ISourceRoot;
import org.eclipse.cdt.core.model.ITranslationUnit;
import org.eclipse.cdt.internal.core.dom.parser.HeaderParser;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class CModelManager {

	/** The nature of C++ projects, whose headers are C++. */
	public static final String CC_NATURE = "org.eclipse.cdt.core.ccnature";

	/** The extensions of files that are C++ in any project. */
	public static final List<String> CPP_EXTENSIONS = List.of("hpp", "hh", "hxx", "h++", "cpp", "cc", "cxx");

	private static final CModelManager INSTANCE = new CModelManager();

	private final ICModel model = name -> new CProject(ResourcesPlugin.getWorkspace().getRoot().getProject(name));

	public static CModelManager getDefault() {
		return INSTANCE;
	}

	public ICModel getCModel() {
		return model;
	}

	/**
	 * The translation unit of a file in the file system (in or outside the workspace), in the context of
	 * the C project (null for none: its settings give the include paths, its nature the language).
	 */
	public ITranslationUnit createTranslationUnitFrom(ICProject project, URI location) {
		return new TranslationUnit(project, Path.of(location));
	}

	private static final class CProject implements ICProject {

		private final IProject project;

		CProject(IProject project) {
			this.project = project;
		}

		@Override
		public IProject getProject() {
			return project;
		}

		@Override
		public ISourceRoot[] getAllSourceRoots() {
			// The project itself is the only source root, whereas CDT builds the roots from the
			// project's source entries.
			return new ISourceRoot[] { () -> project };
		}
	}

	private static final class TranslationUnit implements ITranslationUnit {

		private final ICProject project;

		private final Path file;

		TranslationUnit(ICProject project, Path file) {
			this.project = project;
			this.file = file;
		}

		@Override
		public ICProject getCProject() {
			return project;
		}

		@Override
		public IASTTranslationUnit getAST(IIndex index, int style) throws CoreException {
			IProject workspaceProject = project == null ? null : project.getProject();
			String name = file.getFileName().toString();
			// The language follows the extension list or the project's C++ nature, whereas CDT
			// uses the file's content type.
			boolean cpp = CPP_EXTENSIONS.contains(name.substring(name.lastIndexOf('.') + 1)) || hasCCNature(workspaceProject);
			try {
				return HeaderParser.parse(file, cpp, CCorePlugin.includePaths(workspaceProject), index);
			} catch (java.io.IOException e) {
				throw new CoreException(new Status(IStatus.ERROR, "org.eclipse.cdt.core", "Cannot read " + file, e));
			}
		}

		private static boolean hasCCNature(IProject project) {
			try {
				return project != null && project.isOpen() && project.hasNature(CC_NATURE);
			} catch (CoreException e) {
				return false;
			}
		}
	}
}
