/*
 * Runs a parsed FTCL script as a visitor: each visit method unquotes its node's strings, expands
 * variables in them, then acts either on local files through a shared FileUtil or on one remote
 * client held in the client field. Option, input and password nodes fill fields such as host,
 * credentials, port, protocol and transfer settings. The open node builds a new client from those
 * fields, so options must come before open, and most later changes reach the client only at the
 * next open. Each client type is reached through an instanceof chain, and callbacks from FileUtil
 * and the clients are written to the debug stream through log.
 */
package com.elrorio.ftcl;

import com.elrorio.FileCopiedEvent;
import com.elrorio.FileDeletedEvent;
import com.elrorio.FileListener;
import com.elrorio.FileRenamedEvent;
import com.elrorio.FileUtil;
import com.elrorio.filetransfer.AftpFileTransfer;
import com.elrorio.filetransfer.AftpFileTransfer.SecurityMode;
import com.elrorio.filetransfer.FileTransfer;
import com.elrorio.filetransfer.FileTransferChangeDirEvent;
import com.elrorio.filetransfer.FileTransferCommandEvent;
import com.elrorio.filetransfer.FileTransferConnectedEvent;
import com.elrorio.filetransfer.FileTransferCreateDirEvent;
import com.elrorio.filetransfer.FileTransferDeleteDirEvent;
import com.elrorio.filetransfer.FileTransferDeleteFileEvent;
import com.elrorio.filetransfer.FileTransferDisconnectedEvent;
import com.elrorio.filetransfer.FileTransferDownloadEvent;
import com.elrorio.filetransfer.FileTransferListener;
import com.elrorio.filetransfer.FileTransferProgressEvent;
import com.elrorio.filetransfer.FileTransferRenameFileEvent;
import com.elrorio.filetransfer.FileTransferResponseEvent;
import com.elrorio.filetransfer.FileTransferUploadEvent;
import com.elrorio.inet.ftp.Ftp;
import com.elrorio.inet.ftp.FtpChangeDirEvent;
import com.elrorio.inet.ftp.FtpCommandEvent;
import com.elrorio.inet.ftp.FtpConnectedEvent;
import com.elrorio.inet.ftp.FtpConnectionLostEvent;
import com.elrorio.inet.ftp.FtpCreateDirEvent;
import com.elrorio.inet.ftp.FtpDeleteDirEvent;
import com.elrorio.inet.ftp.FtpDeleteFileEvent;
import com.elrorio.inet.ftp.FtpDisconnectedEvent;
import com.elrorio.inet.ftp.FtpDownloadEvent;
import com.elrorio.inet.ftp.FtpListener;
import com.elrorio.inet.ftp.FtpListingEvent;
import com.elrorio.inet.ftp.FtpProgressEvent;
import com.elrorio.inet.ftp.FtpRenameFileEvent;
import com.elrorio.inet.ftp.FtpResponseEvent;
import com.elrorio.inet.ftp.FtpUploadEvent;
import com.elrorio.inet.ftps.Ftps;
import com.elrorio.inet.sftp.Sftp;
import com.elrorio.inet.sftp.events.SftpChangeDirEvent;
import com.elrorio.inet.sftp.events.SftpConnectedEvent;
import com.elrorio.inet.sftp.events.SftpCreateDirEvent;
import com.elrorio.inet.sftp.events.SftpDeleteDirEvent;
import com.elrorio.inet.sftp.events.SftpDeleteFileEvent;
import com.elrorio.inet.sftp.events.SftpDisconnectedEvent;
import com.elrorio.inet.sftp.events.SftpDownloadEvent;
import com.elrorio.inet.sftp.events.SftpListener;
import com.elrorio.inet.sftp.events.SftpListingEvent;
import com.elrorio.inet.sftp.events.SftpProgressEvent;
import com.elrorio.inet.sftp.events.SftpRenameFileEvent;
import com.elrorio.inet.sftp.events.SftpUploadEvent;
import com.elrorio.inet.ssh.util.SshParameters;
import com.elrorio.util.BitRate;
import com.elrorio.util.PasswordField;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Hashtable;

/**
 * An FTCL visitor.  Each node visited is interpreted accordingly.  A Ftp, Ftps or Sftp object are created and interfaces received for logging.
 *
 */
public class FtclInterpreter implements FTCLVisitor, FileListener, FtpListener, SftpListener, FileTransferListener {

    // Constants

    private static final int DEFAULT_TIMEOUT = 60;
    /**
     * Sentinel meaning no port was configured. The Ftp, Ftps and Sftp factories then skip their
     * port setter and keep the library default, while createAftpClient falls back to 3000.
     */
    private static final int UNSET_PORT = -1;

    /**
     * Because this starts true, log prints to System.out from the start. Echo output, exec output
     * and every listener line are therefore visible until a debug option turns them off.
     */
    private static final boolean DEFAULT_DEBUG = true;
    private static final PrintStream DEFAULT_DEBUG_STREAM = System.out;
    private static final boolean DEFAULT_CONGESTION_CONTROL = false;

    /**
     * Initial value of protocol. createClient chooses the client class by prefix, and a value
     * matching none of the three prefixes it tests gets a plain Ftp client.
     */
    private static final String DEFAULT_PROTOCOL = xorDecode(toCharArray(""));
    private static final boolean DEFAULT_PASSIVE_MODE = true;
    /**
     * Besides seeding transferMode, the ModeNode visitor compares against this value to decide
     * when to switch a client to binary.
     */
    private static final String DEFAULT_TRANSFER_MODE = xorDecode(toCharArray(""));

    /**
     * The two bit rates are read only by createAftpClient. The integer options at messages[36] and
     * messages[34] replace them through BitRate.kbitps.
     */
    private static final BitRate DEFAULT_UPLOAD_BIT_RATE = BitRate.kbitps(45000L);
    private static final BitRate DEFAULT_DOWNLOAD_BIT_RATE = BitRate.kbitps(45000L);
    private static final boolean DEFAULT_COMPRESSION = false;
    /**
     * setSecurityMode also resets to NO_PROTECTION for any mode name it does not recognise, so
     * unknown text gives this default rather than an error.
     */
    private static final SecurityMode DEFAULT_SECURITY_MODE = SecurityMode.NO_PROTECTION;
    /**
     * String table built once at class load, each entry passed through toCharArray and then
     * xorDecode. Code elsewhere uses entries only by position, as option names, system property
     * names, prefixes and String.format patterns. Inserting or removing an entry shifts every
     * later index, so new entries belong at the end; index 90 is the highest one read in this
     * class.
     */
    private static final String[] messages = new String[]{xorDecode(toCharArray("")),
            xorDecode(toCharArray("")),
            xorDecode(toCharArray("")),
            xorDecode(toCharArray("")),
            xorDecode(toCharArray("")),
            xorDecode(toCharArray("")),
            xorDecode(toCharArray("")),
            xorDecode(toCharArray("")),
            xorDecode(toCharArray("")),
            xorDecode(toCharArray("")),
            xorDecode(toCharArray("")),
            xorDecode(toCharArray("")),
            xorDecode(toCharArray("")),
            xorDecode(toCharArray("")),
            xorDecode(toCharArray("")),
            xorDecode(toCharArray("")),
            xorDecode(toCharArray("")),
            xorDecode(toCharArray("")),
            xorDecode(toCharArray("")),
            xorDecode(toCharArray("")),
            xorDecode(toCharArray("")),
            xorDecode(toCharArray("")),
            xorDecode(toCharArray("")),
            xorDecode(toCharArray("")),
            xorDecode(toCharArray("")),
            xorDecode(toCharArray("")),
            xorDecode(toCharArray("")),
            xorDecode(toCharArray("")),
            xorDecode(toCharArray("")),
            xorDecode(toCharArray("")),
            xorDecode(toCharArray("")),
            xorDecode(toCharArray("")),
            xorDecode(toCharArray("")),
            xorDecode(toCharArray("")),
            xorDecode(toCharArray("")),
            xorDecode(toCharArray("")),
            xorDecode(toCharArray("")),
            xorDecode(toCharArray("")),
            xorDecode(toCharArray("")),
            xorDecode(toCharArray("")),
            xorDecode(toCharArray("")),
            xorDecode(toCharArray("")),
            xorDecode(toCharArray("")),
            xorDecode(toCharArray("")),
            xorDecode(toCharArray("")),
            xorDecode(toCharArray("")),
            xorDecode(toCharArray("")),
            xorDecode(toCharArray("")),
            xorDecode(toCharArray("")),
            xorDecode(toCharArray("")),
            xorDecode(toCharArray("")),
            xorDecode(toCharArray("")),
            xorDecode(toCharArray("")),
            xorDecode(toCharArray("")),
            xorDecode(toCharArray("")),
            xorDecode(toCharArray("")),
            xorDecode(toCharArray("")),
            xorDecode(toCharArray("")),
            xorDecode(toCharArray("")),
            xorDecode(toCharArray("")),
            xorDecode(toCharArray("")),
            xorDecode(toCharArray("")),
            xorDecode(toCharArray("")),
            xorDecode(toCharArray("")),
            xorDecode(toCharArray("")),
            xorDecode(toCharArray("")),
            xorDecode(toCharArray("")),
            xorDecode(toCharArray("")),
            xorDecode(toCharArray("")),
            xorDecode(toCharArray("")),
            xorDecode(toCharArray("")),
            xorDecode(toCharArray("")),
            xorDecode(toCharArray("")),
            xorDecode(toCharArray("")),
            xorDecode(toCharArray("")),
            xorDecode(toCharArray("")),
            xorDecode(toCharArray("")),
            xorDecode(toCharArray("")),
            xorDecode(toCharArray("")),
            xorDecode(toCharArray("")),
            xorDecode(toCharArray("")),
            xorDecode(toCharArray("")),
            xorDecode(toCharArray("")),
            xorDecode(toCharArray("")),
            xorDecode(toCharArray("")),
            xorDecode(toCharArray("")),
            xorDecode(toCharArray("")),
            xorDecode(toCharArray("")),
            xorDecode(toCharArray("")),
            xorDecode(toCharArray("")),
            xorDecode(toCharArray(""))};

