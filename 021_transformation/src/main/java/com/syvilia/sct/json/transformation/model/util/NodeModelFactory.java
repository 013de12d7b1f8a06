/*
 * Builds GMF notation views (nodes, shapes and edges) for statechart elements: regions, states,
 * entries, exits, final states, choices, synchronizations, notes and transitions. Each method
 * starts from a fresh object made by the shared NotationFactory, sets its type string and, in most
 * cases, its semantic element, and attaches styles and an empty layout constraint. It then nests
 * child views such as name labels and compartments. The steps are chained with Xtend's
 * operator_doubleArrow, which runs a procedure on an object and returns that same object, so each
 * chained step configures the view built by the step before. The methods share no state beyond the
 * factory, so they can be called in any order and each call returns a new, independent view tree.
 */
package com.syvilia.sct.json.transformation.model.util;

import com.syvilia.sct.model.sgraph.Choice;
import com.syvilia.sct.model.sgraph.Entry;
import com.syvilia.sct.model.sgraph.EntryKind;
import com.syvilia.sct.model.sgraph.Exit;
import com.syvilia.sct.model.sgraph.FinalState;
import com.syvilia.sct.model.sgraph.Region;
import com.syvilia.sct.model.sgraph.State;
import com.syvilia.sct.model.sgraph.Synchronization;
import com.syvilia.sct.model.sgraph.Transition;

import org.eclipse.emf.common.util.EList;
import org.eclipse.gmf.runtime.notation.BasicDecorationNode;
import org.eclipse.gmf.runtime.notation.BooleanValueStyle;
import org.eclipse.gmf.runtime.notation.Bounds;
import org.eclipse.gmf.runtime.notation.Compartment;
import org.eclipse.gmf.runtime.notation.ConnectorStyle;
import org.eclipse.gmf.runtime.notation.DecorationNode;
import org.eclipse.gmf.runtime.notation.Edge;
import org.eclipse.gmf.runtime.notation.FontStyle;
import org.eclipse.gmf.runtime.notation.LineTypeStyle;
import org.eclipse.gmf.runtime.notation.Location;
import org.eclipse.gmf.runtime.notation.NamedStyle;
import org.eclipse.gmf.runtime.notation.Node;
import org.eclipse.gmf.runtime.notation.NotationFactory;
import org.eclipse.gmf.runtime.notation.RelativeBendpoints;
import org.eclipse.gmf.runtime.notation.Routing;
import org.eclipse.gmf.runtime.notation.Shape;
import org.eclipse.gmf.runtime.notation.ShapeStyle;
import org.eclipse.gmf.runtime.notation.Style;
import org.eclipse.gmf.runtime.notation.TextStyle;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.ObjectExtensions;
import org.eclipse.xtext.xbase.lib.Procedures.Procedure1;

public class NodeModelFactory {

	@Extension
	private NotationFactory notationFactory = NotationFactory.eINSTANCE;

