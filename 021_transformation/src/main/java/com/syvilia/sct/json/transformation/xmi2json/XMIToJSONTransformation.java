/*
 * Converts a statechart model and its notation diagram, both read from one EMF resource, into a
 * flat JSON graph of cells plus a tree of JSON type packages. transform creates a Context that
 * holds the output graph, the diagram and an id cache. It then walks regions, vertices and
 * transitions recursively through the toJSON dispatcher, and each handler appends its cell and
 * registers it in the embeds of its parent region or state. Layout, routing and display flags are
 * copied from matching notation views and edge styles when they exist. Type packages are converted
 * afterwards by the transformTypeMember dispatcher, and ids from Context.ID keep transition source
 * and target ids equal to the vertex cell ids.
 */
package com.syvilia.sct.json.transformation.xmi2json;

import com.google.common.collect.Iterables;
import com.syvilia.base.base.NamedElement;
import com.syvilia.base.types.ComplexType;
import com.syvilia.base.types.EnumerationType;
import com.syvilia.base.types.TypedDeclaration;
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
import com.syvilia.sct.json.transformation.model.JsonTransitionSource;
import com.syvilia.sct.json.transformation.model.JsonTransitionTarget;
import com.syvilia.sct.json.transformation.model.JsonTypeMember;
import com.syvilia.sct.json.transformation.model.JsonTypes;
import com.syvilia.sct.json.transformation.model.util.NodeModelFactory;
import com.syvilia.sct.json.transformation.model.util.NotationUtil;
import com.syvilia.sct.model.sgraph.Choice;
import com.syvilia.sct.model.sgraph.CompositeElement;
import com.syvilia.sct.model.sgraph.Entry;
import com.syvilia.sct.model.sgraph.Exit;
import com.syvilia.sct.model.sgraph.FinalState;
import com.syvilia.sct.model.sgraph.Region;
import com.syvilia.sct.model.sgraph.State;
import com.syvilia.sct.model.sgraph.Statechart;
import com.syvilia.sct.model.sgraph.Synchronization;
import com.syvilia.sct.model.sgraph.Transition;
import com.syvilia.sct.model.sgraph.Vertex;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Objects;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.xmi.XMLResource;
import org.eclipse.gmf.runtime.notation.BooleanValueStyle;
import org.eclipse.gmf.runtime.notation.ConnectorStyle;
import org.eclipse.gmf.runtime.notation.Diagram;
import org.eclipse.gmf.runtime.notation.Edge;
import org.eclipse.gmf.runtime.notation.Node;
import org.eclipse.gmf.runtime.notation.Routing;
import org.eclipse.gmf.runtime.notation.Shape;
import org.eclipse.gmf.runtime.notation.StringValueStyle;
import org.eclipse.xtext.xbase.lib.Conversions;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.ListExtensions;
import org.eclipse.xtext.xbase.lib.ObjectExtensions;
import org.eclipse.xtext.xbase.lib.StringExtensions;
import org.eclipse.xtext.xbase.lib.XbaseGenerated;

/**
 * Transformation of a statechart to a JSON graph.
 * Uses dispatch methods for specific statechart elements like regions, vertices, transitions
 * that transform their nested or adjacent elements as well.
 * The JSON graph is a flat collection of cells; containment is expressed by
 * parent ids and the embeds of region and state cells.
 */
public class XMIToJSONTransformation {

	/**
	 * Finds notation nodes and edges for model elements and copies their bounds onto cells.
	 */
	@Extension
	private NotationUtil _notationUtil = new NotationUtil();
	/**
	 * Used only to derive the notation view type name for an entry from its kind.
	 */
	@Extension
	private NodeModelFactory _nodeModelFactory = new NodeModelFactory();