    // Instance variables

    private Object client;

    /**
     * Connection settings are copied into a client only inside the create*Client methods. Changing
     * them after an open affects the next open, not the live connection.
     */
    private String hostname;
    private String username;
    private String password;
    /**
     * Holds a path whose existence setPrivateKeyFile checked when it was set; createSftpClient is
     * the only reader.
     */
    private String privateKeyFile;
    /**
     * Stays at UNSET_PORT until setPort or the port option changes it. No range check is made
     * here.
     */
    private int port = UNSET_PORT;
    /**
     * Held in seconds; every factory multiplies by 1000 before passing it on. The default 60
     * becomes 60000, and values above 2147483 overflow int in that product.
     */
    private int timeoutSeconds = DEFAULT_TIMEOUT;
    /**
     * Target of log. setLogPath replaces it with a file stream, and closeDebugStream closes it
     * unless it is System.out.
     */
    private PrintStream debugStream = DEFAULT_DEBUG_STREAM;
    private boolean debug = DEFAULT_DEBUG;

    /**
     * Changed only through setSandboxed, which can refuse a true value after checking a system
     * property.
     */
    private boolean sandboxed = false;
    /**
     * createClient matches its prefix to pick the client class, and createFtpsClient compares the
     * full value to pick the TLS or SSL connection type.
     */
    private String protocol = DEFAULT_PROTOCOL;
    private boolean passive = DEFAULT_PASSIVE_MODE;
    /**
     * No factory applies this field to a new client; the mode node applies it, and only to a
     * client that already exists.
     */
    private String transferMode = DEFAULT_TRANSFER_MODE;
    /**
     * Base directory for relative local paths. Put, send, local delete, remove and move try the
     * path under it first and then the path as given; it is also passed to each newly created
     * client.
     */
    private File localDir;
    private String logPath;
    /**
     * Null means the client's own encoding is left alone. When set, it is applied to Ftp and Ftps
     * clients only.
     */
    private String wireEncoding;

    private BitRate uploadBitRate = DEFAULT_UPLOAD_BIT_RATE;
    private BitRate downloadBitRate = DEFAULT_DOWNLOAD_BIT_RATE;
    /**
     * This flag and compressionEnabled are read only when an AftpFileTransfer client is built.
     */
    private boolean useCongestionControl = DEFAULT_CONGESTION_CONTROL;
    private SecurityMode securityMode = DEFAULT_SECURITY_MODE;
    private boolean compressionEnabled = DEFAULT_COMPRESSION;

    /**
     * Script variables keyed by name. The option setters also store each option's value here, so
     * options can be referenced in later strings like any variable.
     */
    private final Hashtable<String, String> variables;

    /**
     * Performs local copy and delete work. The constructor registers this interpreter as its
     * listener, so those operations are reported through log.
     */
    private final FileUtil fileManager;


    // Static Methods

    /**
     * Remove the surrounding quotes from a string.
     */
    public static String unquote(String s) {
        // A null input passes straight through, which lets resolve and ListNode handle an absent
        // argument.
        if (s == null) return null;

        // When the string is wrapped in either delimiter pair, the first and last characters are
        // dropped. A wrapped string of two or fewer characters becomes empty; for a wrapped string
        // of length 5, substring(1, 4) keeps the middle three characters.
        if ((s.startsWith("") && s.endsWith("")) || (s.startsWith("") && s.endsWith("")))
            return (s.length() > 2 ? s.substring(1, s.length() - 1) : "");

        return s;
    }

    /**
     * Unescape a string.
     */
    public static String unescape(String str) {
        StringBuilder out;

        // A null str throws NullPointerException here, because the length is read before the try
        // block.
        out = new StringBuilder(str.length());

        try {
            for (int i = 0; i < str.length(); i++) {
                char a = str.charAt(i);
                // Lookahead character; at the last position it is '\0', so a trailing lone
                // backslash matches no escape and is copied unchanged.
                char b = (i < str.length() - 1 ? str.charAt(i + 1) : '\0');

                // Each branch recognises a backslash pair, appends its replacement and advances i
                // once more so the escaped character is not copied again. For the characters a,
                // backslash, n, b the output is a, newline, b.
                if (a == '\\' && b == '"') {
                    out.append("");
                    i++;
                } else if (a == '\\' && b == 'r') {
                    out.append("\r");
                    i++;
                } else if (a == '\\' && b == 'n') {
                    out.append("\n");
                    i++;
                } else if (a == '\\' && b == 't') {
                    out.append("\t");
                    i++;
                } else if (a == '\\' && b == '\\') {
                    out.append("");
                    i++;
                } else {
                    // Any other character, including a backslash followed by an unrecognised
                    // letter, is copied as is.
                    out.append(a);
                }
            }

            return out.toString();
        } catch (Exception x) {
            // On any failure the text converted so far is returned rather than an exception.
            return out.toString();
        }
    }


    // Constructors

    /**
     * Creates a new FtclInterpreter object.
     */
    public FtclInterpreter() {
        variables = new Hashtable<String, String>();
        // Redundant with the field initialiser but harmless; log works immediately because
        // debugStream is never null after construction.
        debugStream = DEFAULT_DEBUG_STREAM;
        fileManager = new FileUtil();
        // Registration is needed for fileCopied, fileDeleted and fileRenamed to be called; without
        // it local file operations would log nothing.
        fileManager.addListener(this);
    }


    // FTCLVisitor implementation

    /**
     * Visit an ASCII command node.
     */
    public Object visit(AsciiNode node, Object data) {
        // Does nothing and returns null; switching a connected client to ASCII happens in the
        // ModeNode visitor.
        return null;
    }

    /**
     * Visit a binary command node.
     */
    public Object visit(BinaryNode node, Object data) {
        return null;
    }


    /**
     * Visit the FTCL node.
     */
    public Object visit(FtclNode node, Object data) {
        // The root node does no work here and returns null.
        return null;
    }

    /**
     * Visit an exec node.
     */
    public Object visit(ExecNode node, Object data) throws FTCLException {
        Runtime runtime;
        Process process;
        BufferedReader stdOutReader;
        BufferedReader stdErrReader;
        String line;
        // Reads the system property named by messages[46] and lowercases it so the following
        // prefix test does not depend on case.
        String operatingSystem = System.getProperty(messages[46]).toLowerCase();
        String cmd = resolve(node.getCommand());

        // When the platform name starts with messages[48] and the command does not already start
        // with messages[49], the command is prefixed with messages[47] before it runs.
        if (operatingSystem.startsWith(messages[48]) && !cmd.startsWith(messages[49])) {
            cmd = messages[47] + cmd;
        }

        runtime = Runtime.getRuntime();

        try {
            // Runtime.exec(String) splits the command on whitespace, so arguments containing
            // spaces are not kept together.
            process = runtime.exec(cmd);

            stdOutReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            stdErrReader = new BufferedReader(new InputStreamReader(process.getErrorStream()));

            // Standard output is read to its end first and standard error afterwards. Both go
            // through log, so neither shows when debug is off.
            line = stdOutReader.readLine();
            while (line != null) {
                log(line);
                line = stdOutReader.readLine();
            }

            line = stdErrReader.readLine();
            while (line != null) {
                log(line);
                line = stdErrReader.readLine();
            }

            // Blocks until the process ends; the exit value is read but does not affect the
            // result, so a failing command still returns normally.
            process.waitFor();
            process.exitValue();
            return null;
        } catch (Exception x) {
            // The error text uses the command as written in the node, before quotes were removed
            // and variables expanded.
            throw new FTCLException(messages[50] + node.getCommand() + messages[45] + x.getMessage(), x);
        }
    }

    /**
     * Visit a local file copy node.
     */
    public Object visit(CopyNode node, Object data) throws FTCLException {
        // Source and destination are resolved against the process working directory; localDir is
        // not consulted, unlike put and send.
        File src = new File(resolve(node.getSource()));
        File dst = new File(resolve(node.getDestination()));

        try {
            fileManager.copyFile(src, dst);

            return null;
        } catch (Exception x) {
            // The failure is wrapped with the source path; the destination is not named in the
            // message.
            throw new FTCLException(messages[53] + src + messages[2] + x.getMessage(), x);
        }
    }

