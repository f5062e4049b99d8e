/*
 * Checks the fields of ad hoc transfer web requests and records failures as error keys or text on
 * each request's ResponseResult instead of throwing. Each typed validate method reads the
 * parameters of one request type and checks them in a fixed order. The transfer and email checks
 * run every field check whatever the earlier outcome, while the id and number checks stop once the
 * result holds an error. Advice lookups and email settings come from the ViewHelper given at
 * construction. Recipient rules are delegated to an EmailRecipientChecker, which calls back
 * isValidEmail.
 */
package com.elrorio.inet.mft.subsystems.adhoctransfer.web;

import com.elrorio.inet.email.EmailAddress;
import com.elrorio.inet.mft.AdHocTransferDetails;
import com.elrorio.inet.mft.AuthenticationException2;
import com.elrorio.inet.mft.LoginEvent;
import com.elrorio.inet.mft.PasswordComplianceException;
import com.elrorio.inet.mft.transport.web.common.NonCompliantPasswordErrorFormat;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.inet.mft.transport.web.servlet.Validator;
import com.elrorio.util.Assert;

import java.util.Set;

class AdHocTransferValidator implements Validator {

    private ViewHelper viewHelper;
    /**
     * Message keys picked by index at each check, for example index 4 for advice ids, 6 for
     * recipients, 7 for files and 0 for numeric parameters.
     */
    private static final String[] strings = new String[] {
            decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars(""))
    };

    public AdHocTransferValidator(ViewHelper viewHelper) {
        Assert.notNull(viewHelper);
        this.viewHelper = viewHelper;
    }

    /**
     * Always throws, so this validator is only usable through its typed methods.
     */
    public void validate(WebMsg webMsg, ResponseResult result) {
        throw new UnsupportedOperationException();
    }

    /**
     * Advice list requests pass without any check, leaving their result untouched.
     */
    public void skipValidation(AdviceListRequest adviceListRequest) {
    }

    /**
     * Both checks run even if the first fails, and both report the same key.
     */
    public void validateAdviceLookup(AdviceQuery adviceRequest) {
        ResponseResult result = adviceRequest.getResult();

        Util.assertIsValid(adviceRequest.getSearchParameter(), result, AdHocTransferValidator.strings[4]);
        Util.assertNotNull(viewHelper.findAdvice(adviceRequest.getSearchParameter()), result, AdHocTransferValidator.strings[4]);
    }

    /**
     * Builds the details once and checks files, sender, recipients, subject and password in that
     * order, with no early exit between checks.
     */
    public void validateTransferDetails(TransferDetailsRequest request) {
        ResponseResult result = request.getResult();
        AdHocTransferDetails details = request.buildDetails();

        validateFiles   (details.getFiles(),      result);
        validateSender  (details.getSender(),      result);
        validateRecipients(details.getRecipients(), result);
        validateSubject (details.getSubject(),    result);
        validatePassword(details.getPassword(), request.getRequestContext(), result);
    }

    /**
     * Unlike validateTransferDetails, sender and subject are not checked here.
     */
    public void validateEmailTransfer(AdHocTransferRequestMsg request) {
        ResponseResult result = request.getResult();

        // Rejects the request unless it is a POST and the helper allows email transfer, and then
        // skips all field checks.
        if (!isEmailTransferRequest(request)) {
            result.setText(AdHocTransferValidator.strings[9], false);
            return;
        }

        AdHocTransferDetails details = request.buildTransferDetails();

        validateFiles   (details.getFiles(),      result);
        validateRecipients(details.getRecipients(), result);
        validatePassword(details.getPassword(), request.getRequestContext(), result);
    }

    /**
     * Name and filter parameters are checked independently, with keys 2 and 1.
     */
    public void validateRequestFields(TransferObjectSearch transferRequest) {
        ResponseResult result = transferRequest.getResult();

        Util.assertIsValid(transferRequest.getNameParameter(),   result, AdHocTransferValidator.strings[2]);
        Util.assertIsValid(transferRequest.getFilterParameter(), result, AdHocTransferValidator.strings[1]);
    }

    /**
     * The offset must be present and strictly above 0, so 0 fails and 1 passes, and every id
     * parameter must resolve to an advice.
     */
    public void validateSendContext(TransferObjectQuery transferQuery) {
        ResponseResult result = transferQuery.getResult();

        validateLongAbove(transferQuery.getOffsetParameter(), 0, result);
        validateAdviceIds(result, transferQuery.getIdParameters());
    }

    public void validateAdviceAccess(TransferObjectIdsQuery deleteRequest) {
        validateAdviceIds(deleteRequest.getResult(), deleteRequest.getIdParameters());
    }

    /**
     * The single search parameter goes through the same id check as the other requests, via the
     * varargs of validateAdviceIds.
     */
    public void validateDownloadRequest(AdviceRangeQuery rangeRequest) {
        ResponseResult result = rangeRequest.getResult();

        validateAdviceIds (result, rangeRequest.getSearchParameter());
        validateLongAbove(rangeRequest.getLimitParameter(), 0, result);

        Util.assertIsValid(rangeRequest.getSelectionParameters(), result, AdHocTransferValidator.strings[3]);
    }

    public void validateDeleteRequest(AdviceIdsQuery deleteRequest) {
        ResponseResult result = deleteRequest.getResult();

        validateAdviceIds(result, deleteRequest.getSearchParameter());
        Util.assertIsValid(deleteRequest.getIdParameters(), result, AdHocTransferValidator.strings[3]);
    }

    /**
     * Validity of the file array is decided by Util.assertIsValid under key 7.
     */
    private void validateFiles(String[] files, ResponseResult result) {
        Util.assertIsValid(files, result, AdHocTransferValidator.strings[7]);
    }

    /**
     * A null or malformed sender sets key 8.
     */
    private void validateSender(String sender, ResponseResult result) {
        if (!isValidEmail(sender)) {
            result.setErrorKey(AdHocTransferValidator.strings[8]);
        }
    }

    /**
     * A null or empty set records key 6, and null returns early so size() is never called on null.
     * Each recipient is then checked in set iteration order, and the loop stops at the first
     * error. When AdviceQuery.abortLoops is set, it also stops after the first entry.
     */
    private void validateRecipients(Set<String> recipients, ResponseResult result) {
        boolean d = AdviceQuery.abortLoops;
        Util.assertNotNull(recipients, result, AdHocTransferValidator.strings[6]);
        if (result.isError()) {
            return;
        }

        Util.assertIsTrue(recipients.size() != 0, result, AdHocTransferValidator.strings[6]);
        
        // The checker's matchers follow the email service configuration; the trailing null only
        // selects its package-visible constructor.
        EmailRecipientChecker emailChecker = new EmailRecipientChecker(this, viewHelper.getEmailServiceConfiguration(), viewHelper.getDomainContacts(), null);
        for (String recipient : recipients) {
            emailChecker.checkRecipient(recipient, result);
            if (result.isError() || d) {
                break;
            }
        }
    }

    private void validateSubject(String subject, ResponseResult result) {
        Util.assertIsValid(subject, result, AdHocTransferValidator.strings[5]);
    }

    /**
     * Varargs let a single search parameter or an array of ids share this check. The lookup loop
     * runs only if the ids as a whole are valid, and it returns at the first id with no advice.
     */
    private void validateAdviceIds(ResponseResult result, String... adviceIds) {
        boolean d = AdviceQuery.abortLoops;
        Util.assertIsValid(adviceIds, result, AdHocTransferValidator.strings[4]);
        if (result.isSuccess()) {
            for (String adviceId : adviceIds) {
                Util.assertNotNull(viewHelper.findAdvice(adviceId), result, AdHocTransferValidator.strings[4]);
                if (result.isError()) {
                    return;
                }

                if (d) {
                    break;
                }
            }
        }
    }

    /**
     * A null value sets key 0 and skips the comparison, so a null is never unboxed; the bound is
     * exclusive.
     */
    private void validateLongAbove(Long value, long min, ResponseResult result) {
        Util.assertNotNull(value, result, AdHocTransferValidator.strings[0]);
        if (result.isSuccess()) {
            Util.assertIsTrue(value > min, result, AdHocTransferValidator.strings[0]);
        }
    }

    /**
     * Null is rejected before an EmailAddress is built; EmailRecipientChecker also relies on this
     * method.
     */
    boolean isValidEmail(String sender) {
        return sender != null && new EmailAddress(sender).isValid();
    }

    /**
     * Runs only when the helper asks users for a password and a non-empty one was supplied. A
     * LoginEvent is executed with the domain context, and only its compliance outcome is used. A
     * PasswordComplianceException is formatted into the result, while AuthenticationException2 is
     * ignored, so a failed authentication does not fail validation.
     */
    private void validatePassword(char[] password, RequestContext requestContext, ResponseResult result) {
        if (!(viewHelper.isRequestPasswordFromUser()) || password == null || password.length == 0) {
            return;
        }
        try {
            new LoginEvent(requestContext.getDomainContext(), password).execute();
        } catch (PasswordComplianceException e) {
            new NonCompliantPasswordErrorFormat(requestContext).format(e, result);
        } catch (AuthenticationException2 ignored) {
        }

    }

    private boolean isEmailTransferRequest(AdHocTransferRequestMsg requestMsg) {
        return requestMsg.getRequestContext().isPostMethod() && viewHelper.isEmailTransferAllowed();
    }

    /**
     * Returns the input as a char array; an input of fewer than two chars has its first char XORed
     * with a fixed value first.
     */
    private static char[] toXorChars(String str) {
        char[] crypticChars = str.toCharArray();
        if (crypticChars.length < 2) {
            crypticChars[0] ^= 0x58;
        }
        return crypticChars;
    }

    /**
     * XORs each char in place with one of five fixed keys chosen by index mod 5, so positions 0
     * and 5 share a key. The resulting string is interned.
     */
    private static String decryptString(char[] crypticChars) {
        for (int i = 0; i < crypticChars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: {
                    key = 109;
                    break;
                }
                case 1: {
                    key = 114;
                    break;
                }
                case 2: {
                    key = 116;
                    break;
                }
                case 3: {
                    key = 35;
                    break;
                }
                default: {
                    key = 88;
                }
            }
            crypticChars[i] = (char) (crypticChars[i] ^ key);
        }
        return new String(crypticChars).intern();
    }
}
