/*
 * Event asking for the bytes stored under a name and path. dispatch runs iterateHandlers; each
 * handler is cast to ServiceEventHandler and may supply the bytes through setData, which stores
 * them and marks the event handled. dispatch does not check that any handler answered, so getData
 * can still be null afterwards. The overwrite flag is only carried here for handlers to read.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class DataEvent extends AbstractEvent {
	private final String name;
	private final String path;
	private final boolean overwrite;
	private byte[] data;

	public DataEvent(final EventContext context, final String name, final String path, final boolean overwrite) {
		super(context);
		Assert.isValidString(name);
		this.name = name;
		Assert.isValidString(path);
		this.path = path;
		this.overwrite = overwrite;
	}

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}

	public boolean isOverwrite() {
		return overwrite;
	}

	public byte[] getData() {
		return data;
	}

	public void setData(final byte[] data) {
		Assert.notNull(data);
		// Stored without copying, so the caller and the event share the same byte array.
		this.data = data;
		setHandled();
	}

	protected void accept(final EventHandler eventHandler) {
		// A registered handler of any other type raises ClassCastException here.
		final ServiceEventHandler handler = (ServiceEventHandler)eventHandler;
		handler.handle(this);
	}

	public DataEvent dispatch() {
		iterateHandlers();
		return this;
	}
}