    /**
     * Visit a local copy-to node.
     */
    public Object visit(CopyToNode node, Object data) throws FTCLException {
        File src = new File(resolve(node.getSource()));
        File dst = new File(resolve(node.getDestination()));

        try {
            fileManager.copyTo(src, dst);

            return null;
        } catch (Exception x) {
            throw new FTCLException(messages[44] + src + messages[2] + x.getMessage(), x);
        }
    }

    /**
     * Visit a direct command node.
     */
    public Object visit(RawCommandNode node, Object data) throws FTCLException {
        // Raw commands reach only Ftp and Ftps clients. Any other client, or no client at all,
        // just logs a note formatted with the protocol name and returns without error.
        String cmd = resolve(node.getCommand());

        try {
            if (client instanceof Ftp) {
                ((Ftp) client).issueCommand(cmd);
                return null;
            }

            if (client instanceof Ftps) {
                ((Ftps) client).issueCommand(cmd);
                return null;
            }

            log(String.format(messages[59], protocol));
            return null;
        } catch (Exception x) {
            throw new FTCLException(messages[60] + cmd + messages[2] + x.getMessage(), x);
        }
    }

    /**
     * Visit an <code>echo</code> node.
     */
    public Object visit(EchoNode node, Object data) throws FTCLException {
        try {
            // Output goes through log, so an echo prints nothing when debug is off.
            log(resolve(node.getMessage()));
            return null;
        } catch (Exception x) {
            throw new FTCLException(x.getMessage(), x);
        }
    }

    /**
     * Visit a variable assignment node.
     */
    public Object visit(AssignNode node, Object data) throws FTCLException {
        try {
            // The value is stored as written, without resolve. References inside it are expanded
            // when the variable is later used, because expandVariables recurses over the inserted
            // text. Unlike the option visitors, this does not call setOption, so using a known
            // option name here changes no setting.
            setVariable(node.getName(), node.getValue());
            return null;
        } catch (Exception x) {
            throw new FTCLException(x.getMessage(), x);
        }
    }

    /**
     * Visit a <code>set</code> node.
     */
    public Object visit(SetNode node, Object data) throws FTCLException {
        try {
            // Same behaviour as the assign node: the raw value is stored and no setting is
            // applied.
            setVariable(node.getName(), node.getValue());
            return null;
        } catch (Exception x) {
            throw new FTCLException(x.getMessage(), x);
        }
    }

    /**
     * Visit an <code>input</code> node.
     */
    public Object visit(InputNode node, Object data) throws FTCLException {
        try {
            String option = node.getName();
            String prompt = resolve(node.getPrompt());
            // The prompt is written straight to System.out whatever the debug setting. The line
            // read is passed to setOption, so it can set a known option or just store a variable.
            BufferedReader stdIn = new BufferedReader(new InputStreamReader(System.in));

            System.out.print(prompt);
            setOption(option, stdIn.readLine());

            return null;
        } catch (Exception x) {
            throw new FTCLException(x.getMessage(), x);
        }
    }

    /**
     * Visit a password input node.
     */
    public Object visit(PasswordNode node, Object data) throws FTCLException {
        try {
            String option = node.getName();
            String prompt = resolve(node.getPrompt());

            // PasswordField reads from System.in and shows the prompt itself. String.valueOf turns
            // its result into the value stored through setOption.
            setOption(option, String.valueOf(PasswordField.getPassword(System.in, prompt)));
            return null;
        } catch (Exception x) {
            throw new FTCLException(x.getMessage(), x);
        }
    }

    /**
     * Visit a string option node.
     */
    public Object visit(StringOptionNode node, Object data) throws FTCLException {
        try {
            // Treated as a string option, but setOption still tries integer and boolean handling
            // for names it does not recognise.
            setOption(node.getName(), resolve(node.getValue()));
            return null;
        } catch (Exception x) {
            throw new FTCLException(x.getMessage(), x);
        }
    }

    /**
     * Use when an integer FTCL option is used.
     */
    public void setIntOption(String option, int i) {
        // Port and timeout names are matched case-sensitively, and the two bit-rate names ignoring
        // case. Every branch records the number as a variable, so 21 for the port becomes
        // setPort(21) plus the variable text 21.
        if (option.equals(messages[37])) {
            setPort(i);
            setVariable(option, Integer.toString(i));
            return;
        }

        if (option.equals(messages[35])) {
            setTimeout(i);
            setVariable(option, Integer.toString(i));
            return;
        }

        if (messages[36].equalsIgnoreCase(option)) {
            uploadBitRate = BitRate.kbitps(i);
            setVariable(option, Integer.toString(i));
            return;
        }

        // The download-rate branch has no return of its own and reaches the shared setVariable
        // below, which gives the same result as the other branches.
        if (messages[34].equalsIgnoreCase(option)) {
            downloadBitRate = BitRate.kbitps(i);
        }

        setVariable(option, Integer.toString(i));
    }

    /**
     * Visit an option node; the value is applied as a boolean, an integer or a string.
     */
    public Object visit(OptionNode node, Object data) throws FTCLException {
        String option = node.getName();
        String value = node.getValue();
        // Only the value is resolved; the option name is used exactly as written in the node.
        value = resolve(value);
        try {
            // Boolean is tried before integer, so the two boolean words never reach parseInt. A
            // value such as 8080 goes to setIntOption, and anything else to setOption.
            if (isBoolean(value)) {
                setBooleanOption(option, Boolean.parseBoolean(value));
                return null;
            }

            if (isInteger(value)) {
                setIntOption(option, Integer.parseInt(value));
                return null;
            }

            setOption(option, value);
            return null;
        } catch (Exception x) {
            throw new FTCLException(x.getMessage(), x);
        }
    }

    /**
     * Visit a remote change directory node.
     */
    public Object visit(ChangeDirNode node, Object data) throws FTCLException {
        // Clients are tested in a fixed order, with FileTransfer last to cover other
        // implementations. With no client, every branch is skipped and the node silently does
        // nothing.
        String dir = resolve(node.getDirectory());

        try {
            if (client instanceof Ftp) {
                ((Ftp) client).setDir(dir);
                return null;
            }

            if (client instanceof Ftps) {
                ((Ftps) client).setDir(dir);
                return null;
            }

            if (client instanceof Sftp) {
                ((Sftp) client).setDir(dir);
                return null;
            }

            if (client instanceof FileTransfer) {
                ((FileTransfer) client).setDir(dir);
            }
            return null;
        } catch (Exception x) {
            throw new FTCLException(messages[90] + dir + messages[2] + x.getMessage(), x);
        }
    }

    /**
     * Visit a local change directory node.
     */
    public Object visit(LocalChangeDirNode node, Object data) throws FTCLException {
        // localDir is replaced before the try block, so it keeps the new value even if the client
        // call fails. It also applies to clients created by later opens. The directory is not
        // checked for existence here.
        localDir = new File(resolve(node.getDirectory()));

        try {
            if (client instanceof Ftp) {
                ((Ftp) client).setLocalDir(localDir);
                return null;
            }

            if (client instanceof Ftps) {
                ((Ftps) client).setLocalDir(localDir);
                return null;
            }

            if (client instanceof Sftp) {
                ((Sftp) client).setLocalDir(localDir);
                return null;
            }

            if (client instanceof FileTransfer) {
                ((FileTransfer) client).setLocalDir(localDir);
            }
            return null;
        } catch (Exception x) {
            throw new FTCLException(x.getMessage(), x);
        }
    }

    /**
     * Visit an <code>open</code> node.
     */
    public Object visit(OpenNode node, Object data) throws FTCLException {
        // Builds a fresh client from the current fields every time, replacing any earlier one.
        // Settings made after this line need another open to take effect.
        createClient();

        try {
            if (client instanceof Ftp) {
                ((Ftp) client).connect();
                return null;
            }

            if (client instanceof Ftps) {
                ((Ftps) client).connect();
                return null;
            }

            if (client instanceof Sftp) {
                ((Sftp) client).connect();
                return null;
            }

            if (client instanceof FileTransfer) {
                ((FileTransfer) client).connect();
            }
            return null;
        } catch (Exception x) {
            // The stack trace goes to standard error in addition to the wrapped exception, so
            // failures show even when debug output is off.
            x.printStackTrace();
            throw new FTCLException(messages[87] + x.getMessage(), x);
        }
    }

    /**
     * Visit a <code>close</code> node.
     */
    public Object visit(CloseNode node, Object data) throws FTCLException {
        // After disconnecting, the client reference is kept, so later remote nodes still find a
        // client object.
        try {
            if (client instanceof Ftp) {
                ((Ftp) client).disconnect();
                return null;
            }

            if (client instanceof Ftps) {
                ((Ftps) client).disconnect();
                return null;
            }

            if (client instanceof Sftp) {
                ((Sftp) client).disconnect();
                return null;
            }

            if (client instanceof FileTransfer) {
                ((FileTransfer) client).disconnect();
            }
            return null;
        } catch (Exception x) {
            throw new FTCLException(messages[58] + x.getMessage(), x);
        }
    }

