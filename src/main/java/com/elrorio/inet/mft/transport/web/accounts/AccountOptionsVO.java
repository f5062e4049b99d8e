package com.elrorio.inet.mft.transport.web.accounts;

/** What the page header shows for the logged-in account: who it is and which links and notices appear. */
public class AccountOptionsVO {

    private String domain;
    private String username;
    private boolean showLoginInfo;
    private boolean showPasswordExpiresNotice;
    private boolean showDashboardLink;
    private boolean showStorageLink;

    public String getDomain() { return domain; }
    public void setDomain(String domain) { this.domain = domain; }

    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = username; }

    public boolean isShowLoginInfo() { return showLoginInfo; }
    public void setShowLoginInfo(boolean showLoginInfo) { this.showLoginInfo = showLoginInfo; }

    public boolean isShowPasswordExpiresNotice() { return showPasswordExpiresNotice; }
    public void setShowPasswordExpiresNotice(boolean showPasswordExpiresNotice) { this.showPasswordExpiresNotice = showPasswordExpiresNotice; }

    public boolean isShowDashboardLink() { return showDashboardLink; }
    public void setShowDashboardLink(boolean showDashboardLink) { this.showDashboardLink = showDashboardLink; }

    public boolean isShowStorageLink() { return showStorageLink; }
    public void setShowStorageLink(boolean showStorageLink) { this.showStorageLink = showStorageLink; }
}
