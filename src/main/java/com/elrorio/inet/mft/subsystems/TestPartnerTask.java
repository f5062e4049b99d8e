/*
 * Background task that asks the Manager held in the Registry to test one trading partner and
 * reports the outcome to a PartnerAddListener. startTest stores the listener and partner before
 * start, and both run and every callback use them. Success reports completion with the partner,
 * and cancellation reports cancellation. An error is shown in the ActionDialog with this task as
 * its listener; closing that dialog then also reports cancellation.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.TradingPartner;
import com.elrorio.inet.mft.subsystems.gui.ActionDialog;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.util.Assert;
import com.elrorio.util.gui.background.BackgroundTask;
import com.elrorio.util.gui.background.BackgroundTaskView;
import com.elrorio.util.gui.error.swing.DetailedErrorDialog;

public class TestPartnerTask extends BackgroundTask implements DetailedErrorDialog.Listener {
    /**
     * Registry key used to look up the Manager.
     */
    private static final String registryKey = decodeString(decodeChars(""));

    private TradingPartner partner;
    private PartnerAddListener listener;
    private final ActionDialog dialog;
    

    public TestPartnerTask(BackgroundTaskView backgroundtaskview, ActionDialog dialog) {
        super(backgroundtaskview);
        Assert.notNull(dialog);
        this.dialog = dialog;
    }

    /**
     * Ends the error path: hides the error dialog and tells the listener the test was cancelled.
     */
    public void onClose(DetailedErrorDialog detailederrordialog) {
        detailederrordialog.hide();
        listener.onImportCancelled(this);
    }

    public void startTest(PartnerAddListener testListener, TradingPartner partner) {
        Assert.notNull(testListener);
        listener = testListener;
        Assert.notNull(partner);
        this.partner = partner;
        // The listener and partner are both set and checked for null before start is called.
        start();
    }

    /**
     * Looks up the Manager at each run and tests the stored partner; any exception it throws is
     * left for BackgroundTask to route.
     */
    @Override
    protected void run() throws Exception {
        ((Manager) Registry.get(registryKey)).testTradingPartner(partner);
    }

    @Override
    protected void taskCompleted() {
        listener.onImportCompleted(this, partner);
    }

    @Override
    protected void taskCancelled() {
        listener.onImportCancelled(this);
    }

    @Override
    protected void taskError(Exception exception) {
        // The error is set before show, so the dialog opens with it.
        dialog.setError(exception);
        dialog.show(this);
    }

    /**
     * For input shorter than two characters, the first character is XORed with 2; longer input is
     * returned unchanged.
     */
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2)
            chars[0] ^= 2;
        return chars;
    }

    /**
     * XORs each character in place with a key chosen by index modulo 5 (23, 73, 55, 118, 2), then
     * interns the result.
     */
    private static String decodeString(char[] chars) {
        char[] result = chars;
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            result[i] ^= (char) switch (i % 5) {
                case 0 -> 23;
                case 1 -> 73;
                case 2 -> 55;
                case 3 -> 118;
                default -> 2;
            };
        }

        return new String(result).intern();
    }

}