	// Region
	public Node createRegionNode(final Region element) {
		// A region view is built in three chained steps on the same Node: the node with its type,
		// element, bounds and shape style; then a name label; then a compartment shape. Because
		// each step calls insertChild in sequence, the label becomes the first child and the
		// compartment the second.
		Node _createNode = this.notationFactory.createNode();
		final Procedure1<Node> _function = (Node it) -> {
			it.setType("Region");
			it.setElement(element);
			Bounds _createBounds = this.notationFactory.createBounds();
			// Bounds are created with default values, so no size or position is set here.
			it.setLayoutConstraint(_createBounds);
			EList<Style> _styles = it.getStyles();
			ShapeStyle _createShapeStyle = this.notationFactory.createShapeStyle();
			final Procedure1<ShapeStyle> _function_1 = (ShapeStyle it_1) -> {
				it_1.setFontName("Verdana");
				// Fill and line colours are packed integers. The region fill differs from the
				// state fill, but the line colour matches the state's line colour.
				it_1.setFillColor(Integer.valueOf(16448250));
				it_1.setLineColor(Integer.valueOf(12632256));
			};
			ShapeStyle _doubleArrow = ObjectExtensions.<ShapeStyle> operator_doubleArrow(
					_createShapeStyle, _function_1);
			_styles.add(_doubleArrow);
		};
		// operator_doubleArrow applies the procedure to _createNode and returns that same
		// instance, so _doubleArrow is the configured node and not a copy.
		Node _doubleArrow = ObjectExtensions.<Node> operator_doubleArrow(_createNode,
				_function);
		final Procedure1<Node> _function_1 = (Node it) -> {
			DecorationNode _createDecorationNode = this.notationFactory.createDecorationNode();
			final Procedure1<DecorationNode> _function_2 = (DecorationNode it_1) -> {
				// Unlike the state's name label, this label gets no semantic element. Only its
				// type, an unconfigured shape style and a default Location are set.
				it_1.setType("RegionName");
				EList<Style> _styles = it_1.getStyles();
				ShapeStyle _createShapeStyle = this.notationFactory.createShapeStyle();
				_styles.add(_createShapeStyle);
				Location _createLocation = this.notationFactory.createLocation();
				it_1.setLayoutConstraint(_createLocation);
			};
			DecorationNode _label = ObjectExtensions.<DecorationNode> operator_doubleArrow(
					_createDecorationNode, _function_2);
			it.insertChild(_label);
		};
		Node _doubleArrow_1 = ObjectExtensions.<Node> operator_doubleArrow(_doubleArrow,
				_function_1);
		final Procedure1<Node> _function_2 = (Node it) -> {
			Shape _createShape = this.notationFactory.createShape();
			final Procedure1<Shape> _function_3 = (Shape it_1) -> {
				// The compartment points at the same Region as its parent node, so two views in
				// the tree reference one semantic object.
				it_1.setType("RegionCompartment");
				it_1.setElement(element);
				Bounds _createBounds_1 = this.notationFactory.createBounds();
				it_1.setLayoutConstraint(_createBounds_1);
			};
			Shape _doubleArrow_2 = ObjectExtensions.<Shape> operator_doubleArrow(
					_createShape, _function_3);
			it.insertChild(_doubleArrow_2);
		};
		// The last chained step returns the Node created at the start of the method, which now
		// holds both children.
		return ObjectExtensions.<Node> operator_doubleArrow(_doubleArrow_1, _function_2);
	}

