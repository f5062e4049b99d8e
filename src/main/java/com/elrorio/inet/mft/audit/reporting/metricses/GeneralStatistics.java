/*
 * Bundles fourteen separate total-count components into one metrics object and fans each operation
 * out to all of them. update hands every log record, together with its Report, to each component
 * in turn, and reset and copy do the same. The getters and setters only forward to the matching
 * component's getValue and setValue, or to its unique-IP set, so this class keeps no totals of its
 * own. Visitors reach it through accept, which calls the handle overload written for this type.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.LogRecord;
import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.util.Visitable;

import java.util.Set;

public class GeneralStatistics implements Metrics<GeneralStatistics.Visitor> {

    /**
     * Each field has its own component type, and each field is final. The components are replaced
     * only by building a new GeneralStatistics, as copy does.
     */
    private final TotalSessions totalSessions;
    private final TotalUploads totalUploads;
    private final TotalUniqueIps totalUniqueIps;
    private final TotalDownloads totalDownloads;
    private final TotalBytesUploaded totalBytesUploaded;
    private final TotalBytesDownloaded totalBytesDownloaded;
    private final TotalFileAttachmentsSent totalAttachmentsSent;
    private final TotalFileAttachmentsReceived totalAttachmentsReceived;
    private final TotalFileAttachmentBytesSent totalBytesAttachmentSent;
    private final TotalFileAttachmentBytesReceived totalBytesAttachmentReceived;
    private final TotalExternalUploads totalExternalUploads;
    private final TotalExternalDownloads totalExternalDownloads;
    private final TotalExternalBytesUploads totalExternalBytesUploaded;
    private final TotalExternalBytesDownloaded totalExternalBytesDownloaded;

    /**
     * Starts every component from its own no-argument constructor, so a new instance begins with
     * fresh components.
     */
    public GeneralStatistics() {
        this(new TotalSessions(), new TotalUploads(), new TotalUniqueIps(), new TotalDownloads(),
                new TotalBytesUploaded(), new TotalBytesDownloaded(), new TotalFileAttachmentsSent(),
                new TotalFileAttachmentsReceived(), new TotalFileAttachmentBytesSent(),
                new TotalFileAttachmentBytesReceived(), new TotalExternalUploads(), new TotalExternalDownloads(),
                new TotalExternalBytesUploads(), new TotalExternalBytesDownloaded());
    }

    /**
     * Stores the given components as they are, with no null checks. A null argument shows up as a
     * NullPointerException at the first update, reset, copy or getter that reaches it.
     */
    public GeneralStatistics(TotalSessions totalSessions, TotalUploads totalUploads, TotalUniqueIps totalUniqueIps,
                             TotalDownloads totalDownloads, TotalBytesUploaded totalBytesUploaded,
                             TotalBytesDownloaded totalBytesDownloaded, TotalFileAttachmentsSent totalAttachmentsSent,
                             TotalFileAttachmentsReceived totalAttachmentsReceived,
                             TotalFileAttachmentBytesSent totalBytesAttachmentSent,
                             TotalFileAttachmentBytesReceived totalBytesAttachmentReceived,
                             TotalExternalUploads totalExternalUploads, TotalExternalDownloads totalExternalDownloads,
                             TotalExternalBytesUploads totalExternalBytesUploaded,
                             TotalExternalBytesDownloaded totalExternalBytesDownloaded) {
        this.totalSessions = totalSessions;
        this.totalUploads = totalUploads;
        this.totalUniqueIps = totalUniqueIps;
        this.totalDownloads = totalDownloads;
        this.totalBytesUploaded = totalBytesUploaded;
        this.totalBytesDownloaded = totalBytesDownloaded;
        this.totalAttachmentsSent = totalAttachmentsSent;
        this.totalAttachmentsReceived = totalAttachmentsReceived;
        this.totalBytesAttachmentSent = totalBytesAttachmentSent;
        this.totalBytesAttachmentReceived = totalBytesAttachmentReceived;
        this.totalExternalUploads = totalExternalUploads;
        this.totalExternalDownloads = totalExternalDownloads;
        this.totalExternalBytesUploaded = totalExternalBytesUploaded;
        this.totalExternalBytesDownloaded = totalExternalBytesDownloaded;
    }

    /**
     * Every record goes to all fourteen components within one call, in the order listed here, and
     * the Report is passed along unchanged. This order differs from the field and constructor
     * order, and each call takes only the same two arguments.
     */
    public void update(Report report, LogRecord record) {
        this.totalSessions.update(report, record);
        this.totalUploads.update(report, record);
        this.totalUniqueIps.update(report, record);
        this.totalDownloads.update(report, record);
        this.totalBytesUploaded.update(report, record);
        this.totalBytesDownloaded.update(report, record);
        this.totalAttachmentsReceived.update(report, record);
        this.totalAttachmentsSent.update(report, record);
        this.totalBytesAttachmentReceived.update(report, record);
        this.totalBytesAttachmentSent.update(report, record);
        this.totalExternalBytesDownloaded.update(report, record);
        this.totalExternalBytesUploaded.update(report, record);
        this.totalExternalDownloads.update(report, record);
        this.totalExternalUploads.update(report, record);
    }

    /**
     * Clears every component, so one instance can be reused for a new reporting run.
     */
    public void reset() {
        this.totalSessions.reset();
        this.totalUploads.reset();
        this.totalUniqueIps.reset();
        this.totalDownloads.reset();
        this.totalBytesUploaded.reset();
        this.totalBytesDownloaded.reset();
        this.totalAttachmentsReceived.reset();
        this.totalAttachmentsSent.reset();
        this.totalBytesAttachmentReceived.reset();
        this.totalBytesAttachmentSent.reset();
        this.totalExternalBytesDownloaded.reset();
        this.totalExternalBytesUploaded.reset();
        this.totalExternalDownloads.reset();
        this.totalExternalUploads.reset();
    }

    /**
     * Each component is copied through its own copy method. Because every constructor parameter
     * has a distinct type, passing the copies in the wrong order would fail to compile rather than
     * swap two totals.
     */
    public GeneralStatistics copy() {
        return new GeneralStatistics(this.totalSessions.copy(), this.totalUploads.copy(), this.totalUniqueIps.copy(),
                this.totalDownloads.copy(), this.totalBytesUploaded.copy(), this.totalBytesDownloaded.copy(),
                this.totalAttachmentsSent.copy(), this.totalAttachmentsReceived.copy(),
                this.totalBytesAttachmentSent.copy(), this.totalBytesAttachmentReceived.copy(),
                this.totalExternalUploads.copy(), this.totalExternalDownloads.copy(),
                this.totalExternalBytesUploaded.copy(), this.totalExternalBytesDownloaded.copy());
    }

    /**
     * Double dispatch: the visitor's handle overload for GeneralStatistics receives this instance,
     * and its return value is passed back unchanged.
     */
    public Object accept(Visitor visitor) throws Visitable.VisitorException {
        return visitor.handle(this);
    }

    /**
     * Each getter reads the component's current value as a long at the moment of the call.
     */
    public long getTotalSessions() {
        return this.totalSessions.getValue();
    }

    /**
     * Overwrites the component's value directly, without going through update; later updates
     * continue from the new value.
     */
    public void setTotalSessions(long value) {
        this.totalSessions.setValue(value);
    }

    /**
     * The count comes from the component's getValue, while getUniqueIps returns the component's
     * set. The count itself has no setter; only the set can be replaced.
     */
    public long getTotalUniqueIps() {
        return this.totalUniqueIps.getValue();
    }

    /**
     * Returns a raw Set taken straight from the component.
     */
    public Set getUniqueIps() {
        return this.totalUniqueIps.getUniqueIps();
    }

    /**
     * Replaces the component's set of addresses.
     */
    public void setUniqueIps(Set uniqueIps) {
        this.totalUniqueIps.setUniqueIps(uniqueIps);
    }

    /**
     * Delegates to the upload-count component; the matching setter below overwrites it.
     */
    public long getTotalUploads() {
        return this.totalUploads.getValue();
    }

    public void setTotalUploads(long value) {
        this.totalUploads.setValue(value);
    }

    public long getTotalDownloads() {
        return this.totalDownloads.getValue();
    }

    public void setTotalDownloads(long value) {
        this.totalDownloads.setValue(value);
    }

    /**
     * Byte totals are read as long values from their components.
     */
    public long getTotalBytesUploaded() {
        return this.totalBytesUploaded.getValue();
    }

    public void setTotalBytesUploaded(long value) {
        this.totalBytesUploaded.setValue(value);
    }

    public long getTotalBytesDownloaded() {
        return this.totalBytesDownloaded.getValue();
    }

    public void setTotalBytesDownloaded(long value) {
        this.totalBytesDownloaded.setValue(value);
    }

    /**
     * The external counters follow the same get-and-set delegation as the general ones above.
     */
    public long getTotalExternalUploads() {
        return this.totalExternalUploads.getValue();
    }

    public void setTotalExternalUploads(long value) {
        this.totalExternalUploads.setValue(value);
    }

    public long getTotalExternalDownloads() {
        return this.totalExternalDownloads.getValue();
    }

    public void setTotalExternalDownloads(long value) {
        this.totalExternalDownloads.setValue(value);
    }

    /**
     * Reads the external uploaded-bytes component, whose type name differs from this getter's
     * name.
     */
    public long getTotalExternalBytesUploaded() {
        return this.totalExternalBytesUploaded.getValue();
    }

    public void setTotalExternalBytesUploaded(long value) {
        this.totalExternalBytesUploaded.setValue(value);
    }

    public long getTotalExternalBytesDownloaded() {
        return this.totalExternalBytesDownloaded.getValue();
    }

    public void setTotalExternalBytesDownloaded(long value) {
        this.totalExternalBytesDownloaded.setValue(value);
    }

    /**
     * The attachment counters pair each getter with a setter on the same component.
     */
    public long getTotalAttachmentsSent() {
        return this.totalAttachmentsSent.getValue();
    }

    public void setTotalAttachmentsSent(long value) {
        this.totalAttachmentsSent.setValue(value);
    }

    public long getTotalAttachmentsReceived() {
        return this.totalAttachmentsReceived.getValue();
    }

    public void setTotalAttachmentsReceived(long value) {
        this.totalAttachmentsReceived.setValue(value);
    }

    /**
     * Reads the attachment-sent bytes component; it is updated in update after the
     * attachment-received bytes component.
     */
    public long getTotalBytesAttachmentSent() {
        return this.totalBytesAttachmentSent.getValue();
    }

    public void setTotalBytesAttachmentSent(long value) {
        this.totalBytesAttachmentSent.setValue(value);
    }

    public long getTotalBytesAttachmentReceived() {
        return this.totalBytesAttachmentReceived.getValue();
    }

    public void setTotalBytesAttachmentReceived(long value) {
        this.totalBytesAttachmentReceived.setValue(value);
    }

    /**
     * Returns <code>true</code> if the receiver is equal to the other, and <code>false</code> otherwise.
     *
     * @param obj an instance of type GeneralStatistics that will be compared for equality.
     * @return <code>true</code> if the receiver is equal to the other, and <code>false</code> otherwise.
     */
    public boolean equals(Object obj) {
        // Identity check
        if (this == obj) return true;

        // Null and type check
        if (obj == null || getClass() != obj.getClass()) return false;

        return true;
    }

    /**
     * Returns the <code>String</code> description for this object.
     *
     * @return The <code>String</code> description for this object.
     */
    public String toString() {
        // Returns the same static string for every instance, whatever the totals hold.
        return description;
    }

    /**
     * Visitor with a single handle method taking this type, which accept uses to dispatch.
     */
    public static interface Visitor extends Visitable.VisitorBase {
        Object handle(GeneralStatistics metrics) throws Visitable.VisitorException;
    }

    /**
     * Computed once, when the class is initialised, by passing the literal through xorChars and
     * then decode.
     */
    private static final String description = decode(xorChars(""));

    private static char[] xorChars(String s) {
        char[] str = s.toCharArray();
        if (str.length < 2)
            str[0] ^= 75;

        return str;
    }

    /**
     * XORs each character with one of five constants chosen by its index modulo 5, then interns
     * the resulting string.
     */
    private static String decode(char[] str) {
        for(int i = 0, len = str.length; i < len; ++i) {
            str[i] ^= (i % 5 == 0) ? 117 : (i % 5 == 1) ? 123 : (i % 5 == 2) ? 4 : (i % 5 == 3) ? 20 : 75;
        }

        return new String(str).intern();
    }
}
