/*
 * Event that collects an array of groups from result handlers. dispatch calls iterateHandlers,
 * which casts each handler to ResultEventHandler. It then calls assertHandled, which is declared
 * to throw HandleException. setGroups stores a non-null array and marks the event handled.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public final class GroupsEvent extends AbstractEvent {
	private Group[] groups;

	public GroupsEvent(final EventContext context) {
		super(context);
	}

	public Group[] getGroups() {
		return groups;
	}

	public void setGroups(final Group[] groups) {
		Assert.notNull(groups);
		this.groups = groups;
		setHandled();
	}

	public GroupsEvent dispatch()
		throws HandleException {

		iterateHandlers();
		// Runs after iterateHandlers, so any setGroups call made by a handler has already happened
		// when the handled state is checked.
		assertHandled();
		return this;
	}

	protected void accept(final EventHandler eventHandler) {
		// A handler of any other type raises ClassCastException.
		final ResultEventHandler handler = (ResultEventHandler)eventHandler;
		handler.onEvent(this);
	}
}
