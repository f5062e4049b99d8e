package com.elrorio.inet.mft.transport.web.common;

import com.elrorio.util.Assert;

import javax.servlet.http.HttpServletResponse;

/** The response side of a web request: the servlet response and the result that handlers report into. */
public class ResponseContext {

    private final HttpServletResponse response;
    private ResponseResult result = new ResponseResult();

    public ResponseContext(HttpServletResponse response) {
        this.response = response;
    }

    public HttpServletResponse getResponse() {
        return response;
    }

    public ResponseResult getResult() {
        return result;
    }

    public void setResult(ResponseResult result) {
        Assert.notNull(result);
        this.result = result;
    }
}
