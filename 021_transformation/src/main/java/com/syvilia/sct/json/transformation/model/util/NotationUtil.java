/*
 * Converts layout and colour data between the JSON graph model and GMF notation views, in both
 * directions. setBounds reads a node's notation bounds into a cell's position and size. It offsets
 * the position by the parent cell's position and, for children of a region, by a further 20 px
 * that toRelativeBounds removes again when building parent-relative bounds. The two finder methods
 * locate diagram nodes and edges by view type and semantic element, for use by the bounds and
 * bendpoint conversions. The colour methods are mutual inverses between GMF's blue-green-red
 * integer packing and #RRGGBB strings.
 */
package com.syvilia.sct.json.transformation.model.util;

import com.google.common.collect.Iterables;
import com.google.common.collect.Iterators;
import com.syvilia.sct.json.transformation.model.JsonCell;
import com.syvilia.sct.json.transformation.model.JsonGraph;
import com.syvilia.sct.json.transformation.model.JsonNote;
import com.syvilia.sct.json.transformation.model.JsonPosition;
import com.syvilia.sct.json.transformation.model.JsonRegion;
import com.syvilia.sct.json.transformation.model.JsonSize;
import com.syvilia.sct.json.transformation.model.JsonState;
import com.syvilia.sct.json.transformation.model.JsonSynchronization;
import com.syvilia.sct.json.transformation.model.JsonTransition;

import java.util.List;
import java.util.Objects;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.gmf.runtime.notation.Bounds;
import org.eclipse.gmf.runtime.notation.Diagram;
import org.eclipse.gmf.runtime.notation.Edge;
import org.eclipse.gmf.runtime.notation.Location;
import org.eclipse.gmf.runtime.notation.Node;
import org.eclipse.gmf.runtime.notation.NotationFactory;
import org.eclipse.gmf.runtime.notation.RelativeBendpoints;
import org.eclipse.gmf.runtime.notation.datatype.RelativeBendpoint;
import org.eclipse.xtext.xbase.lib.CollectionLiterals;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.Functions;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.IteratorExtensions;
import org.eclipse.xtext.xbase.lib.ListExtensions;
import org.eclipse.xtext.xbase.lib.ObjectExtensions;
import org.eclipse.xtext.xbase.lib.Procedures;

/**
 * Holds no state besides the notation factory, so one instance can serve any number of graphs and
 * diagrams.
 */
public class NotationUtil {

	/**
	 * The GMF factory that creates every Bounds and Location this class returns.
	 */
	@Extension
	private NotationFactory notationFactory = NotationFactory.eINSTANCE;

	/**
	 * Builds notation bounds relative to the cell's parent. For example, a cell at (130, 90)
	 * inside a region at (100, 50) gives x = 130 - 100 = 30 and y = 90 - 50 - 20 = 20. A null
	 * position or size leaves the matching bounds fields at the factory defaults.
	 */
	public Bounds toRelativeBounds(JsonGraph graph, JsonCell cell) {
		JsonCell _findParent = graph.findParent(cell);
		JsonPosition _position = null;
		if (_findParent!=null) {
			_position=_findParent.getPosition();
		}
		// When there is no parent, or the parent has no position, a fresh JsonPosition is used as
		// the offset.
		final JsonPosition offset = (_position != null) ? _position : new JsonPosition();
		Bounds _createBounds = this.notationFactory.createBounds();
		final Procedures.Procedure1<Bounds> _function = (Bounds it) -> {
			boolean _notEquals = (cell.getPosition() != null);
			if (_notEquals) {
				// Each coordinate is cast to int before subtracting, so fractions are truncated
				// separately: 130.7 - 100.2 gives 130 - 100 = 30.
				it.setX(((int) cell.getPosition().getX() - (int) offset.getX()));
				// The extra 20 px upward shift reverses the 20 px added in setBounds for cells
				// inside a region. It is applied only when the parent is a region.
				it.setY(((int) cell.getPosition().getY() - (int) offset.getY() - ((_findParent instanceof JsonRegion) ? 20 : 0)));
			}
			boolean _notEquals_1 = (cell.getSize() != null);
			if (_notEquals_1) {
				it.setWidth(((int) cell.getSize().getWidth()));
				it.setHeight(((int) cell.getSize().getHeight()));
			}
		};
		// The lambda is applied to the new Bounds, which is then returned.
		return ObjectExtensions.<Bounds>operator_doubleArrow(_createBounds, _function);
	}
	