	// State
	public Node createStateNode(final State element) {

		// The block always assigns this variable from operator_doubleArrow before returning. The
		// null initial value is never returned as long as the chain completes.
		Node _xblockexpression = null;
		{
			Node _createNode = this.notationFactory.createNode();
			final Procedure1<Node> _function = (Node it) -> {
				// State nodes receive three styles in order: a shape style with font and colours,
				// a FontStyle left at its defaults, and a boolean named style.
				it.setType("State");
				it.setElement(element);
				EList<Style> _styles = it.getStyles();
				ShapeStyle _createShapeStyle = this.notationFactory.createShapeStyle();
				final Procedure1<ShapeStyle> _function_1 = (ShapeStyle it_1) -> {
					it_1.setFontName("Verdana");
					it_1.setFillColor(Integer.valueOf(15720400));
					it_1.setLineColor(Integer.valueOf(12632256));
				};
				ShapeStyle _doubleArrow = ObjectExtensions.<ShapeStyle> operator_doubleArrow(
						_createShapeStyle, _function_1);
				_styles.add(_doubleArrow);
				EList<Style> _styles_1 = it.getStyles();
				FontStyle _createFontStyle = this.notationFactory.createFontStyle();
				_styles_1.add(_createFontStyle);
				EList<Style> _styles_2 = it.getStyles();
				// This named boolean style has the name isHorizontal and is set to true. Its
				// meaning is read by whatever consumes the notation model, not by this class.
				BooleanValueStyle _createBooleanValueStyle = this.notationFactory.createBooleanValueStyle();
				final Procedure1<BooleanValueStyle> _function_2 = (BooleanValueStyle it_1) -> {
					it_1.setName("isHorizontal");
					it_1.setBooleanValue(true);
				};
				BooleanValueStyle _doubleArrow_1 = ObjectExtensions.<BooleanValueStyle> operator_doubleArrow(
						_createBooleanValueStyle, _function_2);
				_styles_2.add(_doubleArrow_1);
				Bounds _createBounds = this.notationFactory.createBounds();
				it.setLayoutConstraint(_createBounds);
			};
			Node _doubleArrow = ObjectExtensions.<Node> operator_doubleArrow(
					_createNode, _function);
			// The state's name label, unlike the region's, carries the State as its element and is
			// inserted as the state node's first child.
			final Procedure1<Node> _function_1 = (Node it) -> {
				DecorationNode _createDecorationNode = this.notationFactory.createDecorationNode();
				final Procedure1<DecorationNode> _function_2 = (DecorationNode it_1) -> {
					it_1.setElement(element);
					it_1.setType("StateName");
					EList<Style> _styles = it_1.getStyles();
					ShapeStyle _createShapeStyle = this.notationFactory.createShapeStyle();
					_styles.add(_createShapeStyle);
					Location _createLocation = this.notationFactory.createLocation();
					it_1.setLayoutConstraint(_createLocation);
				};
				DecorationNode _doubleArrow_1 = ObjectExtensions.<DecorationNode> operator_doubleArrow(
						_createDecorationNode, _function_2);
				it.insertChild(_doubleArrow_1);
			};
			Node _doubleArrow_1 = ObjectExtensions.<Node> operator_doubleArrow(
					_doubleArrow, _function_1);
			// The text compartment carries the State and holds one inner shape, which has a type,
			// bounds and its own shape style but no semantic element.
			final Procedure1<Node> _function_2 = (Node it) -> {
				Compartment _createCompartment = this.notationFactory.createCompartment();
				final Procedure1<Compartment> _function_3 = (Compartment it_1) -> {
					it_1.setElement(element);
					it_1.setType("StateTextCompartment");
					Shape _createShape = this.notationFactory.createShape();
					final Procedure1<Shape> _function_4 = (Shape it_2) -> {
						it_2.setType("StateTextCompartmentExpression");
						Bounds _createBounds_1 = this.notationFactory.createBounds();
						it_2.setLayoutConstraint(_createBounds_1);
						EList<Style> _styles = it_2.getStyles();
						ShapeStyle _createShapeStyle = this.notationFactory.createShapeStyle();
						final Procedure1<ShapeStyle> _function_5 = (ShapeStyle it_3) -> {
							it_3.setFontName("Verdana");
							it_3.setLineColor(Integer.valueOf(4210752));
						};
						ShapeStyle _doubleArrow_2 = ObjectExtensions.<ShapeStyle> operator_doubleArrow(
								_createShapeStyle, _function_5);
						_styles.add(_doubleArrow_2);
					};
					Shape _doubleArrow_2 = ObjectExtensions.<Shape> operator_doubleArrow(
							_createShape, _function_4);
					it_1.insertChild(_doubleArrow_2);
				};
				Compartment _doubleArrow_2 = ObjectExtensions.<Compartment> operator_doubleArrow(
						_createCompartment, _function_3);
				it.insertChild(_doubleArrow_2);
			};
			Node _doubleArrow_2 = ObjectExtensions.<Node> operator_doubleArrow(
					_doubleArrow_1, _function_2);
			// The figure compartment gets only a type, with no element, styles, layout or
			// children. Because it is inserted last, the state's children are ordered as name
			// label, text compartment, figure compartment.
			final Procedure1<Node> _function_3 = (Node it) -> {
				Compartment _createCompartment = this.notationFactory.createCompartment();
				final Procedure1<Compartment> _function_4 = (Compartment it_1) -> {
					it_1.setType("StateFigureCompartment");
				};
				Compartment _doubleArrow_3 = ObjectExtensions.<Compartment> operator_doubleArrow(
						_createCompartment, _function_4);
				it.insertChild(_doubleArrow_3);
			};
			_xblockexpression = ObjectExtensions.<Node> operator_doubleArrow(
					_doubleArrow_2, _function_3);
		}
		return _xblockexpression;
	}

