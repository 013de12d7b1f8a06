/*
 * Indexes C-domain objects with the C domain ID, and operations also with their signature, before
 * the inherited user data is added. isUnknownType reports whether an element, or any typed element
 * inside it, has the UnsupportedType of the C type system.
 */
package com.syvilia.sct.domain.c.runtime.resource;

import com.syvilia.base.types.Operation;
import com.syvilia.base.types.Type;
import com.syvilia.base.types.TypedElement;
import com.syvilia.base.types.TypesPackage;
import com.syvilia.base.types.resource.TypedResourceDescriptionStrategy;
import com.syvilia.sct.generator.c.typesystem.CTypeSystem;

import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.EcoreUtil2;

/**
 * This one returns the domain id in the user data of the {@link IEObjectDescription}.
 */
public class CResourceDescriptionStrategy extends TypedResourceDescriptionStrategy {

	
	@Override
	protected void defineUserData(final EObject eObject, final Map<String, String> userData) {
		userData.put("domainID", "com.syvilia.domain.c");
		if(eObject instanceof Operation) {
			userData.put("operation_signature", getOperationSignature((Operation)eObject));
		}
		// Runs last, so any key that the inherited method also writes replaces the value put here.
		super.defineUserData(eObject, userData);
	}
	
	public boolean isUnknownType(TypedElement element) {
		List<TypedElement> allContentsOfType = EcoreUtil2.getAllContentsOfType(element, TypedElement.class);
		if(element instanceof TypedElement)
			allContentsOfType.add(element);
		for (TypedElement typedElement : allContentsOfType) {
			// Reading with resolve set to false avoids loading other resources; unresolved proxies
			// are skipped instead of being resolved.
			EObject t = (EObject) typedElement.eGet(TypesPackage.Literals.TYPED_ELEMENT__TYPE, false);
			if(t!=null && !t.eIsProxy()){
				Type type = typedElement.getType();
				CTypeSystem typeSystem = CTypeSystem.getInstance();
				if (type!=null && typeSystem.isSame(typeSystem.getType("UnsupportedType"), type))
					return true;
			}
		}
		return false;
	}
	
}
