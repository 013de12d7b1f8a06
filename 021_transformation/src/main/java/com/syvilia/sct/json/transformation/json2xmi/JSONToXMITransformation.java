/*
 * Converts a parsed JSON statechart graph into an EMF resource that holds an sgraph Statechart,
 * any type Packages and, on request, a GMF notation Diagram with nodes, edges and notes. transform
 * drives the run: transformRoot builds the semantic model through the transformElement and
 * transformTypeMember dispatchers, then transformDiagram walks the finished model through the
 * transformView dispatcher to build matching views. One Context object is passed through every
 * call; the semantic pass fills its maps from model objects to JSON cells and ids and from ids to
 * vertices, and the diagram pass reads them and adds an id-to-node map. Order matters: vertices
 * are built before transitions so transitions can resolve their ends by id, and vertex nodes are
 * built before edges for the same reason.
 */
package com.syvilia.sct.json.transformation.json2xmi;

import com.google.common.collect.Iterables;
import com.google.common.collect.Iterators;
import com.syvilia.base.base.NamedElement;
import com.syvilia.base.types.ComplexType;
import com.syvilia.base.types.Declaration;
import com.syvilia.base.types.EnumerationType;
import com.syvilia.base.types.Enumerator;
import com.syvilia.base.types.Property;
import com.syvilia.base.types.TypeSpecifier;
import com.syvilia.base.types.TypesFactory;
import com.syvilia.base.types.adapter.ImplicitDefinitions;
import com.syvilia.base.types.typesystem.GenericTypeSystem;
import com.syvilia.base.types.typesystem.ITypeSystem;
import com.syvilia.sct.json.transformation.model.JsonCell;
import com.syvilia.sct.json.transformation.model.JsonChoice;
import com.syvilia.sct.json.transformation.model.JsonComplexType;
import com.syvilia.sct.json.transformation.model.JsonEntry;
import com.syvilia.sct.json.transformation.model.JsonEnumeration;
import com.syvilia.sct.json.transformation.model.JsonExit;
import com.syvilia.sct.json.transformation.model.JsonFinal;
import com.syvilia.sct.json.transformation.model.JsonGraph;
import com.syvilia.sct.json.transformation.model.JsonLiteral;
import com.syvilia.sct.json.transformation.model.JsonMember;
import com.syvilia.sct.json.transformation.model.JsonNodeLabel;
import com.syvilia.sct.json.transformation.model.JsonNote;
import com.syvilia.sct.json.transformation.model.JsonPackage;
import com.syvilia.sct.json.transformation.model.JsonPosition;
import com.syvilia.sct.json.transformation.model.JsonRegion;
import com.syvilia.sct.json.transformation.model.JsonRoot;
import com.syvilia.sct.json.transformation.model.JsonState;
import com.syvilia.sct.json.transformation.model.JsonStatechart;
import com.syvilia.sct.json.transformation.model.JsonSynchronization;
import com.syvilia.sct.json.transformation.model.JsonTransition;
import com.syvilia.sct.json.transformation.model.JsonTransitionAnchor;
import com.syvilia.sct.json.transformation.model.JsonTransitionRouter;
import com.syvilia.sct.json.transformation.model.JsonTypeMember;
import com.syvilia.sct.json.transformation.model.util.NodeModelFactory;
import com.syvilia.sct.json.transformation.model.util.NotationUtil;
import com.syvilia.sct.model.sgraph.Choice;
import com.syvilia.sct.model.sgraph.ChoiceKind;
import com.syvilia.sct.model.sgraph.Entry;
import com.syvilia.sct.model.sgraph.EntryKind;
import com.syvilia.sct.model.sgraph.Exit;
import com.syvilia.sct.model.sgraph.FinalState;
import com.syvilia.sct.model.sgraph.Region;
import com.syvilia.sct.model.sgraph.SGraphFactory;
import com.syvilia.sct.model.sgraph.State;
import com.syvilia.sct.model.sgraph.Statechart;
import com.syvilia.sct.model.sgraph.Synchronization;
import com.syvilia.sct.model.sgraph.Transition;
import com.syvilia.sct.model.sgraph.Vertex;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.gmf.runtime.emf.core.resources.GMFResource;
import org.eclipse.gmf.runtime.notation.BooleanValueStyle;
import org.eclipse.gmf.runtime.notation.Bounds;
import org.eclipse.gmf.runtime.notation.ConnectorStyle;
import org.eclipse.gmf.runtime.notation.DecorationNode;
import org.eclipse.gmf.runtime.notation.Diagram;
import org.eclipse.gmf.runtime.notation.Edge;
import org.eclipse.gmf.runtime.notation.MeasurementUnit;
import org.eclipse.gmf.runtime.notation.Node;
import org.eclipse.gmf.runtime.notation.NotationFactory;
import org.eclipse.gmf.runtime.notation.Routing;
import org.eclipse.gmf.runtime.notation.Shape;
import org.eclipse.gmf.runtime.notation.ShapeStyle;
import org.eclipse.gmf.runtime.notation.StringValueStyle;
import org.eclipse.gmf.runtime.notation.View;
import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.Exceptions;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.Functions.Function1;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.IteratorExtensions;
import org.eclipse.xtext.xbase.lib.ListExtensions;
import org.eclipse.xtext.xbase.lib.ObjectExtensions;
import org.eclipse.xtext.xbase.lib.Procedures.Procedure1;
import org.eclipse.xtext.xbase.lib.StringExtensions;
import org.eclipse.xtext.xbase.lib.XbaseGenerated;

/**
 * Stateless apart from its helper fields, so one instance can run several transformations; all
 * per-run state lives in the Context created inside transform.
 */
public class JSONToXMITransformation {

	/**
	 * Shared EMF factory singleton used to create Statechart, Region, State and the pseudo-state
	 * objects.
	 */
	@Extension
	private SGraphFactory _sGraphFactory = SGraphFactory.eINSTANCE;
	
	/**
	 * Shared EMF factory singleton for Package, EnumerationType, ComplexType, Property and
	 * TypeSpecifier objects.
	 */
	@Extension
	private TypesFactory _typesFactory = TypesFactory.eINSTANCE;

	/**
	 * Shared GMF factory singleton for Diagram, styles and decoration nodes.
	 */
	@Extension
	private NotationFactory _notationFactory = NotationFactory.eINSTANCE;

	/**
	 * Per-instance helper that turns JSON positions and colors into notation bounds, color
	 * integers and label positions.
	 */
	@Extension
	private NotationUtil _notationUtil = new NotationUtil();
	/**
	 * Per-instance helper that builds the preset node and edge shapes, including their compartment
	 * children, for each kind of model element.
	 */
	@Extension
	private NodeModelFactory _nodeModelFactory = new NodeModelFactory();
	/**
	 * Used only to flag regions that were synthesized for top-level vertices that had no region in
	 * the JSON.
	 */
	@Extension
	private ImplicitDefinitions _implicitDefinitions = new ImplicitDefinitions();
	/**
	 * Shared type system that resolves the type names of complex-type members into type objects.
	 */
	@Extension
	private ITypeSystem _iTypeSystem = GenericTypeSystem.getInstance();
	
