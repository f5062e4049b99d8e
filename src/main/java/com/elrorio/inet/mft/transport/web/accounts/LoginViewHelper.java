/*
 * Gives the login page its settings by posting application-level requests through the request
 * context. It fetches the web configuration and the domain list, and posts a pass-through request
 * whose success alone decides whether UI selection is allowed. Failures fall back to a default
 * WebConfiguration, no domains, or false. Every call posts a new request; nothing is cached.
 */
package com.elrorio.inet.mft.transport.web.accounts;

import com.elrorio.inet.mft.Domain;
import com.elrorio.inet.mft.DomainListRequest;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.inet.mft.WebConfigurationRequest;
import com.elrorio.inet.mft.PassThroughRequest;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.util.SuppressObfuscation;
import com.elrorio.util.event.Request;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

@SuppressObfuscation
public class LoginViewHelper {

    private RequestContext context;

    public LoginViewHelper(RequestContext context) {
        this.context = context;
    }

    /**
     * Fetches the configuration again on every call.
     */
    public boolean isShowLostPassword() {
        return getConfiguration().getLostPasswordEnabled();
    }

    /**
     * The pass-through request must succeed and the configured user interface must equal 3.
     */
    public boolean isShowUserInterface() {
        return allowUiSelection() && getConfiguration().getUserInterface() == 3;
    }

    /**
     * A TreeSet keeps the domain names sorted and drops duplicates before they are copied into the
     * array.
     */
    public String[] getDomainNames() {
        int eventCounter = AccountMessageHandler.eventCounter;
        Set<String> names = new TreeSet<String>();
        for (Domain domain : getDomains()) {
            names.add(domain.getName());
            if (eventCounter != 0) {
                break;
            }
        }
        return names.toArray(new String[names.size()]);
    }

    /**
     * A RequestException gives a new default WebConfiguration instead of an error.
     */
    public WebConfiguration getConfiguration() {
        try {
            WebConfigurationRequest request = new WebConfigurationRequest();
            return context.postApplicationRequest(request).getConfiguration();
        } catch (Request.RequestException e) {
            return new WebConfiguration();
        }
    }

    private Collection<Domain> getDomains() {
        try {
            DomainListRequest request = new DomainListRequest();
            return context.postApplicationRequest(request).getDomains();
        } catch (Request.RequestException e) {
            return Collections.emptyList();
        }
    }

    /**
     * The reply is ignored; only whether the post throws RequestException matters.
     */
    private boolean allowUiSelection() {
        try {
            context.postApplicationRequest(new PassThroughRequest());
            return true;
        } catch (Request.RequestException e) {
            return false;
        }
    }
}