	/**
	 * Entrypoint of the transformation.
	 * 
	 * @param resource
	 *            the resource containing a valid Statechart model
	 * @return the JsonRoot of the JSON Model created
	 */
	public JsonRoot transform(Resource resource) {
		JsonRoot result = null;
		// One Context per call, so the cell list and the cached ids are not shared between
		// transformations.
		Context context = new Context();
		// get root objects
		Statechart statechart = IterableExtensions.head(Iterables.filter(resource.getContents(), Statechart.class));
		// Only the first Statechart and the first Diagram among the resource's top-level contents
		// are used; the diagram found here is passed to every notation lookup.
		context.diagram = IterableExtensions.head(Iterables.filter(resource.getContents(), Diagram.class));

		// The statechart cell is added first but is never used as a parent: top-level regions get
		// a null parent, and transitions whose common ancestor is the statechart get no parent id.
		JsonStatechart jsonStatechart = ObjectExtensions.operator_doubleArrow(new JsonStatechart(), it -> {
			it.setId(context.ID(statechart));
			it.setName(statechart.getName());
			it.setSpecification(statechart.getSpecification());
			it.setDocumentation(statechart.getDocumentation());
		});
		context.jsonGraph.getCells().add(jsonStatechart);

		// transform all regions
		statechart.getRegions().forEach(it -> toJSON(it, null, context));
		// Types are converted after the whole graph, from the first top-level Package only; with
		// no package the types object stays empty.
		com.syvilia.base.types.Package rootPackage = IterableExtensions.head(
				Iterables.filter(resource.getContents(), com.syvilia.base.types.Package.class));
		JsonTypes jsonTypes = new JsonTypes();
		if (rootPackage != null) {
			JsonTypeMember jsonPkg = transformTypeMember(rootPackage);
			// If the dispatcher returns anything other than a package, nothing is added.
			if (jsonPkg instanceof JsonPackage) {
				jsonTypes.getPackages().add((JsonPackage) jsonPkg);
			}
		}
		// create final Container of the Model
		result = ObjectExtensions.operator_doubleArrow(new JsonRoot(), it -> {
			it.setGraph(context.jsonGraph);
			it.setTypes(jsonTypes);
		});
		return result;
	}

	/**
	 * Fallback for any named element without a more specific handler; its null result makes the
	 * package handler skip that member.
	 */
	protected JsonTypeMember _transformTypeMember(NamedElement element) {
		return null;
	}

	protected JsonPackage _transformTypeMember(com.syvilia.base.types.Package sctPackage) {
		JsonPackage result;
		JsonPackage jsonPkg = ObjectExtensions.operator_doubleArrow(new JsonPackage(), it -> {
			it.setName(sctPackage.getName());
		});
		// Members are converted recursively through the dispatcher, so nested packages become
		// nested JsonPackage members, kept in source order.
		sctPackage.getMember().forEach(sctMember -> {
			JsonTypeMember jsonMember = transformTypeMember(sctMember);
			if (jsonMember != null) {
				jsonPkg.getMembers().add(jsonMember);
			}
		});
		result = jsonPkg;
		return result;
	}

	protected JsonTypeMember _transformTypeMember(EnumerationType sctEnum) {
		JsonEnumeration result;
		JsonEnumeration jsonEnum = ObjectExtensions.operator_doubleArrow(new JsonEnumeration(), it -> {
			it.setName(sctEnum.getName());
		});
		// Each enumerator becomes a literal carrying only its name, in declaration order.
		sctEnum.getEnumerator().forEach(sctLiteral -> {
			jsonEnum.getLiterals().add(ObjectExtensions.operator_doubleArrow(new JsonLiteral(), it -> {
				it.setName(sctLiteral.getName());
			}));
		});
		result = jsonEnum;
		return result;
	}

	protected JsonTypeMember _transformTypeMember(ComplexType sctType) {
		JsonComplexType result;
		JsonComplexType jsonMember = ObjectExtensions.operator_doubleArrow(new JsonComplexType(), it -> {
			it.setName(sctType.getName());

			// Only features that are typed declarations are kept; other feature kinds are dropped.
			Iterables.filter(sctType.getFeatures(), TypedDeclaration.class).forEach(f -> {
				it.getFeatures().add(ObjectExtensions.operator_doubleArrow(new JsonMember(), member -> {
					member.setName(f.getName());
					// A missing type or type name falls back to "string", so every member ends up
					// with a type.
					if (f.getType() != null && f.getType().getName() != null) {
						member.setType(f.getType().getName());
					} else {
						member.setType("string");
					}
				}));
			});
		});

		result = jsonMember;
		return result;
	}