	/**
	 * Entry point: returns the resource built from the root's graph; when includeDiagram is false
	 * the resource contains only semantic objects. The caller owns the returned resource, and the
	 * JSON graph may be changed in place when an implicit region is added.
	 */
	public Resource transform(final JsonRoot root, final boolean includeDiagram) {
		Resource _xblockexpression = null;
		{
			Resource result = null;
			// A fresh Context per call keeps ids, cell lookups and node lookups from one run out
			// of the next.
			final JSONToXMITransformation.Context context = new JSONToXMITransformation.Context();
			JsonGraph _graph = root.getGraph();
			// The graph must be set before transformRoot, because every element transformation
			// reads it through the context.
			context.graph = _graph;
			final Resource resource = this.transformRoot(root, context);
			if (includeDiagram) {
				// The diagram pass must come after transformRoot, since it walks the finished
				// Statechart and relies on the cell mappings recorded while that was built.
				this.transformDiagram(resource, context);
				final Consumer<JsonNote> _function = (JsonNote it) -> {
					// Notes go into the first Diagram found among the resource contents, which is
					// the one transformDiagram has just appended; they are inserted directly under
					// the diagram, not into any region compartment.
					Diagram _head = IterableExtensions.<Diagram>head(Iterables.<Diagram>filter(resource.getContents(), Diagram.class));
					this.transformNote(it, _head, context);
				};
				JsonGraph _graph_1 = root.getGraph();
				// Only JsonNote cells are taken here; the semantic pass turns notes into nothing,
				// so they exist only as note shapes in the diagram.
				Iterables.<JsonNote>filter(_graph_1.getCells(), JsonNote.class).forEach(_function);
			}
			result = resource;
			_xblockexpression = (result);
		}
		return _xblockexpression;
	}
	
	/**
	 * Builds the semantic content: the Statechart first, then one Declaration per JSON package,
	 * then copies the JSON ids onto the contained objects as resource ids.
	 */
	protected Resource transformRoot(final JsonRoot root, @Extension final JSONToXMITransformation.Context context) {
		GMFResource result = null;
		// The resource gets a fixed file URI; nothing in this class loads from or saves to it.
		URI _createFileURI = URI.createFileURI("dummy.sct");
		final GMFResource resource = new GMFResource(_createFileURI);
		// The statechart is looked up in the graph's cells; transforming it also transforms all
		// regions, vertices and transitions below it.
		final JsonStatechart jsonStatechart = root.getGraph().findStatechart();
		final EObject statechart = this.transformElement(jsonStatechart, context);
		EList<EObject> _contents = resource.getContents();
		// The Statechart is always the first content object, which transformDiagram and transform
		// rely on when they look up the first Statechart and, later, the first Diagram.
		_contents.add(statechart);
		// Packages are skipped entirely when the types section is missing, or its package list is
		// null or empty.
		if (root.getTypes() != null && !IterableExtensions.isNullOrEmpty(root.getTypes().getPackages())) {
			final Consumer<JsonPackage> _function = (JsonPackage jsonPkg) -> {
				final Declaration sctPackage = this.transformTypeMember(jsonPkg, context);
				// Null declarations are not added to the contents.
				if ((sctPackage != null)) {
					EList<EObject> _contents_1 = resource.getContents();
					_contents_1.add(sctPackage);
				}
			};
			root.getTypes().getPackages().forEach(_function);
		}
		// carry the JSON ids over as XMI ids
		final Procedure1<EObject> _function_1 = (EObject it) -> {
			final boolean contains = context.idMap.containsKey(it);
			if (contains) {
				resource.setID(it, context.idMap.get(it));
			}
		};
		// getAllContents walks the whole containment tree, so nested regions, vertices and types
		// are reached, not only the top-level objects.
		IteratorExtensions.<EObject>forEach(resource.getAllContents(), _function_1);
		result = resource;
		return result;
	}
	
	/**
	 * Creates a Package named after the JSON package and fills it with its members in JSON order,
	 * dispatching each member again so packages can nest packages.
	 */
	protected Declaration _transformTypeMember(final JsonPackage jsonPackage, @Extension final JSONToXMITransformation.Context context) {
		com.syvilia.base.types.Package _xblockexpression = null;
		{
			com.syvilia.base.types.Package result = null;
			com.syvilia.base.types.Package _createPackage = this._typesFactory.createPackage();
			final Procedure1<com.syvilia.base.types.Package> _function = (com.syvilia.base.types.Package it) -> {
				String _name = jsonPackage.getName();
				it.setName(_name);
			};
			final com.syvilia.base.types.Package pack = ObjectExtensions.<com.syvilia.base.types.Package>operator_doubleArrow(_createPackage, _function);
			final Consumer<JsonTypeMember> _function_1 = (JsonTypeMember jsonMember) -> {
				// Dispatch by runtime type; a member type with no matching case raises
				// IllegalArgumentException and aborts the whole transformation.
				final Declaration member = this.transformTypeMember(jsonMember, context);
				if ((member != null)) {
					EList<Declaration> _member = pack.getMember();
					_member.add(member);
				}
			};
			jsonPackage.getMembers().forEach(_function_1);
			result = pack;
			_xblockexpression = (result);
		}
		return _xblockexpression;
	}
	
	/**
	 * Creates an EnumerationType with one Enumerator per JSON literal, keeping the literal order;
	 * only the names are carried over.
	 */
	protected Declaration _transformTypeMember(final JsonEnumeration jsonEnum, @Extension final JSONToXMITransformation.Context context) {
		EnumerationType _xblockexpression = null;
		{
			EnumerationType result = null;
			EnumerationType _createEnumerationType = this._typesFactory.createEnumerationType();
			final Procedure1<EnumerationType> _function = (EnumerationType it) -> {
				String _name = jsonEnum.getName();
				it.setName(_name);
			};
			final EnumerationType enumType = ObjectExtensions.<EnumerationType>operator_doubleArrow(_createEnumerationType, _function);
			final Consumer<JsonLiteral> _function_1 = (JsonLiteral jsonLiteral) -> {
				EList<Enumerator> _enumerator = enumType.getEnumerator();
				Enumerator _createEnumerator = this._typesFactory.createEnumerator();
				final Procedure1<Enumerator> _function_2 = (Enumerator it) -> {
					String _name = jsonLiteral.getName();
					it.setName(_name);
				};
				final Enumerator enumerator = ObjectExtensions.<Enumerator>operator_doubleArrow(_createEnumerator, _function_2);
				_enumerator.add(enumerator);
			};
			jsonEnum.getLiterals().forEach(_function_1);
			result = enumType;
			_xblockexpression = (result);
		}
		return _xblockexpression;
	}
	
	/**
	 * Creates a ComplexType whose features are Properties, one per JSON member in order, each
	 * typed by looking up the member's type name in the type system.
	 */
	protected Declaration _transformTypeMember(final JsonComplexType json, @Extension final JSONToXMITransformation.Context context) {
		ComplexType _xblockexpression = null;
		{
			ComplexType result = null;
			ComplexType _createComplexType = this._typesFactory.createComplexType();
			final Procedure1<ComplexType> _function = (ComplexType it) -> {
				String _name = json.getName();
				it.setName(_name);
			};
			final ComplexType complexType = ObjectExtensions.<ComplexType>operator_doubleArrow(_createComplexType, _function);
			final Consumer<JsonMember> _function_1 = (JsonMember jf) -> {
				EList<Declaration> _features = complexType.getFeatures();
				Property _createProperty = this._typesFactory.createProperty();
				final Procedure1<Property> _function_2 = (Property it) -> {
					String _name = jf.getName();
					it.setName(_name);
					TypeSpecifier _createTypeSpecifier = this._typesFactory.createTypeSpecifier();
					final Procedure1<TypeSpecifier> _function_3 = (TypeSpecifier it_1) -> {
						String _type = jf.getType();
						// The type is resolved purely by name through the shared type system, so a
						// member typed "integer" gets whatever type that system registers under
						// "integer".
						it_1.setType(this._iTypeSystem.getType(_type));
					};
					TypeSpecifier _doubleArrow = ObjectExtensions.<TypeSpecifier>operator_doubleArrow(_createTypeSpecifier, _function_3);
					it.setTypeSpecifier(_doubleArrow);
				};
				final Property property = ObjectExtensions.<Property>operator_doubleArrow(_createProperty, _function_2);
				_features.add(property);
			};
			json.getFeatures().forEach(_function_1);
			result = complexType;
			_xblockexpression = (result);
		}
		return _xblockexpression;
	}
	
