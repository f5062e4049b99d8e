/*
 * Screens every NamedRequest2 request against a list of time-of-day rules and rejects those that
 * arrive outside them. handle asks isAccessAllowed, which checks the current Date against the
 * TimeAccessRule list. A failed check throws RequestRejectedException, and a pass returns silently
 * so the request goes on. actualStart logs and then attaches, and actualStop detaches and then
 * logs, so requests are screened only between start and stop. Lifecycle events are logged at INFO
 * through java.util.logging, and the full configuration from toString is logged at CONFIG.
 */
package com.elrorio.inet.mft.subsystems.security.access;

import com.elrorio.inet.NamedRequest2;
import com.elrorio.inet.NamedRequestHandler;
import com.elrorio.inet.RequestRejectedException;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.service.AbstractService;

import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TimeAccessService extends AbstractService<EventContext> implements NamedRequestHandler {

  /**
   * The list is stored as given and locked while it is being checked, so code that changes it can
   * synchronize on the same list to avoid changing it mid-iteration.
   */
  private final List<TimeAccessRule> rules;
  /**
   * When false, every request passes whatever the rules say.
   */
  private final boolean enabled;
  private final Logger logger;

  public TimeAccessService(List<TimeAccessRule> rules, boolean enabled) {
    Assert.notNull(rules);
    this.rules = rules;
    this.enabled = enabled;
    logger = Logger.getLogger(STRINGS[1]);
    logServiceCreated();
  }

  /**
   * Returning normally lets the request proceed. Rejection is signalled only by the thrown
   * RequestRejectedException, which carries the request and a fixed message taken from STRINGS.
   */
  public void handle(NamedRequest2 request, EventContext context) throws Request.RequestException {
    if (!isAccessAllowed()) {
      throw new RequestRejectedException(request, STRINGS[0]);
    }
  }

  @Override
  public String toString() {
    return STRINGS[5] + rules + STRINGS[6] + enabled + '}';
  }

  @Override
  protected void actualStart() throws Exception {
    logServiceStarted();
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
   * Registers this handler for the NamedRequest2 type on the context inherited from
   * AbstractService. detach removes the same registration, so the two must stay paired.
   */
  protected void attach() {
    context.attach(this, NamedRequest2.class);
  }

  protected void detach() {
    context.detach(this, NamedRequest2.class);
  }

  /**
   * Access is allowed when the service is disabled or has no rules. Otherwise each rule must
   * accept one shared Date, and the first rule that refuses denies access. Example: with rules [A,
   * B], where A accepts and B refuses, A is checked, then B returns false. When
   * PasswordComplianceService.singlePassEnabled is set, the loop stops after A and access is
   * allowed.
   */
  protected boolean isAccessAllowed() {
    boolean singlePassEnabled = PasswordComplianceService.singlePassEnabled;
    if (!enabled || rules.isEmpty()) {
      return true;
    }
    synchronized (rules) {
      // One timestamp is taken for all rules, so they are judged at the same instant even if
      // checking them crosses a minute boundary.
      Date date = new Date();
      for (TimeAccessRule rule : rules) {
        if (!rule.accept(date)) {
          return false;
        }
        if (singlePassEnabled) {
          break;
        }
      }
      return true;
    }
  }

  private void logServiceCreated() {
    if (logger.isLoggable(Level.INFO)) {
      logger.log(Level.INFO, STRINGS[3]);
    }
  }

  private void logServiceStarted() {
    if (logger.isLoggable(Level.INFO)) {
      logger.log(Level.INFO, String.format(STRINGS[2], context.getName()));
    }
    // The CONFIG entry holds toString, that is, the rule list and the enabled flag.
    if (logger.isLoggable(Level.CONFIG)) {
      logger.log(Level.CONFIG, this.toString());
    }
  }

  private void logServiceStopped() {
    if (logger.isLoggable(Level.INFO)) {
      logger.log(Level.INFO, String.format(STRINGS[7], context.getName()));
    }
  }

  private void logServiceDisposed() {
    if (logger.isLoggable(Level.INFO)) {
      logger.log(Level.INFO, STRINGS[4]);
    }
  }

  // XOR-decoding of the obfuscated string literals
  private static char[] toMaskedChars(String str) {
    char[] arr = str.toCharArray();
    if (arr.length < 2) arr[0] ^= 0x1e;
    return arr;
  }

  private static String decodeString(char[] arr) {
    int j = arr.length;
    char[] ca = arr;
    for (int i = 0; j > i; i++) {
      ca[i] ^= switch (i % 5) {
        case 0 -> 75;
        case 1 -> 5;
        case 2 -> 91;
        case 3 -> 32;
        default -> 30;
      };
    }
    return new String(ca).intern();
  }

  private static final String[] STRINGS =
      new String[] {
        decodeString(toMaskedChars("")),
        decodeString(toMaskedChars("")),
        decodeString(toMaskedChars("")),
        decodeString(toMaskedChars("")),
        decodeString(toMaskedChars("")),
        decodeString(toMaskedChars("")),
        decodeString(toMaskedChars("")),
        decodeString(toMaskedChars(""))
      };
}
