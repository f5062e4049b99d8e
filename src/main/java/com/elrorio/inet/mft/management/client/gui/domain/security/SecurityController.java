/*
 * A settings page that turns a domain's per-service limits into checkboxes and spinners and turns
 * the edited controls back into service descriptors. The constructor pulls each known descriptor
 * out of the DomainDescriptor, builds one checkbox row per limit, lays the rows out, and then
 * calls loadDescriptors so the controls show those values. Eleven descriptor fields hold the
 * captured state: captureDescriptors copies the controls into them, loadDescriptors copies them
 * back into the controls, and getServiceDescriptors exposes them. createServiceDescriptors reads
 * the controls directly and never touches those fields. Sizes are entered in megabytes, periods in
 * days and timeouts in minutes, and are converted to bytes and milliseconds on the way out.
 */
package com.elrorio.inet.mft.management.client.gui.domain.security;

import com.elrorio.inet.mft.management.client.gui.common.NamedItem;
import com.elrorio.inet.mft.management.descriptors.AccountAuthorizationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.IPAuthorizationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxConcurrentConnectionsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxDownloadsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxFileDownloadSizeServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxFileUploadSizeServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxIPConnectionsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxSessionDownloadsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxSessionUploadsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxTransfersServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxUploadsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.tools.BoxController;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

/**
 * The page is a NamedItem: its label text, icon and popup menu come from the overrides below, and
 * its content is added as a tab in the constructor.
 */
public final class SecurityController extends NamedItem {



    /**
     * Returns the last captured or loaded state in a fixed order of eleven slots, one per limit
     * type. Any slot whose limit was off at the last capture, or was absent from the domain at
     * construction, holds null, so callers must skip null entries.
     */
    public ServiceDescriptor[] getServiceDescriptors() {
        // A fresh array is built on every call, so writing into it does not change the fields.
        return new ServiceDescriptor[]{
                concurrentConnectionsDescriptor,
                ipConnectionsDescriptor,
                sessionDownloadsDescriptor,
                sessionUploadsDescriptor,
                fileDownloadSizeDescriptor,
                fileUploadSizeDescriptor,
                uploadsDescriptor,
                downloadsDescriptor,
                transfersDescriptor,
                accountAuthorizationDescriptor,
                ipAuthorizationDescriptor
        };
    }

    /**
     * Returns service descriptors
     */
    public ServiceDescriptor[] createServiceDescriptors() {
        // Unlike getServiceDescriptors, the result holds only enabled limits and no nulls. Its
        // length is anywhere from zero (all boxes clear) to eleven, and it keeps the same relative
        // order.
        List<ServiceDescriptor> sds = new ArrayList<>();
        // Each block follows one rule: the checkbox decides whether the limit exists at all, and
        // the spinner values are read only when it is selected.
        if (concurrentConnectionsCheckBox.isSelected()) {
            sds.add(new MaxConcurrentConnectionsServiceDescriptor(concurrentConnectionsSpinner.getIntValue()));
        }
        if (ipConnectionsCheckBox.isSelected()) {
            sds.add(new MaxIPConnectionsServiceDescriptor(ipConnectionsSpinner.getIntValue()));
        }
        if (sessionDownloadsCheckBox.isSelected()) {
            sds.add(new MaxSessionDownloadsServiceDescriptor(sessionDownloadsSpinner.getIntValue()));
        }
        if (sessionUploadsCheckBox.isSelected()) {
            sds.add(new MaxSessionUploadsServiceDescriptor(sessionUploadsSpinner.getIntValue()));
        }
        if (fileDownloadSizeCheckBox.isSelected()) {
            // The spinner holds megabytes and getLongValue returns a long, so the int BYTES_PER_MB
            // is widened before multiplying: 100 MB becomes 104,857,600 bytes with no int
            // overflow.
            sds.add(new MaxFileDownloadSizeServiceDescriptor(fileDownloadSizeSpinner.getLongValue() * BYTES_PER_MB));
        }
        if (fileUploadSizeCheckBox.isSelected()) {
            sds.add(new MaxFileUploadSizeServiceDescriptor(fileUploadSizeSpinner.getLongValue() * BYTES_PER_MB));
        }
        // The quota limits take a byte amount and a reset period. Days become milliseconds through
        // 86,400,000 ms per day, so 5 days gives 432,000,000. At the spinner maximum of 1,000,000
        // MB the byte value is 1,048,576,000,000, which still fits in a long.
        if (uploadsCheckBox.isSelected()) {
            sds.add(new MaxUploadsServiceDescriptor(uploadsBytesSpinner.getLongValue() * BYTES_PER_MB,
                    uploadsDaysSpinner.getLongValue() * 86400000L));
        }
        if (downloadsCheckBox.isSelected()) {
            sds.add(new MaxDownloadsServiceDescriptor(downloadsBytesSpinner.getLongValue() * BYTES_PER_MB,
                    downloadsDaysSpinner.getLongValue() * 86400000L));
        }
        if (transfersCheckBox.isSelected()) {
            sds.add(new MaxTransfersServiceDescriptor(transfersBytesSpinner.getLongValue() * BYTES_PER_MB,
                    transfersDaysSpinner.getLongValue() * 86400000L));
        }
        // The two authorization limits take an attempt count and two periods entered in minutes,
        // each multiplied by 60,000 ms; for example, 3 minutes becomes 180,000 ms.
        if (accountAuthorizationCheckBox.isSelected()) {
            sds.add(new AccountAuthorizationServiceDescriptor(accountMaxAttemptsSpinner.getIntValue(),
                    accountTimeoutSpinner.getLongValue() * 60000L,
                    accountRestoringTimeoutSpinner.getLongValue() * 60000L));
        }
        if (ipAuthorizationCheckBox.isSelected()) {
            sds.add(new IPAuthorizationServiceDescriptor(ipMaxAttemptsSpinner.getIntValue(),
                    ipTimeoutSpinner.getLongValue() * 60000L,
                    ipRestoringTimeoutSpinner.getLongValue() * 60000L));
        }
        // Passing an array of exactly the list size lets toArray fill it in place instead of
        // allocating a second one.
        return sds.toArray(new ServiceDescriptor[sds.size()]);
    }

