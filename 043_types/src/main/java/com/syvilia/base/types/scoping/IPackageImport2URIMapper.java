package com.syvilia.base.types.scoping;

import java.io.Serializable;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;

/**
 * Maps the package imports of a model, e.g. a C header name, to the URIs of the resources that
 * define them.
 */
public interface IPackageImport2URIMapper {

	/**
	 * An import that can be resolved: the name it is imported by, the URI of its resource and the
	 * namespace of its members.
	 */
	@SuppressWarnings("serial")
	class PackageImport implements Serializable {

		protected final String name;
		protected final URI uri;
		protected final String namespace;

		public PackageImport(String name, URI uri, String namespace) {
			this.name = name;
			this.uri = uri;
			this.namespace = namespace;
		}

		public String getName() {
			return name;
		}

		public URI getUri() {
			return uri;
		}

		public String getNamespace() {
			return namespace;
		}

		@Override
		public boolean equals(Object obj) {
			// getClass rather than instanceof: an instance of a subclass never equals a plain
			// PackageImport. hashCode must cover the same three fields.
			if (obj == null || obj.getClass() != getClass()) {
				return false;
			}
			PackageImport other = (PackageImport) obj;
			return Objects.equals(name, other.name) && Objects.equals(uri, other.uri)
					&& Objects.equals(namespace, other.namespace);
		}

		@Override
		public int hashCode() {
			return Objects.hash(name, uri, namespace);
		}

		@Override
		public String toString() {
			// The namespace is left out, so two imports that differ only in namespace print the
			// same.
			return name + " -> " + uri;
		}
	}

	/**
	 * The import of that name seen from the context resource, if there is one.
	 */
	Optional<PackageImport> findPackageImport(Resource context, String packageImport);

	/**
	 * All imports available to the context resource.
	 */
	Set<PackageImport> getAllImports(Resource context);

	/**
	 * This mapper is responsible for imports of that name, e.g. by file extension. A mapper
	 * handles every import unless it says otherwise.
	 */
	default boolean canHandle(Resource context, String packageImport) {
		return true;
	}
}
