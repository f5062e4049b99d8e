/*
 * Carries a named request for a list of DlpRule through the event framework. The constructor fixes
 * the name. accept hands the request to a DlpRulesRequestHandler, which may fill in the list with
 * setRules. onNotHandled throws when no handler took it.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

import java.util.List;

public class DlpRulesRequest
    implements Request<DlpRulesRequestHandler>
{
    private final String   name;
    /**
     * Stays null until setRules is called, so getRules can return null.
     */
    private List<DlpRule> rules;

    public DlpRulesRequest(String name)
    {
        Assert.isValidString(name);
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public List<DlpRule> getRules()
    {
        return rules;
    }

    public void setRules(List<DlpRule> rules)
    {
        Assert.notNull(rules);
        this.rules = rules;
    }

    public boolean accept(DlpRulesRequestHandler dlpRulesRequestHandler,
                          EventContext eventContext)
            throws RequestException
    {
        dlpRulesRequestHandler.handleDlpRulesRequest(this, eventContext);
        return true;
    }

    public void onNotHandled()
            throws RequestException
    {
        throw new RequestNotHandledException(this);
    }
}