    /**
     * Captures current descriptors state
     */
    public void captureDescriptors() {
        // Builds the same values as createServiceDescriptors, but stores them in the fields
        // instead of returning them. A cleared checkbox sets its field to null, which
        // loadDescriptors later reads as limit off.
        concurrentConnectionsDescriptor = concurrentConnectionsCheckBox.isSelected() ?
                new MaxConcurrentConnectionsServiceDescriptor(concurrentConnectionsSpinner.getIntValue()) :
                null;
        ipConnectionsDescriptor = ipConnectionsCheckBox.isSelected() ?
                new MaxIPConnectionsServiceDescriptor(ipConnectionsSpinner.getIntValue()) :
                null;

        sessionDownloadsDescriptor = sessionDownloadsCheckBox.isSelected() ?
                new MaxSessionDownloadsServiceDescriptor(sessionDownloadsSpinner.getIntValue()) :
                null;
        sessionUploadsDescriptor = sessionUploadsCheckBox.isSelected() ?
                new MaxSessionUploadsServiceDescriptor(sessionUploadsSpinner.getIntValue()) :
                null;
        // The same MB-to-byte conversion as above. loadDescriptors divides by the same factor, so
        // a captured value loads back to the same spinner number.
        fileDownloadSizeDescriptor = fileDownloadSizeCheckBox.isSelected() ?
                new MaxFileDownloadSizeServiceDescriptor(fileDownloadSizeSpinner.getLongValue() * BYTES_PER_MB) :
                null;
        fileUploadSizeDescriptor = fileUploadSizeCheckBox.isSelected() ?
                new MaxFileUploadSizeServiceDescriptor(fileUploadSizeSpinner.getLongValue() * BYTES_PER_MB) :
                null;
        // The reset period is stored in milliseconds; loadDescriptors divides by 86,400,000 to
        // show whole days again.
        uploadsDescriptor = uploadsCheckBox.isSelected() ?
                new MaxUploadsServiceDescriptor(uploadsBytesSpinner.getLongValue() * BYTES_PER_MB,
                        uploadsDaysSpinner.getLongValue() * 86400000L) :
                null;
        downloadsDescriptor = downloadsCheckBox.isSelected() ?
                new MaxDownloadsServiceDescriptor(downloadsBytesSpinner.getLongValue() * BYTES_PER_MB,
                        downloadsDaysSpinner.getLongValue() * 86400000L) :
                null;
        transfersDescriptor = transfersCheckBox.isSelected() ?
                new MaxTransfersServiceDescriptor(transfersBytesSpinner.getLongValue() * BYTES_PER_MB,
                        transfersDaysSpinner.getLongValue() * 86400000L) :
                null;
        // Both timeouts are captured in milliseconds from minute spinners, matching the division
        // by 60,000 in loadDescriptors.
        accountAuthorizationDescriptor = accountAuthorizationCheckBox.isSelected() ?
                new AccountAuthorizationServiceDescriptor(accountMaxAttemptsSpinner.getIntValue(),
                        accountTimeoutSpinner.getLongValue() * 60000L,
                        accountRestoringTimeoutSpinner.getLongValue() * 60000L) :
                null;
        ipAuthorizationDescriptor = ipAuthorizationCheckBox.isSelected() ?
                new IPAuthorizationServiceDescriptor(ipMaxAttemptsSpinner.getIntValue(),
                        ipTimeoutSpinner.getLongValue() * 60000L,
                        ipRestoringTimeoutSpinner.getLongValue() * 60000L) :
                null;
    }