	/**
	 * Builds the Statechart and everything under it; regions, and through them all vertices, are
	 * transformed before any transition so that vertexMap is complete when transitions look up
	 * their ends.
	 */
	protected EObject _transformElement(final JsonStatechart jsonStatechart, @Extension final JSONToXMITransformation.Context context) {
		Statechart _xblockexpression = null;
		{
			Statechart result = null;
			// Notes are excluded because they never become model vertices and must not pull an
			// implicit region into existence.
			final Function1<JsonCell, Boolean> _function = (JsonCell it) -> {
				return Boolean.valueOf((!(it instanceof JsonNote)));
			};
			final Iterable<JsonCell> verticesWithoutRegion = IterableExtensions.<JsonCell>filter(context.graph.findTopLevelVertices(), _function);
			final int size = IterableExtensions.size(verticesWithoutRegion);
			final boolean greaterThan = (size > 0);
			// top level vertices without a region are wrapped into an implicit region
			if (greaterThan) {
				JsonRegion _jsonRegion = new JsonRegion();
				final Procedure1<JsonRegion> _function_1 = (JsonRegion r) -> {
					r.setId(EcoreUtil.generateUUID());
					final Consumer<JsonCell> _function_2 = (JsonCell it) -> {
						String _id = r.getId();
						// The parent id is rewritten on the JSON cells themselves, so later child
						// lookups in the graph find these vertices under the new region.
						it.setParent(_id);
					};
					verticesWithoutRegion.forEach(_function_2);
				};
				final JsonRegion jsonRegion = ObjectExtensions.<JsonRegion>operator_doubleArrow(_jsonRegion, _function_1);
				// Recording the cell here lets the region transformation mark the resulting Region
				// as implicit.
				context.implicitCells.add(jsonRegion);
				int _indexOf = context.graph.getCells().indexOf(jsonStatechart);
				int _plus = (_indexOf + 1);
				// The new region is inserted into the graph's cell list right after the
				// statechart, before the top-level regions are gathered: with the statechart at
				// index 3 it lands at index 4.
				context.graph.getCells().add(_plus, jsonRegion);
			}
			Statechart _createStatechart = this._sGraphFactory.createStatechart();
			final Procedure1<Statechart> _function_2 = (Statechart it) -> {
				String _name = jsonStatechart.getName();
				it.setName(_name);
				String _specification = jsonStatechart.getSpecification();
				it.setSpecification(_specification);
				String _documentation = jsonStatechart.getDocumentation();
				it.setDocumentation(_documentation);
				EList<Region> _regions = it.getRegions();
				final Function1<JsonRegion, EObject> _function_3 = (JsonRegion r) -> {
					return this.transformElement(r, context);
				};
				final Function1<JsonRegion, Integer> _function_4 = (JsonRegion r) -> {
					// Regions are ordered by their priority string through priorityAsInt, so a
					// missing or non-numeric priority sorts as 0, for example "2" after "1" and
					// both after a missing one.
					String _priority = r.getPriority();
					return this.priorityAsInt(_priority);
				};
				// Only results that are Regions are added to the statechart.
				final Iterable<Region> sortedRegions = Iterables.<Region>filter(ListExtensions.<JsonRegion, EObject>map(IterableExtensions.<JsonRegion, Integer>sortBy(context.graph.findTopLevelRegions(), _function_4), _function_3), Region.class);
				Iterables.<Region>addAll(_regions, sortedRegions);
				// Registers the statechart's JSON id so it becomes the statechart's resource id in
				// transformRoot.
				context.useId(it, jsonStatechart);
			};
			final Statechart statechart = ObjectExtensions.<Statechart>operator_doubleArrow(_createStatechart, _function_2);
			final Function1<JsonTransition, String> _function_3 = (JsonTransition t) -> {
				return t.getSourceId();
			};
			// Transitions are taken from the whole graph, not only from under the statechart, and
			// grouped by source id; a transition with a null source id forms a group of its own
			// key.
			final Map<String, List<JsonTransition>> transitions = IterableExtensions.<String, JsonTransition>groupBy(Iterables.<JsonTransition>filter(context.graph.getCells(), JsonTransition.class), _function_3);
			// transitions are created per source vertex in priority order
			final BiConsumer<String, List<JsonTransition>> _function_4 = (String sourceId, List<JsonTransition> jsonTransitions) -> {
				final Consumer<JsonTransition> _function_5 = (JsonTransition it) -> {
					this.transformElement(it, context);
				};
				final Function1<JsonTransition, Integer> _function_6 = (JsonTransition t) -> {
					String _priority = t.getPriority();
					return Integer.valueOf(this.priorityAsInt(_priority));
				};
				// Within each source group transitions are created in ascending priority; the
				// created objects are not collected here and are linked into the model only
				// through the source and target set on them.
				IterableExtensions.<JsonTransition, Integer>sortBy(jsonTransitions, _function_6).forEach(_function_5);
			};
			transitions.forEach(_function_4);
			result = statechart;
			_xblockexpression = (result);
		}
		return _xblockexpression;
	}
	
	/**
	 * Turns a priority string into an int for sorting: null or empty gives 0, "3" gives 3, and
	 * anything Integer.parseInt rejects, such as "high" or " 3" with a space, also gives 0.
	 */
	public int priorityAsInt(final String priority) {
		try {
			int _xblockexpression = (int) 0;
			{
				int result = 0;
				final boolean isNullOrEmpty = StringExtensions.isNullOrEmpty(priority);
				if (isNullOrEmpty) {
					return 0;
				}
				final int parsed = Integer.parseInt(priority);
				result = parsed;
				_xblockexpression = (result);
			}
			return _xblockexpression;
		} catch (final Throwable _t) {
			if (_t instanceof Exception) {
				return 0;
			} else {
				throw Exceptions.sneakyThrow(_t);
			}
		}
	}
	
	/**
	 * Notes have no semantic counterpart; the null result is dropped by the Vertex filters of the
	 * callers, and notes are drawn separately by transformNote.
	 */
	protected EObject _transformElement(final JsonNote jsonNote, @Extension final JSONToXMITransformation.Context context) {
		return null;
	}
	
	/**
	 * Creates a State with its texts, registers its id, then builds its child regions from the
	 * graph in ascending priority, so composite states recurse through the region transformation.
	 */
	protected EObject _transformElement(final JsonState jsonState, @Extension final JSONToXMITransformation.Context context) {
		State _xblockexpression = null;
		{
			State result = null;
			State _createState = this._sGraphFactory.createState();
			final Procedure1<State> _function = (State it) -> {
				String _name = jsonState.getName();
				it.setName(_name);
				String _specification = jsonState.getSpecification();
				it.setSpecification(_specification);
				String _documentation = jsonState.getDocumentation();
				it.setDocumentation(_documentation);
				// Registering inside the initializer means the state is in vertexMap under its
				// JSON id before its own child regions are built.
				context.useId(it, jsonState);
			};
			final State state = ObjectExtensions.<State>operator_doubleArrow(_createState, _function);
			EList<Region> _regions = state.getRegions();
			final Function1<JsonRegion, EObject> _function_1 = (JsonRegion r) -> {
				return this.transformElement(r, context);
			};
			final Function1<JsonRegion, Integer> _function_2 = (JsonRegion r) -> {
				String _priority = r.getPriority();
				return this.priorityAsInt(_priority);
			};
			// Only JsonRegion children count here; any other child kind directly under a state is
			// ignored.
			List<JsonRegion> _sortBy = IterableExtensions.<JsonRegion, Integer>sortBy(Iterables.<JsonRegion>filter(context.graph.findChildren(jsonState), JsonRegion.class), _function_2);
			final Iterable<Region> regions = Iterables.<Region>filter(ListExtensions.<JsonRegion, EObject>map(_sortBy, _function_1), Region.class);
			Iterables.<Region>addAll(_regions, regions);
			result = state;
			_xblockexpression = (result);
		}
		return _xblockexpression;
	}
	
