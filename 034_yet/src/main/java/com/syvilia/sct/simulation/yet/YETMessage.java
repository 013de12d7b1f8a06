package com.syvilia.sct.simulation.yet;

import java.util.Optional;

/**
 * A message of the YET protocol: a key (a feature of the traced statechart, or a meta feature such as
 * <code>@StateEntered</code>) and its value. An init message (<code>%key,value</code>) sets a value
 * before the trace starts, an update (<code>#timestamp,key[,value]</code>) happens at its timestamp.
 */
public abstract class YETMessage<T> {

	protected final String key;

	protected final T value;

	protected YETMessage(String key, T value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public T getValue() {
		return value;
	}

	/**
	 * The value of an init message is always given.
	 */
	public static class YETInitMessage extends YETMessage<String> {

		public YETInitMessage(String key, String value) {
			super(key, value);
		}
	}

	/**
	 * Optional because an update's value may be left out, as in #timestamp,key.
	 */
	public static class YETUpdateMessage extends YETMessage<Optional<String>> {

		protected final long timestamp;

		public YETUpdateMessage(long timestamp, String key, Optional<String> value) {
			super(key, value);
			this.timestamp = timestamp;
		}

		public long getTimestamp() {
			return timestamp;
		}
	}
}