    /**
     * Loads the current descriptors into the controls
     */
    public void loadDescriptors() {
        // Restores the controls from the fields, so calling it after edits without an intervening
        // captureDescriptors puts the controls back to the held values.
        boolean initialEventFlag = eventFlag;
        // The null test on each field drives both the checkbox and the spinner fallback: a present
        // descriptor checks the box and shows its value, and a null one clears the box and shows a
        // default.
        concurrentConnectionsCheckBox.setSelected(concurrentConnectionsDescriptor != null);
        // 100 is the fallback for a missing limit and matches the last constructor argument of
        // this spinner.
        concurrentConnectionsSpinner.setIntValue(concurrentConnectionsDescriptor != null ?
                concurrentConnectionsDescriptor.getValue() :
                100);

        ipConnectionsCheckBox.setSelected(ipConnectionsDescriptor != null);
        ipConnectionsSpinner.setIntValue(ipConnectionsDescriptor != null ?
                ipConnectionsDescriptor.getValue() :
                100);

        sessionDownloadsCheckBox.setSelected(sessionDownloadsDescriptor != null);
        sessionDownloadsSpinner.setIntValue(sessionDownloadsDescriptor != null ?
                sessionDownloadsDescriptor.getValue() :
                100);

        sessionUploadsCheckBox.setSelected(sessionUploadsDescriptor != null);
        sessionUploadsSpinner.setIntValue(sessionUploadsDescriptor != null ?
                sessionUploadsDescriptor.getValue() :
                100);

        fileDownloadSizeCheckBox.setSelected(fileDownloadSizeDescriptor != null);
        // Integer division drops any part below one megabyte. A stored 1,500,000-byte limit shows
        // as 1, and a later capture would write back 1,048,576.
        fileDownloadSizeSpinner.setLongValue(fileDownloadSizeDescriptor != null ?
                fileDownloadSizeDescriptor.getValue() / BYTES_PER_MB :
                100L);

        fileUploadSizeCheckBox.setSelected(fileUploadSizeDescriptor != null);
        fileUploadSizeSpinner.setLongValue(fileUploadSizeDescriptor != null ?
                fileUploadSizeDescriptor.getValue() / BYTES_PER_MB :
                100L);

        uploadsCheckBox.setSelected(uploadsDescriptor != null);
        // The quota rows fall back to 1000 MB and 1 day when absent, matching the constructor
        // arguments of the byte spinners.
        uploadsBytesSpinner.setLongValue(uploadsDescriptor != null ? uploadsDescriptor.getValue() / BYTES_PER_MB : 1000L);
        // The reset period is shown in whole days; a period of 36 hours (129,600,000 ms) displays
        // as 1.
        uploadsDaysSpinner.setLongValue(uploadsDescriptor != null ?
                uploadsDescriptor.getResetPeriod() / 86400000L :
                1L);

        downloadsCheckBox.setSelected(downloadsDescriptor != null);
        downloadsBytesSpinner.setLongValue(downloadsDescriptor != null ? downloadsDescriptor.getValue() / BYTES_PER_MB : 1000L);
        downloadsDaysSpinner.setLongValue(downloadsDescriptor != null ?
                downloadsDescriptor.getResetPeriod() / 86400000L :
                1L);

        transfersCheckBox.setSelected(transfersDescriptor != null);
        transfersBytesSpinner.setLongValue(transfersDescriptor != null ? transfersDescriptor.getValue() / BYTES_PER_MB : 1000L);
        transfersDaysSpinner.setLongValue(transfersDescriptor != null ?
                transfersDescriptor.getResetPeriod() / 86400000L :
                1L);

        // The authorization rows fall back to 3 attempts, a 3-minute timeout and a restoring
        // timeout of 0 when the descriptor is absent.
        accountAuthorizationCheckBox.setSelected(accountAuthorizationDescriptor != null);
        accountMaxAttemptsSpinner.setIntValue(accountAuthorizationDescriptor != null ?
                accountAuthorizationDescriptor.getMaxAttempts() :
                3);
        accountTimeoutSpinner.setLongValue(accountAuthorizationDescriptor != null ?
                accountAuthorizationDescriptor.getMaxTimeout() / 60000L :
                3L);
        // Milliseconds become minutes by integer division, so 90,000 ms shows as 1 minute.
        accountRestoringTimeoutSpinner.setLongValue(accountAuthorizationDescriptor != null ?
                accountAuthorizationDescriptor.getRestoringTimeout() / 60000L :
                0L);

        ipAuthorizationCheckBox.setSelected(ipAuthorizationDescriptor != null);
        ipMaxAttemptsSpinner.setIntValue(ipAuthorizationDescriptor != null ? ipAuthorizationDescriptor.getMaxAttempts() : 3);
        ipTimeoutSpinner.setLongValue(ipAuthorizationDescriptor != null ?
                ipAuthorizationDescriptor.getMaxTimeout() / 60000L :
                3L);
        ipRestoringTimeoutSpinner.setLongValue(ipAuthorizationDescriptor != null ?
                ipAuthorizationDescriptor.getRestoringTimeout() / 60000L :
                0L);
        if (AbstractEvent.flipped) {
            eventFlag = !initialEventFlag;
        }
    }

    /**
     * A new popup is built on each request and shown at the given point of the component. It
     * reuses the same Action objects as the Apply and Discard buttons, so Swing keeps the menu
     * items' text and enabled state in step with the buttons.
     */
    @Override
    public void showMenu(Component component, int x, int y) {
        JPopupMenu popupMenu = new JPopupMenu();
        JMenuItem menuItem = new JMenuItem(applyAction);
        Font font = menuItem.getFont();
        // deriveFont(Font.PLAIN) keeps the item's font family and size but removes any bold or
        // italic style.
        menuItem.setFont(font.deriveFont(Font.PLAIN));
        popupMenu.add(menuItem);

        menuItem = new JMenuItem(discardAction);
        font = menuItem.getFont();
        menuItem.setFont(font.deriveFont(Font.PLAIN));
        popupMenu.add(menuItem);

        // The popup is not kept in a field; each call shows a separate instance.
        popupMenu.show(component, x, y);
    }

