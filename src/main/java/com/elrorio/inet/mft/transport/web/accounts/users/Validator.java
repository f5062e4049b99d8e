/*
 * Checks user-administration messages before they are handled, recording failures on the supplied
 * ResponseResult. Each public validate overload is picked by the message's static type, and the
 * checks ask the shared ViewHelper for the current account, license limits, ownership counts and
 * existing users. Adding a user stops after a failed permission or limit check; otherwise every
 * field check runs in turn. Editing runs its checks without stopping, and deleting checks only
 * permission.
 */
package com.elrorio.inet.mft.transport.web.accounts.users;

import com.elrorio.inet.email.EmailAddress;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

class Validator<T extends BaseUserMsg> implements com.elrorio.inet.mft.transport.web.servlet.Validator<T> {

    /**
     * Supplies the logged-in account, the user being managed, license state and user lookups to
     * every check.
     */
    protected ViewHelper helper;
    /**
     * Each index is a message key or text passed to ResponseResult; index 10 is the shared
     * permission-denied text, and indexes 8 and 9 are the license and ownership limit keys.
     */
    private static final String[] decodedStrings =
            new String[]{decode(toChars("")), decode(toChars("")),
                         decode(toChars("")), decode(toChars("")),
                         decode(toChars("")), decode(toChars("")),
                         decode(toChars("")), decode(toChars("")),
                         decode(toChars("")), decode(toChars("")),
                         decode(toChars(""))};

    public Validator(ViewHelper helper) {
        Assert.notNull(helper);
        this.helper = helper;
    }

    /**
     * Used for messages without a more specific overload; it checks only that the current account
     * has administration rights.
     */
    public void validate(BaseUserMsg msg, ResponseResult result) {
        if (!isAdministrationAllowed()) {
            result.setText(decodedStrings[0], false);
        }
    }

    /**
     * The early return keeps field checks from running when the operation itself is refused.
     */
    public void validate(AddUserMsg msg, ResponseResult result) {
        assertOperationAllowed(msg, result);
        if (result.isError()) return;

        validateAccountLogin(msg, result);
        validatePassword(msg, result);
        validateEmailAddress(msg, result);
        validateRootPath(msg, result);

        validateExpirationDate(msg, result);
        validateQuotas(msg, result);
    }

    /**
     * The cast selects the base overload, which also requires a managed user; the field checks
     * that follow accept AddUserMsg, so EditUserMsg must be a subtype of it.
     */
    public void validate(EditUserMsg msg, ResponseResult result) {
        assertOperationAllowed((BaseUserMsg) msg, result);

        validateEmailAddress(msg, result);
        validateExpirationDate(msg, result);
        validateQuotas(msg, result);
    }

    public void validate(DeleteUserMsg msg, ResponseResult result) {
        assertOperationAllowed(msg, result);
    }

    /**
     * Refuses the operation when the current account lacks administration rights or no managed
     * user is selected.
     */
    protected void assertOperationAllowed(BaseUserMsg msg, ResponseResult result) {
        if (!isAdministrationAllowed() || helper.getManagedUser() == null) {
            result.setText(decodedStrings[10], false);
        }
    }

    /**
     * Checks run in order: administration rights, license user count, then the admin's own
     * ownership limit.
     */
    protected void assertOperationAllowed(AddUserMsg msg, ResponseResult result) {
        if (!isAdministrationAllowed()) {
            result.setText(decodedStrings[10], false);
            return;
        }

        if (helper.isLicenseUsersCountExceed()) {
            result.setErrorKey(decodedStrings[8], helper.getLicenseDisplayName());
            return;
        }


        Account admin = helper.getAccount();
        int ownedCount = helper.getOwnedUsersCount(admin);
        // A null maximum means no ownership limit. For example, a maximum of 5 with 5 owned users
        // gives ownedCount >= maxOwnedCount and sets the index 9 error with "5".
        Integer maxOwnedCount = admin.getAdministration().getMaxOwnedCount();

        if (maxOwnedCount != null && ownedCount >= maxOwnedCount) {
            result.setErrorKey(decodedStrings[9], String.valueOf(maxOwnedCount));
        }
    }

