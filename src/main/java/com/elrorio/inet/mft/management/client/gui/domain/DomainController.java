/*
 * Drives one domain's status panel. The panel calls the DomainController2 actions, and each action
 * hands the stored domain name to a task object, passing this controller as the task's listener.
 * When start completes, resume completes, or stop or pause reports onStart, the statistics task
 * runs again. That task's success result, DomainEvents for this domain and statistics pushed
 * through onStatistics all reach the panel through updateViews. Removal goes through
 * ConfirmDialog, then the delete task, and on completion the domain is dropped from the
 * DomainManager and from the auto-start list. bindEvents must run before any action, because it
 * supplies the domain name and the event context.
 */
package com.elrorio.inet.mft.management.client.gui.domain;

import com.elrorio.inet.mft.DomainStatistics;
import com.elrorio.inet.mft.DomainsAutoStart;
import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.client.common.DomainManager;
import com.elrorio.inet.mft.management.client.gui.events.DomainEvent;
import com.elrorio.inet.mft.management.client.gui.events.DomainEventListener;
import com.elrorio.inet.mft.subsystems.gui.operation.StopDomainListener;
import com.elrorio.inet.mft.subsystems.gui.operation.PauseDomainListener;
import com.elrorio.inet.mft.subsystems.gui.operation.GetDomainStatisticsTask;
import com.elrorio.inet.mft.subsystems.gui.operation.GroupsFetchListener;
import com.elrorio.inet.mft.subsystems.gui.operation.DomainStartTask;
import com.elrorio.inet.mft.subsystems.gui.operation.DomainStatisticsListener;
import com.elrorio.inet.mft.subsystems.gui.operation.StopDomainTask;
import com.elrorio.inet.mft.subsystems.gui.operation.PauseDomainTask;
import com.elrorio.inet.mft.subsystems.gui.operation.DeleteDomainTask;
import com.elrorio.inet.mft.subsystems.gui.operation.ResumeDomainTask;
import com.elrorio.inet.mft.subsystems.gui.operation.SecondOperationListener;
import com.elrorio.inet.mft.subsystems.gui.operation.LogServiceTestListener;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * Implements every task's listener interface so that one instance can be handed to all the tasks.
 * Same-named callbacks such as onStart, onCompleted and onCancelled are told apart by the task
 * type of their parameter.
 */