    /**
     * Delegates to toString, so the list text and the tab title always match labels[0].
     */
    public String getText() {
        return toString();
    }

    /**
     * Every instance returns the one static icon loaded when the class is initialized.
     */
    public Icon getIcon() {
        return icon;
    }

    /**
     * The tab title in the constructor also comes from here, so changing labels[0] renames both.
     */
    public String toString() {
        return labels[0];
    }

    /**
     * Creates the security settings page
     *
     * @param eventContext event context
     * @param domainDescriptor domain descriptor
     */
    public SecurityController(EventContext eventContext, DomainDescriptor domainDescriptor) {
        
        // The order below matters: every control must exist before initLabels sets its text, the
        // actions must exist before createContentPanel builds buttons from them, and
        // loadDescriptors must run last so the finished controls show the domain's values.
        super(eventContext, domainDescriptor.getName());
        boolean initialEventFlag = eventFlag;
        // The result of findServiceDescriptor is cast to the concrete type expected by its field.
        // A null result leaves the row's checkbox clear when loadDescriptors runs.
        concurrentConnectionsDescriptor =
                (MaxConcurrentConnectionsServiceDescriptor) domainDescriptor.findServiceDescriptor(MaxConcurrentConnectionsServiceDescriptor.class);
        concurrentConnectionsCheckBox = new JCheckBox();
        // The fourth argument, 100, equals the fallback loadDescriptors uses when the limit is
        // absent.
        concurrentConnectionsSpinner = new IntegerSpinner(0L, 1000L, 1L, 100L);
        // The EnablingController is not stored in a field. It is created only to link the checkbox
        // with the spinner listed in its array.
        new EnablingController(concurrentConnectionsCheckBox, new JComponent[]{concurrentConnectionsSpinner});

        ipConnectionsDescriptor = (MaxIPConnectionsServiceDescriptor) domainDescriptor.findServiceDescriptor(MaxIPConnectionsServiceDescriptor.class);
        ipConnectionsCheckBox = new JCheckBox();
        ipConnectionsSpinner = new IntegerSpinner(0L, 1000L, 1L, 100L);
        new EnablingController(ipConnectionsCheckBox, new JComponent[]{ipConnectionsSpinner});

        sessionDownloadsDescriptor = (MaxSessionDownloadsServiceDescriptor) domainDescriptor.findServiceDescriptor(MaxSessionDownloadsServiceDescriptor.class);
        sessionDownloadsCheckBox = new JCheckBox();
        sessionDownloadsSpinner = new IntegerSpinner(0L, 1000L, 10L, 100L);
        new EnablingController(sessionDownloadsCheckBox, new JComponent[]{sessionDownloadsSpinner});

        sessionUploadsDescriptor = (MaxSessionUploadsServiceDescriptor) domainDescriptor.findServiceDescriptor(MaxSessionUploadsServiceDescriptor.class);
        sessionUploadsCheckBox = new JCheckBox();
        sessionUploadsSpinner = new IntegerSpinner(0L, 1000L, 10L, 100L);
        new EnablingController(sessionUploadsCheckBox, new JComponent[]{sessionUploadsSpinner});

        // The file-size rows add a unit label after the spinner; its text comes from the labels[1]
        // key in initLabels, and both size rows share that key.
        fileDownloadSizeDescriptor = (MaxFileDownloadSizeServiceDescriptor) domainDescriptor.findServiceDescriptor(MaxFileDownloadSizeServiceDescriptor.class);
        fileDownloadSizeCheckBox = new JCheckBox();
        fileDownloadSizeSpinner = new IntegerSpinner(0L, 1000L, 10L, 100L);
        fileDownloadSizeUnitLabel = new JLabel();
        // Only the spinner is passed to EnablingController here; the unit label is not in the
        // array.
        new EnablingController(fileDownloadSizeCheckBox, new JComponent[]{fileDownloadSizeSpinner});

        fileUploadSizeDescriptor = (MaxFileUploadSizeServiceDescriptor) domainDescriptor.findServiceDescriptor(MaxFileUploadSizeServiceDescriptor.class);
        fileUploadSizeCheckBox = new JCheckBox();
        fileUploadSizeSpinner = new IntegerSpinner(0L, 1000L, 10L, 100L);
        fileUploadSizeUnitLabel = new JLabel();
        new EnablingController(fileUploadSizeCheckBox, new JComponent[]{fileUploadSizeSpinner});

        // The quota rows each have a byte spinner allowing up to 1,000,000 MB and a days spinner
        // with a minimum of 1, so a captured reset period is never shorter than 86,400,000 ms.
        uploadsDescriptor = (MaxUploadsServiceDescriptor) domainDescriptor.findServiceDescriptor(MaxUploadsServiceDescriptor.class);
        uploadsCheckBox = new JCheckBox();
        uploadsBytesSpinner = new IntegerSpinner(0L, 1000000L, 10L, 1000L);
        uploadsCountLabel = new JLabel();
        // This spinner is built with three arguments, unlike the others. Its shown value comes
        // from loadDescriptors, which sets 1 day when the limit is absent.
        uploadsDaysSpinner = new IntegerSpinner(1L, 1000L, 1L);
        uploadsDaysLabel = new JLabel();
        // Both spinners of the row are handed to one EnablingController, so they are linked with
        // the same checkbox.
        new EnablingController(uploadsCheckBox, new JComponent[]{uploadsBytesSpinner, uploadsDaysSpinner});

        downloadsDescriptor = (MaxDownloadsServiceDescriptor) domainDescriptor.findServiceDescriptor(MaxDownloadsServiceDescriptor.class);
        downloadsCheckBox = new JCheckBox();
        downloadsBytesSpinner = new IntegerSpinner(0L, 1000000L, 10L, 1000L);
        downloadsCountLabel = new JLabel();
        downloadsDaysSpinner = new IntegerSpinner(1L, 1000L, 1L);
        downloadsDaysLabel = new JLabel();
        new EnablingController(downloadsCheckBox, new JComponent[]{
                downloadsBytesSpinner,
                downloadsDaysSpinner
        });
 
        transfersDescriptor = (MaxTransfersServiceDescriptor) domainDescriptor.findServiceDescriptor(MaxTransfersServiceDescriptor.class);
        transfersCheckBox = new JCheckBox();
        transfersBytesSpinner = new IntegerSpinner(0L, 1000000L, 10L, 1000L);
        transfersCountLabel = new JLabel();
        transfersDaysSpinner = new IntegerSpinner(1L, 1000L, 1L);
        transfersDaysLabel = new JLabel();
        new EnablingController(transfersCheckBox, new JComponent[]{transfersBytesSpinner, transfersDaysSpinner});

        // Links the uploads and downloads checkboxes, as one group, with the transfers checkbox as
        // a second group. The object is not kept in a field.
        new BoxController(new JCheckBox[]{uploadsCheckBox, downloadsCheckBox}, new JCheckBox[]{transfersCheckBox});

        // Attempt spinners start at 1 and the timeout spinners at 1 minute, while the restoring
        // timeout allows 0, the same value loadDescriptors falls back to.
        accountAuthorizationDescriptor =
                (AccountAuthorizationServiceDescriptor) domainDescriptor.findServiceDescriptor(AccountAuthorizationServiceDescriptor.class);
        accountAuthorizationCheckBox = new JCheckBox();
        accountMaxAttemptsSpinner = new IntegerSpinner(1L, 100L, 1L, 3L);
        accountMaxAttemptsLabel = new JLabel();
        accountTimeoutSpinner = new IntegerSpinner(1L, 1000L, 1L, 3L);
        accountTimeoutLabel = new JLabel();
        // The only authorization spinner whose range starts at 0.
        accountRestoringTimeoutSpinner = new IntegerSpinner(0L, 1000L, 1L, 0L);
        accountRestoringTimeoutLabel = new JLabel();
        new EnablingController(accountAuthorizationCheckBox, new JComponent[]{
                accountMaxAttemptsSpinner,
                accountTimeoutSpinner,
                accountRestoringTimeoutSpinner
        });

        // Built the same way as the account block above, with the same ranges and defaults.
        ipAuthorizationDescriptor = (IPAuthorizationServiceDescriptor) domainDescriptor.findServiceDescriptor(IPAuthorizationServiceDescriptor.class);
        ipAuthorizationCheckBox = new JCheckBox();
        ipMaxAttemptsSpinner = new IntegerSpinner(1L, 100L, 1L, 3L);
        ipMaxAttemptsLabel = new JLabel();
        ipTimeoutSpinner = new IntegerSpinner(1L, 1000L, 1L, 3L);
        ipTimeoutLabel = new JLabel();
        ipRestoringTimeoutSpinner = new IntegerSpinner(0L, 1000L, 1L, 0L);
        ipRestoringTimeoutLabel = new JLabel();
        new EnablingController(ipAuthorizationCheckBox, new JComponent[]{
                ipMaxAttemptsSpinner,
                ipTimeoutSpinner,
                ipRestoringTimeoutSpinner
        });
        // The actions receive the shared context and this page; the same two instances back both
        // the buttons and the popup menu items.
        this.applyAction = new ApplyServicesAction(context, this);
        this.discardAction = new CancelAction(context, this);
        // Text is set after construction because every control above was created empty.
        initLabels();
        // The page's content becomes a tab titled by toString.
        tabs.addTab(this.toString(), createContentPanel());
        // Fills the new controls from the descriptors fetched above; until this runs the spinners
        // show only their constructor values.
        loadDescriptors();
        if (initialEventFlag) AbstractEvent.flipped = !AbstractEvent.flipped;
    }

