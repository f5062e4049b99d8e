/*
 * Logs a user out when the container destroys an HTTP session. It does this by posting a
 * LogoutRequest to the context two levels above the session's ConnectionContext2. Sessions that
 * have no such context are ignored. If posting throws, the message is written to the servlet log
 * and the session context is reset instead.
 */
package com.elrorio.inet.mft.transport.web.common;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.mft.transport.web.util.WebTools;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

public class WebSessionListener implements HttpSessionListener {

    public void sessionCreated(HttpSessionEvent httpSessionEvent) {

    }


    public void sessionDestroyed(HttpSessionEvent event) {
        logout(event.getSession());
    }

    private void logout(HttpSession session) {
        ConnectionContext2 sessionContext = WebTools.getWebSession(session);
        if (sessionContext == null)
            return;
        try {
            // The post goes to the enclosing context of the enclosing context, not to the session
            // context itself.
            sessionContext.getEnclosedContext().getEnclosedContext().post(new LogoutRequest(sessionContext));
        } catch (Exception e) {
            session.getServletContext().log(e.getMessage());
            sessionContext.reset();
        }
    }

}
