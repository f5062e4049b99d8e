package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * Event carrying a cookie jar for a connection context.
 * 
 * @see     com.elrorio.inet.NamedEvent2
 */
public class CookieEvent extends TargetEvent
{
	private final NamedEvent2 cookieJar;
	
	/**
	 * Creates a CookieEvent passing in the <code>connectionContext</code> and
	 * <code>cookieJar</code>
	 * @param connectionContext Connection context
	 * @param cookieJar The cookie jar
	 */
	public CookieEvent(ConnectionContext2 connectionContext, NamedEvent2 cookieJar) {
		super(connectionContext);
		Assert.notNull(cookieJar);
		this.cookieJar = cookieJar;
	}
	
	/**
	 * Return the cookie jar
	 * @return The cookie jar
	 */
	public NamedEvent2 getCookieJar() {
		return cookieJar;
	}
	
	@Override
	protected void accept(EventHandler eventHandler) {
		((ChannelEventHandler) eventHandler).onEvent(this);
	}
}