	/**
	 * Creates a Region, registers its id, flags it implicit when it was synthesized for regionless
	 * top-level vertices, and fills it with its child vertices.
	 */
	protected EObject _transformElement(final JsonRegion jsonRegion, @Extension final JSONToXMITransformation.Context context) {
		Region _xblockexpression = null;
		{
			Region result = null;
			Region _createRegion = this._sGraphFactory.createRegion();
			final Procedure1<Region> _function = (Region it) -> {
				String _name = jsonRegion.getName();
				it.setName(_name);
				context.useId(it, jsonRegion);
				final boolean _contains = context.implicitCells.contains(jsonRegion);
				this._implicitDefinitions.setImplicit(it, _contains);
			};
			final Region region = ObjectExtensions.<Region>operator_doubleArrow(_createRegion, _function);
			EList<Vertex> _vertices = region.getVertices();
			// Transitions are skipped because they are created separately per source after all
			// vertices exist.
			final Function1<JsonCell, Boolean> _function_1 = (JsonCell it) -> {
				return Boolean.valueOf((!(it instanceof JsonTransition)));
			};
			final Function1<JsonCell, EObject> _function_2 = (JsonCell c) -> {
				return this.transformElement(c, context);
			};
			// Child cells are transformed in graph order and only Vertex results are kept, which
			// drops the null produced for notes and anything that is not a vertex.
			final Iterable<Vertex> vertices = Iterables.<Vertex>filter(IterableExtensions.<JsonCell, EObject>map(IterableExtensions.<JsonCell>filter(context.graph.findChildren(jsonRegion), _function_1), _function_2), Vertex.class);
			Iterables.<Vertex>addAll(_vertices, vertices);
			result = region;
			_xblockexpression = (result);
		}
		return _xblockexpression;
	}
	
	/**
	 * Creates an Entry whose name comes from the node label attached to the entry in the graph, or
	 * stays null if there is none.
	 */
	protected EObject _transformElement(final JsonEntry jsonEntry, @Extension final JSONToXMITransformation.Context context) {
		Entry _xblockexpression = null;
		{
			Entry _createEntry = this._sGraphFactory.createEntry();
			final Procedure1<Entry> _function = (Entry it) -> {
				String name = null;
				final JsonNodeLabel label = context.graph.findNodeLabel(jsonEntry);
				if ((label != null)) {
					name = label.getName();
				}
				it.setName(name);
				String _entryKind = jsonEntry.getEntryKind();
				// The JSON kind name gets its first letter lowercased before the EntryKind lookup,
				// so "Initial" is looked up as "initial".
				String _firstLower = StringExtensions.toFirstLower(_entryKind);
				EntryKind _byName = EntryKind.getByName(_firstLower);
				it.setKind(_byName);
				context.useId(it, jsonEntry);
			};
			_xblockexpression = (ObjectExtensions.<Entry>operator_doubleArrow(_createEntry, _function));
		}
		return _xblockexpression;
	}
	
	/**
	 * Creates an Exit named, like entries, from its attached node label when one exists.
	 */
	protected EObject _transformElement(final JsonExit jsonExit, @Extension final JSONToXMITransformation.Context context) {
		Exit _createExit = this._sGraphFactory.createExit();
		final Procedure1<Exit> _function = (Exit it) -> {
			JsonNodeLabel _findNodeLabel = context.graph.findNodeLabel(jsonExit);
			String _name = null;
			if (_findNodeLabel != null) {
				_name = _findNodeLabel.getName();
			}
			it.setName(_name);
			context.useId(it, jsonExit);
		};
		return ObjectExtensions.<Exit>operator_doubleArrow(_createExit, _function);
	}
	
	/**
	 * Creates a FinalState; its name is read from the cell itself rather than from a node label.
	 */
	protected EObject _transformElement(final JsonFinal jsonFinal, @Extension final JSONToXMITransformation.Context context) {
		FinalState _createFinalState = this._sGraphFactory.createFinalState();
		final Procedure1<FinalState> _function = (FinalState it) -> {
			String _name = jsonFinal.getName();
			it.setName(_name);
			context.useId(it, jsonFinal);
		};
		return ObjectExtensions.<FinalState>operator_doubleArrow(_createFinalState, _function);
	}
	
	protected EObject _transformElement(final JsonChoice jsonChoice, @Extension final JSONToXMITransformation.Context context) {
		Choice _createChoice = this._sGraphFactory.createChoice();
		final Procedure1<Choice> _function = (Choice it) -> {
			String _name = jsonChoice.getName();
			it.setName(_name);
			// Every choice gets the DYNAMIC kind; the JSON cell carries no kind that is read here.
			it.setKind(ChoiceKind.DYNAMIC);
			context.useId(it, jsonChoice);
		};
		return ObjectExtensions.<Choice>operator_doubleArrow(_createChoice, _function);
	}
	
	/**
	 * Creates a Synchronization that carries only the JSON id; no name or other attribute is
	 * copied.
	 */
	protected EObject _transformElement(final JsonSynchronization jsonSync, @Extension final JSONToXMITransformation.Context context) {
		Synchronization _createSynchronization = this._sGraphFactory.createSynchronization();
		final Procedure1<Synchronization> _function = (Synchronization it) -> {
			context.useId(it, jsonSync);
		};
		return ObjectExtensions.<Synchronization>operator_doubleArrow(_createSynchronization, _function);
	}
	
	/**
	 * Creates a Transition with its texts and resolves both ends from vertexMap by JSON id; an id
	 * with no registered vertex leaves that end null.
	 */
	protected EObject _transformElement(final JsonTransition jsonTransition, @Extension final JSONToXMITransformation.Context context) {
		Transition _createTransition = this._sGraphFactory.createTransition();
		final Procedure1<Transition> _function = (Transition it) -> {
			String _specification = jsonTransition.getSpecification();
			it.setSpecification(_specification);
			String _documentation = jsonTransition.getDocumentation();
			it.setDocumentation(_documentation);
			String _sourceId = jsonTransition.getSourceId();
			Vertex _get = context.vertexMap.get(_sourceId);
			it.setSource(_get);
			String _targetId = jsonTransition.getTargetId();
			Vertex _get_1 = context.vertexMap.get(_targetId);
			it.setTarget(_get_1);
			context.useId(it, jsonTransition);
		};
		return ObjectExtensions.<Transition>operator_doubleArrow(_createTransition, _function);
	}
	
	/**
	 * Adds a Diagram for the first Statechart in the resource and fills it with views; if the
	 * resource has no Statechart nothing is added.
	 */
	protected void transformDiagram(final Resource resource, @Extension final JSONToXMITransformation.Context context) {
		final Statechart statechart = IterableExtensions.<Statechart>head(Iterables.<Statechart>filter(resource.getContents(), Statechart.class));
		if ((statechart != null)) {
			Diagram _createDiagram = this._notationFactory.createDiagram();
			final Procedure1<Diagram> _function = (Diagram it) -> {
				it.setMeasurementUnit(MeasurementUnit.PIXEL_LITERAL);
				// The diagram type string and the inlineDefinitionSection style are fixed values
				// that the diagram editor reads; the style's boolean is left at its default.
				it.setType("itemis.create.ui.editor.editor.StatechartDiagramEditor");
				EList _styles = it.getStyles();
				BooleanValueStyle _createBooleanValueStyle = this._notationFactory.createBooleanValueStyle();
				final Procedure1<BooleanValueStyle> _function_1 = (BooleanValueStyle it_1) -> {
					it_1.setName("inlineDefinitionSection");
				};
				BooleanValueStyle _doubleArrow = ObjectExtensions.<BooleanValueStyle>operator_doubleArrow(_createBooleanValueStyle, _function_1);
				_styles.add(_doubleArrow);
				it.setElement(statechart);
			};
			final Diagram diagram = ObjectExtensions.<Diagram>operator_doubleArrow(_createDiagram, _function);
			EList<EObject> _contents = resource.getContents();
			// The diagram is added to the resource before the views are built, so every view is
			// created inside a diagram that already belongs to the resource.
			_contents.add(diagram);
			this.transformView(statechart, diagram, context);
		}
	}
	
