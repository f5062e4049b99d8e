package com.elrorio.inet.mft.transport.web.accounts;

import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Phone;

/** The fields of the account form: read from the request, shown from the account. */
public class AccountVO {

    private String login;
    private String username;
    private char[] password;
    private String emailAddress;
    private String companyName;
    private String phoneCode;
    private String phoneNumber;
    private String phoneExtension;

    public static AccountVO valueOf(Account account) {
        AccountVO result = new AccountVO();
        result.login = account.getLogin();
        result.username = account.getUsername();
        result.emailAddress = account.getEmailAddress();
        result.companyName = account.getCompany() != null ? account.getCompany().getName() : null;
        Phone phone = account.getPhone();
        if (phone != null) {
            result.phoneCode = phone.getCode();
            result.phoneNumber = phone.getNumber();
            result.phoneExtension = phone.getExtension();
        }
        return result;
    }

    public String getLogin() { return login; }
    public void setLogin(String login) { this.login = login; }

    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = username; }

    public char[] getPassword() { return password; }
    public void setPassword(String password) { this.password = password != null ? password.toCharArray() : null; }

    public String getEmailAddress() { return emailAddress; }
    public void setEmailAddress(String emailAddress) { this.emailAddress = emailAddress; }

    public String getCompanyName() { return companyName; }
    public void setCompanyName(String companyName) { this.companyName = companyName; }

    public String getPhoneCode() { return phoneCode; }
    public void setPhoneCode(String phoneCode) { this.phoneCode = phoneCode; }

    public String getPhoneNumber() { return phoneNumber; }
    public void setPhoneNumber(String phoneNumber) { this.phoneNumber = phoneNumber; }

    public String getPhoneExtension() { return phoneExtension; }
    public void setPhoneExtension(String phoneExtension) { this.phoneExtension = phoneExtension; }
}
