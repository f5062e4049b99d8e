/*
 * Manages web themes per named service on top of BaseService and keeps them persisted and
 * announced. A ThemeRequest adds the request's theme, and a SettingRequest removes the theme named
 * by its value. Both look up the WebThemeService2 registered under the request name and rebuild a
 * WebThemeServiceDescriptor from its current themes. They then update and save that descriptor and
 * post an update or delete event to the Domain of the same name. createService, supports and
 * getDefaultDescriptor let BaseService build services from stored descriptors, and attach and
 * detach register both request types alongside the base registrations.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.Domain;
import com.elrorio.inet.mft.DomainService;
import com.elrorio.inet.mft.SessionRequestHandler;
import com.elrorio.inet.mft.ThemeRequest;
import com.elrorio.inet.mft.ThemeRequestHandler;
import com.elrorio.inet.mft.SettingRequest;
import com.elrorio.inet.mft.WebTheme;
import com.elrorio.inet.mft.WebThemeServiceDescriptor;
import com.elrorio.inet.mft.events.WebThemeDeletedEvent;
import com.elrorio.inet.mft.events.WebThemeUpdatedEvent;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Parameters;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.service.Service;

import java.util.logging.Level;

public class WebThemeService extends BaseService implements ThemeRequestHandler, SessionRequestHandler {

    /**
     * Used only to find the Domain that receives theme events; the constructor requires it to be
     * non-null.
     */
    private final DomainService domainService;

    public WebThemeService(String mutex, DataFileProvider dataFileProvider, DomainService domainService) {
        super(strings[1], mutex, dataFileProvider);
        Parameters.assertNotNull(domainService);
        this.domainService = domainService;
    }

    /**
     * An exception from the lookup, the cast, the theme change, or the descriptor update and save
     * is wrapped in a RequestException for this request, and then no event is posted.
     */
    public void handleThemeRequest(ThemeRequest request, EventContext context) throws Request.RequestException {
        int guard = SubsystemFlags.counter;
        try {
            String serviceName = request.getName();
            WebThemeService2 service = (WebThemeService2) getService(serviceName);
            service.addTheme(request.getTheme());
            WebThemeServiceDescriptor descriptor = new WebThemeServiceDescriptor(service.getThemes());
            updateDescriptor(serviceName, descriptor);
            // Saved after the descriptor update; if saving throws, the service's themes have
            // already changed.
            saveDescriptor(serviceName, descriptor);
            // The request name doubles as the domain name. Failures here are logged, not thrown,
            // so a saved change still completes the request.
            postThemeUpdate(serviceName, request.getTheme());
        } catch (Exception ex) {
            throw new Request.RequestException(request, ex);
        }
        if (AbstractEvent.flag) {
            guard++;
            SubsystemFlags.counter = guard;
        }
    }

    /**
     * Mirrors handleThemeRequest, but removes by the theme name carried in the request value and
     * posts a delete event with that name.
     */
    public void handleRequest(SettingRequest request, EventContext context) throws Request.RequestException {
        int guard = SubsystemFlags.counter;
        try {
            String serviceName = request.getName();
            WebThemeService2 service = (WebThemeService2) getService(serviceName);
            service.removeTheme(request.getValue());
            WebThemeServiceDescriptor descriptor = new WebThemeServiceDescriptor(service.getThemes());
            updateDescriptor(serviceName, descriptor);
            saveDescriptor(serviceName, descriptor);
            postThemeDelete(serviceName, request.getValue());
        } catch (Exception ex) {
            throw new Request.RequestException(request, ex);
        }
        if (guard != 0) {
            AbstractEvent.flag = !AbstractEvent.flag;
        }
    }

    /**
     * The cast succeeds only for WebThemeServiceDescriptor, the one class that supports accepts;
     * the new service starts with the descriptor's themes.
     */
    @Override
    protected Service<EventContext> createService(ServiceDescriptor descriptor,
                                   EventContext context) throws Exception {
        WebThemeServiceDescriptor webThemeServiceDescriptor = (WebThemeServiceDescriptor) descriptor;
        return new WebThemeService2(webThemeServiceDescriptor.getThemes());
    }

    /**
     * Exact class comparison, so subclasses of WebThemeServiceDescriptor are not supported.
     */
    @Override
    protected boolean supports(ServiceDescriptor descriptor) {
        return descriptor.getClass() == WebThemeServiceDescriptor.class;
    }

    /**
     * Base registrations come first; detach removes this class's handlers before calling
     * super.detach, reversing that order.
     */
    @Override
    protected void attach() {
        super.attach();
        context.attach(this, ThemeRequest.class);
        context.attach(this, SettingRequest.class);
    }

    @Override
    protected void detach() {
        context.detach(this, ThemeRequest.class);
        context.detach(this, SettingRequest.class);
        super.detach();
    }

    @Override
    protected WebThemeServiceDescriptor getDefaultDescriptor() {
        return new WebThemeServiceDescriptor();
    }

    /**
     * Both post methods share one warning message formatted with the domain name; a missing domain
     * or a failing post is only logged.
     */
    private void postThemeUpdate(String domainName, WebTheme theme) {
        try {
            Domain domain = domainService.getDomain(domainName);
            domain.post(new WebThemeUpdatedEvent(domainName, theme));
        } catch (Exception ex) {
            logWarning(String.format(strings[0], domainName));
        }
    }

    private void postThemeDelete(String domainName, String themeName) {
        try {
            Domain domain = domainService.getDomain(domainName);
            domain.post(new WebThemeDeletedEvent(domainName, themeName));
        } catch (Exception ex) {
            logWarning(String.format(strings[0], domainName));
        }
    }

    private void logWarning(String msg) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, msg);
        }
    }

    private final static String[] strings = new String[2];

    private static char[] xorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 87);
        }
        return chars;
    }

    // Decodes a literal with a repeating five-value XOR key
    private static String decryptString(char[] chars) {
        for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
            chars[i] ^= "\u0012]|\u001cW".charAt(i % 5);
        }
        return (new String(chars)).intern();
    }

    static {
        strings[0] = decryptString(xorChars(""));
        strings[1] = decryptString(xorChars(""));
    }
}