	/**
	 * Builds region views first, which creates and records every vertex node, and only then the
	 * edges, because an edge finds its ends in nodeMap.
	 */
	protected void _transformView(final Statechart statechart, final View container, @Extension final JSONToXMITransformation.Context context) {
		final Consumer<Region> _function = (Region it) -> {
			this.transformView(it, container, context);
		};
		statechart.getRegions().forEach(_function);
		final Procedure1<Transition> _function_1 = (Transition t) -> {
			this.transformView(t, container, context);
		};
		// eAllContents reaches transitions at any depth under the statechart, and each edge is
		// handed the diagram itself as container, which the transition view requires.
		IteratorExtensions.<Transition>forEach(Iterators.<Transition>filter(statechart.eAllContents(), Transition.class), _function_1);
	}
	
	/**
	 * Creates the region's node, places it using the JSON bounds relative to its parent, styles
	 * it, and then places each vertex view inside the node's RegionCompartment child.
	 */
	protected void _transformView(final Region region, final View container, @Extension final JSONToXMITransformation.Context context) {
		// The JSON region is found through the mapping recorded by useId; a synthesized region has
		// its JsonRegion there as well.
		final JsonRegion jsonRegion = context.<JsonRegion>json(region, JsonRegion.class);
		final Node shape = this._nodeModelFactory.createRegionNode(region);
		Bounds _relativeBounds = this._notationUtil.toRelativeBounds(context.graph, jsonRegion);
		final Procedure1<Bounds> _function = (Bounds it) -> {
			it.setWidth(it.getWidth());
			int _height = it.getHeight();
			// The region node is drawn 20 pixels taller than its JSON box: a height of 200 becomes
			// 220.
			int _plus = (_height + 20);
			it.setHeight(_plus);
		};
		final Bounds relativeBounds = ObjectExtensions.<Bounds>operator_doubleArrow(_relativeBounds, _function);
		shape.setLayoutConstraint(relativeBounds);
		container.insertChild(shape);
		final Function1<View, Boolean> _function_1 = (View it) -> {
			String _type = it.getType();
			return Boolean.valueOf(Objects.equals(_type, "RegionCompartment"));
		};
		// The compartment is whatever child the node factory created with type
		// "RegionCompartment"; vertex views go there, not on the region node itself.
		final View compartmentNode = IterableExtensions.<View>findFirst(Iterables.<View>filter(shape.getChildren(), View.class), _function_1);
		EList _styles = shape.getStyles();
		ShapeStyle _createShapeStyle = this._notationFactory.createShapeStyle();
		final Procedure1<ShapeStyle> _function_2 = (ShapeStyle it) -> {
			Integer _xifexpression = null;
			String _fillColor = jsonRegion.getFillColor();
			Integer _shapeColor = null;
			if (_fillColor!=null) {
				_shapeColor=this._notationUtil.toShapeColor(_fillColor);
			}
			if (_shapeColor != null) {
				_xifexpression = _shapeColor;
			} else {
				// A JSON fill color that is absent or that toShapeColor turns into null falls back
				// to this fixed value; the stroke color below follows the same rule with its own
				// default.
				_xifexpression = Integer.valueOf(16448250);
			}
			it.setFillColor((_xifexpression).intValue());
			Integer _xifexpression_1 = null;
			String _strokeColor = jsonRegion.getStrokeColor();
			Integer _shapeColor_1 = null;
			if (_strokeColor!=null) {
				_shapeColor_1=this._notationUtil.toShapeColor(_strokeColor);
			}
			if (_shapeColor_1 != null) {
				_xifexpression_1 = _shapeColor_1;
			} else {
				_xifexpression_1 = Integer.valueOf(12632256);
			}
			it.setLineColor((_xifexpression_1).intValue());
		};
		ShapeStyle _doubleArrow = ObjectExtensions.<ShapeStyle>operator_doubleArrow(_createShapeStyle, _function_2);
		_styles.add(_doubleArrow);
		// Regions get no nodeMap entry because transitions connect vertices, never regions.
		final Consumer<Vertex> _function_3 = (Vertex v) -> {
			this.transformView(v, compartmentNode, context);
		};
		region.getVertices().forEach(_function_3);
	}
	
	/**
	 * Creates the state's node, records it in nodeMap so edges can attach to it, adds its layout
	 * and color styles, and recurses into its regions inside the StateFigureCompartment.
	 */
	protected void _transformView(final State state, final View container, @Extension final JSONToXMITransformation.Context context) {
		final JsonState jsonState = context.<JsonState>json(state, JsonState.class);
		final Node shape = this._nodeModelFactory.createStateNode(state);
		Bounds _relativeBounds = this._notationUtil.toRelativeBounds(context.graph, jsonState);
		shape.setLayoutConstraint(_relativeBounds);
		// The node is stored under the JSON id, the same key that the transition's source and
		// target ids use.
		context.nodeMap.put(jsonState.getId(), shape);
		container.insertChild(shape);
		EList _styles = shape.getStyles();
		BooleanValueStyle _createBooleanValueStyle = this._notationFactory.createBooleanValueStyle();
		// isHorizontal is false only when regionLayout is set to something other than
		// "horizontal": null or "horizontal" give true, "vertical" gives false.
		final Procedure1<BooleanValueStyle> _function = (BooleanValueStyle it) -> {
			it.setName("isHorizontal");
			boolean _xifexpression = false;
			boolean _and = false;
			String _regionLayout = jsonState.getRegionLayout();
			boolean _tripleNotEquals = (_regionLayout != null);
			if (!_tripleNotEquals) {
				_and = false;
			} else {
				String _regionLayout_1 = jsonState.getRegionLayout();
				boolean _equals = Objects.equals(_regionLayout_1, "horizontal");
				boolean _not = (!_equals);
				_and = _not;
			}
			if (_and) {
				_xifexpression = false;
			} else {
				_xifexpression = true;
			}
			it.setBooleanValue(_xifexpression);
		};
		BooleanValueStyle _doubleArrow = ObjectExtensions.<BooleanValueStyle>operator_doubleArrow(_createBooleanValueStyle, _function);
		_styles.add(_doubleArrow);
		EList _styles_1 = shape.getStyles();
		StringValueStyle _createStringValueStyle = this._notationFactory.createStringValueStyle();
		final Procedure1<StringValueStyle> _function_1 = (StringValueStyle it) -> {
			// featureToShow selects which text the state figure displays: "specification" when the
			// JSON flag is set, otherwise "documentation".
			it.setName("featureToShow");
			boolean _showSpecification = jsonState.getShowSpecification();
			String _xifexpression = null;
			if (_showSpecification) {
				_xifexpression = "specification";
			} else {
				_xifexpression = "documentation";
			}
			it.setStringValue(_xifexpression);
		};
		StringValueStyle _doubleArrow_1 = ObjectExtensions.<StringValueStyle>operator_doubleArrow(_createStringValueStyle, _function_1);
		_styles_1.add(_doubleArrow_1);
		EList _styles_2 = shape.getStyles();
		ShapeStyle _createShapeStyle = this._notationFactory.createShapeStyle();
		final Procedure1<ShapeStyle> _function_2 = (ShapeStyle it) -> {
			Integer _xifexpression = null;
			String _fillColor = jsonState.getFillColor();
			Integer _shapeColor = null;
			if (_fillColor!=null) {
				_shapeColor=this._notationUtil.toShapeColor(_fillColor);
			}
			if (_shapeColor != null) {
				_xifexpression = _shapeColor;
			} else {
				// Default fill for states differs from the region default; the line color default
				// is the same one regions use.
				_xifexpression = Integer.valueOf(15720400);
			}
			it.setFillColor((_xifexpression).intValue());
			Integer _xifexpression_1 = null;
			String _strokeColor = jsonState.getStrokeColor();
			Integer _shapeColor_1 = null;
			if (_strokeColor!=null) {
				_shapeColor_1=this._notationUtil.toShapeColor(_strokeColor);
			}
			if (_shapeColor_1 != null) {
				_xifexpression_1 = _shapeColor_1;
			} else {
				_xifexpression_1 = Integer.valueOf(12632256);
			}
			it.setLineColor((_xifexpression_1).intValue());
		};
		ShapeStyle _doubleArrow_2 = ObjectExtensions.<ShapeStyle>operator_doubleArrow(_createShapeStyle, _function_2);
		_styles_2.add(_doubleArrow_2);
		final Function1<View, Boolean> _function_3 = (View it) -> {
			String _type = it.getType();
			return Boolean.valueOf(Objects.equals(_type, "StateFigureCompartment"));
		};
		// Child regions are placed in the state's compartment, so their bounds are read relative
		// to that compartment as produced by toRelativeBounds.
		final View compartmentNode = IterableExtensions.<View>findFirst(Iterables.<View>filter(shape.getChildren(), View.class), _function_3);
		final Consumer<Region> _function_4 = (Region it) -> {
			this.transformView(it, compartmentNode, context);
		};
		state.getRegions().forEach(_function_4);
	}
	
