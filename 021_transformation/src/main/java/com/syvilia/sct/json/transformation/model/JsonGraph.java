/*
 * The flat list of diagram cells plus queries that rebuild the hierarchy from it. Nesting is
 * expressed only by ids: a cell's parent string names the id of its container, and entries and
 * exits point to their labels through their embeds lists. Every query scans the whole cells list,
 * so results reflect the list as it stands when the query runs. Most queries filter by runtime
 * subtype first and then apply one of the static predicates at the bottom.
 */
package com.syvilia.sct.json.transformation.model;

import com.google.common.collect.Iterables;

import java.util.List;
import java.util.Objects;

import org.eclipse.xtend.lib.annotations.Accessors;
import org.eclipse.xtend.lib.annotations.ToString;
import org.eclipse.xtext.xbase.lib.CollectionLiterals;
import org.eclipse.xtext.xbase.lib.Functions;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.Pure;
import org.eclipse.xtext.xbase.lib.StringExtensions;
import org.eclipse.xtext.xbase.lib.util.ToStringBuilder;

@Accessors
@ToString
public class JsonGraph {

	/**
	 * Holds cells of every subtype mixed together; order matters because findParent, findNodeLabel
	 * and findStatechart return the first match.
	 */
	private List<JsonCell> cells = CollectionLiterals.<JsonCell>newArrayList();

	public List<JsonRegion> findTopLevelRegions() {
		final Functions.Function1<JsonRegion, Boolean> _function = (JsonRegion it) -> {
			return isTopLevelRegion(it);
		};
		// A region counts as top level when its parent is null or the empty string.
		return IterableExtensions.toList(IterableExtensions.<JsonRegion> filter(Iterables.<JsonRegion> filter(this.cells,
				JsonRegion.class), _function));
	}

	public List<JsonCell> findTopLevelVertices() {
		final Functions.Function1<JsonCell, Boolean> _function = (JsonCell it) -> {
			return hasNoParentCell(it);
		};
		final Functions.Function1<JsonCell, Boolean> _function_1 = (JsonCell it) -> {
			return isNotStatechart(it);
		};
		final Functions.Function1<JsonCell, Boolean> _function_2 = (JsonCell it) -> {
			return isNotRegion(it);
		};
		final Functions.Function1<JsonCell, Boolean> _function_3 = (JsonCell it) -> {
			return isNotTransition(it);
		};
		// Keeps parentless cells that are not the statechart, a region or a transition, so labels
		// and notes without a parent are included too.
		return IterableExtensions.<JsonCell> toList(IterableExtensions.<JsonCell> filter(
				IterableExtensions.<JsonCell> filter(
						IterableExtensions.<JsonCell> filter(
								IterableExtensions.<JsonCell> filter(Iterables.<JsonCell> filter(this.cells, JsonCell.class), _function),
								_function_1), _function_2), _function_3));
	}

	public List<JsonCell> findChildren(final JsonCell cell) {
		final Functions.Function1<JsonCell, Boolean> _function = (JsonCell it) -> {
			return isChildOf(cell, it);
		};
		// Matches by parent id equality; if the given cell's id is null, every cell with a null
		// parent is returned.
		return IterableExtensions.toList(IterableExtensions.filter(this.cells, _function));
	}

	public JsonCell findParent(final JsonCell cell) {
		final Functions.Function1<JsonCell, Boolean> _function = (JsonCell it) -> {
			return isParentOf(cell, it);
		};
		// Returns null when no cell has an id equal to the given cell's parent.
		return IterableExtensions.findFirst(this.cells, _function);
	}

	public JsonNodeLabel findNodeLabel(final JsonEntry cell) {
		final Functions.Function1<JsonCell, Boolean> _function = (JsonCell it) -> {
			return isEmbeddedInEntry(cell, it);
		};
		final JsonCell label = IterableExtensions.findFirst(this.cells, _function);
		// Throws ClassCastException if the embedded cell found is not a JsonNodeLabel; returns
		// null if none matches.
		return (JsonNodeLabel)label;
	}

	public JsonNodeLabel findNodeLabel(final JsonExit cell) {
		final Functions.Function1<JsonCell, Boolean> _function = (JsonCell it) -> {
			return isEmbeddedInExit(cell, it);
		};
		final JsonCell label = IterableExtensions.findFirst(this.cells, _function);
		return (JsonNodeLabel)label;
	}

	public JsonStatechart findStatechart() {
		// Returns null when the graph holds no statechart; extra statecharts after the first are
		// ignored.
		return (JsonStatechart) IterableExtensions.head(Iterables.<JsonStatechart> filter(this.cells, JsonStatechart.class));
	}

	/**
	 * Appends ancestors from nearest to outermost, e.g. a state in region R inside statechart C
	 * yields [R, C]; the parent chain must be acyclic or the recursion never ends.
	 */
	public List<JsonCell> findContainerHierachy(final JsonCell cell, final List<JsonCell> container) {
		final JsonCell parent = this.findParent(cell);
		if (parent != null) {
			container.add(parent);
			return this.findContainerHierachy(parent, container);
		}
		return container;
	}

	public Iterable<JsonTransition> findOutgoingTransitions(final JsonCell cell) {
		final Functions.Function1<JsonTransition, Boolean> _function = (JsonTransition it) -> {
			return isOutgoingFrom(cell, it);
		};
		// The result is a lazy view, so transitions added to cells before iteration are also seen.
		return IterableExtensions.<JsonTransition> filter(Iterables.<JsonTransition> filter(this.cells, JsonTransition.class),
				_function);
	}

	@Pure
	public List<JsonCell> getCells() {
		return this.cells;
	}

	public void setCells(final List<JsonCell> cells) {
		this.cells = cells;
	}

	@Override
	@Pure
	public String toString() {
		ToStringBuilder b = new ToStringBuilder(this);
		b.add("cells", this.cells);
		return b.toString();
	}

	private static Boolean isTopLevelRegion(final JsonRegion it) {
		return StringExtensions.isNullOrEmpty(it.getParent());
	}

	private static Boolean hasNoParentCell(final JsonCell it) {
		return StringExtensions.isNullOrEmpty(it.getParent());
	}

	private static Boolean isNotStatechart(final JsonCell it) {
		return (!(it instanceof JsonStatechart));
	}

	private static Boolean isNotRegion(final JsonCell it) {
		return (!(it instanceof JsonRegion));
	}

	private static Boolean isNotTransition(final JsonCell it) {
		return (!(it instanceof JsonTransition));
	}

	private static Boolean isChildOf(final JsonCell cell, final JsonCell it) {
		// A cell is a child when its parent string equals the candidate container's id.
		return Objects.equals(it.getParent(), cell.getId());
	}

	private static Boolean isParentOf(final JsonCell cell, final JsonCell it) {
		return Objects.equals(it.getId(), cell.getParent());
	}

	private static Boolean isEmbeddedInEntry(final JsonEntry cell, final JsonCell it) {
		// Only the first embedded id is checked.
		return Objects.equals(it.getId(), IterableExtensions.head(cell.getEmbeds()));
	}

	private static Boolean isEmbeddedInExit(final JsonExit cell, final JsonCell it) {
		return Objects.equals(it.getId(), IterableExtensions.head(cell.getEmbeds()));
	}

	private static Boolean isOutgoingFrom(final JsonCell cell, final JsonTransition it) {
		// Transitions are linked to their source by id, not by object reference.
		return Objects.equals(it.getSourceId(), cell.getId());
	}
}
