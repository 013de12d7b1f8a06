/*
 * Collects, as a set, the names of the files that declare whatever an execution flow refers to
 * from outside import scopes. All contents of the flow are walked, and objects with no enclosing
 * ImportScope are kept. Their cross-references are found, and only targets that are Declarations
 * with a FileLocationAdapter are kept. Each adapter's name is then taken, so a file referenced
 * many times appears once.
 */
package com.syvilia.sct.domain.common;

import com.google.common.collect.Iterables;
import com.syvilia.base.types.Declaration;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.stext.stext.ImportScope;

import java.util.Set;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.xtext.EcoreUtil2;
import org.eclipse.xtext.xbase.lib.Functions;
import org.eclipse.xtext.xbase.lib.IterableExtensions;

public class ExternalIncludes {
	
	/**
	 * Collects the names of the files that declare the elements referenced from
	 * outside of import scopes.
	 */
	public Set<String> includeFiles(final ExecutionFlow sctDomain) {
		final Functions.Function1<EObject, Boolean> _function = (EObject it) -> {
			final ImportScope container = EcoreUtil2.<ImportScope>getContainerOfType(it, ImportScope.class);
			return Boolean.valueOf((container == null));
		};
		final Functions.Function1<EStructuralFeature.Setting, Object> _function_1 = (EStructuralFeature.Setting it) -> {
			// Reads the referenced value with proxy resolution turned off, so unresolved targets
			// are not loaded here.
			return it.get(false);
		};
		// Keeps only declarations carrying a FileLocationAdapter, which guarantees the head taken
		// below is not null.
		final Functions.Function1<Declaration, Boolean> _function_2 = (Declaration it) -> {
			int _size = IterableExtensions.size(Iterables.<FileLocationAdapter>filter(it.eAdapters(), FileLocationAdapter.class));
			return Boolean.valueOf((_size > 0));
		};
		final Functions.Function1<Declaration, String> _function_3 = (Declaration it) -> {
			// If several FileLocationAdapters are attached, only the first one's name counts.
			return IterableExtensions.<FileLocationAdapter>head(Iterables.<FileLocationAdapter>filter(it.eAdapters(), FileLocationAdapter.class)).getName();
		};
		return IterableExtensions.<String>toSet(IterableExtensions.<Declaration, String>map(IterableExtensions.<Declaration>filter(Iterables.<Declaration>filter(IterableExtensions.<EStructuralFeature.Setting, Object>map(Iterables.<EStructuralFeature.Setting>concat(EcoreUtil.CrossReferencer.find(
			IterableExtensions.<EObject>toList(
				IterableExtensions.<EObject>filter(EcoreUtil2.eAllContentsAsList(sctDomain), _function))).values()), _function_1), Declaration.class), _function_2), _function_3));
	}
}
