package com.syvilia.sct.domain.c.runtime.resource;

import com.google.common.collect.Maps;
import com.google.inject.Inject;
import com.syvilia.sct.commons.PathHelper;

import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.util.Map;

import org.eclipse.xtext.xbase.lib.Extension;

/**
 * A caching {@link java.nio.file.Path} resolver based on {@link com.syvilia.sct.commons.PathHelper#toPath(String, LinkOption...)}.
 * It avoids repeated calculation of system dependent information like URI->Path resolution.
 */
public class CachingPathResolver {

	@Inject @Extension
	protected PathHelper _pathHelper;

	/**
	 * Entries are never evicted, so the map grows with every distinct path string seen.
	 */
	private final Map<String, Path> cache = Maps.newHashMap();

	/**
	 * Each string is resolved once, and later calls return the cached Path. If toPath returns
	 * null, nothing is stored and the next call resolves again.
	 */
	public Path resolve(final String filePath) {
		return cache.computeIfAbsent(filePath, (String it) -> {
			return _pathHelper.toPath(it, new LinkOption[0]);
		});
	}

}