public class DomainController implements DomainController2, ConfirmListener, SecondOperationListener, StopDomainListener,
        PauseDomainListener, GroupsFetchListener, DomainStatisticsListener, LogServiceTestListener, DomainEventListener {

    private final DomainPanel view;
    private final ConfirmDialog confirmDialog;
    private final DomainStartTask startOperation;
    private final StopDomainTask stopOperation;
    private final PauseDomainTask pauseOperation;
    private final ResumeDomainTask resumeOperation;
    private final GetDomainStatisticsTask statusOperation;
    private final DeleteDomainTask removeOperation;
    private final DomainManager commonContext;
    /**
     * Null until bindEvents runs. Calling unbindEvents before that throws NullPointerException.
     */
    private EventContext eventContext;
    /**
     * Set in bindEvents. It is the argument for every task, the filter for DomainEvents, and the
     * entry removed from the DomainManager and the auto-start list.
     */
    private String domainName;

    /**
     * Each collaborator passes through Assert.notNull before it is stored in its final field.
     */
    public DomainController(DomainPanel view, ConfirmDialog confirmDialog, DomainStartTask startOperation,
                            StopDomainTask stopOperation, PauseDomainTask pauseOperation, ResumeDomainTask resumeOperation,
                            GetDomainStatisticsTask statusOperation, DeleteDomainTask removeOperation,
                            DomainManager commonContext) {

        Assert.notNull(view);
        this.view = view;

        Assert.notNull(confirmDialog);
        this.confirmDialog = confirmDialog;

        Assert.notNull(startOperation);
        this.startOperation = startOperation;

        Assert.notNull(stopOperation);
        this.stopOperation = stopOperation;

        Assert.notNull(pauseOperation);
        this.pauseOperation = pauseOperation;

        Assert.notNull(resumeOperation);
        this.resumeOperation = resumeOperation;

        Assert.notNull(statusOperation);
        this.statusOperation = statusOperation;

        Assert.notNull(removeOperation);
        this.removeOperation = removeOperation;

        Assert.notNull(commonContext);
        this.commonContext = commonContext;
    }

    /**
     * Package-private and called after construction. It stores the context and name, subscribes to
     * DomainEvent, and only then hands the panel this controller, so the panel's actions see a
     * bound name.
     */
    void bindEvents(EventContext eventContext, String domainName) {
        Assert.notNull(eventContext);
        this.eventContext = eventContext;

        Assert.notNull(domainName);
        this.domainName = domainName;

        this.eventContext.bind(DomainEvent.class, this);

        view.setController(this);
    }

    /**
     * Removes the DomainEvent subscription made in bindEvents. DomainView.destroy calls this
     * first.
     */
    public void unbindEvents() {
        eventContext.unbind(DomainEvent.class, this);
    }

    @Override
    public void startDomain() {
        startOperation.execute(this, domainName);
    }

    @Override
    public void stopDomain() {
        stopOperation.execute(this, domainName);
    }

    @Override
    public void pauseDomain() {
        pauseOperation.execute(this, domainName);
    }

    @Override
    public void resumeDomain() {
        // The resume task is started with launch rather than execute. Its result arrives in
        // onCompleted(ResumeDomainTask).
        resumeOperation.launch(this, domainName);
    }

    @Override
    public void restartDomain() {
        // Delegates to the statistics task. Its result reaches the panel through onSuccess.
        statusOperation.execute(this, domainName);
    }

    @Override
    public void confirmRemove() {
        // Passes this as the listener, so the user's answer comes back through onRemoveRequested
        // or onConfirmCancelled.
        confirmDialog.confirmAndRun(this, domainName);
    }

    @Override
    public void onRemoveRequested(ConfirmDialog dialog, String parameter) {
        // The parameter is not read. The stored domainName is used instead, which is the same
        // value confirmRemove gave the dialog.
        removeOperation.launch(this, domainName);
    }

    @Override
    public void onConfirmCancelled(ConfirmDialog dialog) {
    }

    @Override
    public void completed(DomainStartTask domainStartTask) {
        // After a successful start, fetches fresh statistics so the panel shows the new state.
        statusOperation.execute(this, domainName);
    }

    @Override
    public void cancelled(DomainStartTask domainStartTask) {
    }

    @Override
    public void onStart(StopDomainTask stopDomainTask) {
        // The stop task's onStart callback triggers the refresh. onEnd does nothing.
        statusOperation.execute(this, domainName);
    }

    @Override
    public void onEnd(StopDomainTask stopDomainTask) {
    }

    @Override
    public void onStart(PauseDomainTask pauseDomainTask) {
        // The pause task follows the same pattern as stop: refresh on onStart, nothing on onEnd.
        statusOperation.execute(this, domainName);
    }

    @Override
    public void onEnd(PauseDomainTask pauseDomainTask) {
    }

    @Override
    public void onCompleted(ResumeDomainTask resumeDomainTask) {
        statusOperation.execute(this, domainName);
    }

    @Override
    public void onCancelled(ResumeDomainTask resumeDomainTask) {
    }

    @Override
    public void onSuccess(GetDomainStatisticsTask getDomainStatisticsTask, DomainStatistics statistics) {
        // Only the success path updates the panel. onFailure leaves the last values shown.
        updateViews(statistics);
    }

    @Override
    public void onFailure(GetDomainStatisticsTask getDomainStatisticsTask) {
    }

    @Override
    public void onCompleted(DeleteDomainTask deleteDomainTask) {
        // Removes the domain from the DomainManager first, then from the auto-start list.
        commonContext.removeDomain(domainName);
        removeFromAutoStart();
    }

    @Override
    public void onCancelled(DeleteDomainTask deleteDomainTask) {
    }

    @Override
    public void onDomainEvent(DomainEvent event) {
        // Events for other domain names are ignored. A null name in the event throws
        // NullPointerException here.
        if (event.getDomainName().equals(domainName)) {
            updateViews(event.getStatistics());
        }
    }

    @Override
    public void onStatistics(DomainStatistics statistics) {
        updateViews(statistics);
    }

    /**
     * Rebuilds the whole panel from a single statistics snapshot. Task success, matching events
     * and onStatistics all share this path.
     */
    private void updateViews(DomainStatistics statistics) {
        view.setState(toStatus(statistics));
        view.setStartTime(statistics.getStartDate());
        view.setEndTime(statistics.getStopDate());
        view.setQueuedCount(statistics.getTotalSessions());
        view.setThreadCount(statistics.getCurrentSessions());
        view.setActiveCount(statistics.getCurrentTransfers());
        view.setBytesIn(statistics.getFilesUploaded(), statistics.getBytesUploaded());
        view.setBytesOut(statistics.getFilesDownloaded(), statistics.getBytesDownloaded());
        view.setBytesIn(statistics.getUploadsQuota(), statistics.getCurrentUploadedBytes());
        view.setBytesOut(statistics.getDownloadsQuota(), statistics.getCurrentDownloadedBytes());
        view.formatBytes(statistics.getTransfersQuota(), statistics.getCurrentTransferredBytes());
    }

    /**
     * Fetches the auto-start list from the Registry under autoStartKey and casts it. A different
     * stored type throws ClassCastException.
     */
    private void removeFromAutoStart() {
        ((DomainsAutoStart) Registry.get(autoStartKey)).remove(domainName);
    }

    private DomainState toStatus(DomainStatistics statistics) {
        // Paused counts only while running. Running and paused gives PAUSED, running alone gives
        // RUNNING, and not running gives STOPPED even when isPaused is true.
        return statistics.isRunning() && statistics.isPaused() ? DomainState.PAUSED : (statistics.isRunning() ? DomainState.RUNNING : DomainState.STOPPED);
    }

    /**
     * Evaluated once during class initialization by the helpers below. They use the same two-stage
     * scheme as ConfirmDialog but with this class's values.
     */
    private static final String autoStartKey = decodeString(decodeChars(""));

    // First stage of decoding an obfuscated string constant.
    private static char[] decodeChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length < 2) {
            int index = 0;
            chars[index] = (char)(chars[index] ^ 106);
        }

        return chars;
    }

    // Second stage: XOR with a repeating five-value key.
    private static String decodeString(char[] chars) {
        int length = chars.length;
        char[] buffer = chars;

        for(int i = 0; length > i; ++i) {
            char[] target = buffer;
            int position = i;
            char current = buffer[i];
            char key;
            switch(i % 5) {
                case 0:
                    key = '#';
                    break;
                case 1:
                    key = 21;
                    break;
                case 2:
                    key = 88;
                    break;
                case 3:
                    key = 14;
                    break;
                default:
                    key = 'j';
            }

            target[position] = (char)(current ^ key);
        }

        String result = new String(buffer);
        return result.intern();
    }
}
