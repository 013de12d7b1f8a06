/*
 * Lets EMF read jrt: URIs when the platform's URL handling cannot open them. requireJRTURIHander
 * probes by opening java/lang/Object.class of module java.base through a URL connection. Only if
 * that fails does apply put a JRTURIHandler first, either in the global URI converter and the
 * shared editing domain's resource set, or in a given resource set. The handler maps the URI path
 * onto the JDK's jrt file system.
 */
package com.syvilia.sct.domain.java.resource;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.URIConverter;
import org.eclipse.emf.ecore.resource.impl.FileURIHandlerImpl;
import org.eclipse.emf.transaction.TransactionalEditingDomain;

public class JRTFilesystemURIHandlerFix {

	public static void apply() {
		if (requireJRTURIHander()) {
			// Index 0 makes this handler the first one asked about any URI; each call inserts
			// another instance.
			URIConverter.INSTANCE.getURIHandlers().add(0, new JRTURIHandler());
			apply(getSharedDomain().getResourceSet());
		}
	}

	public static void apply(ResourceSet rs) {
		if (requireJRTURIHander()) {
			rs.getURIConverter().getURIHandlers().add(0, new JRTURIHandler());
		}
	}

	protected static boolean requireJRTURIHander() {
		/*
		 * tests if a JRT file system URI (jrt:/modules/...) can be read
		 * through a URL connection
		 */
		FileSystem jrtFileSystem = FileSystems.getFileSystem(URI.create("jrt:/"));
		Path classFilePath = jrtFileSystem.getPath("modules", "java.base", "java/lang/Object.class");
		java.net.URI classFileURI = classFilePath.toUri();
		try {
			URL url = new URL(classFileURI.toString());
			URLConnection urlConnection = url.openConnection();
			InputStream inputStream = urlConnection.getInputStream();
			inputStream.close();
			return false;
		} catch (Throwable exception) {
			// Any failure, checked or unchecked, counts as unreadable and turns the handler on.
			return true;
		}
	}

	protected static TransactionalEditingDomain getSharedDomain() {
		return TransactionalEditingDomain.Registry.INSTANCE.getEditingDomain("com.syvilia.sct.domain");
	}

	public static class JRTURIHandler extends FileURIHandlerImpl {

		FileSystem jrtFileSystem;

		@Override
		public boolean canHandle(org.eclipse.emf.common.util.URI uri) {
			return "jrt".equals(uri.scheme());
		}

		@Override
		public InputStream createInputStream(org.eclipse.emf.common.util.URI uri, Map<?, ?> options) throws IOException {
			return Files.newInputStream(toPath(uri));
		}

		@Override
		public boolean exists(org.eclipse.emf.common.util.URI uri, Map<?, ?> options) {
			return Files.isReadable(toPath(uri));
		}

		protected Path toPath(org.eclipse.emf.common.util.URI uri) {
			// The path is used as is, e.g. jrt:/modules/java.base/java/lang/Object.class becomes
			// /modules/java.base/java/lang/Object.class inside the jrt file system.
			return fileSystem().getPath(uri.path());
		}

		protected FileSystem fileSystem() {
			if (jrtFileSystem == null)
				jrtFileSystem = FileSystems.getFileSystem(java.net.URI.create("jrt:/"));
			return jrtFileSystem;
		}

	}
}
