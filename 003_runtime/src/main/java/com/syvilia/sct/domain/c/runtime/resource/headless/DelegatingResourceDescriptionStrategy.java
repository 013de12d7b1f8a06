package com.syvilia.sct.domain.c.runtime.resource.headless;

import com.google.inject.Inject;
import com.syvilia.sct.domain.c.runtime.fileextensions.CDomainFileExtensions;
import com.syvilia.sct.domain.c.runtime.resource.CResourceDescriptionStrategy;
import com.syvilia.sct.model.stext.resource.SCTResourceDescriptionStrategy;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.resource.IDefaultResourceDescriptionStrategy;
import org.eclipse.xtext.resource.IEObjectDescription;
import org.eclipse.xtext.resource.IReferenceDescription;
import org.eclipse.xtext.util.IAcceptor;

/**
 * Delegating default resource description strategy. This is needed, because the qualified names need to be computed differently for C headers and
 * .sct files. For both files, a different implementation is used, based on where the EObject was loaded from.
 * <p>
 * If the given input object was originally loaded from a C header file, it is delegated to {@link CResourceDescriptionStrategy}.
 * <p>
 * Otherwise, it is delegated to {@link SCTResourceDescriptionStrategy} for .sct files.
 */
public class DelegatingResourceDescriptionStrategy implements IDefaultResourceDescriptionStrategy {

	@Inject
	private CResourceDescriptionStrategy delegateC;
	@Inject
	private SCTResourceDescriptionStrategy delegateSCT;

	@Override
	public boolean createEObjectDescriptions(EObject eObject, IAcceptor<IEObjectDescription> acceptor) {
		// The choice is made per object from its resource extension, so objects from one resource
		// always go to the same delegate.
		if (isFromCHeader(eObject)) {
			return delegateC.createEObjectDescriptions(eObject, acceptor);
		} else {
			return delegateSCT.createEObjectDescriptions(eObject, acceptor);
		}
	}

	@Override
	public boolean createReferenceDescriptions(EObject eObject, URI exportedContainerURI, IAcceptor<IReferenceDescription> acceptor) {
		// Reference descriptions use the same extension test, so both kinds of description come
		// from one delegate for a given resource.
		if (isFromCHeader(eObject)) {
			return delegateC.createReferenceDescriptions(eObject, exportedContainerURI, acceptor);
		} else {
			return delegateSCT.createReferenceDescriptions(eObject, exportedContainerURI, acceptor);
		}
	}

	private boolean isFromCHeader(EObject input) {
		// Requires the object to sit in a resource with a URI, or a NullPointerException follows.
		return CDomainFileExtensions.CPP_FILE_EXTENSIONS.contains(input.eResource().getURI().fileExtension());
	}

}
