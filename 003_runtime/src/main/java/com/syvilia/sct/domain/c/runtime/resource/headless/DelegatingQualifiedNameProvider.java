package com.syvilia.sct.domain.c.runtime.resource.headless;

import com.google.inject.Inject;
import com.syvilia.sct.domain.c.runtime.fileextensions.CDomainFileExtensions;
import com.syvilia.sct.model.stext.naming.StextNameProvider;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.naming.DefaultDeclarativeQualifiedNameProvider;
import org.eclipse.xtext.naming.IQualifiedNameProvider;
import org.eclipse.xtext.naming.QualifiedName;

/**
 * Delegating default qualified name provider. This is needed, because the qualified name needs to be computed differently for C headers and .sct
 * files. If the given input object was originally loaded from a C header file, the name is computed with a DefaultDeclarativeQualifiedNameProvider.
 * <br>
 * Currently the header name is used as a prefix to the name of the element.
 */
public class DelegatingQualifiedNameProvider implements IQualifiedNameProvider {

	@Inject
	private DefaultDeclarativeQualifiedNameProvider delegateC;
	@Inject
	private StextNameProvider delegateSCT;

	@Override
	public QualifiedName apply(EObject input) {
		// Headers are recognised by file extension only; an object without a resource throws a
		// NullPointerException in isFromCHeader.
		if (isFromCHeader(input)) {
			return delegateC.apply(input);
		} else {
			return delegateSCT.apply(input);
		}
	}

	@Override
	public QualifiedName getFullyQualifiedName(EObject obj) {
		if (isFromCHeader(obj)) {
			return delegateC.getFullyQualifiedName(obj);
		} else {
			return delegateSCT.getFullyQualifiedName(obj);
		}
	}

	private boolean isFromCHeader(EObject input) {
		// A URI with no extension gives null, so such objects go to the statechart provider unless
		// the set holds null.
		return CDomainFileExtensions.CPP_FILE_EXTENSIONS.contains(input.eResource().getURI().fileExtension());
	}

}