    /**
     * Each label or checkbox text is looked up through a StringResource built from the shared
     * context and a fixed key. Count, days and unit keys are shared, so the upload, download and
     * transfer rows show identical side labels.
     */
    private void initLabels() {
        concurrentConnectionsCheckBox.setText(new StringResource(context, concurrentConnectionsLabelKey).toString());
        ipConnectionsCheckBox.setText(new StringResource(context, ipConnectionsLabelKey).toString());
        sessionDownloadsCheckBox.setText(new StringResource(context, sessionDownloadsLabelKey).toString());
        sessionUploadsCheckBox.setText(new StringResource(context, sessionUploadsLabelKey).toString());
        fileDownloadSizeCheckBox.setText(new StringResource(context, fileDownloadSizeLabelKey).toString());
        // Both size rows use labels[1] for their unit text, so editing that one key changes both.
        fileDownloadSizeUnitLabel.setText(new StringResource(context, labels[1]).toString());
        fileUploadSizeCheckBox.setText(new StringResource(context, fileUploadSizeLabelKey).toString());
        fileUploadSizeUnitLabel.setText(new StringResource(context, labels[1]).toString());
        uploadsCheckBox.setText(new StringResource(context, uploadsLabelKey).toString());
        uploadsCountLabel.setText(new StringResource(context, countLabelKey).toString());
        uploadsDaysLabel.setText(new StringResource(context, daysLabelKey).toString());
        downloadsCheckBox.setText(new StringResource(context, downloadsLabelKey).toString());
        downloadsCountLabel.setText(new StringResource(context, countLabelKey).toString());
        downloadsDaysLabel.setText(new StringResource(context, daysLabelKey).toString());
        transfersCheckBox.setText(new StringResource(context, transfersLabelKey).toString());
        transfersCountLabel.setText(new StringResource(context, countLabelKey).toString());
        transfersDaysLabel.setText(new StringResource(context, daysLabelKey).toString());
        accountAuthorizationCheckBox.setText(new StringResource(context, accountAuthorizationLabelKey).toString());
        // The account and IP rows share the same three keys, so they show the same side texts in
        // the same order.
        accountMaxAttemptsLabel.setText(new StringResource(context, minutesLabelKey).toString());
        accountTimeoutLabel.setText(new StringResource(context, labels[2]).toString());
        accountRestoringTimeoutLabel.setText(new StringResource(context, restoringMinutesLabelKey).toString());
        ipAuthorizationCheckBox.setText(new StringResource(context, ipAuthorizationLabelKey).toString());
        ipMaxAttemptsLabel.setText(new StringResource(context, minutesLabelKey).toString());
        ipTimeoutLabel.setText(new StringResource(context, labels[2]).toString());
        ipRestoringTimeoutLabel.setText(new StringResource(context, restoringMinutesLabelKey).toString());
    }

