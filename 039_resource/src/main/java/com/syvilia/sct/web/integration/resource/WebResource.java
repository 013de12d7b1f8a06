/*
 * Lets a statechart resource load from either XML or JSON text and always save as JSON. Loading
 * hands XML to the superclass loader and otherwise parses JSON with the injected handler and
 * transforms it into model contents, while saving runs the reverse transformation. The three
 * injected fields must be set by Guice before either call.
 */
package com.syvilia.sct.web.integration.resource;

import com.google.inject.Inject;
import com.syvilia.sct.json.transformation.json2xmi.JSONToXMITransformation;
import com.syvilia.sct.json.transformation.model.JsonHandler;
import com.syvilia.sct.json.transformation.model.JsonRoot;
import com.syvilia.sct.json.transformation.xmi2json.XMIToJSONTransformation;
import com.syvilia.sct.model.stext.resource.StextResource;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.xtext.util.StringInputStream;

public class WebResource extends StextResource {

	@Inject
	private JsonHandler handler;

	@Inject
	private JSONToXMITransformation statechartTrafo;
	
	@Inject
	private XMIToJSONTransformation jsonTrafo;

	@Override
	public void doLoad(InputStream inputStream, Map<?, ?> options) throws IOException {
		getContents().clear();
		// The stream is read in full so its start can be checked, and the superclass then gets a
		// fresh stream over the same text.
		String content = new String(inputStream.readAllBytes(), StandardCharsets.UTF_8);
		if (content.startsWith("<?xml")) {
			super.doLoad(new StringInputStream(content), options);
			return;
		}
		
		Resource resource = statechartTrafo.transform(handler.fromJson(content), true);
		getContents().addAll(resource.getContents());
	}

	@Override
	public void doSave(OutputStream outputStream, Map<?, ?> options) throws IOException {
		// Saving always writes JSON, even when the model was loaded from XML.
		JsonRoot jsonModel = jsonTrafo.transform(this);
		String content = handler.toJson(jsonModel);
		outputStream.write(content.getBytes(StandardCharsets.UTF_8));
	}

}
