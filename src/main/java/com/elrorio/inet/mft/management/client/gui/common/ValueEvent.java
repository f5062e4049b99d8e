package com.elrorio.inet.mft.management.client.gui.common;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * An event that asks handlers to supply a value for a named variable.
 */
public class ValueEvent extends AbstractEvent {
	
	//--------------------------------------------------------------------------
	// Fields
	//--------------------------------------------------------------------------

	private final String name;
	private String value;
	
	//--------------------------------------------------------------------------
	// Constructor
	//--------------------------------------------------------------------------

	public ValueEvent(EventContext context, String variableName) {
		super(context);
		Assert.notNull(variableName);
		name = variableName;
	}

	
	//--------------------------------------------------------------------------
	// Public methods
	//--------------------------------------------------------------------------

	/**
	 * @return	the name of the variable associated with this event
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * @return	the new value associated with this event
	 */
	public String getValue() {
		return value;
	}
	
	/**
	 * Used by listeners to pass a new value.
	 * @param	value	the new variable value
	 */
	public void setValue(String value) {
		Assert.notNull(value);
		this.value = value;
		setHandled();
	}

	
	/**
	 * Dispatches the event to listeners. 
	 * @return	this event object
	 * @see #getValue()
	 */
	public ValueEvent dispatch() {
		iterateHandlers();
		return this;
	}
	
	//--------------------------------------------------------------------------
	// Protected methods
	//--------------------------------------------------------------------------

	@Override
	protected void accept(EventHandler lister) {
		((ValueEventHandler)lister).onValueChanged(this);
	}				

}