    /**
     * Visit a remote file delete node.
     */
    public Object visit(DeleteNode node, Object data) throws FTCLException {
        // The name is passed to the client as written; relative names are interpreted by the
        // remote side.
        String f = resolve(node.getFile());

        try {
            if (client instanceof Ftp) {
                ((Ftp) client).deleteFile(f);
                return null;
            }

            if (client instanceof Ftps) {
                ((Ftps) client).deleteFile(f);
                return null;
            }

            if (client instanceof Sftp) {
                ((Sftp) client).deleteFile(f);
                return null;
            }

            if (client instanceof FileTransfer) {
                ((FileTransfer) client).deleteFile(f);
            }
            return null;
        } catch (Exception x) {
            throw new FTCLException(messages[3] + f + messages[2] + x.getMessage(), x);
        }
    }

    /**
     * Visit a remote directory tree delete node.
     */
    public Object visit(DeleteTreeNode node, Object data) throws FTCLException {
        // Each client type receives true as the second argument of deleteDir.
        String dir = resolve(node.getDirectory());

        try {
            if (client instanceof Ftp) {
                ((Ftp) client).deleteDir(dir, true);
                return null;
            }

            if (client instanceof Ftps) {
                ((Ftps) client).deleteDir(dir, true);
                return null;
            }

            if (client instanceof Sftp) {
                ((Sftp) client).deleteDir(dir, true);
                return null;
            }

            if (client instanceof FileTransfer) {
                ((FileTransfer) client).deleteDir(dir, true);
            }
            return null;
        } catch (Exception x) {
            throw new FTCLException(messages[42] + dir + messages[2] + x.getMessage(), x);
        }
    }

    /**
     * Visit a local delete node.  Deletes the named file, or the files matching the name when it does not exist.
     */
    public Object visit(LocalDeleteNode node, Object data) throws FTCLException {
        // Lookup order: the path under localDir, then the path as given, then deleteMatching in
        // localDir. For localDir /data and a path naming no existing file in either place,
        // deleteMatching(/data, path) decides which files go; without localDir, deleteMatching
        // gets null as the directory.
        File f = null;
        String path = resolve(node.getPath());

        try {
            if (localDir != null) {
                f = new File(localDir, path);

                if (f.exists()) {
                    fileManager.delete(f);
                    return null;
                }

                f = new File(path);

                if (f.exists()) {
                    fileManager.delete(f);
                    return null;
                }

                fileManager.deleteMatching(localDir, path);
            } else {
                f = new File(path);

                if (f.exists()) {
                    fileManager.delete(f);
                    return null;
                }

                fileManager.deleteMatching(null, path);
            }

            return null;
        } catch (Exception x) {
            // The message names the last File tried, or an empty string if none was built.
            throw new FTCLException(messages[86] + (f != null ? f.getAbsolutePath() : "") + messages[2] + x.getMessage(), x);
        }
    }

    /**
     * Visit a local remove node.
     */
    public Object visit(LocalRemoveNode node, Object data) throws FTCLException {
        // Unlike local delete, this has no pattern fallback: a path missing under localDir is
        // handed to fileManager.delete as given.
        File f = null;
        String path = resolve(node.getPath());

        try {
            if (localDir != null) {
                f = new File(localDir, path);

                if (f.exists()) {
                    fileManager.delete(f);
                    return null;
                }

                f = new File(path);
                fileManager.delete(f);
            } else {
                f = new File(path);
                fileManager.delete(f);
            }

            return null;
        } catch (IOException x) {
            throw new FTCLException(messages[15] + f + messages[2] + x.getMessage(), x);
        }
    }

    /**
     * Visit a download node.
     */
    public Object visit(DownloadNode node, Object data) throws FTCLException {
        // Only the remote name is passed; where the file lands locally is up to the client, which
        // received localDir when it was created or changed.
        String f = resolve(node.getFile());

        try {
            if (client instanceof Ftp) {
                ((Ftp) client).download(f);
                return null;
            }

            if (client instanceof Ftps) {
                ((Ftps) client).download(f);
                return null;
            }

            if (client instanceof Sftp) {
                ((Sftp) client).download(f);
                return null;
            }

            if (client instanceof FileTransfer) {
                ((FileTransfer) client).download(f);
            }
            return null;
        } catch (Exception x) {
            throw new FTCLException(messages[89] + f + messages[2] + x.getMessage(), x);
        }
    }

    /**
     * Visit a directory download node.
     */
    public Object visit(DownloadDirNode node, Object data) throws FTCLException {
        String f = resolve(node.getDirectory());

        try {
            if (client instanceof Ftp) {
                ((Ftp) client).downloadDir(f);
                return null;
            }

            if (client instanceof Ftps) {
                ((Ftps) client).downloadDir(f);
                return null;
            }

            if (client instanceof Sftp) {
                ((Sftp) client).downloadDir(f);
                return null;
            }

            if (client instanceof FileTransfer) {
                ((FileTransfer) client).downloadDir(f);
            }
            return null;
        } catch (Exception x) {
            throw new FTCLException(messages[74] + f + messages[2] + x.getMessage(), x);
        }
    }

    /**
     * Visit a multiple download node.
     */
    public Object visit(MultiDownloadNode node, Object data) throws FTCLException {
        // The resolved pattern is handed to mdownload unchanged; matching happens in the client.
        String f = resolve(node.getPattern());

        try {
            if (client instanceof Ftp) {
                ((Ftp) client).mdownload(f);
                return null;
            }

            if (client instanceof Ftps) {
                ((Ftps) client).mdownload(f);
                return null;
            }

            if (client instanceof Sftp) {
                ((Sftp) client).mdownload(f);
                return null;
            }

            if (client instanceof FileTransfer) {
                ((FileTransfer) client).mdownload(f);
            }
            return null;
        } catch (Exception x) {
            throw new FTCLException(messages[88] + x.getMessage(), x);
        }
    }

    /**
     * Visit a <code>put</code> node.
     */
    public Object visit(PutNode node, Object data) throws FTCLException {
        // Every client branch locates the local file the same way: under localDir if it exists
        // there, otherwise the path as given. A blank or missing destination selects the upload
        // overload without a remote name; otherwise the destination is passed. The final argument
        // is true in each case.
        String src = resolve(node.getSource());
        String dst = resolve(node.getDestination());

        try {
            if (client instanceof Ftp) {
                Ftp ftp = (Ftp) client;
                File f = null;

                if (localDir != null) {
                    f = new File(localDir, src);
                    if (!f.exists()) {
                        f = new File(src);
                    }
                } else {
                    f = new File(src);
                }
                if (dst != null && dst.trim().length() > 0) {
                    ftp.upload(f, dst, true);
                } else {
                    ftp.upload(f, true);
                }
                return null;
            }

            if (client instanceof Ftps) {
                Ftps ftps = (Ftps) client;
                File f = null;

                if (localDir != null) {
                    f = new File(localDir, src);
                    if (!f.exists()) {
                        f = new File(src);
                    }
                } else {
                    f = new File(src);
                }
                if (dst != null && dst.trim().length() > 0) {
                    ftps.upload(f, dst, true);
                } else {
                    ftps.upload(f, true);
                }
                return null;
            }

            if (client instanceof Sftp) {
                Sftp sftp = (Sftp) client;
                File f = null;

                if (localDir != null) {
                    f = new File(localDir, src);
                    if (!f.exists()) {
                        f = new File(src);
                    }
                } else {
                    f = new File(src);
                }
                if (dst != null && dst.trim().length() > 0) {
                    sftp.upload(f, dst, true);
                } else {
                    sftp.upload(f, true);
                }
                return null;
            }

            if (client instanceof FileTransfer) {
                FileTransfer ft = (FileTransfer) client;
                File f;

                if (localDir != null) {
                    f = new File(localDir, src);
                    if (!f.exists()) {
                        f = new File(src);
                    }
                } else {
                    f = new File(src);
                }

                if (dst != null && dst.trim().length() > 0) {
                    ft.upload(f, dst, true);
                } else {
                    ft.upload(f, true);
                }

                return null;
            }

            // Thrown inside the try, so the catch below wraps it again with messages[82] and the
            // source path.
            throw new FTCLException(messages[83]);
        } catch (Exception x) {
            throw new FTCLException(messages[82] + src + messages[2] + x.getMessage(), x);
        }
    }