	// Entry
	public Node createEntryNode(final Entry element) {
		Node _xblockexpression = null;
		{
			Node _createNode = this.notationFactory.createNode();
			final Procedure1<Node> _function = (Node it) -> {
				// The node type depends on the entry kind. For example, DEEP_HISTORY yields
				// "DeepHistory". A null kind, or any kind other than the three mapped by
				// entryNodeName, leaves the type null.
				it.setType(this.entryNodeName(element.getKind()));
				it.setElement(element);
				Bounds _createBounds = this.notationFactory.createBounds();
				it.setLayoutConstraint(_createBounds);
				EList<Style> _styles = it.getStyles();
				ShapeStyle _createShapeStyle = this.notationFactory.createShapeStyle();
				final Procedure1<ShapeStyle> _function_1 = (ShapeStyle it_1) -> {
					it_1.setFontName("Verdana");
					// The entry uses its own fill and line colour integers, which differ from
					// those of every other node built in this class.
					it_1.setFillColor(Integer.valueOf(0));
					it_1.setLineColor(Integer.valueOf(16777215));
				};
				ShapeStyle _doubleArrow = ObjectExtensions.<ShapeStyle> operator_doubleArrow(
						_createShapeStyle, _function_1);
				_styles.add(_doubleArrow);
				EList<Style> _styles_1 = it.getStyles();
				// A NamedStyle with only the name allowColors is added after the shape style. No
				// value is attached to it beyond the name.
				NamedStyle _createNamedStyle = this.notationFactory.createNamedStyle();
				final Procedure1<NamedStyle> _function_2 = (NamedStyle it_1) -> {
					it_1.setName("allowColors");
				};
				NamedStyle _doubleArrow_1 = ObjectExtensions.<NamedStyle> operator_doubleArrow(
						_createNamedStyle, _function_2);
				_styles_1.add(_doubleArrow_1);
			};
			Node _doubleArrow = ObjectExtensions.<Node> operator_doubleArrow(
					_createNode, _function);
			// Entries get a label container shape holding a BorderItemLabel decoration.
			// createExitNode builds an identical container, so any change to this structure
			// usually needs to be made in both places.
			final Procedure1<Node> _function_1 = (Node it) -> {
				Shape _createShape = this.notationFactory.createShape();
				final Procedure1<Shape> _function_2 = (Shape it_1) -> {
					it_1.setType("BorderItemLabelContainer");
					EList<Style> _styles = it_1.getStyles();
					ShapeStyle _createShapeStyle = this.notationFactory.createShapeStyle();
					final Procedure1<ShapeStyle> _function_3 = (ShapeStyle it_2) -> {
						it_2.setFontName("Verdana");
						it_2.setLineColor(Integer.valueOf(4210752));
					};
					ShapeStyle _doubleArrow_1 = ObjectExtensions.<ShapeStyle> operator_doubleArrow(
							_createShapeStyle, _function_3);
					_styles.add(_doubleArrow_1);
					Bounds _createBounds = this.notationFactory.createBounds();
					it_1.setLayoutConstraint(_createBounds);
					DecorationNode _createDecorationNode = this.notationFactory.createDecorationNode();
					final Procedure1<DecorationNode> _function_4 = (DecorationNode it_2) -> {
						it_2.setType("BorderItemLabel");
						EList<Style> _styles_1 = it_2.getStyles();
						ShapeStyle _createShapeStyle_1 = this.notationFactory.createShapeStyle();
						_styles_1.add(_createShapeStyle_1);
						Location _createLocation = this.notationFactory.createLocation();
						it_2.setLayoutConstraint(_createLocation);
					};
					DecorationNode _doubleArrow_2 = ObjectExtensions.<DecorationNode> operator_doubleArrow(
							_createDecorationNode, _function_4);
					it_1.insertChild(_doubleArrow_2);
				};
				Shape _doubleArrow_1 = ObjectExtensions.<Shape> operator_doubleArrow(
						_createShape, _function_2);
				it.insertChild(_doubleArrow_1);
			};
			_xblockexpression = ObjectExtensions.<Node> operator_doubleArrow(
					_doubleArrow, _function_1);
		}
		return _xblockexpression;
	}

