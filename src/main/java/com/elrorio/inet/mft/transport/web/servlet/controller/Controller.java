package com.elrorio.inet.mft.transport.web.servlet.controller;

import com.elrorio.inet.mft.transport.web.servlet.View;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** Handles a request and returns the view that renders its response. */
public interface Controller {
    /**
     * The response is written by rendering the returned view; a controller that completed the
     * response itself returns a NullView.
     */
    View handleRequest(HttpServletRequest request, HttpServletResponse response) throws Exception;
}
