/*
 * Removes every declaration annotated as a slot or signal from the inherited public
 * implementation-class features, leaving these members to the separate signal and slot sections
 * that QtStatemachineClassDeclaration fills.
 */
package com.syvilia.sct.generator.cpp.qt.providers;

import com.google.inject.Inject;
import com.syvilia.base.types.Declaration;
import com.syvilia.sct.generator.cpp.qt.codemodel.QtMemberTypeAnnotations;
import com.syvilia.sct.generator.cpp11.Cpp11PublicClassMemberProvider;
import com.syvilia.sct.model.sexec.ExecutionFlow;

import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.Functions;
import org.eclipse.xtext.xbase.lib.IterableExtensions;

@SuppressWarnings("all")
public class QtPublicClassMemberProvider extends Cpp11PublicClassMemberProvider {

	@Inject @Extension private QtMemberTypeAnnotations _qtMemberTypeAnnotations;

	@Override
	protected Iterable<Declaration> publicImplementationClassFeatures(final ExecutionFlow it) {
		Functions.Function1<Declaration, Boolean> _function = (Declaration decl) -> {
			return (!this._qtMemberTypeAnnotations.isSlot(decl) && !this._qtMemberTypeAnnotations.isSignal(decl));
		};
		
		// IterableExtensions.filter is lazy, so the annotation checks run again each time the
		// result is iterated, against the current inherited features.
		Iterable<Declaration> _filter = IterableExtensions.<Declaration>filter(super.publicImplementationClassFeatures(it), _function);
		return _filter;
		
	}
}