	/**
	 * Maps an entry kind to the view type string used by createEntryNode. The three known kinds
	 * map to fixed names. For null, and for any other constant, the method returns null instead of
	 * throwing.
	 */
	public String entryNodeName(final EntryKind entryKind) {
		if (entryKind != null) {
			switch (entryKind) {
			case INITIAL:
				return "Entry";
			case SHALLOW_HISTORY:
				return "ShallowHistory";
			case DEEP_HISTORY:
				return "DeepHistory";
			// Unmapped constants break out of the switch and reach the shared null return below.
			default:
				break;
			}
		}
		return null;
	}

	// Exit
	public Node createExitNode(final Exit element) {
		// Exit nodes follow the entry pattern with a fixed type "Exit". They omit the fill colour
		// and the allowColors style, but keep the same border label container child.
		Node _xblockexpression = null;
		{
			Node _createNode = this.notationFactory.createNode();
			final Procedure1<Node> _function = (Node it) -> {
				it.setType("Exit");
				it.setElement(element);
				Bounds _createBounds = this.notationFactory.createBounds();
				it.setLayoutConstraint(_createBounds);
				EList<Style> _styles = it.getStyles();
				ShapeStyle _createShapeStyle = this.notationFactory.createShapeStyle();
				final Procedure1<ShapeStyle> _function_1 = (ShapeStyle it_1) -> {
					it_1.setFontName("Verdana");
					it_1.setLineColor(Integer.valueOf(4210752));
				};
				ShapeStyle _doubleArrow = ObjectExtensions.<ShapeStyle> operator_doubleArrow(
						_createShapeStyle, _function_1);
				_styles.add(_doubleArrow);
			};
			Node _doubleArrow = ObjectExtensions.<Node> operator_doubleArrow(
					_createNode, _function);
			final Procedure1<Node> _function_1 = (Node it) -> {
				Shape _createShape = this.notationFactory.createShape();
				final Procedure1<Shape> _function_2 = (Shape it_1) -> {
					// This container and label subtree matches the one built in createEntryNode,
					// down to the type strings, colour and default layout objects.
					it_1.setType("BorderItemLabelContainer");
					EList<Style> _styles = it_1.getStyles();
					ShapeStyle _createShapeStyle = this.notationFactory.createShapeStyle();
					final Procedure1<ShapeStyle> _function_3 = (ShapeStyle it_2) -> {
						it_2.setFontName("Verdana");
						it_2.setLineColor(Integer.valueOf(4210752));
					};
					ShapeStyle _doubleArrow_1 = ObjectExtensions.<ShapeStyle> operator_doubleArrow(
							_createShapeStyle, _function_3);
					_styles.add(_doubleArrow_1);
					Bounds _createBounds = this.notationFactory.createBounds();
					it_1.setLayoutConstraint(_createBounds);
					DecorationNode _createDecorationNode = this.notationFactory.createDecorationNode();
					final Procedure1<DecorationNode> _function_4 = (DecorationNode it_2) -> {
						it_2.setType("BorderItemLabel");
						EList<Style> _styles_1 = it_2.getStyles();
						ShapeStyle _createShapeStyle_1 = this.notationFactory.createShapeStyle();
						_styles_1.add(_createShapeStyle_1);
						Location _createLocation = this.notationFactory.createLocation();
						it_2.setLayoutConstraint(_createLocation);
					};
					DecorationNode _doubleArrow_2 = ObjectExtensions.<DecorationNode> operator_doubleArrow(
							_createDecorationNode, _function_4);
					it_1.insertChild(_doubleArrow_2);
				};
				Shape _doubleArrow_1 = ObjectExtensions.<Shape> operator_doubleArrow(
						_createShape, _function_2);
				it.insertChild(_doubleArrow_1);
			};
			_xblockexpression = ObjectExtensions.<Node> operator_doubleArrow(
					_doubleArrow, _function_1);
		}
		return _xblockexpression;
	}