	/**
	 * Entry, exit, final, choice and synchronization views all follow one pattern: a preset node,
	 * relative bounds from the JSON cell, a nodeMap entry under the JSON id, and insertion into
	 * the region compartment given as container.
	 */
	protected void _transformView(final Entry entry, final View container, @Extension final JSONToXMITransformation.Context context) {
		final JsonEntry jsonEntry = context.<JsonEntry>json(entry, JsonEntry.class);
		final Node entryShape = this._nodeModelFactory.createEntryNode(entry);
		Bounds _relativeBounds = this._notationUtil.toRelativeBounds(context.graph, jsonEntry);
		entryShape.setLayoutConstraint(_relativeBounds);
		context.nodeMap.put(jsonEntry.getId(), entryShape);
		container.insertChild(entryShape);
	}
	
	protected void _transformView(final Exit exit, final View container, @Extension final JSONToXMITransformation.Context context) {
		final JsonExit jsonExit = context.<JsonExit>json(exit, JsonExit.class);
		final Node exitShape = this._nodeModelFactory.createExitNode(exit);
		Bounds _relativeBounds = this._notationUtil.toRelativeBounds(context.graph, jsonExit);
		exitShape.setLayoutConstraint(_relativeBounds);
		context.nodeMap.put(jsonExit.getId(), exitShape);
		container.insertChild(exitShape);
	}
	
	protected void _transformView(final FinalState finalState, final View container, @Extension final JSONToXMITransformation.Context context) {
		final JsonFinal jsonFinal = context.<JsonFinal>json(finalState, JsonFinal.class);
		final Node finalShape = this._nodeModelFactory.createFinalNode(finalState);
		Bounds _relativeBounds = this._notationUtil.toRelativeBounds(context.graph, jsonFinal);
		finalShape.setLayoutConstraint(_relativeBounds);
		context.nodeMap.put(jsonFinal.getId(), finalShape);
		container.insertChild(finalShape);
	}
	
	protected void _transformView(final Choice choice, final View container, @Extension final JSONToXMITransformation.Context context) {
		final JsonChoice jsonChoice = context.<JsonChoice>json(choice, JsonChoice.class);
		final Node choiceShape = this._nodeModelFactory.createChoiceNode(choice);
		Bounds _relativeBounds = this._notationUtil.toRelativeBounds(context.graph, jsonChoice);
		choiceShape.setLayoutConstraint(_relativeBounds);
		context.nodeMap.put(jsonChoice.getId(), choiceShape);
		container.insertChild(choiceShape);
	}
	
	/**
	 * Besides the node, this also stores the synchronization in vertexMap under its JSON id.
	 */
	protected void _transformView(final Synchronization sync, final View container, @Extension final JSONToXMITransformation.Context context) {
		final JsonSynchronization jsonSync = context.<JsonSynchronization>json(sync, JsonSynchronization.class);
		context.vertexMap.put(jsonSync.getId(), sync);
		final Node syncShape = this._nodeModelFactory.createSynchNode(sync);
		Bounds _relativeBounds = this._notationUtil.toRelativeBounds(context.graph, jsonSync);
		syncShape.setLayoutConstraint(_relativeBounds);
		context.nodeMap.put(jsonSync.getId(), syncShape);
		container.insertChild(syncShape);
	}
	
	/**
	 * Builds the edge for one transition: text choice, routing, ends from nodeMap, layout styles
	 * and the label decoration, then inserts it into the container, which must be the Diagram.
	 */
	protected void _transformView(final Transition transition, final View container, @Extension final JSONToXMITransformation.Context context) {
		final JsonTransition jsonTransition = context.<JsonTransition>json(transition, JsonTransition.class);
		final Edge edge = this._nodeModelFactory.createTransitionEdge(transition);
		EList _styles = edge.getStyles();
		StringValueStyle _createStringValueStyle = this._notationFactory.createStringValueStyle();
		final Procedure1<StringValueStyle> _function = (StringValueStyle it) -> {
			it.setName("featureToShow");
			boolean _showSpecification = jsonTransition.getShowSpecification();
			String _xifexpression = null;
			if (_showSpecification) {
				_xifexpression = "specification";
			} else {
				_xifexpression = "documentation";
			}
			it.setStringValue(_xifexpression);
		};
		StringValueStyle _doubleArrow = ObjectExtensions.<StringValueStyle>operator_doubleArrow(_createStringValueStyle, _function);
		_styles.add(_doubleArrow);
		EList _styles_1 = edge.getStyles();
		ConnectorStyle _createConnectorStyle = this._notationFactory.createConnectorStyle();
		// Routing is set to rectilinear only when the router name is "orthogonal"; any other name
		// or a missing router leaves the connector style's default routing.
		final Procedure1<ConnectorStyle> _function_1 = (ConnectorStyle it) -> {
			Routing _xifexpression = null;
			JsonTransitionRouter _router = jsonTransition.getRouter();
			String _name = null;
			if (_router!=null) {
				_name=_router.getName();
			}
			boolean _equals = Objects.equals(_name, "orthogonal");
			if (_equals) {
				_xifexpression = Routing.RECTILINEAR_LITERAL;
			}
			if (_xifexpression != null) {
				it.setRouting(_xifexpression);
			}
		};
		ConnectorStyle _doubleArrow_1 = ObjectExtensions.<ConnectorStyle>operator_doubleArrow(_createConnectorStyle, _function_1);
		_styles_1.add(_doubleArrow_1);
		String _sourceId = jsonTransition.getSourceId();
		// Ends are looked up by JSON id in nodeMap, so a transition whose source or target node
		// was not created gets a null end.
		Node _get = context.nodeMap.get(_sourceId);
		edge.setSource(_get);
		String _targetId = jsonTransition.getTargetId();
		Node _get_1 = context.nodeMap.get(_targetId);
		edge.setTarget(_get_1);
		this.annotateLayoutInfo(jsonTransition, edge);
		DecorationNode _createDecorationNode = this._notationFactory.createDecorationNode();
		final Procedure1<DecorationNode> _function_2 = (DecorationNode it) -> {
			it.setType("TransitionExpression");
			// The TransitionExpression decoration holds the transition's label, positioned from
			// the JSON label data.
			it.setLayoutConstraint(this._notationUtil.createLabelPosition(jsonTransition));
		};
		DecorationNode _doubleArrow_2 = ObjectExtensions.<DecorationNode>operator_doubleArrow(_createDecorationNode, _function_2);
		edge.insertChild(_doubleArrow_2);
		((Diagram) container).insertEdge(edge);
	}
	
