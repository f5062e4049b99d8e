/*
 * Event asking locale handlers for tagged properties of a resource base name in a given locale.
 * dispatch calls iterateHandlers; each handler is cast to LocaleEventHandler and may answer
 * through setProperties, which stores the result and marks the event handled. Unlike GroupsEvent,
 * dispatch does not check for an answer, so getProperties can return null afterwards.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import java.util.Locale;

public class LocaleEvent extends AbstractEvent {
	private final Locale locale;
	private final String baseName;
	/**
	 * Only passed through to handlers via isEnabled; the event itself never reads it.
	 */
	private final boolean enabled;
	private TaggedProperties properties;

	public LocaleEvent(final EventContext context, final String baseName, final Locale locale, final boolean enabled) {
		super(context);
		Assert.isValidString(baseName);
		this.baseName = baseName;
		Assert.notNull(locale);
		this.locale = locale;
		this.enabled = enabled;
	}

	public String getBaseName() {
		return baseName;
	}

	public Locale getLocale() {
		return locale;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public TaggedProperties getProperties() {
		return properties;
	}

	public void setProperties(final TaggedProperties properties) {
		Assert.notNull(properties);
		this.properties = properties;
		setHandled();
	}

	public LocaleEvent dispatch() {
		iterateHandlers();
		return this;
	}

	protected void accept(final EventHandler eventHandler) {
		// A handler of any other type raises ClassCastException.
		final LocaleEventHandler handler = (LocaleEventHandler)eventHandler;
		handler.handle(this);
	}
}
