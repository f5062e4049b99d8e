package com.elrorio.inet.mft.transport.web.servlet.view;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** A view for responses already completed by the controller (an error or status sent): it writes nothing. */
public class NullView extends AbstractView {

    /**
     * Writes nothing, so whatever the controller already sent is the whole response.
     */
    public void render(HttpServletRequest request, HttpServletResponse response) {
    }
}
