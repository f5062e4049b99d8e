package com.elrorio.inet.mft.transport.web.accounts.password;

import java.beans.ConstructorProperties;
import java.util.Date;

/**
 * A lost-password challenge: the id mailed to the user, the account it resets, until when it holds and
 * whether it has been used. Stored as a bean by the password reset service.
 */
public class Challenge {

    private final String id;
    private String domain;
    private String login;
    private Date expirationDate;
    private boolean used;

    @ConstructorProperties("id")
    public Challenge(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }

    public boolean isUsed() {
        return used;
    }

    public void setUsed(boolean used) {
        this.used = used;
    }

    public boolean isExpired() {
        return expirationDate != null && !expirationDate.after(new Date());
    }
}