	/**
	 * Builds a transition cell linking source and target vertex ids, attaches it to the innermost
	 * container shared by both ends, then copies display and layout data from the matching
	 * notation edge when there is one.
	 */
	protected void _toJSON(Transition transition, JsonCell parent, @Extension Context context) {
		JsonTransition jsonTransition = ObjectExtensions.operator_doubleArrow(new JsonTransition(), it -> {
			it.setId(context.ID(transition));
			// A fixed z of 1000 keeps transitions above regions and vertices, whose z grows by one
			// per nesting level (top region 1, its state 2, and so on), and above notes at 900.
			it.setZ(1000);
			it.setSpecification(transition.getSpecification());
			// Priority is the zero-based index of the transition among the outgoing transitions of
			// its containing vertex, stored one-based as text: the third transition gives "3".
			it.setPriority("" + (priority(transition) + 1));
			it.setDocumentation(transition.getDocumentation());
			// Both ids come from Context.ID, so they match the ids the vertex handlers give their
			// cells, even if the target vertex has not been converted yet.
			it.setSource(ObjectExtensions.operator_doubleArrow(new JsonTransitionSource(), source -> {
				source.setId(context.ID(transition.getSource()));
			}));
			it.setTarget(ObjectExtensions.operator_doubleArrow(new JsonTransitionTarget(), target -> {
				target.setId(context.ID(transition.getTarget()));
			}));
		});

		// identify Transition parent
		EObject container = commonAncestor(transition.getSource(), transition.getTarget());
		// The container is an ancestor of the source vertex, and transitions are converted while
		// their source is visited, so a region or state container cell already exists in the list.
		// Statechart-level transitions keep no parent, like top-level regions.
		if (container != null && !(container instanceof Statechart)) {
			jsonTransition.setParent(context.ID(container));

			// The container cell is found by id among the cells created so far; only a region or
			// state match receives the embed.
			JsonCell parentContainer = IterableExtensions.findFirst(context.jsonGraph.getCells(),
					cell -> Objects.equals(cell.getId(), context.ID(container)));
			if (parentContainer instanceof JsonRegion) {
				((JsonRegion) parentContainer).getEmbeds().add(jsonTransition.getId());
			} else if (parentContainer instanceof JsonState) {
				((JsonState) parentContainer).getEmbeds().add(jsonTransition.getId());
			}
		}

		Edge edge = _notationUtil.findNotationEdge(transition, context.diagram, Transition.class.getSimpleName());
		// Without an edge, showSpecification, router and layout keep the JsonTransition defaults.
		if (edge != null) {
			// get showSpecification
			StringValueStyle featureToShow = IterableExtensions.findFirst(
					Iterables.filter(edge.getStyles(), StringValueStyle.class),
					style -> Objects.equals(style.getName(), "featureToShow"));
			// A missing featureToShow style means the specification is shown; any value other than
			// "specification" hides it.
			boolean showSpecification = featureToShow != null
					? Objects.equals(featureToShow.getStringValue(), "specification")
					: true;
			jsonTransition.setShowSpecification(showSpecification);

			// get routing policy
			ConnectorStyle routingStyle = IterableExtensions.head(Iterables.filter(edge.getStyles(), ConnectorStyle.class));
			// Only rectilinear routing maps to "orthogonal"; any other connector style, or none,
			// gives "normal".
			if (routingStyle != null && Objects.equals(routingStyle.getRouting(), Routing.RECTILINEAR_LITERAL)) {
				jsonTransition.setRouter(new JsonTransitionRouter("orthogonal"));
			}
			else {
				jsonTransition.setRouter(new JsonTransitionRouter("normal"));
			}

			// get label placement
			setLayoutFromAnnotation(jsonTransition, edge);
		}
		context.jsonGraph.getCells().add(jsonTransition);
	}