	/**
	 * Writes the view's notation bounds into the cell as a position and a size. It returns without
	 * changing the cell if the view is null or its layout constraint is not a Bounds.
	 */
	public void setBounds(JsonCell cell, Node view, JsonGraph graph) {
		if (((view == null || !((view.getLayoutConstraint() instanceof Bounds)))))
			return;
		Bounds notationBounds = ((Bounds) view.getLayoutConstraint());
		JsonPosition _jsonPosition = new JsonPosition();
		final Procedures.Procedure1<JsonPosition> _function = (JsonPosition it) -> {
			it.setX(notationBounds.getX());
			it.setY(notationBounds.getY());
		};
		JsonPosition _doubleArrow = ObjectExtensions.<JsonPosition>operator_doubleArrow(_jsonPosition, _function);
		// The position must be set before the shift below, because the shift is called on the
		// cell's own position object.
		cell.setPosition(_doubleArrow);
		// The parent's stored position is used as is, so the result includes the parent's
		// placement only if that parent was positioned first.
		JsonCell _findParent = graph.findParent(cell);
		JsonPosition _position = null;
		if (_findParent!=null) {
			_position=_findParent.getPosition();
		}
		// A missing parent or parent position falls back to the shared EMPTY constant.
		final JsonPosition parentPosition = (_position != null) ? _position : JsonPosition.EMPTY;
		cell.getPosition().shift(parentPosition);
		// Adds the 20 px that toRelativeBounds subtracts for children of a region, so the two
		// methods round-trip.
		if ((_findParent instanceof JsonRegion)) {
			cell.getPosition().setY(cell.getPosition().getY() + 20);
		}
		JsonSize _jsonSize = new JsonSize();
		final Procedures.Procedure1<JsonSize> _function_1 = (JsonSize it) -> {
			double _xifexpression = (double) 0;
			int _width = notationBounds.getWidth();
			// A negative notation width is replaced by the cell's default width. For states and
			// regions that default is itself -1, so the negative value passes through.
			boolean _lessThan = (_width < 0);
			if (_lessThan) {
				_xifexpression = this.getDefaultSize(cell).getWidth();
			} else {
				_xifexpression = notationBounds.getWidth();
			}
			it.setWidth(_xifexpression);
			double _xifexpression_1 = (double) 0;
			int _height = notationBounds.getHeight();
			// Height follows the same rule as width, independently, so one dimension can be
			// defaulted while the other is kept.
			boolean _lessThan_1 = (_height < 0);
			if (_lessThan_1) {
				_xifexpression_1 = this.getDefaultSize(cell).getHeight();
			} else {
				_xifexpression_1 = notationBounds.getHeight();
			}
			it.setHeight(_xifexpression_1);
		};
		JsonSize _doubleArrow_1 = ObjectExtensions.<JsonSize>operator_doubleArrow(_jsonSize, _function_1);
		cell.setSize(_doubleArrow_1);
	}
	
