/*
 * Enforces a password policy through an event context: once started, it listens for time ticks and
 * login events and answers account credential, account and flags requests. Login passwords are
 * checked for length, character classes and reuse, and credential requests may also be checked for
 * complexity, expiry and a first-login reset. On every 1440th tick, a daemon thread walks all
 * accounts, emails expiration reminders and marks each reminded account. Boxed settings left null
 * switch their rule off, and the log texts and default mail templates come from a static table
 * built at class load.
 */
package com.elrorio.inet.mft.subsystems.security.access;

import com.elrorio.inet.mft.AccountRequest;
import com.elrorio.inet.mft.ExportRequestHandler;
import com.elrorio.inet.mft.AccountDisabledException;
import com.elrorio.inet.mft.AccountEvent;
import com.elrorio.inet.mft.AccountsEvent;
import com.elrorio.inet.mft.AccountCredentialsRequest;
import com.elrorio.inet.mft.CheckHandler;
import com.elrorio.inet.mft.EmailConfigRequest;
import com.elrorio.inet.mft.EmailRequest;
import com.elrorio.inet.mft.FlagsRequest;
import com.elrorio.inet.mft.GroupNotFoundException;
import com.elrorio.inet.mft.HistoryRepeatedResponse;
import com.elrorio.inet.mft.LoginEvent;
import com.elrorio.inet.mft.PasswordComplianceException;
import com.elrorio.inet.mft.ProgressEventHandler;
import com.elrorio.inet.mft.SessionEventHandler;
import com.elrorio.inet.mft.common.CurrentTimeEvent;
import com.elrorio.inet.mft.subsystems.ReplacerFactory;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.service.AbstractService;