	/**
	 * Reads layout hints stored as string styles with a "joint:" name prefix on the edge, and
	 * copies each one onto the transition only when its value has the expected shape.
	 */
	public void setLayoutFromAnnotation(JsonTransition transition, Edge edge) {
		// vertices
		StringValueStyle verticesStyle = IterableExtensions.findFirst(
				Iterables.filter(edge.getStyles(), StringValueStyle.class),
				it -> Objects.equals(it.getName(), "joint:vertices"));
		String vertices = verticesStyle != null ? verticesStyle.getStringValue() : null;
		// Vertex points are separated by commas and each piece is parsed by
		// JsonPosition.fromString; with no style the vertices stay unset.
		String[] verticesSplit = vertices != null ? vertices.split(",") : null;
		if (!IterableExtensions.isNullOrEmpty((Iterable<?>) Conversions.doWrapArray(verticesSplit))) {
			transition.setVertices(ListExtensions.map(Arrays.asList(verticesSplit), v -> JsonPosition.fromString(v)));
		}

		// anchors
		// source
		StringValueStyle sourceStyle = IterableExtensions.findFirst(
				Iterables.filter(edge.getStyles(), StringValueStyle.class),
				it -> Objects.equals(it.getName(), "joint:source:anchor"));
		String sourceAnchor = sourceStyle != null ? sourceStyle.getStringValue() : null;
		// An anchor value must split on ";" into exactly two parts, dx and dy: "12;30" gives dx
		// "12" and dy "30", while "12;30;4" or "12" is ignored.
		String[] source = sourceAnchor != null ? sourceAnchor.split(";") : null;
		// check format.
		if (!IterableExtensions.isNullOrEmpty((Iterable<?>) Conversions.doWrapArray(source)) && source.length == 2) {
			JsonTransitionSource jsonSource = transition.getSource();
			// The parts are stored as strings, not numbers, in a "topLeft" anchor with rotate set
			// to true.
			jsonSource.setAnchor(ObjectExtensions.operator_doubleArrow(new JsonTransitionAnchor(), it -> {
				it.setName("topLeft");
				it.getArgs().put("dx", source[0]);
				it.getArgs().put("dy", source[1]);
				it.getArgs().put("rotate", true);
			}));
		}
		// target
		StringValueStyle targetStyle = IterableExtensions.findFirst(
				Iterables.filter(edge.getStyles(), StringValueStyle.class),
				it -> Objects.equals(it.getName(), "joint:target:anchor"));
		String targetAnchor = targetStyle != null ? targetStyle.getStringValue() : null;
		String[] target = targetAnchor != null ? targetAnchor.split(";") : null;
		// check format.
		if (!IterableExtensions.isNullOrEmpty((Iterable<?>) Conversions.doWrapArray(target)) && target.length == 2) {
			// Same format and handling as the source anchor, applied to the target end.
			JsonTransitionTarget jsonTarget = transition.getTarget();
			jsonTarget.setAnchor(ObjectExtensions.operator_doubleArrow(new JsonTransitionAnchor(), it -> {
				it.setName("topLeft");
				it.getArgs().put("dx", target[0]);
				it.getArgs().put("dy", target[1]);
				it.getArgs().put("rotate", true);
			}));
		}

		// label
		StringValueStyle labelDistanceStyle = IterableExtensions.findFirst(
				Iterables.filter(edge.getStyles(), StringValueStyle.class),
				it -> Objects.equals(it.getName(), "joint:label:distance"));
		String labelDistance = labelDistanceStyle != null ? labelDistanceStyle.getStringValue() : null;
		StringValueStyle labelOffsetStyle = IterableExtensions.findFirst(
				Iterables.filter(edge.getStyles(), StringValueStyle.class),
				it -> Objects.equals(it.getName(), "joint:label:offset"));
		String labelOffset = labelOffsetStyle != null ? labelOffsetStyle.getStringValue() : null;

		// Distance and offset are applied together or not at all; a non-numeric distance makes
		// Double.parseDouble throw NumberFormatException, and the offset is kept as a raw string.
		if (!StringExtensions.isNullOrEmpty(labelDistance) && !StringExtensions.isNullOrEmpty(labelOffset)) {
			transition.setLabelDistance(Double.parseDouble(labelDistance));
			transition.setLabelOffset(labelOffset);
		}
	}

	// creates a note cell for a shape of type "Note"
	protected JsonNote toJSONNote(Shape note, JsonCell parent, @Extension Context context) {
		// The note is embedded only when the parent is a region; other parents get just the parent
		// id.
		JsonNote result;
		JsonNote jsonNote = ObjectExtensions.operator_doubleArrow(new JsonNote(), it -> {
			it.setName(note.getDescription());
			it.setId(context.ID(note));
			it.setParent(parent != null ? parent.getId() : null);
		});
		context.jsonGraph.getCells().add(jsonNote);
		// add note to parent region
		if (parent instanceof JsonRegion) {
			((JsonRegion) parent).getEmbeds().add(jsonNote.getId());
		}
		_notationUtil.setBounds(jsonNote, note, context.jsonGraph);
		// Set after setBounds, placing notes below transitions at 1000.
		jsonNote.setZ(900);
		result = jsonNote;
		return result;
	}

