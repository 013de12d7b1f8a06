/*
 * Copies files from an OSGi bundle into the Eclipse workspace, creating missing folders and
 * overwriting files that already exist. Both public copy methods end in copyFileFromBundle, which
 * logs the copy to standard output, opens the bundle entry and hands the stream to createFile.
 * createFile checks that the project is open, builds the parent folder chain, then creates or
 * replaces the file. Checked exceptions are wrapped in RuntimeException; other throwables are
 * rethrown unchanged.
 */
package com.syvilia.sct.fmi.generator.fmu.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.Exceptions;
import org.eclipse.xtext.xbase.lib.InputOutput;
import org.osgi.framework.Bundle;

public class FileCopier {
	/**
	 * Keeps only the source file name, so copying "templates/a.c" to "/proj/src" writes
	 * "/proj/src/a.c".
	 */
	public void copyFileToFolder(final Bundle fromBundle, final String fromPath, final String toFolder) {
		IPath iFromPath = new Path(fromPath);
		IPath iToFolder = new Path(toFolder);
		String _lastSegment = iFromPath.lastSegment();
		IPath _append = iToFolder.append(_lastSegment);
		this.copyFileFromBundle(fromBundle, iFromPath, _append);
	}
	
	/**
	 * Recurses into entries ending with "/" and writes each file at toFolder plus its full bundle
	 * path. Copying "res/x/y.h" into "/proj" therefore lands at "/proj/res/x/y.h", keeping the
	 * bundle's folder layout.
	 */
	public void copyFolder(final Bundle bundle, final String folderPath, final String toFolder) {
		try {
			Enumeration<String> _entryPaths = bundle.getEntryPaths(folderPath);
			List<String> _list = this.<String>toList(_entryPaths);
			for (final String entry : _list) {
				boolean _endsWith = entry.endsWith("/");
				if (_endsWith) {
					this.copyFolder(bundle, entry, toFolder);
				} else {
					IPath _path = new Path(entry);
					IPath _path_1 = new Path(toFolder);
					IPath _path_2 = new Path(entry);
					IPath _append = _path_1.append(_path_2);
					this.copyFileFromBundle(bundle, _path, _append);
				}
			}
		} catch (Throwable _e) {
			if (_e instanceof URISyntaxException) {
				final URISyntaxException e = (URISyntaxException)_e;
				throw new RuntimeException(e);
			} else if (_e instanceof IOException) {
				final IOException e_1 = (IOException)_e;
				throw new RuntimeException(e_1);
			} else {
				throw Exceptions.sneakyThrow(_e);
			}
		}
	}
	
	protected void copyFileFromBundle(final Bundle bundle, final IPath fromPath, final IPath toPath) {
		try {
			InputStream fromStream = null;
			StringConcatenation _builder = new StringConcatenation();
			_builder.append("copy ");
			_builder.append(fromPath);
			_builder.append(" to ");
			_builder.append(toPath);
			InputOutput.<String>println(_builder.toString());
			InputStream _openStream = FileLocator.openStream(bundle, fromPath, false);
			fromStream = _openStream;
			this.createFile(toPath, fromStream);
			fromStream.close();
		} catch (Throwable _e) {
			if (_e instanceof IOException) {
				final IOException e = (IOException)_e;
				throw new RuntimeException(e);
			} else {
				throw Exceptions.sneakyThrow(_e);
			}
		}
	}
	
	/**
	 * Resolves the path against the workspace root, so it must be a full workspace path whose
	 * first segment is the project.
	 */
	public void createFile(final IPath path, final InputStream stream) {
		IFile _file = ResourcesPlugin.getWorkspace().getRoot().getFile(path);
		this.createFile(_file, stream);
	}
	
	public void createFile(final IFile file, final InputStream stream) {
		IContainer _parent = file.getParent();
		this.ensureContainerExists(_parent);
		try {
			boolean _exists = file.exists();
			if (_exists) {
				NullProgressMonitor _nullProgressMonitor = new NullProgressMonitor();
				// With force true and keepHistory false, the contents are replaced even when the
				// file is out of sync with the file system, and no local history entry is kept.
				file.setContents(stream, true, false, _nullProgressMonitor);
			} else {
				NullProgressMonitor _nullProgressMonitor_1 = new NullProgressMonitor();
				file.create(stream, true, _nullProgressMonitor_1);
			}
		} catch (Throwable _e) {
			if (_e instanceof CoreException) {
				final CoreException e = (CoreException)_e;
				throw new RuntimeException(e);
			} else {
				throw Exceptions.sneakyThrow(_e);
			}
		}
	}
	
	protected void ensureContainerExists(final IContainer folder) {
		this.ensureProjectExists(folder);
		if ((folder instanceof IFolder)) {
			this.ensureFolderExists(((IFolder)folder));
		}
	}
	
	/**
	 * Throws only for an existing but closed project; a project that doesn't exist passes this
	 * check.
	 */
	protected void ensureProjectExists(final IContainer folder) {
		final IProject project = folder.getProject();
		boolean _exists = project.exists();
		if (_exists) {
			boolean _isOpen = project.isOpen();
			boolean _not = (!_isOpen);
			if (_not) {
				StringConcatenation _builder = new StringConcatenation();
				_builder.append("Project ");
				String _name = project.getName();
				_builder.append(_name);
				_builder.append(" closed");
				throw new RuntimeException(_builder.toString());
			}
		}
	}
	
	/**
	 * Creates missing ancestor folders first, parent before child, because IFolder.create needs an
	 * existing parent; the project itself is never created here.
	 */
	protected void ensureFolderExists(final IFolder folder) {
		boolean _exists = folder.exists();
		boolean _not = (!_exists);
		if (_not) {
			boolean _exists_1 = folder.getParent().exists();
			boolean _not_1 = (!_exists_1);
			if (_not_1) {
				IContainer _parent = folder.getParent();
				if ((_parent instanceof IFolder)) {
					IContainer _parent_1 = folder.getParent();
					this.ensureFolderExists(((IFolder) _parent_1));
				}
			}
			try {
				NullProgressMonitor _nullProgressMonitor = new NullProgressMonitor();
				folder.create(true, true, _nullProgressMonitor);
			} catch (Throwable _e) {
				if (_e instanceof CoreException) {
					final CoreException e = (CoreException)_e;
					throw new RuntimeException(e);
				} else {
					throw Exceptions.sneakyThrow(_e);
				}
			}
		}
	}
	
	/**
	 * Drains the enumeration into a new ArrayList in enumeration order.
	 */
	public <T extends Object> List<T> toList(final Enumeration<T> e) {
		final ArrayList<T> elements = new ArrayList<T>();
		while ((e.hasMoreElements() == true)) {
			T _nextElement = e.nextElement();
			elements.add(_nextElement);
		}
		return elements;
	}
}
