/*
 * Supplies the implicit imports that each resource gets in the Java domain. For each boxed wrapper
 * class and String, it passes the fully qualified class name, the resource and the collector to
 * the inherited collectPackageImports. The base provider invokes this hook, and results leave only
 * through the collector.
 */
package com.syvilia.sct.domain.java.scoping;

import com.syvilia.sct.model.stext.scoping.ImportUriProvider;

import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.xtext.util.IAcceptor;

public class JavaImportUriProvider extends ImportUriProvider {

	/* (non-Javadoc)
	 * @see com.syvilia.sct.model.stext.scoping.ImportUriProvider#collectImplicitImports(org.eclipse.emf.ecore.resource.Resource, org.eclipse.xtext.util.IAcceptor)
	 */
	protected void collectImplicitImports(Resource resource, IAcceptor<String> collector) {
		// Class.getName yields names such as java.lang.Boolean, so the names follow the JDK
		// classes instead of hand-typed strings.
		collectPackageImports(resource, Boolean.class.getName(), collector);
		collectPackageImports(resource, Byte.class.getName(), collector);
		collectPackageImports(resource, Character.class.getName(), collector);
		collectPackageImports(resource, Double.class.getName(), collector);
		collectPackageImports(resource, Float.class.getName(), collector);
		collectPackageImports(resource, Integer.class.getName(), collector);
		collectPackageImports(resource, Long.class.getName(), collector);
		collectPackageImports(resource, Short.class.getName(), collector);
		collectPackageImports(resource, String.class.getName(), collector);
		collectPackageImports(resource, Byte.class.getName(), collector);
	}
}
