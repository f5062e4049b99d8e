/*
 * Base for domain events: it stamps each event with the local time at construction and carries a
 * mutable map of named attributes. The getters read fields from that single Calendar snapshot, so
 * every value refers to the same moment. fire hands dispatch to the inherited iterateHandlers, and
 * each subclass overrides accept to cast a handler to its own Handler interface. A public static
 * instanceCount counter is shared by all subclasses.
 */
package com.elrorio.inet.mft.common;

import com.elrorio.inet.mft.Domain;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;

import java.util.Calendar;
import java.util.Iterator;
import java.util.Map;

public abstract class AbstractDomainEvent extends AbstractEvent {
    protected final Calendar calendar;
    protected final Map<String, Object> attributes;
    public static int instanceCount;

    protected AbstractDomainEvent(EventContext context) {
        super(context);
        // Captured once, so the time fields describe when the event was built, not when it was
        // fired.
        calendar = Calendar.getInstance();
        attributes = CollectionTools.newMap();
    }

    public Domain getDomain() {
        // Casts the context given to the constructor, so an event built with an EventContext that
        // is not a Domain throws ClassCastException here.
        return (Domain) context;
    }

    public String getDomainName() {
        return getDomain().getName();
    }

    public int getHour() {
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    public int getMinute() {
        return calendar.get(Calendar.MINUTE);
    }

    public int getSecond() {
        return calendar.get(Calendar.SECOND);
    }

    public int getMillisecond() {
        return calendar.get(Calendar.MILLISECOND);
    }

    public int getDayOfWeek() {
        // Calendar counts Sunday as 1 through Saturday as 7. Subtracting one and turning Sunday's
        // 0 into 7 gives Monday 1 through Sunday 7.
        int i = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        if (i == 0) i = 7;
        return i;
    }

    public int getDayOfMonth() {
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    public int getDayOfYear() {
        return calendar.get(Calendar.DAY_OF_YEAR);
    }

    public int getWeekOfMonth() {
        return calendar.get(Calendar.WEEK_OF_MONTH);
    }

    public int getWeekOfYear() {
        return calendar.get(Calendar.WEEK_OF_YEAR);
    }

    public int getMonth() {
        // Calendar months start at 0, so January comes back as 1 and December as 12.
        return calendar.get(Calendar.MONTH) + 1;
    }

    public int getYear() {
        return calendar.get(Calendar.YEAR);
    }

    public Iterator<String> attributes() {
        return attributes.keySet().iterator();
    }

    public Object getAttribute(String name) {
        return attributes.get(name);
    }

    public AbstractDomainEvent setAttribute(String name, Object value) {
        // An existing name is overwritten. Returning this lets calls be chained.
        attributes.put(name, value);
        return this;
			}

    public void setAttributes(Map<String, Object> attributes) {
        // Copies entries into the event's own map, so same-named attributes take the new values.
        this.attributes.putAll(attributes);
			}

    public void fire() {
        iterateHandlers();
    }

    protected boolean isCustomAttributePresent() {
        return !attributes.isEmpty();
    }
}