	/**
	 * Emulates a type switch: the _matched flag makes the first matching branch win. States and
	 * regions get -1 x -1, synchronizations get 8 x 32 and notes get 100 x 50.
	 */
	public JsonSize getDefaultSize(JsonCell cell) {
		JsonSize _switchResult = null;
		boolean _matched = false;
		if ((cell instanceof JsonState)) {
			_matched=true;
			JsonSize _jsonSize = new JsonSize();
			final Procedures.Procedure1<JsonSize> _function = (JsonSize it) -> {
				it.setWidth((-1));
				it.setHeight((-1));
			};
			_switchResult = ObjectExtensions.<JsonSize>operator_doubleArrow(_jsonSize, _function);
		}
		if ((!_matched && (cell instanceof JsonRegion))) {
			_matched=true;
			JsonSize _jsonSize = new JsonSize();
			final Procedures.Procedure1<JsonSize> _function = (JsonSize it) -> {
				it.setWidth((-1));
				it.setHeight((-1));
			};
			_switchResult = ObjectExtensions.<JsonSize>operator_doubleArrow(_jsonSize, _function);
		}
		if ((!_matched && (cell instanceof JsonSynchronization))) {
			_matched=true;
			JsonSize _jsonSize = new JsonSize();
			final Procedures.Procedure1<JsonSize> _function = (JsonSize it) -> {
				it.setWidth(8);
				it.setHeight(32);
			};
			_switchResult = ObjectExtensions.<JsonSize>operator_doubleArrow(_jsonSize, _function);
		}
		if ((!_matched && (cell instanceof JsonNote))) {
			_matched=true;
			JsonSize _jsonSize = new JsonSize();
			final Procedures.Procedure1<JsonSize> _function = (JsonSize it) -> {
				it.setWidth(100);
				it.setHeight(50);
			};
			_switchResult = ObjectExtensions.<JsonSize>operator_doubleArrow(_jsonSize, _function);
		}
		// Any other cell type, including a null cell (instanceof is false for null), gets 15 x 15.
		if ((!_matched)) {
			JsonSize _jsonSize = new JsonSize();
			final Procedures.Procedure1<JsonSize> _function = (JsonSize it) -> {
				it.setWidth(15);
				it.setHeight(15);
			};
			_switchResult = ObjectExtensions.<JsonSize>operator_doubleArrow(_jsonSize, _function);
		}
		return _switchResult;
	}

	/**
	 * Walks the whole diagram content tree, not just its direct children. It returns the first
	 * Node whose type string matches and whose element is structurally equal under
	 * EcoreUtil.equals. It returns null if nothing matches or the diagram is null.
	 */
	public Node findNotationView(EObject semanticElement, Diagram diagram, String type) {
		if (diagram == null)
			return null;
		final Functions.Function1<Node, Boolean> _function = (Node node) -> {
			return Boolean.valueOf(Objects.equals(node.getType(), type) && EcoreUtil.equals(node.getElement(), semanticElement));
		};
		return IteratorExtensions.<Node>findFirst(Iterators.<Node>filter(diagram.eAllContents(), Node.class), _function);
	}

	/**
	 * Same search as findNotationView, restricted to Edge instances.
	 */
	public Edge findNotationEdge(EObject semanticElement, Diagram diagram, String type) {
		if (diagram == null)
			return null;
		final Functions.Function1<Edge, Boolean> _function = (Edge edge) -> {
			return Boolean.valueOf(Objects.equals(edge.getType(), type) && EcoreUtil.equals(edge.getElement(), semanticElement));
		};
		return IteratorExtensions.<Edge>findFirst(Iterators.<Edge>filter(diagram.eAllContents(), Edge.class), _function);
	}

