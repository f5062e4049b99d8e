/*
 * Stores a TradingPartner under a name through the Manager held in the Registry, as a background
 * task. storePartner sets the callback, name and partner and then starts the task, which stores
 * the partner in run. onPartnerAdded is called on completion and onAddCancelled on cancellation.
 * On failure the ErrorReporter shows the exception with this task as listener, and closing that
 * error dialog also ends in onAddCancelled.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.TradingPartner;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.util.Assert;
import com.elrorio.util.gui.background.BackgroundTask;
import com.elrorio.util.gui.background.BackgroundTaskView;
import com.elrorio.util.gui.error.swing.DetailedErrorDialog;
import com.elrorio.inet.mft.subsystems.gui.ErrorReporter;

public class PartnerStoreTask extends BackgroundTask implements DetailedErrorDialog.Listener {

    private final ErrorReporter errorDisplay;

    /**
     * Null until storePartner runs; onClose and the task hooks rely on it having been set.
     */
    private PartnerRemoveListener callback;
    private String partnerName;
    private TradingPartner partner;

    /**
     * Registry key under which the Manager is looked up.
     */
    private static final String registryKey = decodeString(decodeChars(""));

    public PartnerStoreTask(BackgroundTaskView backgroundTaskView, ErrorReporter errorReporter) {
        super(backgroundTaskView);

        Assert.notNull(errorReporter);
        errorDisplay = errorReporter;
    }

    public void onClose(DetailedErrorDialog detailedErrorDialog) {
        // The error dialog is hidden before the callback so the listener does not act while it is
        // still showing.
        detailedErrorDialog.hide();
        callback.onAddCancelled(this);
    }

    public void storePartner(PartnerRemoveListener callback, String partnerName, TradingPartner partner) {
        Assert.notNull(callback);
        this.callback = callback;

        Assert.notNull(partnerName);
        this.partnerName = partnerName;

        Assert.notNull(partner);
        this.partner = partner;

        // start comes last so the three fields that run and the completion hooks read are already
        // set; each call overwrites them.
        start();
    }

    @Override
    protected void run() throws Exception {
        ((Manager) Registry.get(registryKey)).storeTradingPartner(partnerName, partner);
    }

    @Override
    protected void taskCompleted() {
        callback.onPartnerAdded(this, partner);
    }

    @Override
    protected void taskCancelled() {
        callback.onAddCancelled(this);
    }

    @Override
    protected void taskError(Exception e) {
        errorDisplay.setError(e);
        // This task is passed to show because it implements DetailedErrorDialog.Listener, so
        // closing the error dialog can reach onClose.
        errorDisplay.show(this);
    }

    // First stage of decoding the obfuscated string constants.
    private static char[] decodeChars(String s) {
        char[] chars1 = s.toCharArray();
        if (chars1.length < 2)
            chars1[0] ^= 75;
        return chars1;
    }

    // Second stage: XORs each character with a rotating five-value key.
    private static String decodeString(char[] chars1) {
        for (int i = 0; i < chars1.length; i++) {
            int j;
            switch (i % 5) {
            case 0:
                j = 23;
                break;

            case 1:
                j = 94;
                break;

            case 2:
                j = 62;
                break;

            case 3:
                j = 34;
                break;

            default:
                j = 75;
                break;
            }
            chars1[i] = (char) (chars1[i] ^ j);
        }
        return (new String(chars1)).intern();
    }
}