    /**
     * Builds a grid where every row is one checkbox followed by that limit's controls, in the
     * order of the add calls. The grid sits in a scroll pane inside a bordered panel, with the
     * Apply and Discard buttons placed next to it.
     */
    private JPanel createContentPanel() {
        // The three strings are MigLayout's layout, column and row constraints, in that argument
        // order.
        JPanel controlsPanel = new JPanel(new MigLayout(labels[10], labels[8], labels[5]));
        controlsPanel.add(concurrentConnectionsCheckBox);
        // The last component of each row gets the labels[9] constraint; the rows that follow rely
        // on it to start at the checkbox column.
        controlsPanel.add(concurrentConnectionsSpinner, labels[9]);
        controlsPanel.add(ipConnectionsCheckBox);
        controlsPanel.add(ipConnectionsSpinner, labels[9]);
        controlsPanel.add(sessionDownloadsCheckBox);
        controlsPanel.add(sessionDownloadsSpinner, labels[9]);
        controlsPanel.add(sessionUploadsCheckBox);
        controlsPanel.add(sessionUploadsSpinner, labels[9]);
        controlsPanel.add(fileDownloadSizeCheckBox);
        controlsPanel.add(fileDownloadSizeSpinner);
        controlsPanel.add(fileDownloadSizeUnitLabel, labels[9]);
        controlsPanel.add(fileUploadSizeCheckBox);
        controlsPanel.add(fileUploadSizeSpinner);
        controlsPanel.add(fileUploadSizeUnitLabel, labels[9]);
        controlsPanel.add(uploadsCheckBox);
        // The first spinner of each quota row gets labels[3], and the authorization rows use
        // labels[7] instead. These are the only rows whose first spinner has its own constraint.
        controlsPanel.add(uploadsBytesSpinner, labels[3]);
        controlsPanel.add(uploadsCountLabel);
        controlsPanel.add(uploadsDaysSpinner);
        controlsPanel.add(uploadsDaysLabel, labels[9]);
        controlsPanel.add(downloadsCheckBox);
        controlsPanel.add(downloadsBytesSpinner, labels[3]);
        controlsPanel.add(downloadsCountLabel);
        controlsPanel.add(downloadsDaysSpinner);
        controlsPanel.add(downloadsDaysLabel, labels[9]);
        controlsPanel.add(transfersCheckBox);
        controlsPanel.add(transfersBytesSpinner, labels[3]);
        controlsPanel.add(transfersCountLabel);
        controlsPanel.add(transfersDaysSpinner);
        controlsPanel.add(transfersDaysLabel, labels[9]);
        controlsPanel.add(accountAuthorizationCheckBox);
        controlsPanel.add(accountMaxAttemptsSpinner, labels[7]);
        controlsPanel.add(accountMaxAttemptsLabel);
        controlsPanel.add(accountTimeoutSpinner);
        controlsPanel.add(accountTimeoutLabel);
        controlsPanel.add(accountRestoringTimeoutSpinner);
        controlsPanel.add(accountRestoringTimeoutLabel, labels[9]);
        controlsPanel.add(ipAuthorizationCheckBox);
        controlsPanel.add(ipMaxAttemptsSpinner, labels[7]);
        controlsPanel.add(ipMaxAttemptsLabel);
        controlsPanel.add(ipTimeoutSpinner);
        controlsPanel.add(ipTimeoutLabel);
        controlsPanel.add(ipRestoringTimeoutSpinner);
        controlsPanel.add(ipRestoringTimeoutLabel, labels[9]);
        // The recommended border goes on the inner grid, and the data border goes on the panel
        // around the scroll pane.
        controlsPanel.setBorder(UITools.createRecommendedBorder());
        // A zero-gap BorderLayout, so the scroll pane fills p2 exactly.
        JPanel p2 = new JPanel(new BorderLayout(0, 0));
        // The labels[6] string is a BorderLayout position, used here and again for p2 inside
        // content.
        p2.add(new JScrollPane(controlsPanel), labels[6]);
        p2.setBorder(UITools.createDataBorder());
        // The outer panel holds the scrollable grid and the button panel, placed at the labels[4]
        // position.
        JPanel content = new JPanel(new BorderLayout());
        content.add(p2, labels[6]);
        // The button panel is created here, after applyAction and discardAction were assigned in
        // the constructor; without them the buttons would have no action.
        content.add(createButtonPanel(), labels[4]);
        return content;
    }

