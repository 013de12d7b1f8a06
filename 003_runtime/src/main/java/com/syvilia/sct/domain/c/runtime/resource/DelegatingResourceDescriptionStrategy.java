/*
 * Routes Xtext index description requests by file extension. Objects whose resource extension is
 * in the C/C++ extension set go to a C strategy, and all others go to the SCT strategy. Both
 * delegates are built in the constructor. On the first call to either method, their members are
 * injected from the Guice injector, and after that the injected flag skips this step.
 */
package com.syvilia.sct.domain.c.runtime.resource;

import com.google.inject.Inject;
import com.google.inject.Injector;
import com.syvilia.sct.domain.c.runtime.fileextensions.CDomainFileExtensions;
import com.syvilia.sct.model.stext.resource.SCTResourceDescriptionStrategy;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.resource.IDefaultResourceDescriptionStrategy;
import org.eclipse.xtext.resource.IEObjectDescription;
import org.eclipse.xtext.resource.IReferenceDescription;
import org.eclipse.xtext.util.IAcceptor;

public class DelegatingResourceDescriptionStrategy implements IDefaultResourceDescriptionStrategy {

	IDefaultResourceDescriptionStrategy delegateC;
	IDefaultResourceDescriptionStrategy delegateSCT;
	@Inject
	Injector injector;
	boolean injected = false;
	
	public DelegatingResourceDescriptionStrategy() {
		delegateC = new CResourceDescriptionStrategy();
		delegateSCT = new SCTResourceDescriptionStrategy();
	}
	
	@Override
	public boolean createEObjectDescriptions(EObject eObject,
			IAcceptor<IEObjectDescription> acceptor) {
		if (!injected) {
			inject();
		}
		// The choice uses the URI of the object's containing resource, so the object must belong
		// to a resource. An object in a file with a listed extension goes to delegateC. Any other
		// extension goes to delegateSCT.
		if (CDomainFileExtensions.CPP_FILE_EXTENSIONS
				.contains(eObject.eResource().getURI().fileExtension())) {
			return delegateC
					.createEObjectDescriptions(eObject, acceptor);
		} else { 
			return delegateSCT
					.createEObjectDescriptions(eObject, acceptor);
		}
	}

	// delegates are created by hand, so their members are injected lazily on first use
	private void inject() {
		injector.injectMembers(delegateC);
		injector.injectMembers(delegateSCT);
		injected=true;
	}

	@Override
	public boolean createReferenceDescriptions(EObject eObject,
			URI exportedContainerURI,
			IAcceptor<IReferenceDescription> acceptor) {
		// This check repeats the one in createEObjectDescriptions, since either method may be
		// called first.
		if (!injected) {
			inject();
		}
		if (CDomainFileExtensions.CPP_FILE_EXTENSIONS
				.contains(eObject.eResource().getURI().fileExtension())) {
			return delegateC
					.createReferenceDescriptions(eObject, exportedContainerURI, acceptor);
		} else { 
			return delegateSCT
					.createReferenceDescriptions(eObject, exportedContainerURI, acceptor);
		}
	}
}
