package com.garvolio.create.base.model.core;

import java.util.List;

import org.eclipse.emf.common.notify.impl.AdapterImpl;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.xtext.xbase.lib.Functions.Function1;
import org.eclipse.xtext.xbase.lib.Functions.Function2;

import com.syvilia.base.types.ComplexType;
import com.syvilia.base.types.Declaration;

/**
 * Concepts add model features to an owner on demand: a concept knows how to create its feature,
 * where the feature is kept and how to find it again, so defining it twice gives the same feature.
 */
public class ConceptModel {

	/**
	 * A concept whose feature is kept in a list of its owner: by default the features of a complex
	 * type, else the meta features of a declaration. The feature is found by the concept that made
	 * it, or, for features made elsewhere, by the predicate (by default: the concept's name).
	 */
	public static <O, F> Concept<O, F> featureConcept(Class<O> ownerType, Class<F> featureType, String name,
			Function1<? super O, ? extends F> factory) {
		// Without a container or predicate, the default feature list and the name match apply.
		return new Concept<O, F>(ownerType, featureType, name, factory, null, null);
	}

	public static <O, F> Concept<O, F> featureConcept(Class<O> ownerType, Class<F> featureType, String name,
			Function1<? super O, ? extends F> factory, Function1<? super O, ? extends List<? extends EObject>> container,
			Function2<? super O, ? super F, ? extends Boolean> predicate) {
		return new Concept<O, F>(ownerType, featureType, name, factory, container, predicate);
	}

	/**
	 * Marks a feature with the concept that defined it.
	 */
	protected static class ConceptMarker extends AdapterImpl {

		protected final Concept<?, ?> concept;

		protected ConceptMarker(Concept<?, ?> concept) {
			this.concept = concept;
		}

		@Override
		public boolean isAdapterForType(Object type) {
			// Lets EcoreUtil.getExistingAdapter find the marker by ConceptMarker.class.
			return type == ConceptMarker.class;
		}
	}

	public static class Concept<O, F> {

		protected final Class<O> ownerType;
		protected final Class<F> featureType;
		protected final String name;
		protected final Function1<? super O, ? extends F> factory;
		protected final Function1<? super O, ? extends List<? extends EObject>> container;
		protected final Function2<? super O, ? super F, ? extends Boolean> predicate;

		protected Concept(Class<O> ownerType, Class<F> featureType, String name, Function1<? super O, ? extends F> factory,
				Function1<? super O, ? extends List<? extends EObject>> container,
				Function2<? super O, ? super F, ? extends Boolean> predicate) {
			this.ownerType = ownerType;
			this.featureType = featureType;
			this.name = name;
			this.factory = factory;
			this.container = container;
			this.predicate = predicate;
		}

		/**
		 * The feature of this concept that the owner has, or null.
		 */
		public F definition(O owner) {
			if (owner == null) {
				return null;
			}
			// The first matching feature in list order is returned.
			for (EObject candidate : featureList(owner)) {
				if (featureType.isInstance(candidate)) {
					F feature = featureType.cast(candidate);
					// A feature marked by this concept always matches. Otherwise a given predicate
					// decides alone. Without one, only an unmarked feature with the concept's name
					// matches, so a feature made by another concept is never taken by name.
					if (appliesTo(feature) || (predicate != null ? Boolean.TRUE.equals(predicate.apply(owner, feature))
							: !isMarked(candidate) && name != null && name.equals(nameOf(candidate)))) {
						return feature;
					}
				}
			}
			return null;
		}

		/**
		 * The owner's feature of this concept; created and added to the owner first if it has none.
		 */
		@SuppressWarnings("unchecked")
		public F define(O owner) {
			F feature = definition(owner);
			if (feature == null) {
				feature = factory.apply(owner);
				// A feature that is not an EObject is neither marked nor stored, so each define
				// call makes a new one.
				if (feature instanceof EObject) {
					((EObject) feature).eAdapters().add(new ConceptMarker(this));
					List<EObject> list = (List<EObject>) featureList(owner);
					// The factory may already have put the feature into the list; it is added only
					// once.
					if (!list.contains(feature)) {
						list.add((EObject) feature);
					}
				}
			}
			return feature;
		}

		/**
		 * True if the feature was defined by this concept.
		 */
		public boolean appliesTo(Object feature) {
			if (!(feature instanceof EObject)) {
				return false;
			}
			ConceptMarker marker = (ConceptMarker) EcoreUtil.getExistingAdapter((EObject) feature, ConceptMarker.class);
			// Compared by identity: a different Concept with the same name is a different concept.
			return marker != null && marker.concept == this;
		}

		protected boolean isMarked(EObject feature) {
			return EcoreUtil.getExistingAdapter(feature, ConceptMarker.class) != null;
		}

		protected List<? extends EObject> featureList(O owner) {
			if (container != null) {
				return container.apply(owner);
			}
			// Checked before Declaration, so a complex type keeps concept features among its
			// features, not its meta features.
			if (owner instanceof ComplexType) {
				return ((ComplexType) owner).getFeatures();
			}
			if (owner instanceof Declaration) {
				return ((Declaration) owner).getMetaFeatures();
			}
			throw new IllegalArgumentException("Concept '" + name + "' has no feature list for " + owner);
		}

		protected String nameOf(EObject feature) {
			return feature instanceof Declaration ? ((Declaration) feature).getName() : null;
		}
	}
}
