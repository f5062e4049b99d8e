/*
 * Keeps account templates in memory, keyed by template name, for one service instance. While
 * started, it answers two kinds of request on its event context: a lookup of one template by name
 * and a list of all templates. `addTemplate` and `removeTemplate` change the map and fire added or
 * deleted events on the same context. All map access goes through synchronized methods, so request
 * handling and updates do not interleave.
 */
package com.elrorio.inet.mft.subsystems.accounts;

import com.elrorio.inet.mft.AccountTemplatesRequest;
import com.elrorio.inet.mft.ListRequestHandler;
import com.elrorio.inet.mft.events.AccountTemplateAddedEvent;
import com.elrorio.inet.mft.events.AccountTemplateDeletedEvent;
import com.elrorio.inet.mft.AccountTemplateRequest2;
import com.elrorio.inet.mft.AccountTemplateRequestHandler;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.service.AbstractService;

import java.util.Collection;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AccountTemplateService extends AbstractService<EventContext>
        implements AccountTemplateRequestHandler
        , ListRequestHandler {

    /**
     * Keyed by template name, so two templates with the same name cannot both be kept.
     */
    private final Map<String, AccountTemplate> templates;
    private final Logger logger;

    public AccountTemplateService(AccountTemplate[] templates) {
        this.templates = indexTemplates(templates);
        logger = Logger.getLogger(strings[4]);
        logCreated();
    }

    /**
     * Looks up the requested name. A missing name ends the request with a `RequestException` that
     * carries a formatted message. Otherwise the found template is stored on the request.
     */
    public synchronized void handle(AccountTemplateRequest2 request, EventContext context)
            throws Request.RequestException {
        AccountTemplate template = templates.get(request.getName());
        if (template == null) {
            throw new Request.RequestException(request, String.format(strings[5], request.getName()));
        }
        request.setTemplate(template);
    }

    public synchronized void handle(AccountTemplatesRequest request,
                                    EventContext context)
            throws Request.RequestException {
        // The array is created at exactly the map's size, so `toArray` fills it without allocating
        // another one.
        Collection values = templates.values();
        request.setAccountTemplates((AccountTemplate[]) values.toArray(new AccountTemplate[values.size()]));
    }

    /**
     * `put` silently replaces a template with the same name, and the added event fires in both
     * cases.
     */
    public synchronized void addTemplate(AccountTemplate template) {
        templates.put(template.getName(), template);
        new AccountTemplateAddedEvent(context, template).fire();
    }

    /**
     * The deleted event fires only when a template with that name existed; an unknown name does
     * nothing.
     */
    public synchronized void removeTemplate(String name) {
        AccountTemplate template = templates.remove(name);
        if (template != null) {
            new AccountTemplateDeletedEvent(context, template).fire();
        }
    }

    public synchronized AccountTemplate[] getTemplates() {
        return Algorithms.toArray(templates.values(), AccountTemplate.class);
    }

    public String toString() {
        return strings[2] + templates + '}';
    }

    /**
     * Starting logs first and then attaches the request listeners; stopping undoes this in reverse
     * order.
     */
    protected void actualStart() throws Exception {
        logStart();
        attachListeners();
    }

    protected void actualStop() {
        detachListeners();
        logStop();
    }

    protected void actualDispose() {
        logDispose();
    }

    protected void attachListeners() {
        context.attach(this, AccountTemplateRequest2.class);
        context.attach(this, AccountTemplatesRequest.class);
    }

    protected void detachListeners() {
        context.detach(this, AccountTemplateRequest2.class);
        context.detach(this, AccountTemplatesRequest.class);
    }

    /**
     * Builds the name-to-template map. A later template with a duplicate name overwrites an
     * earlier one. An empty array gives an empty map.
     */
    private Map<String, AccountTemplate> indexTemplates(AccountTemplate[] templates) {
        boolean stopAfterFirst = AccountTemplateServiceManager.dispatching;
        Map<String, AccountTemplate> map = CollectionTools.newMap();
        AccountTemplate[] source = templates;
        int count = templates.length;

        for(int index = 0; index < count; ++index) {
            AccountTemplate at = source[index];
            map.put(at.getName(), at);
            // While `AccountTemplateServiceManager.dispatching` is true, only the first template
            // is indexed. For example, three templates give a one-entry map.
            if (stopAfterFirst) {
                break;
            }
        }

        return map;
    }


    private void logCreated() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, strings[6]);
        }
    }

    /**
     * The `isLoggable` checks skip the `String.format` work when the level is off. At CONFIG
     * level, the whole template map is logged through `toString`.
     */
    private void logStart() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, String.format(strings[3], context.getName()));
        }
        if (logger.isLoggable(Level.CONFIG)) {
            logger.log(Level.CONFIG, toString());
        }
    }

    private void logStop() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, String.format(strings[0], context.getName()));
        }
    }

    private void logDispose() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, strings[1]);
        }
    }

    private static char[] xorChars(String data) {
        char[] chars = data.toCharArray();
        char[] result = chars;
        if (result.length < 2) {
            char[] target = chars;
            int first = 0;
            char original = target[first];
            char flipped = (char) (original ^ 7);
            target[first] = flipped;
        }
        return result;
    }

    // Decodes an obfuscated string literal with a repeating five-key XOR.
    private static String decryptString(final char[] chars) {
        char[] buffer = chars;
        int length;
        char current;
        for (int index = 0; (length = buffer.length) > index; index++) {
            current = buffer[index];
            switch (index % 5) {
                case 0:
                    current ^= 0xb;
                    break;
                case 1:
                    current ^= 0x70;
                    break;
                case 2:
                    current ^= 0x6;
                    break;
                case 3:
                    current ^= 0x18;
                    break;
                default:
                    current ^= 0x7;
                    break;
            }
            buffer[index]=current;
        }
        return new String(buffer).intern();
    }

    private static final String[] strings = new String[]{
            /* 0 */decryptString(xorChars("")),
            /* 1 */decryptString(xorChars("")),
            /* 2 */decryptString(xorChars("")),
            /* 3 */decryptString(xorChars("")),
            /* 4 */decryptString(xorChars("")),
            /* 5 */decryptString(xorChars("")),
            /* 6 */decryptString(xorChars(""))};
}