    /**
     * A blank login is rejected before the lookup, and an unknown login makes findUser return
     * null.
     */
    protected boolean isValidUser(String login) {
        return StringTools.isValidString(login) && helper.findUser(login) != null;
    }

    /**
     * Requires a logged-in account whose administration settings are present.
     */
    protected boolean isAdministrationAllowed() {
        return helper.getAccount() != null && helper.getAccount().getAdministration() != null;
    }

    /**
     * The login must pass the validity check, and no account with it may already exist.
     */
    private void validateAccountLogin(AddUserMsg msg, ResponseResult result) {
        String login = msg.getLogin();

        com.elrorio.inet.mft.transport.web.servlet.Validator.Util.assertIsValid(login, result, decodedStrings[2]);
        com.elrorio.inet.mft.transport.web.servlet.Validator.Util.assertIsTrue(!helper.isAccountExist(login), result, decodedStrings[3], login);
    }

    private void validatePassword(AddUserMsg msg, ResponseResult result) {
        msg.validate(new PasswordValidator<>(helper), result);
    }

    private void validateEmailAddress(AddUserMsg msg, ResponseResult result) {
        String emailAddress = msg.getEmail();

        // An empty address is accepted, since email is optional; only a non-empty address is
        // checked by EmailAddress.
        if (StringTools.isValidString(emailAddress) && !new EmailAddress(emailAddress).isValid()) {
            result.setErrorKey(decodedStrings[7]);
        }
    }

    private void validateRootPath(AddUserMsg msg, ResponseResult result) {
        msg.validate(new VirtualPathValidator<>(helper), result);
    }

    /**
     * Parsing happens inside getExpirationDate; the value is thrown away, and only an
     * IllegalArgumentException turns into a format error that cites the expected pattern.
     */
    private void validateExpirationDate(AddUserMsg msg, ResponseResult result) {
        try {
            msg.getExpirationDate();
        } catch (IllegalArgumentException e) {
            result.setErrorKey(decodedStrings[1], msg.getDateFormatPattern());
        }
    }

    private void validateQuotas(AddUserMsg msg, ResponseResult result) {
        // Any enabled quota with a byte limit of zero or less sets the index 5 error and returns,
        // so reset periods and session limits are not checked. For example, downloads enabled with
        // 0 bytes stops here.
        if ((msg.isDownloadsQuotaEnabled() && msg.getMaxDownloadsBytes() <= 0) ||
              (msg.isUploadsQuotaEnabled() && msg.getMaxUploadsBytes() <= 0) ||
              (msg.isTransfersQuotaEnabled() && msg.getMaxTransfersBytes() <= 0)) {
            result.setErrorKey(decodedStrings[5]);
            return;
        }

        // There is no return after this block, so a reset-period error and a session-limit error
        // can both be set in one call.
        if ((msg.isDownloadsQuotaEnabled() && msg.getDownloadsResetPeriod() <= 0) ||
              (msg.isUploadsQuotaEnabled() && msg.getUploadsResetPeriod() <= 0) ||
              (msg.isTransfersQuotaEnabled() && msg.getTransfersResetPeriod() <= 0)) {

            result.setErrorKey(decodedStrings[6]);
        }

        // A per-session limit counts only when its enabling flag is set, and then it must be
        // positive.
        if ((msg.isMaxUploadsPerSessionEnabled() && msg.getMaxUploadsPerSession() <= 0) ||
              (msg.isMaxDownloadsPerSessionEnabled() && msg.getMaxDownloadsPerSession() <= 0)) {
            result.setErrorKey(decodedStrings[4]);
        }
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x4b;
        }
        return chars;
    }

    // XOR-decodes an encoded string constant with a repeating 5-value key
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 60;
                    break;
                case 1:
                    key = 54;
                    break;
                case 2:
                    key = 77;
                    break;
                case 3:
                    key = 114;
                    break;
                default:
                    key = 75;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