	// Final
	public Node createFinalNode(final FinalState element) {
		// Final states are a single node with a type, element, default bounds and one shape style.
		// No child views are added.
		Node _createNode = this.notationFactory.createNode();
		final Procedure1<Node> _function = (Node it) -> {
			it.setType("FinalState");
			it.setElement(element);
			Bounds _createBounds = this.notationFactory.createBounds();
			it.setLayoutConstraint(_createBounds);
			EList<Style> _styles = it.getStyles();
			ShapeStyle _createShapeStyle = this.notationFactory.createShapeStyle();
			final Procedure1<ShapeStyle> _function_1 = (ShapeStyle it_1) -> {
				it_1.setFontName("Verdana");
				it_1.setLineColor(Integer.valueOf(4210752));
			};
			ShapeStyle _doubleArrow = ObjectExtensions.<ShapeStyle> operator_doubleArrow(
					_createShapeStyle, _function_1);
			_styles.add(_doubleArrow);
		};
		return ObjectExtensions.<Node> operator_doubleArrow(_createNode, _function);
	}

	// Choice
	public Node createChoiceNode(final Choice element) {
		// Choice nodes are built exactly like final-state and synchronization nodes except for the
		// type string. All three are childless single-level nodes.
		Node _createNode = this.notationFactory.createNode();
		final Procedure1<Node> _function = (Node it) -> {
			it.setType("Choice");
			it.setElement(element);
			Bounds _createBounds = this.notationFactory.createBounds();
			it.setLayoutConstraint(_createBounds);
			EList<Style> _styles = it.getStyles();
			ShapeStyle _createShapeStyle = this.notationFactory.createShapeStyle();
			final Procedure1<ShapeStyle> _function_1 = (ShapeStyle it_1) -> {
				it_1.setFontName("Verdana");
				it_1.setLineColor(Integer.valueOf(4210752));
			};
			ShapeStyle _doubleArrow = ObjectExtensions.<ShapeStyle> operator_doubleArrow(
					_createShapeStyle, _function_1);
			_styles.add(_doubleArrow);
		};
		return ObjectExtensions.<Node> operator_doubleArrow(_createNode, _function);
	}

	// Synch
	public Node createSynchNode(final Synchronization element) {
		// Synchronization nodes share the single-level layout of choice and final nodes. They use
		// the type "Synchronization" and the same line colour.
		Node _createNode = this.notationFactory.createNode();
		final Procedure1<Node> _function = (Node it) -> {
			it.setType("Synchronization");
			it.setElement(element);
			Bounds _createBounds = this.notationFactory.createBounds();
			it.setLayoutConstraint(_createBounds);
			EList<Style> _styles = it.getStyles();
			ShapeStyle _createShapeStyle = this.notationFactory.createShapeStyle();
			final Procedure1<ShapeStyle> _function_1 = (ShapeStyle it_1) -> {
				it_1.setFontName("Verdana");
				it_1.setLineColor(Integer.valueOf(4210752));
			};
			ShapeStyle _doubleArrow = ObjectExtensions.<ShapeStyle> operator_doubleArrow(
					_createShapeStyle, _function_1);
			_styles.add(_doubleArrow);
		};
		return ObjectExtensions.<Node> operator_doubleArrow(_createNode, _function);
	}