	/**
	 * Converts a region: adds its cell, embeds it in a parent state, copies bounds and notes from
	 * its view, then converts every vertex in it with the region cell as parent.
	 */
	protected void _toJSON(Region region, JsonCell parent, @Extension Context context) {
		JsonRegion jsonRegion = ObjectExtensions.operator_doubleArrow(new JsonRegion(), it -> {
			it.setName(region.getName());
			it.setId(context.ID(region));
			it.setParent(parent != null ? parent.getId() : null);
			// Top-level regions start at z 1; nested ones sit one above their parent state.
			it.setZ(parent != null ? parent.getZ() + 1 : 1);
			// The region's zero-based position in its container's region list plus one, so the
			// first region gets 1.
			it.setPriority(regionPriority(region) + 1); // start priority with 1
		});
		// Added before its vertices, so vertices and transitions converted below can find this
		// cell by id.
		context.jsonGraph.getCells().add(jsonRegion);
		if (parent instanceof JsonState) {
			((JsonState) parent).getEmbeds().add(jsonRegion.getId());
		}
		Node node = _notationUtil.findNotationView(region, context.diagram, Region.class.getSimpleName());
		if (node != null) {
			_notationUtil.setBounds(jsonRegion, node, context.jsonGraph);
			// get child state comment nodes
			Shape childState = IterableExtensions.head(Iterables.filter(node.getPersistedChildren(), Shape.class));
			// Only shapes whose type is "Note" become note cells, each embedded in this region.
			IterableExtensions.filter(Iterables.filter(childState.getPersistedChildren(), Shape.class),
					shape -> Objects.equals(shape.getType(), "Note")).forEach(n -> toJSONNote(n, jsonRegion, context));
		}
		// expand regions
		region.getVertices().forEach(v -> toJSON(v, jsonRegion, context));
	}

	/**
	 * Reads parent.getZ() without a null check, so it needs a non-null parent cell; regions always
	 * pass their own cell.
	 */
	protected void _toJSON(State state, JsonCell parent, @Extension Context context) {
		JsonState jsonState = ObjectExtensions.operator_doubleArrow(new JsonState(), it -> {
			it.setId(context.ID(state));
			it.setParent(parent != null ? parent.getId() : null);
			it.setName(state.getName());
			it.setSpecification(state.getSpecification());
			it.setDocumentation(state.getDocumentation());
			it.setZ(parent.getZ() + 1);
		});

		// Added before its regions and transitions, so nested cells and transitions whose common
		// ancestor is this state can find it.
		context.jsonGraph.getCells().add(jsonState);
		// add state view as embedding to parent region cell
		if (parent instanceof JsonRegion) {
			((JsonRegion) parent).getEmbeds().add(jsonState.getId());
		}

		Node node = _notationUtil.findNotationView(state, context.diagram, State.class.getSimpleName());
		if (node != null) {
			// get regionLayout
			BooleanValueStyle layoutStyle = IterableExtensions.findFirst(
					Iterables.filter(node.getStyles(), BooleanValueStyle.class),
					style -> Objects.equals(style.getName(), "isHorizontal"));
			// A missing isHorizontal style defaults to a horizontal region layout.
			boolean isHorizontal = layoutStyle != null ? layoutStyle.isBooleanValue() : true;
			String layoutValue = isHorizontal ? "horizontal" : "vertical";
			jsonState.setRegionLayout(layoutValue);

			// get show specification
			StringValueStyle featureToShow = IterableExtensions.findFirst(
					Iterables.filter(node.getStyles(), StringValueStyle.class),
					style -> Objects.equals(style.getName(), "featureToShow"));
			// Same rule as for transitions: with no style the specification is shown.
			boolean showSpecification = featureToShow != null
					? Objects.equals(featureToShow.getStringValue(), "specification")
					: true;
			jsonState.setShowSpecification(showSpecification);

			_notationUtil.setBounds(jsonState, node, context.jsonGraph);
		}
		state.getRegions().forEach(r -> toJSON(r, jsonState, context));
		// The transition handler ignores its parent argument; the real parent comes from the
		// common ancestor of source and target.
		state.getOutgoingTransitions().forEach(t -> toJSON(t, jsonState, context));
	}

