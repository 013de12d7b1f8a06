/*
 * Creates unresolved proxies for C types found in parsed headers; createProxyURI combines the
 * parsed file, the C type name and the declaring header as a file URI, and the query of the parsed
 * header's own URI is then appended to the proxy URI.
 */
package com.syvilia.sct.domain.c.runtime.resource.headless;

import com.syvilia.base.types.Type;
import com.syvilia.base.types.TypesPackage;
import com.syvilia.sct.domain.c.runtime.resource.CHeaderResource;
import com.syvilia.sct.domain.c.runtime.resource.transform.ProxyBuilder;

import org.eclipse.cdt.core.dom.ast.IASTNameOwner;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;

public class HeadlessProxyBuilder extends ProxyBuilder {
	@Override
	public Type createTypeProxy(CHeaderResource parsedFile,
			String pathToDeclaringHeader, IASTNameOwner declSpecifier) {
		URI proxyUri = createProxyURI(parsedFile,
				_cTypeNaming.name(declSpecifier),
				URI.createFileURI(pathToDeclaringHeader));
		// The query stays null when the parsed file has no URI.
		String _query = null;
		if (parsedFile.getURI() != null) {
			_query = parsedFile.getURI().query();
		}
		EObject _createProxy = createProxy(TypesPackage.Literals.TYPE,
				proxyUri.appendQuery(_query));
		return ((Type) _createProxy);
	}

	@Override
	public Type createComplexTypeProxy(CHeaderResource parsedFile,
			String pathToDeclaringHeader, IASTNameOwner declSpecifier) {
		URI proxyUri = createProxyURI(parsedFile,
				_cTypeNaming.name(declSpecifier),
				URI.createFileURI(pathToDeclaringHeader));
		String _query = null;
		if (parsedFile.getURI() != null) {
			_query = parsedFile.getURI().query();
		}
		// Same as createTypeProxy except that the proxy's class is ComplexType, so references that
		// expect a complex type can resolve it.
		EObject _createProxy = createProxy(TypesPackage.Literals.COMPLEX_TYPE,
				proxyUri.appendQuery(_query));
		return ((Type) _createProxy);
	}
}
