/*
 * Opens the Java source or class file named by a URI and, when the URI has a fragment, selects the
 * matching text. The open method resolves the URI through getInput. Platform workspace URIs become
 * IFile resources. Other URIs are looked up as Java types in the project named by the query, and
 * give that type's class file. Once the editor is open, selectAndReveal loads the referenced
 * object through the shared editing domain and selects its FileLocationAdapter offset and length.
 * Failures are printed and the result is null.
 */
package com.syvilia.sct.domain.java.ui.editor;

import com.syvilia.sct.domain.common.FileLocationAdapter;
import com.syvilia.sct.ui.editor.partitioning.DiagramPartitioningUtil;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.jdt.core.IClassFile;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.internal.ui.javaeditor.EditorUtility;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.xtext.ui.editor.IURIEditorOpener;

public class JavaFileEditorOpener implements IURIEditorOpener {
	
	public static final String JAVA_EDITOR_ID="org.eclipse.jdt.ui.CompilationUnitEditor";
	public static final String CLASS_EDITOR_ID="org.eclipse.jdt.ui.ClassFileEditor";

	@Override
	public IEditorPart open(URI uri, boolean select) {
		try {
			Object input = getInput(uri);
			if(input == null ) return null;
			IEditorPart part = EditorUtility.openInEditor(input);
			if(part == null) return null;
			selectAndReveal(part, uri);
			return part;
		} catch (PartInitException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	protected void selectAndReveal(IEditorPart part, URI uri) {
		// Without a fragment the URI names only a file, so the editor keeps its default position.
		if(uri.fragment() != null) {
			TransactionalEditingDomain domain = DiagramPartitioningUtil.getSharedDomain();
			EObject eObject = domain.getResourceSet().getEObject(uri,true);
			FileLocationAdapter exitingAdapter = (FileLocationAdapter) EcoreUtil.getExistingAdapter(eObject, FileLocationAdapter.class);
			// Only objects that carry a location adapter can be selected, and editors that are not
			// text editors are skipped.
			if(exitingAdapter != null && part instanceof ITextEditor) {
				((ITextEditor) part).selectAndReveal(exitingAdapter.getOffset(), exitingAdapter.getLength());
			}
		}
	}
	
	protected Object getInput(URI uri) {
		if(uri.isPlatformResource()) return toFile(uri);
		else return toClassFile(uri);
	}

	protected IClassFile toClassFile(URI uri) {
		if(!uri.hasQuery()) return null;
		String projectName = uri.query();
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
		IJavaProject javaProject = JavaCore.create(project);
		try {
			// Example: segments com, example, Foo.class with query myproject give the name
			// com.example.Foo, which is searched in that project.
			String fqn = String.join(".", uri.trimFileExtension().segmentsList());
			IType javaType = javaProject.findType(fqn);
			if(javaType == null) return null;
			return javaType.getClassFile();
		} catch (JavaModelException e) {
			e.printStackTrace();
		}
		return null;
	}

	protected IFile toFile(URI uri) {
		// If no member exists at that path, the result is null, and open then returns null.
		return (IFile) ResourcesPlugin.getWorkspace().getRoot().findMember(new Path(uri.toPlatformString(true)));
	}

	@Override
	public IEditorPart open(URI referenceOwnerURI, EReference reference,
			int indexInList, boolean select) {
		// The reference and list index are ignored, so the owner URI alone decides what opens.
		return open(referenceOwnerURI, select);
	}

}
