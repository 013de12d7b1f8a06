package com.syvilia.sct.model.sruntime;

import java.util.List;

/**
 * Makes the slots of a {@link LazyPopulatedSlot} when they are first asked for.
 */
public interface SlotPopulator {

	/**
	 * Adds the slots of the composite slot to slots, its (still empty) list of slots.
	 */
	void populate(CompositeSlot slot, List<ExecutionSlot> slots);
}
