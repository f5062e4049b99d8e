/*
 * Base for views rendered by target URL, keeping one URL that must pass Assert.isValidString
 * whenever set, including through the one-argument constructor.
 */
package com.elrorio.inet.mft.transport.web.servlet.view;

import com.elrorio.util.Assert;

public abstract class AbstractUrlBasedView extends AbstractView {

    private String url;
    public static int counter;

    protected AbstractUrlBasedView() {}

    protected AbstractUrlBasedView(String url) {
        setUrl(url);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        Assert.isValidString(url);
        this.url = url;
    }
}
