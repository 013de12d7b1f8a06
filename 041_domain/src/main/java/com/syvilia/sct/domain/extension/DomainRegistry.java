package com.syvilia.sct.domain.extension;

import com.syvilia.base.base.BasePackage;
import com.syvilia.base.base.DomainElement;
import com.syvilia.sct.domain.extension.PluginExtensions.Element;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.URIConverter;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * The domains contributed to the extension point {@value #EXTENSION_POINT_ID}: read from the
 * extension registry in the OSGi host, else from the plugin.xml files on the class path
 * ({@link PluginExtensions}).
 */
public class DomainRegistry {

	public static final String EXTENSION_POINT_ID = "com.syvilia.sct.domain.domain";
	/**
	 * The default comes from the domainID attribute's default literal in the model.
	 */
	public static final String DEFAULT_DOMAIN_ID = BasePackage.Literals.DOMAIN_ELEMENT__DOMAIN_ID.getDefaultValueLiteral();

	static final String ELEM_DOMAIN = "domain";
	static final String ELEM_MODULE = "module";
	static final String ATTR_DOMAIN_ID = "domainID";
	static final String ATTR_NAME = "name";
	static final String ATTR_DESCRIPTION = "description";
	static final String ATTR_STATUS_PROVIDER = "domainStatusProvider";
	static final String ATTR_FEATURE = "feature";
	static final String ATTR_CLASS = "class";

	private static List<IDomain> domains;

	/**
	 * Built once and kept, so contributions made after the first call are never seen.
	 */
	public static synchronized List<IDomain> getDomains() {
		if (domains == null) {
			domains = Collections.unmodifiableList(new ArrayList<IDomain>(createDomains(PluginExtensions.getElements(EXTENSION_POINT_ID))));
		}
		return domains;
	}

	/**
	 * @return the domain of the id, or null if none is contributed
	 */
	public static IDomain getDomain(String domainID) {
		for (IDomain domain : getDomains()) {
			if (domain.getDomainID().equals(domainID)) {
				return domain;
			}
		}
		return null;
	}

	/**
	 * The domain named by the root of the object if it is a {@link DomainElement}, else the default
	 * domain.
	 */
	public static IDomain getDomain(EObject object) {
		EObject root = EcoreUtil.getRootContainer(object);
		String domainID = root instanceof DomainElement ? ((DomainElement) root).getDomainID() : null;
		// A root without a domain id, or one that is no DomainElement, falls to the default
		// domain.
		return getDomain(domainID != null ? domainID : DEFAULT_DOMAIN_ID);
	}

	/**
	 * Reads the domainID attribute of the root element of a statechart file (XMI) and stops there.
	 * A file without one, missing, unreadable or not XML (e.g. a JSON statechart) is of the default
	 * domain.
	 */
	public static String determineDomainID(URI uri) {
		try (InputStream in = URIConverter.INSTANCE.createInputStream(uri)) {
			XMLInputFactory factory = XMLInputFactory.newFactory();
			// DTDs are off so that peeking at the root never loads a DTD or an external entity.
			factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
			XMLStreamReader reader = factory.createXMLStreamReader(in);
			try {
				while (reader.hasNext()) {
					// The xmi:XMI wrapper of a file with a diagram is skipped; its first child is
					// the statechart.
					if (reader.next() == XMLStreamConstants.START_ELEMENT && !"XMI".equals(reader.getLocalName())) {
						String domainID = reader.getAttributeValue(null, ATTR_DOMAIN_ID);
						return domainID != null ? domainID : DEFAULT_DOMAIN_ID;
					}
				}
			} finally {
				reader.close();
			}
		} catch (Exception e) {
			// missing, unreadable or not XML
		}
		// Also the result for a file whose only element is the XMI wrapper.
		return DEFAULT_DOMAIN_ID;
	}

	/**
	 * Two passes, so a module element contributed before its domain element is still attached to
	 * that domain.
	 */
	private static Collection<Domain> createDomains(List<Element> elements) {
		Map<String, Domain> result = new LinkedHashMap<>();
		for (Element element : elements) {
			if (ELEM_DOMAIN.equals(element.getName())) {
				// A later domain with the same id replaces the earlier one but keeps the earlier
				// one's position.
				result.put(element.getAttribute(ATTR_DOMAIN_ID), new Domain(element));
			}
		}
		for (Element element : elements) {
			Domain domain = result.get(element.getAttribute(ATTR_DOMAIN_ID));
			// Modules whose domain id is not contributed are dropped without notice.
			if (ELEM_MODULE.equals(element.getName()) && domain != null) {
				domain.addModule(element);
			}
		}
		return result.values();
	}
}
