/*
 * Resolves names through import normalizers and allows some overlaps between imports. A
 * single-name lookup tries each de-duplicated normalizer against the exported objects of the
 * import source. It returns an empty result when two imports resolve the name to different,
 * unrelated elements. Listing all elements aliases each candidate under every import that shortens
 * its name. Where several imports produce the same alias, only the package elements under that
 * alias are kept, so same-named namespaces from different imports merge instead of clashing.
 */
package com.syvilia.sct.domain.c.runtime.scoping;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.syvilia.base.types.TypesPackage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.xtext.naming.QualifiedName;
import org.eclipse.xtext.resource.IEObjectDescription;
import org.eclipse.xtext.resource.ISelectable;
import org.eclipse.xtext.resource.impl.AliasedEObjectDescription;
import org.eclipse.xtext.scoping.IScope;
import org.eclipse.xtext.scoping.impl.ImportNormalizer;
import org.eclipse.xtext.scoping.impl.ImportScope;

public class CDomainImportScope extends ImportScope {
	private final List<ImportNormalizer> normalizers;
	private EClass type;

	public CDomainImportScope(List<ImportNormalizer> namespaceResolvers, IScope parent, ISelectable importFrom,
			EClass type, boolean ignoreCase) {
		super(namespaceResolvers, parent, importFrom, type, ignoreCase);
		// Duplicate-free copy of the normalizers, used by both overrides below.
		normalizers = this.removeDuplicates(namespaceResolvers);
		this.type = type;
	};

	@Override
	protected Iterable<IEObjectDescription> getLocalElementsByName(QualifiedName name) {
		List<IEObjectDescription> result = Lists.newArrayList();
		// The first fully qualified name that yields a match; later matches under a different name
		// are compared against the first result entry.
		QualifiedName resolvedQualifiedName = null;

		ISelectable importFrom = this.getImportFrom();
		for (ImportNormalizer normalizer : normalizers) {
			QualifiedName resolvedName = normalizer.resolve(name);
			if (resolvedName != null) {
				Iterable<IEObjectDescription> resolvedElements = importFrom.getExportedObjects(type, resolvedName,
						this.isIgnoreCase());
				for (IEObjectDescription resolvedElement : resolvedElements) {
					if (resolvedQualifiedName == null) {
						resolvedQualifiedName = resolvedName;
					} else if (!resolvedQualifiedName.equals(resolvedName)) {
						// Reading index 0 cannot fail, because resolvedQualifiedName is set just
						// before an element is added. With imports a.* and b.* and the name X,
						// finding a.X and then b.X keeps both only if they are the same object or
						// both are packages.
						IEObjectDescription existing = result.get(0);
						if (existing.getEObjectOrProxy() == resolvedElement.getEObjectOrProxy()
								|| (this.isNamespace(existing) && this.isNamespace(resolvedElement))) {
							// ok
						} else {
							// An ambiguous name makes the whole lookup yield nothing rather than
							// picking one import.
							return Collections.emptyList();
						}
					}
					// The element is aliased under the short name this import produces, so the
					// entry matches the name that was looked up.
					QualifiedName alias = normalizer.deresolve(resolvedElement.getName());
					if (alias == null) {
						throw new IllegalStateException(
								"Couldn't deresolve " + resolvedElement.getName() + " with import " + normalizer);
					}

					AliasedEObjectDescription aliasedEObjectDescription = new AliasedEObjectDescription(alias,
							resolvedElement);
					result.add(aliasedEObjectDescription);
				}
			}
		}
		return result;
	}

	@Override
	protected Iterable<IEObjectDescription> getAliasedElements(Iterable<IEObjectDescription> candidates) {
		Multimap<QualifiedName, IEObjectDescription> aliasedByKey = LinkedHashMultimap.create();
		// Records which distinct normalizers produced each key; a HashMultimap stores the same
		// normalizer only once per key.
		Multimap<QualifiedName, ImportNormalizer> normalizerByKey = HashMultimap.create();
		for (IEObjectDescription imported : candidates) {
			QualifiedName fullyQualifiedName = imported.getName();
			for (ImportNormalizer normalizer : normalizers) {
				QualifiedName alias = normalizer.deresolve(fullyQualifiedName);
				if (alias != null) {
					QualifiedName key = alias;
					if (this.isIgnoreCase()) {
						key = key.toLowerCase();
					}
					aliasedByKey.put(key, new AliasedEObjectDescription(alias, imported));
					normalizerByKey.put(key, normalizer);
				}
			}
		}

		// aliases produced by more than one import keep only their namespace elements
		for (QualifiedName name : normalizerByKey.keySet()) {
			if (normalizerByKey.get(name).size() > 1) {
				// Copied first, since removing entries from the live multimap view while iterating
				// over it would fail.
				Collection<IEObjectDescription> elements = new ArrayList<>(aliasedByKey.get(name));
				for (IEObjectDescription elem : elements) {
					if (!this.isNamespace(elem)) {
						aliasedByKey.remove(name, elem);
					}
				}
			}
		}
		return aliasedByKey.values();
	}

	protected boolean isNamespace(IEObjectDescription element) {
		return element.getEClass().equals(TypesPackage.Literals.PACKAGE);
	}

}