	/**
	 * Creates a label cell and the entry cell, embeds the label in the entry, and places the label
	 * below the entry when a view exists.
	 */
	protected void _toJSON(Entry entry, JsonCell parent, @Extension Context context) {
		JsonNodeLabel nodeLabel = ObjectExtensions.operator_doubleArrow(new JsonNodeLabel(), it -> {
			// A null or empty entry name leaves the label's name at its default.
			if (!StringExtensions.isNullOrEmpty(entry.getName())) {
				it.setName(entry.getName());
			}
			it.setParent(context.ID(entry));
			// The label id is a fresh UUID that is not stored in the Context, so it changes on
			// every run and cannot be looked up through ID.
			it.setId(EcoreUtil.generateUUID());
			it.setZ(1000);
		});
		// The label cell comes before the entry cell in the graph's cell list.
		context.jsonGraph.getCells().add(nodeLabel);

		JsonEntry jsonEntry = ObjectExtensions.operator_doubleArrow(new JsonEntry(), it -> {
			it.setId(context.ID(entry));
			// The kind's name with its first letter upper-cased.
			it.setEntryKind(StringExtensions.toFirstUpper(entry.getKind().getName()));
			it.setParent(parent != null ? parent.getId() : null);
			it.setZ(parent.getZ() + 1);
			// embed the label node in this entry
			it.getEmbeds().add(nodeLabel.getId());
		});
		context.jsonGraph.getCells().add(jsonEntry);
		if (parent instanceof JsonRegion) {
			((JsonRegion) parent).getEmbeds().add(jsonEntry.getId());
		}

		// The expected view type depends on the entry kind and is resolved by the node model
		// factory.
		Node node = _notationUtil.findNotationView(entry, context.diagram, _nodeModelFactory.entryNodeName(entry.getKind()));
		if (node != null) {
			// set position and dimensions
			_notationUtil.setBounds(jsonEntry, node, context.jsonGraph);
			// set labelposition
			JsonPosition labelPosition = ObjectExtensions.operator_doubleArrow(new JsonPosition(), it -> {
				it.setX(jsonEntry.getPosition().getX());
				// The label sits 22 units below the entry's position filled in just above: an
				// entry at (100, 40) puts its label at (100, 62).
				it.setY(jsonEntry.getPosition().getY() + 22.0);
			});
			nodeLabel.setPosition(labelPosition);
		}
		entry.getOutgoingTransitions().forEach(t -> toJSON(t, jsonEntry, context));
	}

	/**
	 * Same steps as for entries, except that the exit cell also carries the name and the view type
	 * is fixed.
	 */
	protected void _toJSON(Exit exit, JsonCell parent, @Extension Context context) {
		// create label node
		JsonNodeLabel nodeLabel = ObjectExtensions.operator_doubleArrow(new JsonNodeLabel(), it -> {
			if (!StringExtensions.isNullOrEmpty(exit.getName())) {
				it.setName(exit.getName());
			}
			it.setParent(context.ID(exit));
			it.setId(EcoreUtil.generateUUID());
			it.setZ(1000);
		});
		context.jsonGraph.getCells().add(nodeLabel);
		JsonExit jsonExit = ObjectExtensions.operator_doubleArrow(new JsonExit(), it -> {
			it.setId(context.ID(exit));
			if (!StringExtensions.isNullOrEmpty(exit.getName())) {
				it.setName(exit.getName());
			}
			it.setParent(parent != null ? parent.getId() : null);
			it.setZ(parent.getZ() + 1);
			// embed the label node in this exit
			it.getEmbeds().add(nodeLabel.getId());
		});
		context.jsonGraph.getCells().add(jsonExit);
		if (parent instanceof JsonRegion) {
			((JsonRegion) parent).getEmbeds().add(jsonExit.getId());
		}

		// Exit views are looked up under the fixed type "Exit".
		Node node = _notationUtil.findNotationView(exit, context.diagram, "Exit");
		if (node != null) {
			// set position and dimensions
			_notationUtil.setBounds(jsonExit, node, context.jsonGraph);
		}
		JsonPosition position = jsonExit.getPosition();
		// The label offset is applied whenever the exit has a position, whether or not a view was
		// found, using the same 22-unit downward shift as entries.
		if (position != null) {
			JsonPosition labelPosition = ObjectExtensions.operator_doubleArrow(new JsonPosition(), it -> {
				it.setX(jsonExit.getPosition().getX());
				it.setY(jsonExit.getPosition().getY() + 22.0);
			});
			nodeLabel.setPosition(labelPosition);
		}
		exit.getOutgoingTransitions().forEach(t -> toJSON(t, jsonExit, context));
	}

