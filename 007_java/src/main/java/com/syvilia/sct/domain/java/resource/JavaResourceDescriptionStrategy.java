/*
 * Gives Xtext index descriptions only to Package and Type objects; any other object gets none, and
 * returning false tells the default strategy not to visit its children.
 */
package com.syvilia.sct.domain.java.resource;

import com.syvilia.base.types.Package;
import com.syvilia.base.types.Type;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.resource.IEObjectDescription;
import org.eclipse.xtext.resource.impl.DefaultResourceDescriptionStrategy;
import org.eclipse.xtext.util.IAcceptor;

public class JavaResourceDescriptionStrategy extends DefaultResourceDescriptionStrategy {

	@Override
	public boolean createEObjectDescriptions(EObject eObject, IAcceptor<IEObjectDescription> acceptor) {
		if(!((eObject instanceof Package) || (eObject instanceof Type))){
			return false;
		}
		return super.createEObjectDescriptions(eObject,acceptor);
		
	}
}
