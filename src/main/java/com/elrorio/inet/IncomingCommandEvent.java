package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * Event telling the handlers of a connection context that a command (a request message) came in on it.
 * Handlers bound to this class also get the events of its subclasses.
 * 
 * @see     com.elrorio.inet.NamedEvent2
 */
public class IncomingCommandEvent extends TargetEvent
{
	private final NamedEvent2 cookieJar;
	
	/**
	 * Creates an IncomingCommandEvent passing in the <code>connectionContext</code> and
	 * the command <code>cookieJar</code>
	 * @param connectionContext Connection context
	 * @param cookieJar The command
	 */
	public IncomingCommandEvent(ConnectionContext2 connectionContext, NamedEvent2 cookieJar) {
		super(connectionContext);
		Assert.notNull(cookieJar);
		this.cookieJar = cookieJar;
	}
	
	/**
	 * Return the command
	 * @return The command
	 */
	public NamedEvent2 getTarget2() {
		return cookieJar;
	}

	public void fire() {
		// Dispatched as the base class, so handlers bound to IncomingCommandEvent also get its
		// subclasses' events.
		dispatchAs(IncomingCommandEvent.class);
	}

	@Override
	public void dispatch() {
		// Routes dispatch() to fire(). fire must not call dispatch(), or the two recurse forever.
		fire();
	}
	
	/**
	 * Every handler here must be a ChannelEventHandler, or the cast throws.
	 */
	@Override
	protected void accept(EventHandler eventHandler) {
		((ChannelEventHandler) eventHandler).onEvent(this);
	}
}
