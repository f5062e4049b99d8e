package com.elrorio.inet.mft.transport.web.common;

/**
 * Outcome of a web message: success or error, told either by a message key with its arguments
 * (resolved by RequestContext.getMessage) or by a plain text.
 */
public class ResponseResult {

    private boolean error;
    private String key;
    private Object[] params = new Object[0];
    private String text;
    private boolean plainText;

    public void setSuccessKey(String key, Object... params) {
        set(false, key, params);
    }

    public void setErrorKey(String key, Object... params) {
        set(true, key, params);
    }

    public void setText(String text, boolean success) {
        this.error = !success;
        this.text = text;
        this.plainText = true;
        this.key = null;
        this.params = new Object[0];
    }

    private void set(boolean error, String key, Object[] params) {
        this.error = error;
        this.key = key;
        this.params = params != null ? params : new Object[0];
        this.text = null;
        this.plainText = false;
    }

    public boolean isSuccess() {
        return !error;
    }

    public boolean isError() {
        return error;
    }

    public boolean isPlainText() {
        return plainText;
    }

    public String getKey() {
        return key;
    }

    public Object[] getParams() {
        return params;
    }

    public String getText() {
        return text;
    }
}
