/*
 * Collects the names of the source files that an execution flow's model elements refer to. It
 * walks every element the flow contains and skips those nested in an ImportScope. It then finds
 * every cross-reference the remaining elements make and keeps the referenced PackageMember objects
 * that carry a CFileLocationAdapter. It returns the file name from each one's first such adapter
 * as a set, so a file referenced many times appears once.
 */
package com.syvilia.sct.domain.c.runtime.generator;

import com.google.common.collect.Iterables;
import com.syvilia.sct.domain.c.runtime.resource.CFileLocationAdapter;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.cdt.core.dom.ast.IASTFileLocation;
import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.xtext.EcoreUtil2;
import org.eclipse.xtext.xbase.lib.Functions;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import com.syvilia.base.types.PackageMember;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.stext.stext.ImportScope;

public class ExternalIncludes {

	public Set<String> includeFiles(ExecutionFlow flow) {
		List<EObject> allContents = EcoreUtil2.eAllContentsAsList(flow);
		Functions.Function1<EObject, Boolean> _function = new Functions.Function1<EObject, Boolean>() {
			public Boolean apply(final EObject it) {
				// An element lying anywhere below an import scope is excluded, so references made
				// from imports do not add files.
				ImportScope _containerOfType = EcoreUtil2.<ImportScope>getContainerOfType(it, ImportScope.class);
				return Boolean.valueOf((_containerOfType == null));
			}
		};
		Iterable<EObject> _filter = IterableExtensions.<EObject>filter(allContents, _function);
		List<EObject> _list = IterableExtensions.<EObject>toList(_filter);
		// CrossReferencer.find maps each referenced target object to the settings that point at
		// it, so the keys are the targets.
		Map<EObject, Collection<EStructuralFeature.Setting>> _find = EcoreUtil.CrossReferencer.find(_list);
		Collection<Collection<EStructuralFeature.Setting>> _values = _find.values();
		Iterable<EStructuralFeature.Setting> _concat = Iterables.<EStructuralFeature.Setting>concat(_values);
		Functions.Function1<EStructuralFeature.Setting, Object> _function_1 = new Functions.Function1<EStructuralFeature.Setting, Object>() {
			public Object apply(final EStructuralFeature.Setting set) {
				// Reads the referencing feature's current value with false, so proxies are not
				// resolved.
				return set.get(false);
			}
		};
		Iterable<Object> _map = IterableExtensions.<EStructuralFeature.Setting, Object>map(_concat, _function_1);
		// Keeps only values that are PackageMember instances and drops every other referenced
		// object.
		Iterable<PackageMember> _filter_1 = Iterables.<PackageMember>filter(_map, PackageMember.class);
		Functions.Function1<PackageMember, Boolean> _function_2 = new Functions.Function1<PackageMember, Boolean>() {
			public Boolean apply(final PackageMember it) {
				EList<Adapter> _eAdapters = it.eAdapters();
				Iterable<CFileLocationAdapter> _filter = Iterables.<CFileLocationAdapter>filter(_eAdapters, CFileLocationAdapter.class);
				int _size = IterableExtensions.size(_filter);
				// Members without a CFileLocationAdapter are dropped here, so the head() call in
				// the next function always finds one.
				return Boolean.valueOf((_size > 0));
			}
		};
		Iterable<PackageMember> _filter_2 = IterableExtensions.<PackageMember>filter(_filter_1, _function_2);
		Functions.Function1<PackageMember, String> _function_3 = new Functions.Function1<PackageMember, String>() {
			public String apply(final PackageMember it) {
				EList<Adapter> _eAdapters = it.eAdapters();
				Iterable<CFileLocationAdapter> _filter = Iterables.<CFileLocationAdapter>filter(_eAdapters, CFileLocationAdapter.class);
				// When several location adapters are attached, only the first in eAdapters order
				// supplies the file name.
				CFileLocationAdapter _head = IterableExtensions.<CFileLocationAdapter>head(_filter);
				IASTFileLocation _location = _head.getLocation();
				return _location.getFileName();
			}
		};
		Iterable<String> _map_1 = IterableExtensions.<PackageMember, String>map(_filter_2, _function_3);
		// Converting to a set collapses duplicates, so two members from the same file yield a
		// single name.
		return IterableExtensions.<String>toSet(_map_1);
	}

}