    /**
     * Visit a <code>send</code> node.
     */
    public Object visit(SendNode node, Object data) throws FTCLException {
        // Same file lookup as put, but the two-argument and one-argument upload overloads are
        // used, without the extra true argument.
        String src = resolve(node.getSource());
        String dst = resolve(node.getDestination());
        File f = null;

        try {
            if (client instanceof Ftp) {
                Ftp ftp = (Ftp) client;

                if (localDir != null) {
                    f = new File(localDir, src);
                    if (!f.exists()) {
                        f = new File(src);
                    }
                } else {
                    f = new File(src);
                }

                // A destination that is only whitespace counts as missing, so the file keeps its
                // own name remotely.
                if (dst == null || dst.trim().length() == 0) {
                    ftp.upload(f);
                    return null;
                }

                ftp.upload(f, dst);
                return null;
            }

            if (client instanceof Ftps) {
                Ftps ftps = (Ftps) client;

                if (localDir != null) {
                    f = new File(localDir, src);
                    if (!f.exists()) {
                        f = new File(src);
                    }
                } else {
                    f = new File(src);
                }

                if (dst == null || dst.trim().length() == 0) {
                    ftps.upload(f);
                    return null;
                }

                ftps.upload(f, dst);
                return null;
            }

            if (client instanceof Sftp) {
                Sftp sftp = (Sftp) client;

                if (localDir != null) {
                    f = new File(localDir, src);
                    if (!f.exists()) {
                        f = new File(src);
                    }
                } else {
                    f = new File(src);
                }

                if (dst == null || dst.trim().length() == 0) {
                    sftp.upload(f);
                    return null;
                }

                sftp.upload(f, dst);
                return null;
            }

            if (client instanceof FileTransfer) {
                FileTransfer transfer = (FileTransfer) client;

                if (localDir != null) {
                    f = new File(localDir, src);
                    if (!f.exists()) {
                        f = new File(src);
                    }
                } else {
                    f = new File(src);
                }

                if (dst == null || dst.trim().length() == 0) {
                    transfer.upload(f);
                    return null;
                }

                transfer.upload(f, dst);
                return null;
            }

            // With no client, f is still null, so the rewrapped message below has an empty path.
            throw new FTCLException(messages[54]);
        } catch (Exception x) {
            throw new FTCLException(messages[55] + (f != null ? f.getAbsolutePath() : "") + messages[2] + x.getMessage(), x);
        }
    }

    /**
     * Visit a directory upload node.
     */
    public Object visit(SendDirNode node, Object data) throws FTCLException {
        // Same local lookup as send: under localDir first, then the path as given.
        String src = resolve(node.getDirectory());
        File f = null;

        try {
            if (this.client instanceof Ftp) {
                Ftp ftp = (Ftp) client;

                if (localDir != null) {
                    f = new File(localDir, src);
                    if (!f.exists()) {
                        f = new File(src);
                    }
                } else {
                    f = new File(src);
                }

                ftp.upload(f);
                return null;
            }

            if (client instanceof Ftps) {
                Ftps ftps = (Ftps) client;

                if (localDir != null) {
                    f = new File(localDir, src);
                    if (!f.exists()) {
                        f = new File(src);
                    }
                } else {
                    f = new File(src);
                }

                ftps.uploadDir(f);
                return null;
            }

            if (client instanceof Sftp) {
                Sftp sftp = (Sftp) client;

                if (localDir != null) {
                    f = new File(localDir, src);
                    if (!f.exists()) {
                        f = new File(src);
                    }
                } else {
                    f = new File(src);
                }

                sftp.uploadDir(f);
                return null;
            }

            if (client instanceof FileTransfer) {
                FileTransfer transfer = (FileTransfer) client;

                if (localDir != null) {
                    f = new File(localDir, src);
                    if (!f.exists()) {
                        f = new File(src);
                    }
                } else
                    f = new File(src);

                transfer.uploadDir(f);
                return null;
            }

            // Caught by the catch below and wrapped again, as in put and send.
            throw new FTCLException(messages[12]);
        } catch (Exception x) {
            throw new FTCLException(messages[11] + (f != null ? f.getAbsolutePath() : "") + messages[2] + x.getMessage(), x);
        }
    }

    /**
     * Visit a multiple upload node.
     */
    public Object visit(MultiUploadNode node, Object data) throws FTCLException {
        // The pattern is not combined with localDir here; the client interprets it.
        String f = resolve(node.getPattern());

        try {
            if (client instanceof Ftp) {
                ((Ftp) client).mupload(f);
                return null;
            }

            if (client instanceof Ftps) {
                ((Ftps) client).mupload(f);
                return null;
            }

            if (client instanceof Sftp) {
                ((Sftp) client).mupload(f);
                return null;
            }

            if (client instanceof FileTransfer) {
                ((FileTransfer) client).mupload(f);
                return null;
            }

            // Unlike the multi-download node, a missing client is reported as an error here.
            throw new FTCLException(messages[21]);
        } catch (Exception x) {
            throw new FTCLException(messages[20] + x.getMessage(), x);
        }
    }

    /**
     * Visit a transfer mode node.
     */
    public Object visit(ModeNode node, Object data) throws FTCLException {
        // The resolved mode is stored even with no client, but no factory reads it at open. Per
        // client, an exact match with messages[85] selects ASCII, an exact match with
        // DEFAULT_TRANSFER_MODE selects binary, and any other text changes nothing.
        transferMode = resolve(node.getMode());

        try {
            if (client != null) {
                if (client instanceof Ftp) {
                    if (transferMode.equals(messages[85])) {
                        ((Ftp) client).setAscii();
                        return null;
                    }

                    if (!transferMode.equals(DEFAULT_TRANSFER_MODE)) {
                        return null;
                    }

                    ((Ftp) client).setBinary();
                    return null;
                }

                if (client instanceof Ftps) {
                    if (transferMode.equals(messages[85])) {
                        ((Ftps) client).setAscii();
                        return null;
                    }

                    if (!transferMode.equals(DEFAULT_TRANSFER_MODE)) {
                        return null;
                    }

                    ((Ftps) client).setBinary();
                    return null;
                }

                if (client instanceof Sftp) {
                    if (transferMode.equals(messages[85])) {
                        ((Sftp) client).setAscii();
                        return null;
                    }

                    if (!transferMode.equals(DEFAULT_TRANSFER_MODE)) {
                        return null;
                    }

                    ((Sftp) client).setBinary();
                    return null;
                }

                if (client instanceof FileTransfer) {
                    if (transferMode.equals(messages[85])) {
                        ((FileTransfer) client).setAscii();
                        return null;
                    }

                    if (transferMode.equals(DEFAULT_TRANSFER_MODE)) {
                        ((FileTransfer) client).setBinary();
                    }
                }
            }

            return null;
        } catch (Exception x) {
            throw new FTCLException(messages[84] + x.getMessage(), x);
        }
    }

    /**
     * Visit a local move node.
     */
    public Object visit(LocalMoveNode node, Object data) throws FTCLException {
        File f = null;
        String srcFile = resolve(node.getSource());
        String dstFile = resolve(node.getDestination());
        boolean success = false;

        try {
            // Under localDir, when the source exists there, the destination is also taken under
            // localDir. Otherwise both names are used as given.
            if (localDir != null) {
                f = new File(localDir, srcFile);
                File dstFileHandle = new File(localDir, dstFile);

                if (f.exists()) {
                    // File.renameTo reports failure by returning false rather than throwing, so
                    // success carries the result. Because fileManager is bypassed, fileRenamed is
                    // not called for this move.
                    success = f.renameTo(dstFileHandle);
                } else {
                    f = new File(srcFile);
                    dstFileHandle = new File(dstFile);
                    success = f.renameTo(new File(dstFile));
                }
            } else {
                f = new File(srcFile);
                success = f.renameTo(new File(dstFile));
            }

        } catch (Exception x) {
            throw new FTCLException(messages[78] + (f != null ? f.getAbsolutePath() : "") + messages[2] + x.getMessage(), x);
        }

        // A false rename result becomes an exception naming the source and destination as written
        // after resolve.
        if (!success)
            throw new FTCLException(messages[77] + srcFile + messages[79] + dstFile);

        return null;
    }

    /**
     * Visit a remote rename node.
     */
    public Object visit(RenameNode node, Object data) throws FTCLException {
        // Both names are passed to the remote rename unchanged after resolve; errors name only the
        // old name.
        String oldname = resolve(node.getOldName());
        String newname = resolve(node.getNewName());

        try {
            if (client instanceof Ftp) {
                ((Ftp) client).renameFile(oldname, newname);
                return null;
            }

            if (client instanceof Ftps) {
                ((Ftps) client).renameFile(oldname, newname);
                return null;
            }

            if (client instanceof Sftp) {
                ((Sftp) client).renameFile(oldname, newname);
                return null;
            }

            if (client instanceof FileTransfer) {
                ((FileTransfer) client).renameFile(oldname, newname);
            }
            return null;
        } catch (Exception x) {
            throw new FTCLException(messages[57] + oldname + messages[2] + x.getMessage(), x);
        }
    }

    /**
     * Visit a directory listing node.
     */
    public Object visit(ListNode node, Object data) throws FTCLException {
        // A node without a directory resolves to null, since unquote and expandVariables both
        // return null for null input, which selects the no-argument listing of the current remote
        // directory.
        String dir = resolve(node.getDirectory());
        String listing = null;

        try {
            if (client instanceof Ftp) {
                listing = dir != null ? ((Ftp) client).getDirListingAsString(dir) : ((Ftp) client).getDirListingAsString();
            } else if (client instanceof Ftps) {
                listing = dir != null ? ((Ftps) client).getDirListingAsString(dir) : ((Ftps) client).getDirListingAsString();
            } else if (client instanceof Sftp) {
                listing = dir != null ? ((Sftp) client).getDirListingAsString(dir) : ((Sftp) client).getDirListingAsString();
            } else if (client instanceof FileTransfer) {
                listing = dir != null ? ((FileTransfer) client).getDirListingAsString(dir) : ((FileTransfer) client).getDirListingAsString();
            }
        } catch (Exception x) {
            throw new FTCLException(messages[22] + x.getMessage(), x);
        }

        // Logged outside the try. With no client, listing stays null and println writes the word
        // null when debug is on.
        log(listing);
        return null;
    }

