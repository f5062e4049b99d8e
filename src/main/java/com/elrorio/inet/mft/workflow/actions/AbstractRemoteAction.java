/*
 * Holds the connection settings shared by remote transfer actions, the property descriptors that
 * describe them, and helpers that subclasses call while running a transfer. Setters store values
 * as given, with two exceptions: the timeout is clamped at zero, and the retry interval is kept in
 * milliseconds. Subclasses build their client from these fields and open an optional append-mode
 * debug stream with openDebugStream. They build file filters through createMatcher and report
 * finished transfers by firing upload or download events tagged with the host and port.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.common.ExternalFileDownloadEvent;
import com.elrorio.inet.mft.common.ExternalFileUploadEvent;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.FileTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.StringField;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;
import com.elrorio.util.regex.ExpressionType;
import com.elrorio.util.regex.Matcher;
import com.elrorio.util.regex.PositiveMatcher;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

public abstract class AbstractRemoteAction extends AbstractAction {

	/**
	 * Transfer-mode names offered as the choices of TRANSFER_MODE_DESCRIPTOR, with the binary mode
	 * listed first.
	 */
	protected static final String AUTO_MODE = decodeString(decodeChars(""));
	protected static final String ASCII_MODE = decodeString(decodeChars(""));
	protected static final String BINARY_MODE = decodeString(decodeChars(""));

    /**
     * Multiplier from seconds to milliseconds. setRetryInterval applies it directly, and the
     * SSH-based subclasses apply it to timeout when setting the connection timeout, so 30 seconds
     * becomes 30000.
     */
    protected static final int TIMEOUT_FACTOR = 1000;

	//Descriptors
	protected static final PropertyDescriptor HOSTNAME_DESCRIPTOR = new PropertyDescriptor(decodeString(decodeChars("")), new StringField(), true, false);
    protected static final PropertyDescriptor PORT_DESCRIPTOR = new PropertyDescriptor(decodeString(decodeChars("")), new IntegerField(21, 1, 65535, 1), true, false);
    protected static final PropertyDescriptor TIMEOUT_DESCRIPTOR = new PropertyDescriptor(
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            new IntegerField(30, 1, 7200, 10), true, false);
    protected static final PropertyDescriptor USERNAME_DESCRIPTOR = new PropertyDescriptor(decodeString(decodeChars("")), new StringField(), true, false);
    protected static final PropertyDescriptor PASSWORD_DESCRIPTOR = new PropertyDescriptor(decodeString(decodeChars("")), new PasswordField(), true, false);
    protected static final PropertyDescriptor PASSIVE_MODE_DESCRIPTOR = new PropertyDescriptor(decodeString(decodeChars("")), new BooleanField(true), false, false);
    protected static final PropertyDescriptor TRANSFER_MODE_DESCRIPTOR = new PropertyDescriptor(decodeString(decodeChars("")), new ChoiceField(new String[] {BINARY_MODE, AUTO_MODE, ASCII_MODE}), true, false);
    protected static final PropertyDescriptor RETRY_LIMIT_DESCRIPTOR = new PropertyDescriptor(decodeString(decodeChars("")), ChoiceField.createRangeChoice(0, 9), true, true);
    protected static final PropertyDescriptor RETRY_INTERVAL_DESCRIPTOR = new PropertyDescriptor(decodeString(decodeChars("")), decodeString(decodeChars("")), new IntegerField(60), true, true);
    protected static final PropertyDescriptor THREADS_DESCRIPTOR = new PropertyDescriptor(decodeString(decodeChars("")), new IntegerField(1, 1, 99, 1), true, true);
    protected static final PropertyDescriptor DEBUG_FILE_DESCRIPTOR = new PropertyDescriptor(decodeString(decodeChars("")), new FileField(), false, true);

    
    
    protected String hostname;
    protected int port;
    /**
     * Connection timeout in seconds and never negative; it is converted to milliseconds only when
     * client parameters are built.
     */
    protected int timeout;
    protected String username;
    protected String password;
    protected boolean passive;
    protected String transferMode;
    protected int retryLimit;
    /**
     * Held in milliseconds, not seconds; see setRetryInterval.
     */
    protected long retryInterval;
    protected int threads;
    
    protected String debugFile;
    
	/**
	 * Process-wide switch read by AbstractSftpAction.initTransferMode. When it is true, a matching
	 * transfer mode does not end the checks, so the later mode checks are still made.
	 */
	public static boolean fallThroughEnabled;

    protected AbstractRemoteAction(String name) {
        super(name);
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setTimeout(int seconds) {
        // Negative input becomes 0, so -5 is stored as 0; zero and positive values are kept as
        // seconds.
        this.timeout = Math.max(seconds, 0);
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPassive(boolean passive) {
        this.passive = passive;
    }

    public void setTransferMode(String transferMode) {
        this.transferMode = transferMode;
    }

    public void setRetryLimit(int retryLimit) {
        this.retryLimit = retryLimit;
    }

    public void setRetryInterval(int seconds) {
        // Converted once here, so 60 seconds is stored as 60000 milliseconds.
        this.retryInterval = seconds * TIMEOUT_FACTOR;
    }

    public void setThreads(int threads) {
        this.threads = threads;
    }

    public void setDebugFile(String debugFile) {
        this.debugFile = debugFile;
    }

    /**
     * Returns null when no debug file is set, which the SCP and SFTP subclasses treat as logging
     * off. Otherwise the parent directory is created first so the stream can be opened, and the
     * file is opened in append mode so output from earlier runs is kept. The caller owns the
     * returned stream; those subclasses hand it to their client and close it in cleanupLogging.
     */
    protected PrintStream openDebugStream() throws Exception {
        if (!StringTools.isValidString(debugFile)) {
            return null;
        }
        File file = new File(debugFile);
        FileTools.createDirectory(file.getParentFile());
        return new PrintStream(new FileOutputStream(debugFile, true));
    }

    /**
     * A null or blank expression yields a PositiveMatcher and ignores type completely. Otherwise
     * the type name is looked up through ExpressionType.forName, and that expression type builds
     * the matcher from the expression.
     */
    protected Matcher createMatcher(String expression, String type) throws Exception {
        Matcher matcher;
        if (StringTools.isValidString(expression)) {
            matcher = ExpressionType.forName(type).createMatcher(expression);
        } else {
            matcher = new PositiveMatcher();
        }
        return matcher;
    }

    /**
     * Reports a local file after an upload, using the action's domain, the configured hostname and
     * port, and the file's name, absolute path and length as read at call time.
     */
    protected void fireExternalFileUploaded(File file) {
        new ExternalFileUploadEvent(domain, hostname, port, file.getName(), file.getAbsolutePath(), file.length(), false).fire();
    }

    /**
     * Carries the same event data as fireExternalFileUploaded, but is fired as a download event.
     */
    protected void fireExternalFileDownloaded(File file) {
        new ExternalFileDownloadEvent(domain, hostname, port, file.getName(), file.getAbsolutePath(), file.length(), false).fire();
    }



/**
 * Turns a literal into the char array that decodeString consumes; only a one-char input is altered
 * here, by XORing its single char with 16.
 */
private static char[] decodeChars(String plain)
{
  char encrypted[] = plain.toCharArray();
  if (encrypted.length < 2)
    encrypted[0] = (char)(encrypted[0] ^ 16);
  return encrypted;
}

/**
 * Each char is XORed with one of five keys chosen by its index modulo 5, so indexes 0 and 5 share
 * a key. The result is interned so that equal outputs share one String instance.
 */
private static String decodeString(char encrypted[])
{
  char decrypted[] = new char[encrypted.length];
  for (int ei = 0, di = 0, i = 0, _len = encrypted.length; _len > i; i++)
  {
    ei = i;
    di = i % 5;
    switch (di)
    {
      case 0:
		decrypted[i] = (char)(encrypted[ei] ^ 33);
		break;
		
      case 1:
        decrypted[i] = (char)(encrypted[ei] ^ 82);
        break;

      case 2:
        decrypted[i] = (char)(encrypted[ei] ^ 31);
        break;

      case 3:
        decrypted[i] = (char)(encrypted[ei] ^ 95);
        break;

      default:
        decrypted[i] = (char)(encrypted[ei] ^ 16);
        break;
    }
  }
  return new String(decrypted).intern();
}

}