	/**
	 * Stores JSON layout details as named string styles on the edge: bend points, source and
	 * target anchor offsets, and label distance and offset. Returns false when no label styles
	 * were added, otherwise the result of adding the last one; the caller ignores it.
	 */
	public boolean annotateLayoutInfo(final JsonTransition transition, final Edge edge) {
		boolean _xblockexpression = false;
		{
			boolean _xifexpression = false;
			boolean _isNullOrEmpty = IterableExtensions.isNullOrEmpty(transition.getVertices());
			boolean _not = (!_isNullOrEmpty);
			if (_not) {
				final Function1<JsonPosition, String> _function = (JsonPosition it) -> {
					return it.toString();
				};
				// Bend points are joined with commas using each JsonPosition's own toString form.
				final String vertices = IterableExtensions.join(ListExtensions.<JsonPosition, String>map(transition.getVertices(), _function), ",");
				EList _styles = edge.getStyles();
				StringValueStyle _createStringValueStyle = this._notationFactory.createStringValueStyle();
				final Procedure1<StringValueStyle> _function_1 = (StringValueStyle it) -> {
					it.setName("joint:vertices");
					it.setStringValue(vertices);
				};
				StringValueStyle _doubleArrow = ObjectExtensions.<StringValueStyle>operator_doubleArrow(_createStringValueStyle, _function_1);
				_styles.add(_doubleArrow);
			}
			// getSource() and getTarget() are used without a null check, so each transition must
			// carry both end objects, even if their anchors are null.
			final JsonTransitionAnchor source = transition.getSource().getAnchor();
			boolean _and = false;
			Map<String, Object> _args = null;
			if (source!=null) {
				_args=source.getArgs();
			}
			Object _get = null;
			if (_args!=null) {
				_get=_args.get("dx");
			}
			boolean _tripleNotEquals = (_get != null);
			if (!_tripleNotEquals) {
				_and = false;
			} else {
				Map<String, Object> _args_1 = null;
				if (source!=null) {
					_args_1=source.getArgs();
				}
				Object _get_1 = null;
				if (_args_1!=null) {
					_get_1=_args_1.get("dy");
				}
				boolean _tripleNotEquals_1 = (_get_1 != null);
				_and = _tripleNotEquals_1;
			}
			// A source anchor style is written only when both dx and dy are present; dx 5 and dy
			// -3 give the value "5;-3".
			if (_and) {
				EList _styles_1 = edge.getStyles();
				StringValueStyle _createStringValueStyle_1 = this._notationFactory.createStringValueStyle();
				final Procedure1<StringValueStyle> _function_2 = (StringValueStyle it) -> {
					it.setName("joint:source:anchor");
					StringConcatenation _builder = new StringConcatenation();
					Object _get_2 = source.getArgs().get("dx");
					_builder.append(_get_2);
					_builder.append(";");
					Object _get_3 = source.getArgs().get("dy");
					_builder.append(_get_3);
					it.setStringValue(_builder.toString());
				};
				StringValueStyle _doubleArrow_1 = ObjectExtensions.<StringValueStyle>operator_doubleArrow(_createStringValueStyle_1, _function_2);
				_styles_1.add(_doubleArrow_1);
			}
			final JsonTransitionAnchor target = transition.getTarget().getAnchor();
			boolean _and_1 = false;
			Map<String, Object> _args_2 = null;
			if (target!=null) {
				_args_2=target.getArgs();
			}
			Object _get_2 = null;
			if (_args_2!=null) {
				_get_2=_args_2.get("dx");
			}
			boolean _tripleNotEquals_2 = (_get_2 != null);
			if (!_tripleNotEquals_2) {
				_and_1 = false;
			} else {
				Map<String, Object> _args_3 = null;
				if (target!=null) {
					_args_3=target.getArgs();
				}
				Object _get_3 = null;
				if (_args_3!=null) {
					_get_3=_args_3.get("dy");
				}
				boolean _tripleNotEquals_3 = (_get_3 != null);
				_and_1 = _tripleNotEquals_3;
			}
			// The target anchor follows the same rule and format as the source anchor.
			if (_and_1) {
				EList _styles_2 = edge.getStyles();
				StringValueStyle _createStringValueStyle_2 = this._notationFactory.createStringValueStyle();
				final Procedure1<StringValueStyle> _function_3 = (StringValueStyle it) -> {
					it.setName("joint:target:anchor");
					StringConcatenation _builder = new StringConcatenation();
					Object _get_4 = target.getArgs().get("dx");
					_builder.append(_get_4);
					_builder.append(";");
					Object _get_5 = target.getArgs().get("dy");
					_builder.append(_get_5);
					it.setStringValue(_builder.toString());
				};
				StringValueStyle _doubleArrow_2 = ObjectExtensions.<StringValueStyle>operator_doubleArrow(_createStringValueStyle_2, _function_3);
				_styles_2.add(_doubleArrow_2);
			}
			// Label styles are written only as a pair; if either distance or offset is missing,
			// neither is written.
			if ((!((transition.getLabelDistance() != null) && (transition.getLabelOffset() != null)))) {
				_xifexpression = false;
			} else {
				boolean _xblockexpression_1 = false;
				{
					EList _styles_3 = edge.getStyles();
					StringValueStyle _createStringValueStyle_3 = this._notationFactory.createStringValueStyle();
					final Procedure1<StringValueStyle> _function_4 = (StringValueStyle it) -> {
						it.setName("joint:label:distance");
						Double _labelDistance = transition.getLabelDistance();
						// The distance is written in Java's Double text form, so 0.5 becomes
						// "0.5".
						String _plus = ("" + _labelDistance);
						it.setStringValue(_plus);
					};
					StringValueStyle _doubleArrow_3 = ObjectExtensions.<StringValueStyle>operator_doubleArrow(_createStringValueStyle_3, _function_4);
					_styles_3.add(_doubleArrow_3);
					EList _styles_4 = edge.getStyles();
					StringValueStyle _createStringValueStyle_4 = this._notationFactory.createStringValueStyle();
					final Procedure1<StringValueStyle> _function_5 = (StringValueStyle it) -> {
						it.setName("joint:label:offset");
						String _labelOffset = transition.getLabelOffset();
						String _plus = ("" + _labelOffset);
						it.setStringValue(_plus);
					};
					StringValueStyle _doubleArrow_4 = ObjectExtensions.<StringValueStyle>operator_doubleArrow(_createStringValueStyle_4, _function_5);
					_xblockexpression_1 = _styles_4.add(_doubleArrow_4);
				}
				_xifexpression = _xblockexpression_1;
			}
			_xblockexpression = (_xifexpression);
		}
		return _xblockexpression;
	}
	
