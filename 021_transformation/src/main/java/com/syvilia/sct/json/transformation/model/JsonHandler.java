/*
 * Converts between JSON text and the model, rooted at JsonRoot, using one Gson instance built at
 * construction. Two polymorphic hierarchies are configured, cells and type members, each
 * dispatched by a "type" property in the JSON that names the concrete class. Output is
 * pretty-printed.
 */
package com.syvilia.sct.json.transformation.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.typeadapters.RuntimeTypeAdapterFactory;

public class JsonHandler {

	private Gson gson;
	
	public JsonHandler() {
		// Protected so subclasses can rebuild the Gson setup; it runs from the constructor, before
		// any subclass fields are initialised.
		initialize();
	}

	protected void initialize() {
		// The "type" label in each cell object selects the subclass, e.g. "Entry" yields a
		// JsonEntry; a label not registered here cannot be read.
		final RuntimeTypeAdapterFactory<JsonCell> cellAdapterFactory = RuntimeTypeAdapterFactory.of(JsonCell.class, "type")
				.registerSubtype(JsonStatechart.class, "Statechart")
				.registerSubtype(JsonState.class, "State")
				.registerSubtype(JsonRegion.class, "Region")
				.registerSubtype(JsonEntry.class, "Entry")
				.registerSubtype(JsonExit.class, "Exit")
				.registerSubtype(JsonFinal.class, "Final")
				.registerSubtype(JsonChoice.class, "Choice")
				.registerSubtype(JsonSynchronization.class, "Synchronization")
				.registerSubtype(JsonTransition.class, "Transition")
				.registerSubtype(JsonNodeLabel.class, "NodeLabel")
				.registerSubtype(JsonNote.class, "Note");
		
		// Uses the same "type" property name as the cell hierarchy but a separate label set.
		final RuntimeTypeAdapterFactory<JsonTypeMember> typeAdapterFactory = RuntimeTypeAdapterFactory.of(JsonTypeMember.class, "type")
				.registerSubtype(JsonPackage.class, "Package")
				.registerSubtype(JsonComplexType.class, "ComplexType")
				.registerSubtype(JsonEnumeration.class, "Enumeration");
		
		gson = new GsonBuilder()
				.registerTypeAdapterFactory(cellAdapterFactory)
				.registerTypeAdapterFactory(typeAdapterFactory)
				.setPrettyPrinting()
				.create();
	}
	
	public JsonRoot fromJson(final String json) {
		return gson.fromJson(json, JsonRoot.class);
	}

	public String toJson(final Object json) {
		return gson.toJson(json);
	}


}