	/**
	 * Converts an edge's relative bendpoints into positions offset from the source cell's
	 * position, which must be non-null. A null edge, non-relative bendpoints, or fewer than two
	 * points each yield a new empty list.
	 */
	public List<JsonPosition> transformRelativeBendpoints(final Edge edge, final JsonCell source) {
		if (edge == null)
			return CollectionLiterals.<JsonPosition>newArrayList();
		boolean _not = (!(edge.getBendpoints() instanceof RelativeBendpoints));
		if (_not)
			return CollectionLiterals.<JsonPosition>newArrayList();
		List<RelativeBendpoint> _list = IterableExtensions.<RelativeBendpoint>toList(Iterables.<RelativeBendpoint>filter(((RelativeBendpoints) edge.getBendpoints()).getPoints(), RelativeBendpoint.class));
		final List<RelativeBendpoint> bendpoints = _list;
		int _size = bendpoints.size();
		boolean _lessThan = (_size < 2);
		if (_lessThan)
			return CollectionLiterals.<JsonPosition>newArrayList();
		int _size_1 = bendpoints.size();
		int _minus = (_size_1 - 1);
		// Only the source-relative offsets are used; the target offsets of each bendpoint are not
		// read.
		final Functions.Function1<RelativeBendpoint, JsonPosition> _function = (RelativeBendpoint rp) -> {
			JsonPosition _jsonPosition = new JsonPosition();
			final Procedures.Procedure1<JsonPosition> _function_1 = (JsonPosition it) -> {
				it.setX((source.getPosition().getX() + rp.getSourceX()));
				it.setY((source.getPosition().getY() + rp.getSourceY()));
			};
			return ObjectExtensions.<JsonPosition>operator_doubleArrow(_jsonPosition, _function_1);
		};
		// The first and last points are dropped. With four points, subList(1, 3) keeps indices 1
		// and 2; with exactly two, subList(1, 1) is empty. toList copies the lazily mapped view
		// into its own list.
		return IterableExtensions.<JsonPosition>toList(ListExtensions.<RelativeBendpoint, JsonPosition>map(bendpoints.subList(1, _minus), _function));
	}

	/**
	 * Every transition label gets the same fixed location (10, 10).
	 */
	public Location createLabelPosition(JsonTransition transition) {
		Location _createLocation = this.notationFactory.createLocation();
		final Procedures.Procedure1<Location> _function = (Location it) -> {
			it.setX(10);
			it.setY(10);
		};
		return ObjectExtensions.<Location>operator_doubleArrow(_createLocation, _function);
	}

	/**
	 * Convert the given GMF color value (red in the lowest byte, then green,
	 * then blue) to the HTML hex representation <code>#RRGGBB</code>.
	 * 
	 * @param shapeColor the color, in GMF color mapping
	 * @return the color, in the RGB hex representation <code>#RRGGBB</code>
	 */
	public String toHexColor(final int shapeColor) {
		String _xblockexpression = null;
		{
			// Unpacks a non-negative value byte by byte; bits above the blue byte are discarded by
			// the final % 256. For example, 0x3366CC gives red 0xCC, green 0x66 and blue 0x33,
			// formatted as "#CC6633".
			final int red = (shapeColor % 256);
			final int green = ((shapeColor / 256) % 256);
			final int blue = ((shapeColor / (256 * 256)) % 256);
			_xblockexpression = String.format("#%02X%02X%02X", Integer.valueOf(red), Integer.valueOf(green), Integer.valueOf(blue));
		}
		return _xblockexpression;
	}
	
	/**
	 * Convert the given RGB HTML hex representation <code>#RRGGBB</code>
	 * to the integer value for the color in the format used by GMF:
	 * <ul>
	 * <li>8 bit for the blue component, offset 16</li>
	 * <li>8 bit for the green component, offset 8</li>
	 * <li>8 bit for the red component, offset 0</li>
	 * </ul>
	 * 
	 * @param hex the color, in the RGB hex representation <code>#RRGGBB</code>
	 * @return the color, in GMF color mapping
	 */
	public Integer toShapeColor(final String hex) {
		// Every '#' is removed, then the first six characters are parsed in pairs. Fewer than six
		// remaining characters throws StringIndexOutOfBoundsException, and non-hex digits throw
		// NumberFormatException.
		final String s = hex.replace("#", "");
		final int red = Integer.parseInt(s.substring(0, 2), 16);
		final int green = Integer.parseInt(s.substring(2, 4), 16);
		final int blue = Integer.parseInt(s.substring(4, 6), 16);
		// Repacks with blue in the high byte: "#CC6633" gives 0x33 * 0x10000 + 0x66 * 0x100 + 0xCC
		// = 0x3366CC, the input of the toHexColor example.
		return Integer.valueOf(blue * 0x10000 + green * 0x100 + red);
	}
}