	/**
	 * Final states get no label, and their outgoing transitions are not converted.
	 */
	protected void _toJSON(FinalState finalState, JsonCell parent, @Extension Context context) {
		JsonFinal jsonFinal = ObjectExtensions.operator_doubleArrow(new JsonFinal(), it -> {
			it.setId(context.ID(finalState));
			it.setParent(parent != null ? parent.getId() : null);
			it.setZ(parent.getZ() + 1);
		});
		context.jsonGraph.getCells().add(jsonFinal);
		if (parent instanceof JsonRegion) {
			((JsonRegion) parent).getEmbeds().add(jsonFinal.getId());
		}

		Node node = _notationUtil.findNotationView(finalState, context.diagram, FinalState.class.getSimpleName());
		if (node != null) {
			// set position and dimensions
			_notationUtil.setBounds(jsonFinal, node, context.jsonGraph);
		}
	}

	/**
	 * Same cell, embed and bounds steps as a final state, then the outgoing transitions of the
	 * choice.
	 */
	protected void _toJSON(Choice choice, JsonCell parent, @Extension Context context) {
		JsonChoice jsonChoice = ObjectExtensions.operator_doubleArrow(new JsonChoice(), it -> {
			it.setId(context.ID(choice));
			it.setParent(parent != null ? parent.getId() : null);
			it.setZ(parent.getZ() + 1);
		});
		context.jsonGraph.getCells().add(jsonChoice);
		if (parent instanceof JsonRegion) {
			((JsonRegion) parent).getEmbeds().add(jsonChoice.getId());
		}

		Node node = _notationUtil.findNotationView(choice, context.diagram, Choice.class.getSimpleName());
		if (node != null) {
			// set position and dimensions
			_notationUtil.setBounds(jsonChoice, node, context.jsonGraph);
		}
		choice.getOutgoingTransitions().forEach(t -> toJSON(t, jsonChoice, context));
	}

	/**
	 * Same steps as a choice, looked up under the Synchronization view type.
	 */
	protected void _toJSON(Synchronization sync, JsonCell parent, @Extension Context context) {
		JsonSynchronization jsonSync = ObjectExtensions.operator_doubleArrow(new JsonSynchronization(), it -> {
			it.setId(context.ID(sync));
			it.setParent(parent != null ? parent.getId() : null);
			it.setZ(parent.getZ() + 1);
		});
		context.jsonGraph.getCells().add(jsonSync);
		if (parent instanceof JsonRegion) {
			((JsonRegion) parent).getEmbeds().add(jsonSync.getId());
		}

		Node node = _notationUtil.findNotationView(sync, context.diagram, Synchronization.class.getSimpleName());
		if (node != null) {
			// set position and dimensions
			_notationUtil.setBounds(jsonSync, node, context.jsonGraph);
		}
		sync.getOutgoingTransitions().forEach(t -> toJSON(t, jsonSync, context));
	}

	protected int priority(Transition it) {
		// The container is cast to Vertex; indexOf returns -1 when the transition is not in its
		// outgoing list, which would make the stored priority "0".
		return ((Vertex) it.eContainer()).getOutgoingTransitions().indexOf(it);
	}

	protected int regionPriority(Region it) {
		// The container must be a CompositeElement; the order of its region list sets region
		// priority.
		return ((CompositeElement) it.eContainer()).getRegions().indexOf(it);
	}

	/**
	 * Walks each ancestor of a, starting from its container, and scans all ancestors of b for the
	 * same object; a and b themselves are never returned. Example: source in region R, target in
	 * region R2 of a state S inside R gives x = R, y = R2, S, R, so the result is R. A null
	 * argument, or no shared ancestor, gives null.
	 */
	protected static EObject commonAncestor(EObject a, EObject b) {
		EObject x = a != null ? a.eContainer() : null;
		while (x != null) {
			EObject y = b != null ? b.eContainer() : null;
			while (y != null) {
				if (x == y) {
					return x;
				}
				y = y.eContainer();
			}
			x = x.eContainer();
		}
		return null;
	}