    /**
     * Two buttons backed by the page's actions, sized alike and laid out with MigLayout.
     */
    private JPanel createButtonPanel() {
        // The row constraint is empty, so only the layout and column strings from labels apply.
        JPanel panel = new JPanel(new MigLayout(labels[10], labels[11], ""));
        JButton applyButton = new JButton(applyAction);
        JButton discardButton = new JButton(discardAction);
        // Sizes both buttons to one width so their width does not follow their text.
        UITools.makeSameWidth(applyButton, discardButton);
        // Only the Apply button gets a component constraint; the Discard button takes the layout
        // defaults.
        panel.add(applyButton, labels[12]);
        panel.add(discardButton);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    // Constants
    private static final String concurrentConnectionsLabelKey = unmaskString(toMaskedChars(""));
    /**
     * Resource keys for the checkbox and side-label texts, computed once when the class is
     * initialized and passed to StringResource in initLabels.
     */
    private static final String ipConnectionsLabelKey = unmaskString(toMaskedChars(""));
    private static final String fileUploadSizeLabelKey = unmaskString(toMaskedChars(""));
    private static final String fileDownloadSizeLabelKey = unmaskString(toMaskedChars(""));
    private static final String sessionUploadsLabelKey = unmaskString(toMaskedChars(""));
    private static final String sessionDownloadsLabelKey = unmaskString(toMaskedChars(""));
    private static final String uploadsLabelKey = unmaskString(toMaskedChars(""));
    private static final String downloadsLabelKey = unmaskString(toMaskedChars(""));
    private static final String transfersLabelKey = unmaskString(toMaskedChars(""));
    private static final String countLabelKey = unmaskString(toMaskedChars(""));
    private static final String daysLabelKey = unmaskString(toMaskedChars(""));

    private static final String accountAuthorizationLabelKey = unmaskString(toMaskedChars(""));
    private static final String ipAuthorizationLabelKey = unmaskString(toMaskedChars(""));
    private static final String minutesLabelKey = unmaskString(toMaskedChars(""));
    private static final String restoringMinutesLabelKey = unmaskString(toMaskedChars(""));

    /**
     * Loaded once through a path relative to this class and shared by every instance through
     * getIcon.
     */
    private static final Icon icon = new ImageIcon(SecurityController.class.getResource(unmaskString(toMaskedChars(""))), "");
    /**
     * A table of strings used by index. Entries 0, 1 and 2 are text or resource keys, entries 3,
     * 7, 9 and 12 are MigLayout component constraints, 5, 8, 10 and 11 are layout, column and row
     * constraints, and 4 and 6 are BorderLayout positions. Changing the order breaks every index
     * that refers to it.
     */
    private static final String[] labels = new String[]{
            unmaskString(toMaskedChars("")),
            unmaskString(toMaskedChars("")),
            unmaskString(toMaskedChars("")),
            unmaskString(toMaskedChars("")),
            unmaskString(toMaskedChars("")),
            unmaskString(toMaskedChars("")),
            unmaskString(toMaskedChars("")),
            unmaskString(toMaskedChars("")),
            unmaskString(toMaskedChars("")),
            unmaskString(toMaskedChars("")),
            unmaskString(toMaskedChars("")),
            unmaskString(toMaskedChars("")),
            unmaskString(toMaskedChars("")),
    };
    /**
     * 1024 × 1024. Sizes are multiplied by it when captured and divided by it when loaded.
     */
    private static final int BYTES_PER_MB = 1048576;

    // Value objects
    private MaxConcurrentConnectionsServiceDescriptor concurrentConnectionsDescriptor;
    /**
     * Each field is null when its limit is off. It changes only in the constructor and in
     * captureDescriptors, and it is read by loadDescriptors and getServiceDescriptors.
     */
    private MaxIPConnectionsServiceDescriptor ipConnectionsDescriptor;
    private MaxSessionDownloadsServiceDescriptor sessionDownloadsDescriptor;
    private MaxSessionUploadsServiceDescriptor sessionUploadsDescriptor;

    private MaxFileDownloadSizeServiceDescriptor fileDownloadSizeDescriptor;
    private MaxFileUploadSizeServiceDescriptor fileUploadSizeDescriptor;
    private MaxUploadsServiceDescriptor uploadsDescriptor;
    private MaxDownloadsServiceDescriptor downloadsDescriptor;
    private MaxTransfersServiceDescriptor transfersDescriptor;
    private AccountAuthorizationServiceDescriptor accountAuthorizationDescriptor;
    private IPAuthorizationServiceDescriptor ipAuthorizationDescriptor;

    /**
     * The controls are final and created once in the constructor; every method reads or writes
     * their values and never replaces them.
     */
    private final JCheckBox concurrentConnectionsCheckBox;
    private final IntegerSpinner concurrentConnectionsSpinner;
    private final JCheckBox ipConnectionsCheckBox;
    private final IntegerSpinner ipConnectionsSpinner;
    private final JCheckBox sessionDownloadsCheckBox;
    private final IntegerSpinner sessionDownloadsSpinner;
    private final JCheckBox sessionUploadsCheckBox;
    private final IntegerSpinner sessionUploadsSpinner;
    private final JCheckBox fileDownloadSizeCheckBox;
    private final IntegerSpinner fileDownloadSizeSpinner;
    private final JLabel fileDownloadSizeUnitLabel;
    private final JCheckBox fileUploadSizeCheckBox;
    private final IntegerSpinner fileUploadSizeSpinner;
    private final JLabel fileUploadSizeUnitLabel;
    private final JCheckBox uploadsCheckBox;
    private final IntegerSpinner uploadsBytesSpinner;
    private final JLabel uploadsCountLabel;
    private final IntegerSpinner uploadsDaysSpinner;
    private final JLabel uploadsDaysLabel;
    private final JCheckBox downloadsCheckBox;
    private final IntegerSpinner downloadsBytesSpinner;
    private final JLabel downloadsCountLabel;
    private final IntegerSpinner downloadsDaysSpinner;
    private final JLabel downloadsDaysLabel;
    private final JCheckBox transfersCheckBox;
    private final IntegerSpinner transfersBytesSpinner;
    private final JLabel transfersCountLabel;
    private final IntegerSpinner transfersDaysSpinner;
    private final JLabel transfersDaysLabel;
    private final JCheckBox accountAuthorizationCheckBox;
    private final IntegerSpinner accountMaxAttemptsSpinner;
    private final JLabel accountMaxAttemptsLabel;
    private final IntegerSpinner accountTimeoutSpinner;
    private final JLabel accountTimeoutLabel;
    private final IntegerSpinner accountRestoringTimeoutSpinner;
    private final JLabel accountRestoringTimeoutLabel;
    private final JCheckBox ipAuthorizationCheckBox;
    private final IntegerSpinner ipMaxAttemptsSpinner;
    private final JLabel ipMaxAttemptsLabel;
    private final IntegerSpinner ipTimeoutSpinner;
    private final JLabel ipTimeoutLabel;
    private final IntegerSpinner ipRestoringTimeoutSpinner;
    private final JLabel ipRestoringTimeoutLabel;

    // Actions
    private final Action applyAction;
    /**
     * Shared by the Discard button and the popup's second item.
     */
    private final Action discardAction;

    public static boolean eventFlag;

    /**
     * Turns a key into the char array that unmaskString expects. A one-character key has that
     * character XORed with 87, and a longer key comes back with its characters unchanged.
     */
    @SuppressWarnings("all")
    private static char[] toMaskedChars(String key) {
        // toCharArray returns a new array, so the later in-place changes never touch the String
        // passed in.
        char[] chars = key.toCharArray();
        if (chars.length < 2)
            chars[0] ^= 87;
        return chars;
    }

    /**
     * Rebuilds a string from a char array by XORing each character in place with one of five
     * constants picked by its position.
     */
    @SuppressWarnings("all")
    private static String unmaskString(char[] chars) {
        // The array is changed in place, so the caller's array holds the result afterwards.
        int $n = chars.length;
        for (int $i = 0; $n > $i; ++$i) {
            // Position modulo 5 selects the constant, so the pattern repeats every five
            // characters: positions 0, 5 and 10 use 75, and positions 1, 6 and 11 use 10.
            switch ($i % 5) {
                case 0:
                    chars[$i] ^= 75;
                    break;

                case 1:
                    chars[$i] ^= 10;
                    break;

                case 2:
                    chars[$i] ^= 17;
                    break;

                case 3:
                    chars[$i] ^= 88;
                    break;

                case 4:
                    chars[$i] ^= 87;
                    break;
            }
        }
        // intern() returns the pooled instance, so equal results across all constants share one
        // String object.
        return new String(chars).intern();
    }
}
