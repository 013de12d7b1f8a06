package com.garvolio.create.base.model.bindings;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.syvilia.base.expressions.expressions.BlockExpression;
import com.syvilia.base.types.Declaration;
import com.syvilia.base.types.Operation;
import com.syvilia.base.types.Property;
import com.syvilia.base.types.TypeBuilder;

/**
 * Behaviour to run whenever a property changes, kept as meta feature operations of the property,
 * one for each key: <code>propertyChanged_&lt;key&gt;</code>. Adding under a key again replaces
 * that behaviour.
 */
@Singleton
public class PropertyChangedNotification {

	public static final String PROPERTY_CHANGED_PREFIX = "propertyChanged_";

	@Inject
	protected TypeBuilder typeBuilder;

	public Operation addChangeNotifictation(Property property, String key, BlockExpression behavior) {
		// A null key gives the name propertyChanged_null, as Java string concatenation writes it.
		String name = PROPERTY_CHANGED_PREFIX + key;
		// Removing the old operation first keeps at most one notification per key on the property.
		Operation existing = changeNotification(property, key);
		if (existing != null) {
			property.getMetaFeatures().remove(existing);
		}
		Operation notification = typeBuilder._synthetic(typeBuilder._op(name, typeBuilder._void()));
		typeBuilder._body(notification, behavior);
		property.getMetaFeatures().add(notification);
		return notification;
	}

	public Operation changeNotification(Property property, String key) {
		String name = PROPERTY_CHANGED_PREFIX + key;
		// The first meta feature operation with the prefixed name wins.
		for (Declaration feature : property.getMetaFeatures()) {
			if (feature instanceof Operation && name.equals(feature.getName())) {
				return (Operation) feature;
			}
		}
		return null;
	}
}
