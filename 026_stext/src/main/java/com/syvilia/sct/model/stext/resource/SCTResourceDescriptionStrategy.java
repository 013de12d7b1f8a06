package com.syvilia.sct.model.stext.resource;

import com.syvilia.base.types.Declaration;
import com.syvilia.base.types.Package;
import com.syvilia.base.types.resource.TypedResourceDescriptionStrategy;
import com.syvilia.sct.model.sgraph.Scope;
import com.syvilia.sct.model.sgraph.Statechart;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.resource.IEObjectDescription;
import org.eclipse.xtext.util.IAcceptor;

/**
 * What a statechart file exports to other resources: the statechart, its scopes and their
 * declarations (with the user data of typed elements), by qualified name. Its states, transitions
 * and diagram stay private.
 */
public class SCTResourceDescriptionStrategy extends TypedResourceDescriptionStrategy {

	@Override
	public boolean createEObjectDescriptions(EObject eObject, IAcceptor<IEObjectDescription> acceptor) {
		if (eObject instanceof Statechart || eObject instanceof Scope || eObject instanceof Declaration) {
			super.createEObjectDescriptions(eObject, acceptor);
			// The result says whether to look into the children: a statechart's and a scope's
			// children are visited, but a declaration's only when it is a package.
			return !(eObject instanceof Declaration) || eObject instanceof Package;
		}
		// Anything else, e.g. a state, is skipped along with everything it contains.
		return false;
	}
}
