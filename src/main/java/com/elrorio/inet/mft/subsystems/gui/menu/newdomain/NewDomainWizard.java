/*
 * Runs a four-step wizard that collects a new domain's name and description plus one transport,
 * one log and one datastore service descriptor, then hands confirmation or cancellation back to
 * the owning menu. The constructor adds the name panel first, then three service selection pages.
 * Each page is filled with the handlers returned by dispatching a class request for one descriptor
 * type. The menu reads the results through the getters, and resetSteps returns every step to its
 * start state for the next run.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.newdomain;

import com.elrorio.inet.mft.management.client.gui.common.ServiceSelectionPage;
import com.elrorio.inet.mft.management.client.gui.domain.name.NamePanel;
import com.elrorio.inet.mft.management.client.gui.requests.ClassRequestEvent;
import com.elrorio.inet.mft.management.descriptors.DatastoreServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.LogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.TransportServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.AbstractWizard;

import java.awt.Component;

class NewDomainWizard extends AbstractWizard {

    /**
     * Decoded once at class load and used by getTitle as a format that receives the current step
     * number and the total step count.
     */
    private static final String wizardTitleFormat = decodeString(encodeChars(""));
    private static final String transportTitle = decodeString(encodeChars(""));
    private static final String transportSubtitle = decodeString(encodeChars(""));
    private static final String transportLabel = decodeString(encodeChars(""));
    private static final String logTitle = decodeString(encodeChars(""));
    private static final String logSubtitle = decodeString(encodeChars(""));
    private static final String logLabel = decodeString(encodeChars(""));
    private static final String datastoreTitle = decodeString(encodeChars(""));
    private static final String datastoreSubtitle = decodeString(encodeChars(""));
    private static final String datastoreLabel = decodeString(encodeChars(""));

    /**
     * A field initialiser cannot see constructor parameters, so context here is the inherited
     * field, and it is read only after the superclass constructor returns.
     */
    private final NamePanel domainNameStep = new NamePanel(context);
    private final ServiceSelectionPage transportStep;
    private final ServiceSelectionPage logStep;
    private final ServiceSelectionPage datastoreStep;
    /**
     * Receives onConfirm and onCancel from this wizard.
     */
    final NewDomainMenu menu;

    public NewDomainWizard(NewDomainMenu menu, Component parent, EventContext context) {
        super(parent, "", context);
        this.menu = menu;
        addStep(domainNameStep);
        // Dispatching a ClassRequestEvent for TransportServiceDescriptor collects the handlers
        // that become this page's choices; the log and datastore pages below follow the same
        // pattern with their own descriptor classes.
        transportStep = new ServiceSelectionPage(this.context, new StringResource(this.context, transportTitle).toString(), new StringResource(this.context, transportSubtitle).toString(), new StringResource(this.context, transportLabel).toString(), new ClassRequestEvent(this.context, "", TransportServiceDescriptor.class).dispatch().getHandlers(), true);
        // The order of addStep calls fixes the order the user sees: name, transport, log,
        // datastore.
        addStep(transportStep);
        logStep = new ServiceSelectionPage(this.context, new StringResource(this.context, logTitle).toString(), new StringResource(this.context, logSubtitle).toString(), new StringResource(this.context, logLabel).toString(), new ClassRequestEvent(this.context, "", LogServiceDescriptor.class).dispatch().getHandlers(), true);
        addStep(logStep);
        datastoreStep = new ServiceSelectionPage(this.context, new StringResource(this.context, datastoreTitle).toString(), new StringResource(this.context, datastoreSubtitle).toString(), new StringResource(this.context, datastoreLabel).toString(), new ClassRequestEvent(this.context, "", DatastoreServiceDescriptor.class).dispatch().getHandlers(), true);
        addStep(datastoreStep);
        // The title is set only after all four steps are added, so steps.size() in getTitle
        // already counts them; on the first page the format receives 1 and 4.
        setTitle(getTitle());
    }

    @Override
    public String getTitle() {
        // currentItem is zero-based, so one is added; on the third page currentItem is 2 and the
        // format receives 3 and 4.
        return new StringResource(context, wizardTitleFormat).toString(new Object[]{currentItem + 1, steps.size()});
    }

    /**
     * Returns whatever the name panel holds at the time of the call.
     */
    public String getDomainName() {
        return domainNameStep.getText();
    }

    public String getDomainDescription() {
        return domainNameStep.getDetailText();
    }

    /**
     * Each descriptor getter returns the choice its page holds when called, so read them after
     * confirmation.
     */
    public ServiceDescriptor getTransportDescriptor() {
        return transportStep.getDescriptor();
    }

    public ServiceDescriptor getLogDescriptor() {
        return logStep.getDescriptor();
    }

    public ServiceDescriptor getDatastoreDescriptor() {
        return datastoreStep.getDescriptor();
    }

    /**
     * Clears the name panel, then calls apply on the three selection pages in step order.
     */
    public void resetSteps() {
        domainNameStep.clear();
        transportStep.apply();
        logStep.apply();
        datastoreStep.apply();
    }

    @Override
    protected void initOkAction() {
        // Index 0 of okActionStrings gives the button text, the first character of the resource at
        // index 1 becomes the value, and index 2 is the key it is stored under.
        okAction = new NewDomainOkAction(this, new StringResource(context, okActionStrings[0]).toString());
        okAction.putValue(okActionStrings[2], new Integer(new StringResource(context, okActionStrings[1]).toString().charAt(0)));
    }

    @Override
    public void onOKAction() {
        // The menu is notified only when allowsNext accepts the current step; otherwise the OK
        // press has no effect.
        if (allowsNext()) {
            menu.onConfirm();
        }
    }

    @Override
    protected void onCancelAction() {
        // Cancel is forwarded to the menu without any check.
        menu.onCancel();
    }

    /**
     * Turns the literal into a char array; when the array holds fewer than two chars, the first is
     * XOR-ed with 83 here and then again with 3 in decodeString.
     */
    private static char[] encodeChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 83;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        // Each char is XOR-ed in place with a mask picked by its index modulo 5, cycling 3, 80,
        // 69, 37, 83; index 7 gives 7 % 5 == 2 and gets 69.
        for (int i = 0, charsLength = chars.length; i < charsLength; ++i) {
            chars[i] ^= i % 5 == 0 ? 3 : i % 5 == 1 ? 80 : i % 5 == 2 ? 69 : i % 5 == 3 ? 37 : 83;
        }
        // Interned, so equal decoded strings share one instance.
        return new String(chars).intern();
    }

    /**
     * I18N
     */

    private static final String[] okActionStrings = new String[]{decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars(""))};
}