	// Note
	public Shape createNoteShape() {
		// The note shape, unlike the other factory methods, sets no semantic element. It also sets
		// font, colours and line width directly on the Shape itself rather than through a separate
		// ShapeStyle.
		Shape _createShape = this.notationFactory.createShape();
		final Procedure1<Shape> _function = (Shape it) -> {
			it.setType("Note");
			it.setFontName("Verdana");
			it.setFillColor(Integer.valueOf(13369343));
			it.setLineColor(Integer.valueOf(6737151));
			// The line width is fixed at 1. The fill and line colour integers used for notes
			// appear nowhere else in this class.
			it.setLineWidth(Integer.valueOf(1));
			Bounds _createBounds = this.notationFactory.createBounds();
			it.setLayoutConstraint(_createBounds);
			EList<Style> _styles = it.getStyles();
			TextStyle _createTextStyle = this.notationFactory.createTextStyle();
			// The procedure is empty, so the TextStyle is added with all of its default values.
			// The LineTypeStyle below is added the same way.
			final Procedure1<TextStyle> _function_1 = (TextStyle it_1) -> {
			};
			TextStyle _doubleArrow = ObjectExtensions.<TextStyle> operator_doubleArrow(
					_createTextStyle, _function_1);
			_styles.add(_doubleArrow);
			EList<Style> _styles_1 = it.getStyles();
			LineTypeStyle _createLineTypeStyle = this.notationFactory.createLineTypeStyle();
			final Procedure1<LineTypeStyle> _function_2 = (LineTypeStyle it_1) -> {
			};
			LineTypeStyle _doubleArrow_1 = ObjectExtensions.<LineTypeStyle> operator_doubleArrow(
					_createLineTypeStyle, _function_2);
			_styles_1.add(_doubleArrow_1);
			// The note holds one child, a BasicDecorationNode of type "Description" with no
			// element or layout constraint, which is its only child.
			BasicDecorationNode _createBasicDecorationNode = this.notationFactory.createBasicDecorationNode();
			final Procedure1<BasicDecorationNode> _function_3 = (BasicDecorationNode it_1) -> {
				it_1.setType("Description");
			};
			BasicDecorationNode _doubleArrow_2 = ObjectExtensions.<BasicDecorationNode> operator_doubleArrow(
					_createBasicDecorationNode, _function_3);
			it.insertChild(_doubleArrow_2);
		};
		return ObjectExtensions.<Shape> operator_doubleArrow(_createShape, _function);
	}

	// Transition
	public Edge createTransitionEdge(final Transition element) {
		// The transition edge gets its type and element, but no source or target view is set here.
		// Connecting the edge to nodes has to happen outside this method.
		Edge _createEdge = this.notationFactory.createEdge();
		final Procedure1<Edge> _function = (Edge it) -> {
			it.setType("Transition");
			it.setElement(element);
			// The bendpoints object is created empty, so the edge starts with no intermediate
			// points.
			RelativeBendpoints _createRelativeBendpoints = this.notationFactory.createRelativeBendpoints();
			it.setBendpoints(_createRelativeBendpoints);
			EList<Style> _styles = it.getStyles();
			ConnectorStyle _createConnectorStyle = this.notationFactory.createConnectorStyle();
			final Procedure1<ConnectorStyle> _function_1 = (ConnectorStyle it_1) -> {
				// Routing is set to rectilinear and the line colour to the same integer used by
				// the exit, choice and other outline styles.
				it_1.setRouting(Routing.RECTILINEAR_LITERAL);
				it_1.setLineColor(Integer.valueOf(4210752));
			};
			ConnectorStyle _doubleArrow = ObjectExtensions.<ConnectorStyle> operator_doubleArrow(
					_createConnectorStyle, _function_1);
			_styles.add(_doubleArrow);
			EList<Style> _styles_1 = it.getStyles();
			// Edge fonts are set through a separate FontStyle because the ConnectorStyle added
			// above only carries the routing and line colour here.
			FontStyle _createFontStyle = this.notationFactory.createFontStyle();
			final Procedure1<FontStyle> _function_2 = (FontStyle it_1) -> {
				it_1.setFontName("Verdana");
			};
			FontStyle _doubleArrow_1 = ObjectExtensions.<FontStyle> operator_doubleArrow(
					_createFontStyle, _function_2);
			_styles_1.add(_doubleArrow_1);
		};
		return ObjectExtensions.<Edge> operator_doubleArrow(_createEdge, _function);
	}
}