	/**
	 * Adds a jointJsAnchors style built from the anchor's dx and dy values placed one after the
	 * other; the anchor and its args map must both be non-null.
	 */
	public boolean createAnchor(final JsonTransitionAnchor anchor, final Edge edge) {
		EList _styles = edge.getStyles();
		StringValueStyle _createStringValueStyle = this._notationFactory.createStringValueStyle();
		final Procedure1<StringValueStyle> _function = (StringValueStyle it) -> {
			it.setName("jointJsAnchors");
			Object _get = anchor.getArgs().get("dx");
			String _plus = ("" + _get);
			Object _get_1 = anchor.getArgs().get("dy");
			String _plus_1 = (_plus + _get_1);
			it.setStringValue(_plus_1);
		};
		final StringValueStyle style = ObjectExtensions.<StringValueStyle>operator_doubleArrow(_createStringValueStyle, _function);
		return _styles.add(style);
	}
	
	/**
	 * Creates a note shape whose description is the note's name and whose bounds come from the
	 * JSON cell, and inserts it at the top level of the diagram.
	 */
	protected void transformNote(final JsonNote note, final Diagram diagram, @Extension final JSONToXMITransformation.Context context) {
		Shape _createNoteShape = this._nodeModelFactory.createNoteShape();
		final Procedure1<Shape> _function = (Shape it) -> {
			String _name = note.getName();
			it.setDescription(_name);
			Bounds _relativeBounds = this._notationUtil.toRelativeBounds(context.graph, note);
			it.setLayoutConstraint(_relativeBounds);
		};
		final Shape noteShape = ObjectExtensions.<Shape>operator_doubleArrow(_createNoteShape, _function);
		diagram.insertChild(noteShape);
	}
	
	@XbaseGenerated
	protected Declaration transformTypeMember(final JsonTypeMember json, final JSONToXMITransformation.Context context) {
		if (json instanceof JsonComplexType) {
			return _transformTypeMember((JsonComplexType)json, context);
		} else if (json instanceof JsonEnumeration) {
			return _transformTypeMember((JsonEnumeration)json, context);
		} else if (json instanceof JsonPackage) {
			return _transformTypeMember((JsonPackage)json, context);
		} else {
			throw new IllegalArgumentException("Unhandled parameter types: " +
				Arrays.<Object>asList(json, context).toString());
		}
	}
	
	@XbaseGenerated
	protected EObject transformElement(final JsonCell jsonCell, final JSONToXMITransformation.Context context) {
		if (jsonCell instanceof JsonNote) {
			return _transformElement((JsonNote)jsonCell, context);
		} else if (jsonCell instanceof JsonState) {
			return _transformElement((JsonState)jsonCell, context);
		} else if (jsonCell instanceof JsonTransition) {
			return _transformElement((JsonTransition)jsonCell, context);
		} else if (jsonCell instanceof JsonChoice) {
			return _transformElement((JsonChoice)jsonCell, context);
		} else if (jsonCell instanceof JsonEntry) {
			return _transformElement((JsonEntry)jsonCell, context);
		} else if (jsonCell instanceof JsonExit) {
			return _transformElement((JsonExit)jsonCell, context);
		} else if (jsonCell instanceof JsonFinal) {
			return _transformElement((JsonFinal)jsonCell, context);
		} else if (jsonCell instanceof JsonRegion) {
			return _transformElement((JsonRegion)jsonCell, context);
		} else if (jsonCell instanceof JsonStatechart) {
			return _transformElement((JsonStatechart)jsonCell, context);
		} else if (jsonCell instanceof JsonSynchronization) {
			return _transformElement((JsonSynchronization)jsonCell, context);
		} else {
			throw new IllegalArgumentException("Unhandled parameter types: " +
				Arrays.<Object>asList(jsonCell, context).toString());
		}
	}
	
	@XbaseGenerated
	protected void transformView(final NamedElement element, final View container, final JSONToXMITransformation.Context context) {
		if (element instanceof Transition) {
			_transformView((Transition)element, container, context);
			return;
		} else if (element instanceof Choice) {
			_transformView((Choice)element, container, context);
			return;
		} else if (element instanceof Entry) {
			_transformView((Entry)element, container, context);
			return;
		} else if (element instanceof Exit) {
			_transformView((Exit)element, container, context);
			return;
		} else if (element instanceof FinalState) {
			_transformView((FinalState)element, container, context);
			return;
		} else if (element instanceof State) {
			_transformView((State)element, container, context);
			return;
		} else if (element instanceof Synchronization) {
			_transformView((Synchronization)element, container, context);
			return;
		} else if (element instanceof Region) {
			_transformView((Region)element, container, context);
			return;
		} else if (element instanceof Statechart) {
			_transformView((Statechart)element, container, context);
			return;
		} else {
			throw new IllegalArgumentException("Unhandled parameter types: " +
				Arrays.<Object>asList(element, container, context).toString());
		}
	}
	
	/**
	 * Per-run state shared by the semantic and diagram passes; its maps are filled as objects are
	 * created and never cleared during the run.
	 */
	public static class Context {
		/**
		 * The JSON graph under transformation; set once in transform and read by every element and
		 * view transformation.
		 */
		private JsonGraph graph;
		
		/**
		 * Model object to JSON id, filled by useId and copied onto the resource in transformRoot.
		 */
		private Map<EObject, String> idMap = new HashMap<EObject, String>();
		
		/**
		 * Model object to its JSON cell, used by json() to find layout and style data again in the
		 * diagram pass.
		 */
		private Map<EObject, JsonCell> jsonMap = new HashMap<EObject, JsonCell>();
		
		/**
		 * JSON id to created vertex, used to resolve transition ends; a later vertex with the same
		 * id replaces the earlier one.
		 */
		private Map<String, Vertex> vertexMap = new HashMap<String, Vertex>();
		
		/**
		 * JSON id to diagram node, filled by the vertex views and read when edges are connected.
		 */
		private Map<String, Node> nodeMap = new HashMap<String, Node>();
		
		/**
		 * JSON regions synthesized for regionless top-level vertices, so their Regions can be
		 * flagged implicit.
		 */
		private Set<JsonCell> implicitCells = new HashSet<JsonCell>();
		
		/**
		 * Always records the cell for the object; only when the cell has a non-empty id does it
		 * also record the id and, for vertices, the id-to-vertex entry. Returns the vertex that
		 * was previously stored under that id, or null; callers ignore it.
		 */
		protected Vertex useId(final EObject it, final JsonCell cell) {
			Vertex result = null;
			this.jsonMap.put(it, cell);
			Vertex _xifexpression = null;
			String _id = null;
			if (cell!=null) {
				_id=cell.getId();
			}
			boolean _isNullOrEmpty = StringExtensions.isNullOrEmpty(_id);
			boolean _not = (!_isNullOrEmpty);
			if (_not) {
				Vertex _xblockexpression = null;
				{
					this.idMap.put(it, cell.getId());
					Vertex _xifexpression_1 = null;
					if ((it instanceof Vertex)) {
						_xifexpression_1 = this.vertexMap.put(cell.getId(), ((Vertex)it));
					}
					_xblockexpression = _xifexpression_1;
				}
				_xifexpression = _xblockexpression;
			}
			result = _xifexpression;
			return result;
		}
		
		/**
		 * Returns the JSON cell recorded for a model object, cast to the requested class; returns
		 * null for a null object, an object with no recorded cell, or a cell of another class, so
		 * json(state, JsonRegion.class) gives null.
		 */
		public <T extends Object> T json(final EObject it, final Class<T> clazz) {
			if ((it == null)) {
				return null;
			}
			final JsonCell json = this.jsonMap.get(it);
			boolean _and = false;
			if (!((json != null) && clazz.isInstance(json))) {
				_and = false;
			} else {
				_and = true;
			}
			if (_and) {
				return ((T) json);
			}
			return null;
		}
	}
}