	/**
	 * Picks a handler by runtime type, checking enumeration, complex type and package in that
	 * order. A null element throws IllegalArgumentException, and any other type reaches the
	 * fallback that returns null.
	 */
	@XbaseGenerated
	protected JsonTypeMember transformTypeMember(NamedElement element) {
		if (element instanceof EnumerationType) {
			return _transformTypeMember((EnumerationType) element);
		}
		if (element instanceof ComplexType) {
			return _transformTypeMember((ComplexType) element);
		}
		if (element instanceof com.syvilia.base.types.Package) {
			return _transformTypeMember((com.syvilia.base.types.Package) element);
		}
		if (element != null) {
			return _transformTypeMember(element);
		}
		throw new IllegalArgumentException("Unhandled parameter types: "
				+ Arrays.asList(new Object[]{element}).toString());
	}

	/**
	 * Picks a handler by runtime type; FinalState is tested before State, so a final state that is
	 * also a State gets the final-state handler. Null and unlisted types throw
	 * IllegalArgumentException.
	 */
	@XbaseGenerated
	protected void toJSON(NamedElement element, JsonCell parent, Context context) {
		if (element instanceof Transition) {
			_toJSON((Transition) element, parent, context);
			return;
		}
		if (element instanceof Choice) {
			_toJSON((Choice) element, parent, context);
			return;
		}
		if (element instanceof Entry) {
			_toJSON((Entry) element, parent, context);
			return;
		}
		if (element instanceof Exit) {
			_toJSON((Exit) element, parent, context);
			return;
		}
		if (element instanceof FinalState) {
			_toJSON((FinalState) element, parent, context);
			return;
		}
		if (element instanceof State) {
			_toJSON((State) element, parent, context);
			return;
		}
		if (element instanceof Synchronization) {
			_toJSON((Synchronization) element, parent, context);
			return;
		}
		if (element instanceof Region) {
			_toJSON((Region) element, parent, context);
			return;
		}
		throw new IllegalArgumentException("Unhandled parameter types: "
				+ Arrays.asList(new Object[]{element, parent, context}).toString());
	}

	/**
	 * State shared by all handlers of one transformation: the graph every cell is appended to, an
	 * id cache for resources that are not XMLResources, and the diagram used for view lookups.
	 */
	public static class Context {

		private final JsonGraph jsonGraph = new JsonGraph();
		/**
		 * Used only when the object's resource is not an XMLResource; XML resources keep ids on
		 * the resource itself.
		 */
		private final HashMap<EObject, String> idMap = new HashMap<>();
		/**
		 * Set by transform before any handler runs.
		 */
		private Diagram diagram;

		// returns the object's id, generating and storing a new one if none exists
		protected String ID(EObject object) {
			// Within one Context the same object always gets the same id: an existing XML or
			// cached id is reused, otherwise a UUID is generated and stored. For XML resources the
			// new id is written into the resource itself.
			String id = getObjectId(object.eResource(), object);
			// An empty existing id counts as missing and is replaced.
			if (StringExtensions.isNullOrEmpty(id)) {
				id = EcoreUtil.generateUUID();
				setObjectId(object.eResource(), object, id);
			}
			return id;
		}

		protected String _getObjectId(XMLResource r, EObject object) {
			return r.getID(object);
		}

		protected String _getObjectId(Resource r, EObject object) {
			return idMap.get(object);
		}

		/**
		 * ID ignores this return value: the XML variant returns null, and the map variant returns
		 * the previous mapping.
		 */
		protected String _setObjectId(XMLResource r, EObject object, String id) {
			r.setID(object, id);
			return null;
		}

		protected String _setObjectId(Resource r, EObject object, String id) {
			return idMap.put(object, id);
		}

		/**
		 * An object outside any resource has a null resource and reaches the
		 * IllegalArgumentException below.
		 */
		@XbaseGenerated
		protected String getObjectId(Resource r, EObject object) {
			if (r instanceof XMLResource) {
				return _getObjectId((XMLResource) r, object);
			}
			if (r != null) {
				return _getObjectId(r, object);
			}
			throw new IllegalArgumentException("Unhandled parameter types: "
					+ Arrays.asList(new Object[]{r, object}).toString());
		}

		@XbaseGenerated
		protected String setObjectId(Resource r, EObject object, String id) {
			if (r instanceof XMLResource) {
				return _setObjectId((XMLResource) r, object, id);
			}
			if (r != null) {
				return _setObjectId(r, object, id);
			}
			throw new IllegalArgumentException("Unhandled parameter types: "
					+ Arrays.asList(new Object[]{r, object, id}).toString());
		}
	}

}