import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PasswordComplianceService extends AbstractService<EventContext> implements CurrentTimeEvent.Handler, ProgressEventHandler, CheckHandler, ExportRequestHandler, SessionEventHandler {

  /**
   * Static, so every instance shares it; when it is set, the character-class loops and the
   * reminder loop stop after their first element.
   */
  public static boolean singlePassEnabled;

  private final Integer minPasswordLength;
  private final Long maxPasswordAge;
  private final Integer passwordExpirationNotificationDays;
  private final Integer equalPasswordsHistoryLength;
  private final boolean uppercaseRequired;
  private final boolean lowercaseRequired;
  private final boolean numericRequired;
  private final boolean nonAlphaNumericRequired;
  private final boolean nonCompliantPasswordLoginDenied;
  private final boolean firstTimeLoginResetPasswordRequired;
  private final Logger logger;
  /**
   * Starts at -1, so the very first time tick advances it to 0 and triggers the expiration pass at
   * once.
   */
  private long minutesCounter;

  public PasswordComplianceService(Integer minPasswordLength, Long maxPasswordAge, Integer passwordExpirationNotificationDays, Integer equalPasswordsHistoryLength, boolean uppercaseRequired, boolean lowercaseRequired, boolean numericRequired, boolean nonAlphaNumericRequired, boolean nonCompliantPasswordLoginDenied, boolean firstTimeLoginResetPasswordRequired) {
    this.minPasswordLength = minPasswordLength;
    this.maxPasswordAge = maxPasswordAge;
    this.passwordExpirationNotificationDays = passwordExpirationNotificationDays;
    this.equalPasswordsHistoryLength = equalPasswordsHistoryLength;
    this.uppercaseRequired = uppercaseRequired;
    this.lowercaseRequired = lowercaseRequired;
    this.numericRequired = numericRequired;
    this.nonAlphaNumericRequired = nonAlphaNumericRequired;
    this.nonCompliantPasswordLoginDenied = nonCompliantPasswordLoginDenied;
    this.firstTimeLoginResetPasswordRequired = firstTimeLoginResetPasswordRequired;
    // The logger name is taken from the static table, which is already filled because class
    // initialization finishes before any constructor runs.
    this.logger = Logger.getLogger(messages[2]);
    minutesCounter = -1;
    logServiceCreated();
    if (singlePassEnabled) AbstractEvent.flipped = !AbstractEvent.flipped;
  }

  public void handle(CurrentTimeEvent timeEvent) {
    // If either setting is null, no reminders are sent and the counter is not advanced.
    if (null == passwordExpirationNotificationDays || null == maxPasswordAge) return;
    // Counts ticks modulo 1440: the first tick gives 0 and runs the pass, ticks 2 to 1440 give
    // 1..1439 and return, and tick 1441 wraps back to 0.
    minutesCounter = (1 + minutesCounter) % (24 * 60);
    if (minutesCounter != 0) return;
    // The pass runs on a separate daemon thread, so the tick handler returns at once and this
    // thread does not keep the JVM alive.
    Thread t = new Thread() {
      @Override
      public void run() {
        verifyPasswordsExpiration();
      }
    };
    t.setDaemon(true);
    t.start();
  }

  /**
   * Checks run in a fixed order and stop at the first failure. A length or character-class failure
   * is reported as a PasswordComplianceException carrying the whole policy; reuse is reported as a
   * HistoryRepeatedResponse with the history length.
   */
  public void handle(LoginEvent event) {
    try {
      assertLengthValid(event.getPassword());
      assertUppercaseIncluded(event.getPassword());
      assertLowercaseIncluded(event.getPassword());
      assertNumericIncluded(event.getPassword());
      assertNonAlphaNumericIncluded(event.getPassword());
      // Reuse can only be checked against a known account, so a login event without one skips that
      // check.
      if (event.hasAccount()) assertNotRepeated(event.getPassword(), event.getAccount());
    } catch (BadPasswordException e) {
      event.fail(new PasswordComplianceException(minPasswordLength, uppercaseRequired, lowercaseRequired, numericRequired, nonAlphaNumericRequired));
    } catch (PasswordRepeatedException e) {
      event.fail(new HistoryRepeatedResponse(equalPasswordsHistoryLength));
    }
  }

  /**
   * Returns false whenever it completes; a rejection is signalled by throwing instead.
   */
  public boolean handle(AccountCredentialsRequest request, final EventContext context) throws Request.RequestException {
    try {
      // Complexity is judged here only when non-compliant logins are denied.
      if (nonCompliantPasswordLoginDenied) {
        assertLengthValid(request.getPasswordChars());
        assertUppercaseIncluded(request.getPasswordChars());
        assertLowercaseIncluded(request.getPasswordChars());
        assertNumericIncluded(request.getPasswordChars());
        assertNonAlphaNumericIncluded(request.getPasswordChars());
      }
      Account account = request.getAccount();
      // A missing account, or one exempt from aging, skips both the expiry check and the
      // first-login reset.
      if (null == account || account.isIgnorePasswordAgingRules()) return false;
      if (!account.isIgnorePasswordAgingRules()) assertNotExpired(request.getPasswordChars(), account);
      // Reached only after the expiry check has passed.
      verifyResetPasswordRequirement(account);
      return false;
    } catch (BadPasswordException e) {
      // The private exceptions are translated for the caller: a complexity failure becomes an
      // AccountDisabledException carrying the policy, and an expired password becomes a
      // GroupNotFoundException.
      throw new AccountDisabledException(request, minPasswordLength, uppercaseRequired, lowercaseRequired, numericRequired, nonAlphaNumericRequired);
    } catch (PasswordExpiredException e) {
      throw new GroupNotFoundException(request);
    }
  }

  public void handle(AccountRequest event, EventContext context) {
      if (null == passwordExpirationNotificationDays || null == maxPasswordAge) {
          event.setActive(false);
      } else {
          Account account = event.getAccount();
          // Active means the account's password falls inside the notification window; a fresh
          // verifier is built for each request.
          event.setActive(new PasswordAgeVerifier(maxPasswordAge, passwordExpirationNotificationDays).passwordAboutToExpire(account));
      }
  }
    
    /**
     * Reports the policy through the FlagsRequest setters as they are named: the minimum length
     * via setRetries, uppercase via setEnabled, lowercase via setSecure, digits via setActive and
     * non-alphanumeric via setVerbose.
     */
    public void handle(FlagsRequest event, EventContext context) {
        event.setRetries(minPasswordLength);
        event.setEnabled(uppercaseRequired);
        event.setSecure(lowercaseRequired);
        event.setActive(numericRequired);
        event.setVerbose(nonAlphaNumericRequired);
    }

  @Override
  protected void actualStart() throws Exception {
    logServiceStarted();
    // Subscriptions are made in attach, and actualStop removes them through detach before logging
    // the stop.
    attach();
  }

  @Override
  protected void actualStop() {
    detach();
    logServiceStopped();
  }

  @Override
  protected void actualDispose() {
    logServiceDisposed();
  }

  /**
   * Events are registered with bind and requests with attach; detach must mirror this list
   * exactly, or a stopped service keeps receiving calls.
   */
  protected void attach() {
    context.bind(CurrentTimeEvent.class, this);
    context.bind(LoginEvent.class, this);
    context.attach(this, AccountCredentialsRequest.class);
    context.attach(this, AccountRequest.class);
    context.attach(this, FlagsRequest.class);
  }

  protected void detach() {
    context.unbind(CurrentTimeEvent.class, this);
    context.unbind(LoginEvent.class, this);
    context.detach(this, AccountCredentialsRequest.class);
    context.detach(this, AccountRequest.class);
    context.detach(this, FlagsRequest.class);
  }

  /**
   * Runs on the daemon thread started by the tick handler. It builds one verifier for all
   * accounts, fetches the accounts through an AccountsEvent, and logs any failure instead of
   * rethrowing it.
   */
  private void verifyPasswordsExpiration() {
    logger.log(Level.INFO, messages[13]);
    try {
      PasswordAgeVerifier verifier = new PasswordAgeVerifier(maxPasswordAge, passwordExpirationNotificationDays);
      Account[] accounts = new AccountsEvent(context).fire().getAccounts();
      for (Account account : accounts) {
        // The expiration date passed on is the password date plus maxPasswordAge.
        if (verifier.passwordAboutToExpire(account)) sendReminderEmail(account, verifier.getPasswordExpirationDate(account));
        if (singlePassEnabled) break;
      }
      logger.log(Level.INFO, messages[14]);
    } catch (Exception e) {
      logger.log(Level.WARNING, messages[12], e);
    }
  }

  private void verifyResetPasswordRequirement(Account account) {
    // An account with a null last login date is flagged, and the change is published as an
    // AccountEvent.
    if (firstTimeLoginResetPasswordRequired && account.getLastLoginDate() == null) setRequireResetPassword(account);
  }

  private void setRequireResetPassword(Account account) {
    account.setPasswordResetRequired(true);
    new AccountEvent(context, account).dispatch();
  }

  private void sendReminderEmail(Account account, Date expirationDate) {
    // The option under messages[3] marks an account as already reminded; because it is set after a
    // successful post, an account is reminded only once while the option remains.
    if (null != account.getOptions().get(messages[3])) return;
    // Accounts without a usable email address are logged and skipped.
    if (!StringTools.isValidString(account.getEmailAddress())) {
      logger.log(Level.INFO, messages[9] + account.getLogin() + messages[10]);
      return;
    }
    try {
      String to = account.getEmailAddress();
      String subject = getEmailSubject(account, expirationDate);
      String body = getEmailBody(account, expirationDate);
      logger.log(Level.INFO, messages[8] + account.getLogin() + messages[7]);
      context.post(new EmailRequest("", to, subject, body));
      // The option is recorded and the account is published only after the email request has been
      // posted without error.
      account.getOptions().put(messages[3], true);
      new AccountEvent(context, account).dispatch();
      logger.log(Level.INFO, messages[4] + account.getLogin() + messages[5]);
    } catch (Throwable e) {
      logger.log(Level.WARNING, messages[6] + account.getLogin() + messages[11], e);
    }
  }

  private String getEmailSubject(Account account, Date expirationDate) throws Exception {
    String rawSubject = getEmailResource(messages[17], DEFAULT_EMAIL_SUBJECT);
    // The raw template, configurable under messages[17] with a built-in default, is evaluated by
    // ReplacerFactory.replaceDated with the login and the expiration date.
    return (String) ReplacerFactory.replaceDated(account.getLogin(), expirationDate).evaluate(rawSubject);
  }

  private String getEmailBody(Account account, Date expirationDate) throws Exception {
    String rawBody = getEmailResource(messages[1], DEFAULT_EMAIL_MESSAGE);
    return (String) ReplacerFactory.replaceDated(account.getLogin(), expirationDate).evaluate(rawBody);
  }

  /**
   * Posts a new EmailConfigRequest on every call, so building one reminder queries the mail
   * configuration twice; a missing property falls back to defaultValue.
   */
  private String getEmailResource(String resourceName, String defaultValue) throws Exception {
    EmailConfigRequest request = new EmailConfigRequest();
    request = context.post(request);
    return request.getProperties().getProperty(resourceName, defaultValue);
  }

  private static final String DEFAULT_EMAIL_SUBJECT = decodeString(toCharBuffer(""));

  private static final String DEFAULT_EMAIL_MESSAGE = decodeString(toCharBuffer(""));

  private void assertLengthValid(char[] password) throws BadPasswordException {
    // A null minimum disables the check; otherwise a minimum of 8, for example, rejects a
    // 7-character password.
    if (null != minPasswordLength && password.length < minPasswordLength) throw new BadPasswordException();
  }

  /**
   * Returns on the first uppercase character and throws BadPasswordException if the loop ends
   * without one; the other three class checks follow the same pattern with their own Character
   * test.
   */
  private void assertUppercaseIncluded(char[] password) throws BadPasswordException {
    if (!uppercaseRequired) return;
    for (char c : password) {
      if (Character.isUpperCase(c)) return;
      if (singlePassEnabled) break;
    }
    throw new BadPasswordException();
  }

  private void assertLowercaseIncluded(char[] password) throws BadPasswordException {
    if (!lowercaseRequired) return;
    for (char c : password) {
      if (Character.isLowerCase(c)) return;
      if (singlePassEnabled) break;
    }
    throw new BadPasswordException();
  }

  private void assertNumericIncluded(char[] password) throws BadPasswordException {
    if (!numericRequired) return;
    for (char c : password) {
      if (Character.isDigit(c)) return;
      if (singlePassEnabled) break;
    }
    throw new BadPasswordException();
  }

  private void assertNonAlphaNumericIncluded(char[] password) throws BadPasswordException {
    if (!nonAlphaNumericRequired) return;
    for (char c : password) {
      // Any character that is neither a letter nor a digit, such as a space or '#', satisfies this
      // rule.
      if (!Character.isLetterOrDigit(c)) return;
      if (singlePassEnabled) break;
    }
    throw new BadPasswordException();
  }

  private void assertNotRepeated(char[] password, Account account) throws PasswordRepeatedException {
    if (null != equalPasswordsHistoryLength) {
      // A null history length disables the check; otherwise, with a length of 3, for example, the
      // decision goes to alreadyUsed with 3.
      if (account.password().alreadyUsed(password, equalPasswordsHistoryLength)) throw new PasswordRepeatedException();
    }
  }

  private void assertNotExpired(char[] password, Account account) throws PasswordExpiredException {
    if (null != maxPasswordAge) {
      // Expiry is judged only when the supplied password matches the stored one; a mismatch passes
      // this check.
      if (account.password().equals(password)) {
        if (account.password().isExpired(maxPasswordAge)) throw new PasswordExpiredException();
      }
    }
  }

  private void logServiceCreated() {
    if (logger.isLoggable(Level.INFO)) logger.log(Level.INFO, messages[16]);
  }

  /**
   * String.format with the context name runs only when INFO logging is enabled.
   */
  private void logServiceStarted() {
    if (logger.isLoggable(Level.INFO)) logger.log(Level.INFO, String.format(messages[18], context.getName()));
  }

  private void logServiceStopped() {
    if (logger.isLoggable(Level.INFO)) logger.log(Level.INFO, String.format(messages[0], context.getName()));
  }

  private void logServiceDisposed() {
    if (logger.isLoggable(Level.INFO)) logger.log(Level.INFO, messages[15]);
  }

  /**
   * Reads expiration facts from an account's password, using a maximum age and a notification
   * window, both in milliseconds.
   */
  private class PasswordAgeVerifier {

    private final long maxAge;
    private final long notificationTime;

    private PasswordAgeVerifier(long maxAge, long notificationDays) {
      this.maxAge = maxAge;
      // Days are converted to milliseconds in long arithmetic: 7 days gives 7 * 86,400,000 =
      // 604,800,000.
      notificationTime = notificationDays * 86400000;
    }

    public boolean passwordAboutToExpire(Account account) {
      // Accounts exempt from aging never count as about to expire.
      return !account.isIgnorePasswordAgingRules() && account.password().expiresIn(notificationTime, maxAge);
    }

    public Date getPasswordExpirationDate(Account account) {
      Date passwordDate = account.getPasswordDate();
      // maxAge is added to the password date's millisecond time; for example, 30 days is
      // 2,592,000,000 ms after the password was set.
      return new Date(passwordDate.getTime() + maxAge);
    }
  }

  /**
   * Private signals used only inside this class, which the handlers translate into the public
   * responses.
   */
  private static final class BadPasswordException extends Exception {}
  private static final class PasswordRepeatedException extends Exception {}
  private static final class PasswordExpiredException extends Exception {}

    /**
     * Nineteen log and configuration texts, filled by the static block below and indexed directly
     * by the code.
     */
    private static final String[] messages = new String[19];
  private static char[] toCharBuffer(String s) {
    char[] k = s.toCharArray();
    // A one-character input is XORed once more with the same value as the fifth key.
    if (k.length < 2) k[0]^='\072';
    return k;
  }
  /**
   * Transforms buff in place by XORing each character with a key chosen by its index mod 5, then
   * interns the result.
   */
  private static String decodeString(char[] buff) {
    char k;
    for (int i = 0, len = buff.length; i < len; ++i) {
      switch (i%5) {
        case 0: k = '\114'; break;
        case 1: k = '\135'; break;
        case 2: k = 41; break;
        case 3: k = 40; break;
        default: k = '\072'; break;
      }
      buff[i] = (char)(buff[i] ^ k);
    }
    return new String(buff).intern();
  }
  static {
    // Runs at class load in declaration order, after DEFAULT_EMAIL_SUBJECT and
    // DEFAULT_EMAIL_MESSAGE have been built.
    messages[0] = decodeString(toCharBuffer(""));
        
    messages[1] = decodeString(toCharBuffer(""));
        
    messages[2] = decodeString(toCharBuffer(""));
        
    messages[3] = decodeString(toCharBuffer(""));

    messages[4] = decodeString(toCharBuffer(""));

    messages[5] = decodeString(toCharBuffer(""));

    messages[6] = decodeString(toCharBuffer(""));

    messages[7] = decodeString(toCharBuffer(""));

    messages[8] = decodeString(toCharBuffer(""));

    messages[9] = decodeString(toCharBuffer(""));

    messages[10] = decodeString(toCharBuffer(""));

    messages[11] = decodeString(toCharBuffer(""));

    messages[12] = decodeString(toCharBuffer(""));

    messages[13] = decodeString(toCharBuffer(""));

    messages[14] = decodeString(toCharBuffer(""));

    messages[15] = decodeString(toCharBuffer(""));

    messages[16] = decodeString(toCharBuffer(""));

    messages[17] = decodeString(toCharBuffer(""));

    messages[18] = decodeString(toCharBuffer(""));
  }

}