    /**
     * Visit a <code>wait</code> node; the delay is given in seconds.
     */
    public Object visit(WaitNode node, Object data) throws FTCLException {
        int seconds = node.getSeconds();

        try {
            // The product is in int milliseconds, so 5 seconds becomes 5000. A negative count
            // makes Thread.sleep throw IllegalArgumentException, which is not caught here.
            Thread.sleep(seconds * 1000);
            return null;
        } catch (InterruptedException x) {
            // An interrupt ends the wait early and returns normally. Thread.sleep clears the
            // thread's interrupt flag when it throws, so callers do not see it.
            return null;
        }
    }


    // Accessors

    /**
     * Get the host name.
     */
    public String getHostname() {
        return hostname;
    }

    /**
     * Set the host name.
     */
    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    /**
     * Get the username.
     */
    public String getUsername() {
        return username;
    }

    /**
     * Set the username.
     */
    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Get the password.
     */
    public String getPassword() {
        return password;
    }

    /**
     * Set the password.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Get the private key file.
     */
    public String getPrivateKeyFile() {
        return privateKeyFile;
    }

    /**
     * Set the private key file.
     */
    public void setPrivateKeyFile(String privateKeyFile) throws FTCLException {
        // The check runs when the option is set, against the process working directory rather than
        // localDir. The field is not changed when the file is missing.
        File f = new File(privateKeyFile);

        if (!f.exists())
            throw new FTCLException(messages[76] + f.getAbsolutePath() + messages[75]);

        this.privateKeyFile = privateKeyFile;
    }

    /**
     * Get the port.
     */
    public int getPort() {
        return port;
    }

    /**
     * Set the port.
     */
    public void setPort(int i) {
        // Takes effect at the next createClient; an open connection keeps its port.
        port = i;
    }

    /**
     * Set the timeout in seconds.
     */
    public void setTimeout(int i) {
        timeoutSeconds = i;
    }

    /**
     * Set the debug stream.
     */
    public void setDebugStream(PrintStream debugStream) {
        // Unlike most setters, this is forwarded at once to the current client, so log and client
        // debug output move together.
        this.debugStream = debugStream;
        if (client instanceof Ftp) {
            ((Ftp) client).setDebugStream(this.debugStream);
            return;
        }

        if (client instanceof Ftps) {
            ((Ftps) client).setDebugStream(this.debugStream);
            return;
        }

        if (client instanceof Sftp) {
            ((Sftp) client).setDebugStream(this.debugStream);
            return;
        }

        if (client instanceof FileTransfer) {
            ((FileTransfer) client).setDebugStream(this.debugStream);
        }
    }

    /**
     * Do we display debug info?
     */
    public boolean isDebug() {
        return debug;
    }

    /**
     * Set the display debug info.
     */
    public void setDebug(boolean debug) {
        // Forwarded to the current client too, so both the interpreter and the library start or
        // stop writing.
        this.debug = debug;
        if (client instanceof Ftp) {
            ((Ftp) client).setDebug(this.debug);
            return;
        }

        if (client instanceof Ftps) {
            ((Ftps) client).setDebug(this.debug);
            return;
        }

        if (client instanceof Sftp) {
            ((Sftp) client).setDebug(this.debug);
            return;
        }

        if (client instanceof FileTransfer) {
            ((FileTransfer) client).setDebug(this.debug);
        }
    }

    /**
     * Are we running sandboxed.
     */
    public boolean isSandboxed() {
        return sandboxed;
    }

    /**
     * Set whether we are running sandboxed.
     */
    public void setSandboxed(boolean sandboxed) throws FTCLException {
        String javaInstallDir;

        // The check runs only when enabling. The system property named by messages[68] is compared
        // with five prefixes, and a match refuses sandboxing with an exception. Turning sandboxing
        // off always succeeds.
        if (sandboxed) {
            javaInstallDir = System.getProperty(messages[68]);

            if (javaInstallDir.startsWith(messages[65])
                    || javaInstallDir.startsWith(messages[62])
                    || javaInstallDir.startsWith(messages[63])
                    || javaInstallDir.startsWith(messages[64])
                    || javaInstallDir.startsWith(messages[67])) {
                throw new FTCLException(messages[66] + javaInstallDir + messages[61]);
            }
        }

        // Reached only after the check passes, so a refused request leaves the previous value in
        // place.
        this.sandboxed = sandboxed;
    }

    /**
     * Get the protocol
     */
    public String getProtocol() {
        return protocol;
    }

    /**
     * Set the protocol
     */
    public void setProtocol(String protocol) {
        // Does not rebuild the client; a new protocol takes effect at the next open.
        this.protocol = protocol;
    }

    /**
     * Get the passive mode.
     */
    public boolean isPassive() {
        return passive;
    }

    /**
     * Set the passive mode.
     */
    public void setPassive(boolean passive) {
        this.passive = passive;
    }

    /**
     * Get the transfer mode.
     */
    public String getTransferMode() {
        return transferMode;
    }

    /**
     * Set the transfer mode.
     */
    public void setTransferMode(String transferMode) {
        this.transferMode = transferMode;
    }

    /**
     * Get the local directory.
     */
    public File getLocalDir() {
        return localDir;
    }

    /**
     * Set the local directory.
     */
    public void setLocalDir(File localDir) {
        // Unlike the local change-directory node, this does not update an existing client.
        this.localDir = localDir;
    }

    /**
     * Get the log file path.
     */
    public String getLogPath() {
        return logPath;
    }

    /**
     * Set the log file path.
     */
    public void setLogPath(String logPath) throws FTCLException {
        FileOutputStream logFileStream = null;

        this.logPath = logPath;
        File logFile = new File(this.logPath);

        try {
            // FileOutputStream creates the file or truncates an existing one.
            logFileStream = new FileOutputStream(new File(this.logPath));
        } catch (FileNotFoundException e) {
            // When the file cannot be opened, the method tries to create a directory at that path;
            // if that fails, the exception names the absolute path.
            if (!logFile.mkdirs()) {
                throw new FTCLException(messages[10] + logFile.getAbsolutePath());
            }
        } catch (IOException e) {
            throw new FTCLException(messages[10] + logFile.getAbsolutePath());
        }

        // The new stream is forwarded to the current client through setDebugStream, so log and
        // client debug output both go to the file.
        setDebugStream(new PrintStream(logFileStream));
    }

    public void setWireEncoding(String wireEncoding) {
        this.wireEncoding = wireEncoding;
        // Applied immediately to an existing client; createClient applies it again to every new
        // client.
        applyWireEncoding();
    }

    /**
     * Set the line terminator to the terminator
     */
    public void setLineTerminator(String terminator) {
        // Affects only an Sftp client that already exists. The value is not stored, so a client
        // created by a later open does not receive it, and an unrecognised name changes nothing.
        if (client instanceof Sftp) {
            if (terminator.equals(messages[40])) {
                ((Sftp) client).setLineTerminator(messages[41]);
                return;
            }

            if (terminator.equals(messages[39])) {
                ((Sftp) client).setLineTerminator("\r");
                return;
            }

            if (terminator.equals(messages[38])) {
                ((Sftp) client).setLineTerminator("\n");
            }
        }
    }

    /**
     * Set an FTCL variable.
     */
    public void setVariable(String key, String value) {
        // Hashtable throws NullPointerException for a null key or value, so a null option value
        // fails here. A repeated key replaces the earlier value.
        variables.put(key, value);
    }

    /**
     * Get an FTCL variable.
     */
    public String getVariable(String key) {
        // Returns null for names never set.
        return variables.get(key);
    }


    // Methods

    /**
     * Expand variables in a string, interpolating with their current values.  This method is called recursively to ensure that all variables are expanded.
     */
    public String expandVariables(String str) {
        StringBuilder out;
        int startIndex;
        int endIndex;

        if (str == null)
            return null;

        out = new StringBuilder();

        // Finds the first start marker, then searches for the end delimiter from that position.
        // The name begins two characters after the marker and the text resumes one character after
        // the delimiter. With the marker at 3 and the delimiter at 8, the name is characters 5 to
        // 7 and copying resumes at 9.
        startIndex = str.indexOf(messages[14]);
        endIndex = str.indexOf("", str.indexOf(messages[14]));

        // Escapes are processed only here, after every reference has been replaced, so each escape
        // is handled exactly once on the final text.
        if (startIndex == -1 || endIndex == -1) {
            out.append(str);

            return unescape(out.toString());
        }

        out.append(str.substring(0, startIndex));
        // An unknown name gives null, which StringBuilder.append writes as the four letters null.
        out.append(getVariable(str.substring(startIndex + 2, endIndex)));
        out.append(str.substring(endIndex + 1));

        // Each call replaces one reference and then rescans the whole result, so references
        // contained in a variable's value are expanded as well.
        return expandVariables(out.toString());
    }

