/*
 * Opens C source locations in an Eclipse editor for Xtext URI navigation. open turns the URI into
 * an editor input and picks the CDT C editor when it is registered, otherwise the default text
 * editor. If the URI has a fragment, open resolves it to a model element through the shared
 * transactional editing domain, and the element's FileLocationAdapter decides which text is
 * selected. URIStorage supplies read-only content for URIs outside the workspace.
 */
package com.syvilia.sct.domain.c.ui.editor;

import com.syvilia.sct.commons.EmfUriUtil;
import com.syvilia.sct.domain.common.FileLocationAdapter;
import com.syvilia.sct.ui.editor.partitioning.DiagramPartitioningUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Map;

import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.URIConverter;
import org.eclipse.emf.ecore.resource.impl.ExtensibleURIConverterImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.transaction.RunnableWithResult;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.xtext.ui.editor.IURIEditorOpener;
import org.eclipse.xtext.ui.editor.XtextReadonlyEditorInput;

/**
 * Implementation of an {@link IURIEditorOpener}, which uses the CDT C editor
 * to open c files.
 *
 */
public class CFileEditorOpener implements IURIEditorOpener {

	/**
	 * Looked up in the editor registry on each open; when no editor with this id is installed,
	 * TEXT_EDITOR_ID is used instead.
	 */
	public static final String C_EDITOR_ID = "org.eclipse.cdt.ui.editor.CEditor";

	/** The workbench's text editor, where no C editor is installed. */
	public static final String TEXT_EDITOR_ID = "org.eclipse.ui.DefaultTextEditor";

	@Override
	public IEditorPart open(URI uri, boolean select) {
		try {
			IEditorInput input = null;
			// Workspace URIs become file inputs; URIs with any other scheme are streamed read-only
			// through URIStorage.
			if (uri.isPlatformResource()) {
				input = new FileEditorInput(EmfUriUtil.toFile(uri));
			} else {
				input = new XtextReadonlyEditorInput(new URIStorage(uri));
			}
			IEditorPart part = PlatformUI
					.getWorkbench()
					.getActiveWorkbenchWindow()
					.getActivePage()
					.openEditor(input, PlatformUI.getWorkbench().getEditorRegistry().findEditor(C_EDITOR_ID) != null ? C_EDITOR_ID : TEXT_EDITOR_ID);
			// Without a fragment the file is only opened. With one, the offset and length on the
			// element's adapter set the selection, and nothing is selected if the element has no
			// such adapter or the editor is not a text editor.
			if (uri.fragment() != null) {
				FileLocationAdapter exitingAdapter = (FileLocationAdapter) EcoreUtil
						.getExistingAdapter(getEObject(uri),
								FileLocationAdapter.class);
				if (exitingAdapter != null && part instanceof ITextEditor) {
					((ITextEditor) part).selectAndReveal(
							exitingAdapter.getOffset(),
							exitingAdapter.getLength());
				}

			}
		} catch (PartInitException | InterruptedException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Resolves the URI inside runExclusive so the shared resource set is read without concurrent
	 * writers, and the true flag lets the resource load on demand. An InterruptedException from
	 * runExclusive ends up in open's catch block.
	 */
	protected EObject getEObject(final URI uri) throws InterruptedException {
		final TransactionalEditingDomain domain = DiagramPartitioningUtil.getSharedDomain();
		final RunnableWithResult<EObject> r = new RunnableWithResult.Impl<EObject>() {
			@Override
			public void run() {
				ResourceSet resourceSet = domain.getResourceSet();
				EObject eObject = resourceSet.getEObject(uri, true);
				setResult(eObject);

			}
		};
		domain.runExclusive(r);
		return (EObject) r.getResult();
	}

	/**
	 * The reference and the list index are ignored, so navigation depends only on the owner URI.
	 */
	public IEditorPart open(URI referenceOwnerURI, EReference reference,
			int indexInList, boolean select) {
		return open(referenceOwnerURI, select);
	}

	/**
	 * A read-only {@link IStorage} wrapper for {@link URI}.
	 *
	 */
	public static class URIStorage implements IStorage {

		private final URI uri;
		private URIConverter converter;

		/**
		 * Sole constructor.
		 * 
		 * @param uri
		 *            the URI of the storage. Cannot be {@code null}.
		 */
		public URIStorage(final URI uri) {
			this.uri = uri;
			converter = new ExtensibleURIConverterImpl();
		}

		@Override
		public Object getAdapter(@SuppressWarnings("rawtypes") final Class adapter) {
			return null;
		}

		@Override
		public InputStream getContents() throws CoreException {
			// The same converter is passed as the load option, so normalization and stream
			// creation use one converter.
			final Map<?, ?> options = Collections.singletonMap(
					URIConverter.OPTION_URI_CONVERTER, converter);
				try {
					return converter.createInputStream(
							converter.normalize(uri), options);
				} catch (final IOException e) {
					e.printStackTrace();
					return null;
				}
		}

		@Override
		public IPath getFullPath() {
			final URI normalized = converter.normalize(uri);
				final String path = normalized.isRelative() ? normalized
						.toString() : normalized.toString();
				return new Path(path);

		}

		@Override
		public String getName() {
			// For example, a normalized URI ending in "my%20file.c" gives the name "my file.c".
			return URI.decode(converter.normalize(uri).lastSegment());
		}

		@Override
		public boolean isReadOnly() {
			return true;
		}

	}

}
