package com.syvilia.sct.model.sexec.naming.tree;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.syvilia.base.base.NamedElement;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.naming.DefaultNamingService;
import com.syvilia.sct.model.sgraph.Statechart;

/**
 * Names like {@link DefaultNamingService}, shortened to a maximal length (0: no limit) for
 * languages that limit the length of identifiers: the segments of a name (separated by the
 * separator) are shortened from the first one on, keeping the last one whole as long as
 * possible; names that then clash get a number.
 */
public class TreeNamingService extends DefaultNamingService {

	/**
	 * Zero or a negative value turns shortening off.
	 */
	protected int maxLength = 0;

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	@Override
	public void initializeNamingService(ExecutionFlow flow) {
		super.initializeNamingService(flow);
		// Shortening runs after the base names are unique, because cutting them can create new
		// clashes.
		shortenAll();
	}

	@Override
	public void initializeNamingService(Statechart statechart) {
		super.initializeNamingService(statechart);
		shortenAll();
	}

	@Override
	public String getShortName(NamedElement element) {
		String name = names.get(element);
		// Registered names are already shortened. Any other name is shortened here but not made
		// unique.
		return name != null ? name : shorten(super.getShortName(element));
	}

	protected void shortenAll() {
		if (maxLength <= 0) {
			return;
		}
		Map<NamedElement, String> shortened = new HashMap<>();
		// The used names are rebuilt from the shortened names only.
		usedNames.clear();
		// Iteration follows HashMap order, so which of two clashing names gets the index does not
		// follow registration order.
		for (Map.Entry<NamedElement, String> entry : names.entrySet()) {
			String name = shorten(entry.getValue());
			if (usedNames.contains(name)) {
				int index = 0;
				// The base is cut to maxLength - 4 characters, at least 1, to leave room for the
				// separator and up to three index digits. With maxLength 10, the result is 6
				// characters plus "_0".
				String base = name.length() > maxLength - 4 ? name.substring(0, Math.max(1, maxLength - 4)) : name;
				while (usedNames.contains(base + separator + index)) {
					index++;
				}
				name = base + separator + index;
			}
			usedNames.add(name);
			shortened.put(entry.getKey(), name);
		}
		names.clear();
		names.putAll(shortened);
	}

	/**
	 * Shortens the name to the maximal length.
	 */
	protected String shorten(String name) {
		if (name == null || maxLength <= 0 || name.length() <= maxLength) {
			return name;
		}
		// The limit -1 keeps empty trailing segments, so joining restores every separator.
		List<String> segments = new ArrayList<>(List.of(name.split(java.util.regex.Pattern.quote(String.valueOf(separator)), -1)));
		int length = name.length();
		// The last segment is never cut in this loop, and every other segment keeps at least one
		// character.
		for (int i = 0; i < segments.size() - 1 && length > maxLength; i++) {
			String segment = segments.get(i);
			// Example: "main_region_StateA" (18) with maxLength 12. "main" becomes "m" (length
			// 15), then "region" becomes "reg" (length 12), giving "m_reg_StateA".
			int keep = Math.max(1, segment.length() - (length - maxLength));
			if (keep < segment.length()) {
				length -= segment.length() - keep;
				segments.set(i, segment.substring(0, keep));
			}
		}
		String result = String.join(String.valueOf(separator), segments);
		// If still too long, the last maxLength characters are kept, so the end of the name
		// survives.
		return result.length() > maxLength ? result.substring(result.length() - maxLength) : result;
	}
}