    /**
     * Create a new client for the current protocol.
     */
    public void createClient() {
        // Cleared first, so a failure in a factory leaves no client instead of the old one.
        // Prefixes are tested in the order messages[17], messages[18], messages[5]; any other
        // protocol gets a plain Ftp client.
        client = null;

        if (protocol.startsWith(messages[17])) {
            createSftpClient();
            // Called after every branch, though applyWireEncoding acts only on Ftp and Ftps
            // clients.
            applyWireEncoding();
            return;
        }

        if (protocol.startsWith(messages[18])) {
            createAftpClient();
            applyWireEncoding();
            return;
        }

        if (protocol.startsWith(messages[5])) {
            createFtpsClient();
        } else {
            createFtpClient();
        }

        applyWireEncoding();
    }

    /**
     * Create an FTP object.
     */
    public void createFtpClient() {
        Ftp ftp;

        ftp = new Ftp();
        // The listener is registered before any setting, so the connected event of a later connect
        // reaches this interpreter.
        ftp.addFtpListener(this);

        ftp.setHostname(hostname);
        ftp.setUsername(username);
        ftp.setPassword(password);

        if (port != UNSET_PORT)
            ftp.setPort(port);

        // Timeout converted from seconds to milliseconds, 60 giving 60000.
        ftp.setTimeout(timeoutSeconds * 1000);

        ftp.setDebug(debug);
        ftp.setDebugStream(debugStream);

        if (localDir != null) {
            ftp.setLocalDir(localDir);
        }

        ftp.setPassive(passive);

        client = ftp;
    }

    /**
     * Create an FTPS object.
     */
    public void createFtpsClient() {
        Ftps ftps;

        ftps = new Ftps();

        // Chosen by exact comparison. A protocol that passed the prefix test in createClient but
        // equals none of these four leaves Ftps at its own default connection type.
        if (protocol.equals(messages[5]) || protocol.equals(messages[6])) {
            ftps.setConnectionType(Ftps.AUTH_TLS);
        } else if (protocol.equals(messages[4])) {
            ftps.setConnectionType(Ftps.AUTH_SSL);
        } else if (protocol.equals(messages[7])) {
            ftps.setConnectionType(Ftps.IMPLICIT_SSL);
        }

        ftps.addFtpListener(this);

        ftps.setHostname(hostname);
        ftps.setUsername(username);
        ftps.setPassword(password);

        if (port != UNSET_PORT) ftps.setPort(port);

        ftps.setTimeout(timeoutSeconds * 1000);

        ftps.setDebug(debug);
        ftps.setDebugStream(debugStream);

        if (localDir != null) {
            ftps.setLocalDir(localDir);
        }

        ftps.setPassive(passive);

        client = ftps;
    }

    /**
     * Create an SFTP object.
     */
    public void createSftpClient() {
        Sftp sftp;
        SshParameters params;

        // Host and credentials travel in SshParameters rather than through setters. The private
        // key is optional, and the port is set only when configured; passive mode does not apply
        // to this client.
        params = new SshParameters(hostname, username, password);

        if (privateKeyFile != null) {
            params.setPrivateKey(new File(privateKeyFile));
        }

        if (port != UNSET_PORT)
            params.setSshPort(port);

        sftp = new Sftp(params);
        sftp.addSftpListener(this);

        sftp.setTimeout(timeoutSeconds * 1000);

        sftp.setDebug(debug);
        sftp.setDebugStream(debugStream);

        if (localDir != null)
            sftp.setLocalDir(localDir);

        client = sftp;
    }

    public void createAftpClient() {
        AftpFileTransfer aftp;
        // The local variable shadows the field: a configured port is used, otherwise 3000.
        int port = (this.port != UNSET_PORT ? this.port : 3000);

        aftp = new AftpFileTransfer(hostname, port, username, password, securityMode);
        aftp.addFileTransferListener(this);

        aftp.setTimeout(timeoutSeconds * 1000);

        // The stored rates are converted with toBitps before reaching the client.
        aftp.setUploadingBitRate(uploadBitRate.toBitps());
        aftp.setDownloadingBitRate(downloadBitRate.toBitps());
        aftp.setUseCongestionControl(useCongestionControl);

        // When enabled, the client's own default minimum size and excluded extensions are used;
        // otherwise compression decisions are suppressed.
        if (compressionEnabled) {
            aftp.setCompressionDecision(AftpFileTransfer.DEFAULT_COMPRESSION_MIN_FILE_SIZE, AftpFileTransfer.DEFAULT_COMPRESSION_EXCLUDED_EXTENSIONS);
        } else {
            aftp.suppressCompressionDecision();
        }

        aftp.setDebug(debug);
        aftp.setDebugStream(debugStream);

        if (localDir != null) {
            aftp.setLocalDir(localDir);
        }

        client = aftp;
    }

    /**
     * Log through the debug stream.
     */
    public void log(String str) {
        // Every listener callback, echo, listing and exec line passes through here, so turning
        // debug off hides all of them.
        if (debug) {
            debugStream.println(str);
        }
    }

    /**
     * Close the debug stream.
     */
    public void closeDebugStream() {
        // Compared by identity, so System.out is never closed, while a stream from setLogPath is.
        if (debugStream != System.out) {
            debugStream.close();
        }
    }

    /**
     * Called when a file is copied from one location to another.
     */
    public void fileCopied(FileCopiedEvent event) {
        // Formats the event's source and destination with messages[16]; fileRenamed below uses the
        // same pattern.
        log(String.format(messages[16], event.getSource(), event.getDestination()));
    }

    /**
     * Called when a file is deleted.
     */
    public void fileDeleted(FileDeletedEvent event) {
        log(String.format(messages[43], event.getFile()));
    }

    /**
     * Called when a file is renamed.
     */
    public void fileRenamed(FileRenamedEvent event) {
        log(String.format(messages[16], event.getOldFile(), event.getNewFile()));
    }

    /**
     * When connecting to the Ftp host.
     */
    public void connected(FtpConnectedEvent event) {
        // The Ftp, Sftp and FileTransfer connect callbacks all share messages[51], so the log line
        // looks the same for every protocol.
        log(String.format(messages[51], event.getHostname()));
    }

    /**
     * When disconnecting from the Ftp host.
     */
    public void disconnected(FtpDisconnectedEvent event) {
        log(String.format(messages[8], event.getHostname()));
    }

    /**
     * When the connection is lost to the Ftp host.
     */
    public void connectionLost(FtpConnectionLostEvent event) {
    }

    /**
     * When a command is sent to the Ftp host.
     */
    public void commandSent(FtpCommandEvent event) {
    }

    /**
     * When a response is received from the Ftp host.
     */
    public void responseReceived(FtpResponseEvent event) {
    }


    /**
     * When an upload completes.
     */
    public void upload(FtpUploadEvent event) {
        // Formats file name, size and time with messages[56]; the Sftp and FileTransfer upload
        // callbacks use the same pattern.
        log(String.format(messages[56], event.getFilename(), event.getSize(), event.getTime()));
    }

    /**
     * When a download completes.
     */
    public void download(FtpDownloadEvent event) {
        // Download callbacks share messages[52] across all three listener types.
        log(String.format(messages[52], event.getFilename(), event.getSize(), event.getTime()));
    }

    /**
     * When a transfer is in progress to the Ftp host.
     */
    public void progress(FtpProgressEvent event) {
    }

    /**
     * When a directory is created on the Ftp host.
     */
    public void createDir(FtpCreateDirEvent event) {
        // Remote create, delete-directory, delete-file, rename and change-directory callbacks each
        // have one pattern shared by all three protocols.
        log(String.format(messages[0], event.getDirectory()));
    }

    /**
     * When a directory is deleted on the Ftp host.
     */
    public void deleteDir(FtpDeleteDirEvent event) {
        log(String.format(messages[9], event.getDirectory()));
    }

    /**
     * When a file is deleted on the Ftp host.
     */
    public void deleteFile(FtpDeleteFileEvent event) {
        log(String.format(messages[1], event.getFile()));
    }

    /**
     * When a file is renamed on the Ftp host.
     */
    public void renameFile(FtpRenameFileEvent event) {
        log(String.format(messages[13], event.getOldName(), event.getNewName()));
    }

    /**
     * When a directory is changed on the Ftp host.
     */
    public void changeDir(FtpChangeDirEvent event) {
        log(String.format(messages[19], event.getDirectory()));
    }

    /**
     * When a directory listing is received from the Ftp host.
     */
    public void listing(FtpListingEvent event) {
    }

    /**
     * When connecting to the SFTP host.
     */
    public void connected(SftpConnectedEvent event) {
        log(String.format(messages[51], event.getHostname()));
    }

    /**
     * When disconnecting from the Sftp host.
     */
    public void disconnected(SftpDisconnectedEvent event) {
        log(String.format(messages[8], event.getHostname()));
    }

    /**
     * When an upload completes.
     */
    public void upload(SftpUploadEvent event) {
        // The Sftp event exposes getFilesize where the Ftp event has getSize; the same pattern
        // receives it.
        log(String.format(messages[56], event.getFilename(), event.getFilesize(), event.getTime()));
    }

