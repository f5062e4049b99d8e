/*
 * Holds the details of one file delivered by email: how it is reached (scheme, login, password,
 * path), who receives it, its size and when it expires. Setters check their argument through
 * Assert before storing it, while the no-argument constructor leaves every field unset. Equality
 * and hashing use the id alone, so the id must be set before either is called or before the object
 * is put into a hash-based collection.
 */
package com.elrorio.inet.mft.transport.web.http.handlers.email;

import com.elrorio.util.Assert;

import java.util.Date;

public class EmailFileDescriptor {
    private String id;
    private String scheme;
    private String login;
    private String password;
    private String path;
    private String recipient;
    private Date expirationDate;
    private long size;
    
    // constructors
    public EmailFileDescriptor() {

    }

    public EmailFileDescriptor(String id) {
        setId(id);
    }

    // common getters and setters
    public String getId() {
        return id;
    }

    public void setId(String id) {
        Assert.isValidString(id);
        this.id = id;
    }

    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        Assert.isValidString(scheme);
        this.scheme = scheme;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        Assert.isValidString(login);
        this.login = login;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Unlike the other string setters, only null is rejected here, so a password that
     * isValidString would refuse can still be stored.
     */
    public void setPassword(String password) {
        Assert.notNull(password);
        this.password = password;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        Assert.isValidString(path);
        this.path = path;
    }

    public String getRecipient() {
        return recipient;
    }

    public void setRecipient(String recipient) {
        Assert.isValidString(recipient);
        this.recipient = recipient;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(Date expirationDate) {
        Assert.notNull(expirationDate);
        this.expirationDate = expirationDate;
    }


	/**
	 * The size is stored without any range check.
	 */
	public void setSize(long size) {
		this.size = size;
	}

    public long getSize() {
        return size;
    }

    // common methods
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        EmailFileDescriptor that = (EmailFileDescriptor) o;

        // Two descriptors with the same id are equal whatever their other fields hold.
        return id.equals(that.id);

    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    public boolean isExpired() {
        // True only once the current time is strictly past the expiration; at the same millisecond
        // the file still counts as valid. The expiration date must have been set first.
        return System.currentTimeMillis() > expirationDate.getTime();
    }
}
