/*
 * Binds a ConnectionContext to an HTTP session, with a WebConnection built from the request.
 * Stored as a session attribute, it gives the HttpSession to the connection on binding and resets
 * itself and invalidates that session on unbinding.
 */
package com.elrorio.inet.mft.transport.web;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.event.EventContext;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

public class WebSession extends ConnectionContext implements HttpSessionBindingListener {

  public WebSession(EventContext eventContext, HttpServletRequest request) {
    super(eventContext, new WebConnection(request), true);
  }

  @Override
  public void setConnection(Connection connection)
  {
    // This check keeps the cast in getWebConnection from failing.
    if(!(connection instanceof WebConnection))
    {
      throw new IllegalArgumentException();
    }
    super.setConnection(connection);
  }

  public void valueBound(HttpSessionBindingEvent e) {
    getWebConnection().setHttpSession(e.getSession());
  }

  public void valueUnbound(HttpSessionBindingEvent e)
  {
    // The context is reset before the HTTP session is invalidated.
    reset();
    getWebConnection().invalidateHttpSession();
  }

  private WebConnection getWebConnection()
  {
    return (WebConnection)getConnection();
  }

}