    /**
     * When a download completes.
     */
    public void download(SftpDownloadEvent event) {
        log(String.format(messages[52], event.getFilename(), event.getFilesize(), event.getTime()));
    }

    /**
     * When a transfer is in progress to the Sftp host.
     */
    public void progress(SftpProgressEvent event) {
    }

    /**
     * When a directory is created on the Sftp host.
     */
    public void createDir(SftpCreateDirEvent event) {
        log(String.format(messages[0], event.getDirectory()));
    }

    /**
     * When a directory is deleted on the Sftp host.
     */
    public void deleteDir(SftpDeleteDirEvent event) {
        log(String.format(messages[9], event.getDirectory()));
    }

    /**
     * When a file is deleted on the Sftp host.
     */
    public void deleteFile(SftpDeleteFileEvent event) {
        log(String.format(messages[1], event.getFile()));
    }

    /**
     * When a file is renamed on the Sftp host.
     */
    public void renameFile(SftpRenameFileEvent event) {
        log(String.format(messages[13], event.getOldFile(), event.getNewFile()));
    }

    /**
     * When a directory is changed on the Sftp host.
     */
    public void changeDir(SftpChangeDirEvent event) {
        log(String.format(messages[19], event.getDirectory()));
    }

    /**
     * When a directory listing is received from the Sftp host.
     */
    public void dirListing(SftpListingEvent event) {
    }

    /**
     * When connecting to the remote host.
     */
    public void connected(FileTransferConnectedEvent event) {
        log(String.format(messages[51], event.getHostname()));
    }

    /**
     * When disconnecting from the remote host.
     */
    public void disconnected(FileTransferDisconnectedEvent event) {
        log(String.format(messages[8], event.getHostname()));
    }

    /**
     * When a command is sent to the remote host.
     */
    public void commandSent(FileTransferCommandEvent event) {
    }

    /**
     * When a response is received from the remote host.
     */
    public void responseReceived(FileTransferResponseEvent event) {
    }


    /**
     * When an upload completes.
     */
    public void upload(FileTransferUploadEvent event) {
        log(String.format(messages[56], event.getFilename(), event.getSize(), event.getTime()));
    }

    /**
     * When a download completes.
     */
    public void download(FileTransferDownloadEvent event) {
        log(String.format(messages[52], event.getFilename(), event.getSize(), event.getTime()));
    }

    /**
     * When a transfer is in progress to the remote host.
     */
    public void progress(FileTransferProgressEvent event) {
    }

    /**
     * When a directory is created on the remote host.
     */
    public void createDir(FileTransferCreateDirEvent event) {
        log(String.format(messages[0], event.getDirectory()));
    }

    /**
     * When a directory is deleted on the remote host.
     */
    public void deleteDir(FileTransferDeleteDirEvent event) {
        log(String.format(messages[9], event.getDirectory()));
    }

    /**
     * When a file is deleted on the remote host.
     */
    public void deleteFile(FileTransferDeleteFileEvent event) {
        log(String.format(messages[1], event.getFile()));
    }

    /**
     * When a file is renamed on the remote host.
     */
    public void renameFile(FileTransferRenameFileEvent event) {
        log(String.format(messages[13], event.getOldFile(), event.getNewFile()));
    }

    /**
     * When a directory is changed on the remote host.
     */
    public void changeDir(FileTransferChangeDirEvent event) {
        log(String.format(messages[19], event.getDirectory()));
    }


    /**
     * Resolve the unquoted string by expanding variables and escapes.
     */
    protected String resolve(String str) {
        // Quotes are removed before expansion, so quotes that appear inside an expanded value are
        // kept in the result.
        return expandVariables(unquote(str));
    }


    // Helper methods

    /**
     * String is an int.
     */
    private boolean isInteger(String x) {
        boolean result = true;

        try {
            // parseInt does not trim, so text with surrounding spaces counts as not an integer. A
            // null input throws NumberFormatException, which is caught, so the result is false.
            Integer.parseInt(x);
        } catch (Exception e) {
            result = false;
        }

        return result;
    }

    /**
     * String is a boolean.
     */
    private boolean isBoolean(String x) {
        // Matching ignores case. Boolean.parseBoolean later gives true only for text equal to true
        // ignoring case, so the other accepted word yields false.
        return (x != null && (x.equalsIgnoreCase(messages[33])
                || x.equalsIgnoreCase(messages[30])));
    }

    /**
     * Set an FTCL option to a value.  If the value can be converted to an int or a
     * boolean, then other methods are called to provide that formatting/type.
     */
    private void setOption(String option, String value) throws FTCLException {
        // Names are matched exactly, except the encoding and security-mode names, which ignore
        // case. A recognised option is applied through its setter, and every option is also stored
        // as a variable at the end.
        if (option.equals(messages[29])) {
            setHostname(value);
        } else if (option.equals(messages[23])) {
            setUsername(value);
        } else if (option.equals(messages[32])) {
            setPassword(value);
        } else if (option.equals(messages[31])) {
            setLogPath(value);
        } else if (option.equals(messages[25])) {
            setPrivateKeyFile(value);
        } else if (option.equals(messages[27])) {
            setLineTerminator(value);
        } else if (option.equals(messages[28])) {
            setProtocol(value);
            // Protocol is updated before setSandboxed runs, so if the sandbox check refuses, the
            // new protocol remains set.
            setSandboxed(value.startsWith(messages[5]) || value.startsWith(messages[17]));
        } else if (messages[24].equalsIgnoreCase(option)) {
            setWireEncoding(value);
        } else if (messages[26].equalsIgnoreCase(option)) {
            setSecurityMode(value);
        } else {
            // For an unrecognised name, an integer value goes through setIntOption and the parse
            // error for non-numbers is ignored. The boolean words are then compared
            // case-sensitively, unlike isBoolean.
            try {
                setIntOption(option, Integer.parseInt(value));
            } catch (Exception x) {
            }

            if (value.equals(messages[33]) || value.equals(messages[30])) {
                setBooleanOption(option, Boolean.parseBoolean(value));
            }
        }

        // Overwrites whatever setIntOption or setBooleanOption stored with the raw value, so
        // numeric text such as 5 ends up stored as written.
        setVariable(option, value);
    }

    /**
     * Use when a boolean FTCL option is used.
     */
    private void setBooleanOption(String option, boolean b) throws FTCLException {
        if (option.equals(messages[70])) {
            // setSandboxed may throw before the protocol is changed. If it passes, protocol
            // becomes messages[17] whether b is true or false.
            setSandboxed(b);
            setProtocol(messages[17]);
            setVariable(option, Boolean.toString(b));
            return;
        }

        if (option.equals(messages[71])) {
            setDebug(b);
            setVariable(option, Boolean.toString(b));
            return;
        }

        if (option.equals(messages[69])) {
            setPassive(b);
            setVariable(option, Boolean.toString(b));
            return;
        }

        if (messages[72].equalsIgnoreCase(option)) {
            useCongestionControl = b;
            setVariable(option, Boolean.toString(b));
            return;
        }

        // As in setIntOption, the last branch falls through to the common setVariable.
        if (messages[73].equalsIgnoreCase(option)) {
            compressionEnabled = b;
        }

        setVariable(option, Boolean.toString(b));
    }

    private void applyWireEncoding() {
        // With no encoding configured, clients keep their own default; Sftp and other clients are
        // never changed here.
        if (wireEncoding == null) {
            return;
        }

        if (client instanceof Ftp) {
            ((Ftp) client).setWireEncoding(wireEncoding);
        } else if (client instanceof Ftps) {
            ((Ftps) client).setWireEncoding(wireEncoding);
        }
    }

    private void setSecurityMode(String mode) {
        // Mode names are compared ignoring case; anything else, including null, becomes
        // NO_PROTECTION.
        if (messages[80].equalsIgnoreCase(mode)) {
            securityMode = SecurityMode.AUTHENTICATION_PROTECTED;
        } else if (messages[81].equalsIgnoreCase(mode)) {
            securityMode = SecurityMode.FULL_TIME_PROTECTED;
        } else {
            securityMode = SecurityMode.NO_PROTECTION;
        }
    }

    // First step of decoding an encoded string constant.
    private static char[] toCharArray(String str) {
        // A one-character input has that character XORed with 64 here before xorDecode XORs
        // position 0 with 18, a net XOR with 82.
        char[] chars = str.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 64);
        }
        return chars;
    }

    // Decodes an encoded string constant with a repeating five-value XOR key.
    private static String xorDecode(char[] chars) {
        int length = chars.length;
        // Each position uses a mask chosen by its index mod 5: 18, 101, 23, 82, then 64,
        // repeating. Index 7 gives 7 % 5 = 2 and mask 23.
        for (int i = 0; i < length; i++) {
            char c = chars[i];
            int xorMask;
            switch (i % 5) {
                case 0:
                    xorMask = 18;
                    break;
                case 1:
                    xorMask = 101;
                    break;
                case 2:
                    xorMask = 23;
                    break;
                case 3:
                    xorMask = 82;
                    break;
                default:
                    xorMask = 64;
            }
            chars[i] = (char) (c ^ xorMask);
        }
        // The array is changed in place and then interned, so equal table entries share one String
        // instance.
        return new String(chars).intern();
    }
}
