/*
 * Works as a request and response: execute offers the request to each bound GroupsRequestHandler,
 * and one answers through setGroups. Setting the groups also marks the request handled. The
 * execute method asserts that it was handled and returns the request itself, ready for getGroups.
 */
package com.elrorio.inet.mft.management.client.gui.requests;

import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/** Asks the groups tab of a domain for the groups it shows. */
public class GroupsRequest extends AbstractEvent {

    private final String domainName;
    /**
     * Null until a handler answers.
     */
    private Group[] groups;

    public GroupsRequest(EventContext context, String domainName) {
        super(context);
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    public String getDomainName() {
        return domainName;
    }

    public Group[] getGroups() {
        return groups;
    }

    public void setGroups(Group[] groups) {
        // Only a non-null array marks the request handled.
        Assert.notNull(groups);
        this.groups = groups;
        setHandled();
    }

    public GroupsRequest execute() {
        iterateHandlers();
        assertHandled();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((GroupsRequestHandler) handler).onGroupsRequest(this);
    }
}
