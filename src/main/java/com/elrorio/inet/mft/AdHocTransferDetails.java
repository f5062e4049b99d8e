/*
 * Mutable holder of a user's ad hoc transfer choices, filled through setters and read back through
 * getters. Only setRecipients changes its input: it turns the array into an ordered set. Every
 * other setter stores its value as given, so zero, negative or null values are kept unchanged.
 */
package com.elrorio.inet.mft;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * What a user asks of an ad hoc transfer: the files, the message to the recipients and the limits of the links.
 */
public class AdHocTransferDetails {

    /**
     * Stored as the caller's array, not a copy, so later changes to that array show here.
     */
    private String[] files;
    private String sender;
    /**
     * Built by setRecipients. It keeps the first-seen order and drops repeats, so {"a", "b", "a"}
     * becomes [a, b].
     */
    private Set<String> recipients;
    private String subject;
    private String message;
    /**
     * A plain int that reads 0 until it is set; no range is enforced.
     */
    private int expireAfterDays;
    private String serverName;
    private int serverPort;
    private boolean secure;
    /**
     * A plain int that reads 0 until it is set; no range is enforced.
     */
    private int maxDownloads;
    private boolean deleteAfterMaxDownloads;
    /**
     * The caller's char array is kept and returned as the same array, without copying, so clearing
     * it outside also clears it here.
     */
    private char[] password;
    private boolean generateRandomPassword;

    public String[] getFiles() {
        return files;
    }

    public void setFiles(String[] files) {
        this.files = files;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    /** @return the distinct recipients, in the order given, or <code>null</code> if none were given */
    public Set<String> getRecipients() {
        return recipients;
    }

    public void setRecipients(String[] recipients) {
        // A null array leaves recipients null rather than an empty set, so readers must check for
        // null. An empty array gives an empty set.
        this.recipients = recipients != null ? new LinkedHashSet<String>(Arrays.asList(recipients)) : null;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getExpireAfterDays() {
        return expireAfterDays;
    }

    public void setExpireAfterDays(int expireAfterDays) {
        this.expireAfterDays = expireAfterDays;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public int getServerPort() {
        return serverPort;
    }

    public void setServerPort(int serverPort) {
        this.serverPort = serverPort;
    }

    public boolean isSecure() {
        return secure;
    }

    public void setSecure(boolean secure) {
        this.secure = secure;
    }

    public int getMaxDownloads() {
        return maxDownloads;
    }

    public void setMaxDownloads(int maxDownloads) {
        this.maxDownloads = maxDownloads;
    }

    public boolean isDeleteAfterMaxDownloads() {
        return deleteAfterMaxDownloads;
    }

    public void setDeleteAfterMaxDownloads(boolean deleteAfterMaxDownloads) {
        this.deleteAfterMaxDownloads = deleteAfterMaxDownloads;
    }

    public char[] getPassword() {
        return password;
    }

    public void setPassword(char[] password) {
        this.password = password;
    }

    public boolean isGenerateRandomPassword() {
        return generateRandomPassword;
    }

    public void setGenerateRandomPassword(boolean generateRandomPassword) {
        this.generateRandomPassword = generateRandomPassword;
    }
}
