/*
 * Backs a context action for one named domain: triggering it asks a statistics task to fetch that
 * domain's statistics, passing the action itself as the listener. A successful fetch is turned
 * into a DomainEvent fired in the action's event context, while a failed fetch ends with nothing
 * fired.
 */
package com.elrorio.inet.mft.management.client.gui.domain;

import com.elrorio.inet.mft.DomainStatistics;
import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.client.gui.events.DomainEvent;
import com.elrorio.inet.mft.subsystems.gui.operation.DomainStatisticsListener;
import com.elrorio.inet.mft.subsystems.gui.operation.GetDomainStatisticsTask;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

public class ShowStatisticsAction extends ContextAction implements DomainStatisticsListener {
    private static final String actionName = xorToString(xorChars(""));
    private static final String actionDescription = xorToString(xorChars(""));
    private final String domainName;
    private final GetDomainStatisticsTask operations;

    /**
     * Rejects a null domain name up front and builds the statistics task once from the registry
     * frame, so every trigger of this action reuses it.
     */
    public ShowStatisticsAction(EventContext context, String domainName) {
        super(context, actionName, actionDescription);
        Assert.notNull(domainName);
        this.domainName = domainName;
        this.operations = GetDomainStatisticsTask.create(Registry.getFrame());
    }

    public void actionPerformed(ActionEvent event) {
        // Passing this as the listener routes the task's result back into onSuccess or onFailure
        // below.
        this.operations.execute(this, this.domainName);
    }

    public void onSuccess(GetDomainStatisticsTask operation, DomainStatistics statistics) {
        // The event carries both the domain name and the fetched statistics, so receivers can tell
        // which domain the numbers belong to.
        new DomainEvent(this.context, this.domainName, statistics).fire();
    }

    public void onFailure(GetDomainStatisticsTask operation) {
    }

    // Single-character strings get an extra XOR before the main decoding pass
    private static char[] xorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char)(chars[0] ^ '7');
        }

        return chars;
    }

    // Decodes a string constant with a repeating five-character XOR key
    private static String xorToString(char[] chars) {
        int index = 0;
        char[] elements = chars;
        int length = chars.length;

        // Index always equals i, so each char is overwritten in place in the array it was given.
        for(int i = 0; i < length; ++i) {
            char key;
            switch(i % 5) {
                case 0:
                    key = 21;
                    break;
                case 1:
                    key = 'M';
                    break;
                case 2:
                    key = 49;
                    break;
                case 3:
                    key = '/';
                    break;
                default:
                    key = '7';
            }
            elements[index++] = (char)(elements[i] ^ key);
        }

        return (new String(elements)).intern();
    }
}
