package com.syvilia.sct.model.sexec.concepts;

import com.google.common.collect.Iterables;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.syvilia.sct.model.sexec.extensions.ShadowEventExtensions;
import com.syvilia.sct.model.sgraph.Scope;
import com.syvilia.sct.model.stext.stext.InternalScope;

/**
 * The internal scope that holds a flow's shadow events: the local copies of the out events and
 * variable changes of the state machines it holds.
 */
@Singleton
public class ShadowMemberScope {

	@Inject
	protected ShadowEventExtensions shadowEventExtensions;

	public boolean isShadowMemberScope(Scope scope) {
		// An empty internal scope does not count. Otherwise every declaration must be a shadow
		// event, so one ordinary member rules the scope out.
		return scope instanceof InternalScope && !scope.getDeclarations().isEmpty()
				&& Iterables.all(scope.getDeclarations(), d -> shadowEventExtensions.isShadowEvent(d));
	}
}
