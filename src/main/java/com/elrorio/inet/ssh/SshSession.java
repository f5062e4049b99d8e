/*
 * Wraps an Ssh connection and an SshScript in a blocking command interface. Each call builds an
 * SshTask, queues it on the script, polls until the task completes, is interrupted or times out,
 * and then clears the script. connect queues a task that uses the shell prompt as both its start
 * and end prompt before opening the connection. The prompt, terminator, regex length and character
 * set are copied into each new task, so changing them affects only later calls. Every public
 * method is synchronized except interrupt and the listener methods, which lock on the Ssh object
 * instead.
 */
package com.elrorio.inet.ssh;

import com.elrorio.inet.ssh.util.SshParameters;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

public class SshSession {

    /**
     * Empty by default. It is the end prompt for send tasks and both prompts for the connect task,
     * and is treated as a regex when promptIsRegex is set.
     */
    private String shellPrompt;
    private String commandTerminator;
    private Ssh ssh;
    private SshScript script;
    private SshParameters parameters;
    private boolean promptIsRegex;
    /**
     * Milliseconds slept between completion checks in send and sendWait; connect uses a fixed 500
     * instead.
     */
    private int pollingInterval;
    private int regexMatchLength;
    private String characterSet;
    /**
     * Set by interrupt and cleared again by the waiting call that notices it, so each interrupt
     * cancels at most one task.
     */
    private boolean interrupted;

    public SshSession(SshParameters parameters)
            throws SshException {

        this.shellPrompt = "";
        this.commandTerminator = "\n";
        this.promptIsRegex = false;
        this.pollingInterval = 100;
        this.regexMatchLength = 20;
        this.characterSet = null;
        this.interrupted = false;

        this.parameters = new SshParameters(parameters);

        ssh = new Ssh(parameters);
        script = new SshScript(ssh);
    }

    public SshSession(String host, int port, String username, String password)
            throws SshException {
        this(new SshParameters(host, port, username, password));
    }

    public SshSession(String host, String username, String password)
            throws SshException {
        // Uses port 22, the standard SSH port.
        this(host, 22, username, password);
    }

    /**
     * A timeout of zero or less leaves both the task timeouts and the Ssh timeout at their
     * defaults; connect() passes -1 for that reason.
     */
    public synchronized void connect(int startPromptTimeout)
            throws SshException {

        boolean debug = SshWriter.debug;


        SshTask connectTask = new SshTask(STRINGS[1],
                shellPrompt,
                null,
                shellPrompt);


        connectTask.setTerminator(commandTerminator);
        connectTask.setStartPromptRegex(promptIsRegex);
        connectTask.setEndPromptRegex(promptIsRegex);
        connectTask.setRegexMatchLength(regexMatchLength);
        connectTask.setCharacterSet(characterSet);

        if (startPromptTimeout > 0) {
            connectTask.setStartPromptTimeout(startPromptTimeout);
            connectTask.setEndPromptTimeout(startPromptTimeout);
        }

        connectTask.setDebug(ssh.getDebug());
        connectTask.setDebugStream(ssh.getDebugStream());

        script.addTask(connectTask);
        connectTask.setStatus(2);


        if (startPromptTimeout > 0) {
            // The same timeout is applied to the Ssh connection only when it is positive.
            ssh.setTimeout(startPromptTimeout);
        }
        ssh.connect();


        // Waits on the script's current task rather than on connectTask directly. If the script
        // has no current task, both the wait and the timeout check are skipped.
        SshTask task = script.currentTask;
        if (task != null) {


            // Checks every 500 ms. A sleep interruption ends the wait only if SshWriter.debug was
            // true on entry; otherwise the loop keeps going.
            while (task != null &&
                    !task.isComplete() &&
                    !interrupted)
                try {
                    Thread.sleep(500L);
                } catch (Exception e) {
                    if (debug) {
                        break;
                    }
                }


            // The task is cancelled and the flag reset without throwing, so an interrupted connect
            // returns normally.
            if (interrupted) {

                if (task != null) {
                    task.cancel();
                }
                interrupted = false;
            }


            // Throwing here returns before script.clear() below runs.
            if (task != null &&
                    task.isTimedOut()) {
                throw new SshTaskTimeoutException(task);
            }
        }


        script.clear();
    }

    public synchronized Ssh getSsh() {
        return ssh;
    }

    public synchronized void setSsh(Ssh ssh) {
        this.ssh = ssh;
    }

    public synchronized void connect()
            throws SshException {
        connect(-1);
    }

    public synchronized boolean getEcho() {
        return ssh.getEcho();
    }

    public synchronized void setEcho(boolean echo) {
        ssh.setEcho(echo);
    }

    /**
     * Queues a task that ends at the current shell prompt and blocks until it finishes. A timeout
     * of zero or less keeps the task's default end-prompt timeout. The Ssh debug settings are
     * copied into the task.
     */
    public synchronized String send(String command, long timeout)
            throws SshException {

        boolean debug = SshWriter.debug;


        SshTask task = new SshTask(null, command, shellPrompt);


        task.setTerminator(commandTerminator);
        task.setEndPromptRegex(promptIsRegex);
        task.setRegexMatchLength(regexMatchLength);
        task.setCharacterSet(characterSet);

        if (timeout > 0) {
            task.setEndPromptTimeout(timeout);
        }

        task.setDebug(ssh.getDebug());
        task.setDebugStream(ssh.getDebugStream());

        script.addTask(task);



        // Same wait as connect but with pollingInterval between checks; at the default 100 ms, a
        // 2-second reply takes about 20 checks. Only InterruptedException is caught.
        while (!task.isComplete() &&
                !interrupted)
            try {
                Thread.sleep(pollingInterval);
            } catch (InterruptedException e) {
                if (debug) {
                    break;
                }
            }


        if (interrupted) {
            task.cancel();
            interrupted = false;
        }


        if (task.isTimedOut()) {
            throw new SshTaskTimeoutException(task);
        }


        // Read before script.clear() so the task's result is taken before the script is reset.
        String response = task.getResponse();


        script.clear();
        return response;
    }

    public synchronized String send(String command)
            throws SshException {
        return send(command, -1);
    }

    /**
     * Despite the name it matches send, but it waits for the given endPrompt as a literal instead
     * of the shell prompt.
     */
    public synchronized String send(String command, String endPrompt)
            throws SshException {
        return sendWait(command, endPrompt);
    }

    /**
     * Writes the command plus terminator straight to the Ssh output stream, bypassing the script,
     * so nothing waits for or collects output. getBytes uses the platform default charset, not
     * characterSet.
     */
    public synchronized void sendNoWait(String command)
            throws IOException {


        OutputStream out = ssh.getOutputStream();


        out.write((command + commandTerminator).getBytes());
        out.flush();
    }

    public synchronized String sendWait(
            String command, String endPrompt, long timeout)
            throws SshException {
        return sendWait(command, endPrompt, false, timeout);
    }

    /**
     * Same flow as send(String, long), but with a caller-chosen end prompt and regex flag; the Ssh
     * debug settings are not copied into the task.
     */
    public synchronized String sendWait(
            String command, String endPrompt, boolean endPromptRegex, long timeout)
            throws SshException {

        boolean debug = SshWriter.debug;


        SshTask task = new SshTask(null, command, endPrompt);


        task.setTerminator(commandTerminator);
        task.setEndPromptRegex(endPromptRegex);
        task.setRegexMatchLength(regexMatchLength);
        task.setCharacterSet(characterSet);

        if (timeout > 0) {
            task.setEndPromptTimeout(timeout);
        }


        script.addTask(task);



        while (!task.isComplete() &&
                !interrupted)
            try {
                Thread.sleep(pollingInterval);
            } catch (InterruptedException e) {
                if (debug) {
                    break;
                }
            }


        if (interrupted) {
            task.cancel();
            interrupted = false;
        }


        if (task.isTimedOut()) {
            throw new SshTaskTimeoutException(task);
        }


        String response = task.getResponse();


        script.clear();
        return response;
    }

    /**
     * Not synchronized, so it can set the flag while another thread is blocked inside send or
     * connect. The call to synchronized debug then waits until that call releases the lock.
     */
    public void interrupt() {
        interrupted = true;
        debug(STRINGS[0]);
    }

    public synchronized String sendWait(String command, String endPrompt)
            throws SshException {
        return sendWait(command, endPrompt, false, -1);
    }

    public synchronized String sendWait(String command, String endPrompt, boolean endPromptRegex)
            throws SshException {
        return sendWait(command, endPrompt, endPromptRegex, -1);
    }

    /**
     * Sends data exactly as given, with no terminator and without going through the script.
     */
    public synchronized void sendRaw(String data)
            throws IOException {


        OutputStream out = ssh.getOutputStream();


        out.write(data.getBytes());
        out.flush();
    }

    public synchronized void disconnect() {
        ssh.disconnect();
    }

    public synchronized String getShellPrompt() {
        return shellPrompt;
    }

    public synchronized void setShellPrompt(String shellPrompt) {
        setShellPrompt(shellPrompt, false);
    }

    /**
     * Affects only tasks created after this call.
     */
    public synchronized void setShellPrompt(String shellPrompt, boolean promptIsRegex) {
        this.shellPrompt = shellPrompt;
        this.promptIsRegex = promptIsRegex;
    }

    public synchronized boolean getDebug() {
        return ssh.getDebug();
    }

    public synchronized void setDebug(boolean debug) {
        ssh.setDebug(debug);
    }

    public synchronized void setDebugStream(PrintStream debugStream) {
        ssh.setDebugStream(debugStream);
    }

    public synchronized PrintStream getDebugStream() {
        return ssh.getDebugStream();
    }

    public synchronized String getCommandTerminator() {
        return commandTerminator;
    }

    public synchronized void setCommandTerminator(String commandTerminator) {
        this.commandTerminator = commandTerminator;
    }

    public synchronized void debug(String message) {
        ssh.debug(message);
    }

    /**
     * Sleeps while holding the session lock, so other synchronized calls wait. An interruption
     * ends the sleep early and is silently ignored.
     */
    public synchronized void pause(long time) {
        try {
            Thread.sleep(time);
        } catch (Exception exception) {
        }
    }

    /**
     * Locks on the Ssh object rather than the session, so listeners can be changed while a send is
     * blocking.
     */
    public void addSshListener(SshListener listener) {
        synchronized (ssh) {
            ssh.addSshListener(listener);
        }
    }

    public void removeSshListener(SshListener listener) {
        synchronized (ssh) {
            ssh.removeSshListener(listener);
        }
    }

    public synchronized void setPollingInterval(int milliseconds) {
        pollingInterval = milliseconds;
    }

    public synchronized int getPollingInterval() {
        return pollingInterval;
    }

    /**
     * Default 20; copied into each task created afterwards.
     */
    public synchronized void setRegexMatchLength(int length) {
        this.regexMatchLength = length;
    }

    public synchronized int getRegexMatchLength() {
        return regexMatchLength;
    }

    /**
     * Null by default and passed to each new task; sendNoWait and sendRaw do not use it.
     */
    public synchronized void setCharacterSet(String characterSet) {
        this.characterSet = characterSet;
    }

    public synchronized String getCharacterSet() {
        return characterSet;
    }

    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x3F;
        }
        return chars;
    }

    // Reverses the XOR masking of the string constants.
    private static String decode(char[] chars) {
        for (int i = 0, l = chars.length; i < l; i++) {
            switch (i % 0x05) {
                case 0:
                    chars[i] ^= 0x5E;
                    break;
                case 1:
                    chars[i] ^= 0x7A;
                    break;
                case 2:
                    chars[i] ^= 0x54;
                    break;
                case 3:
                    chars[i] ^= 0x4F;
                    break;
                default:
                    chars[i] ^= 0x3F;
                    break;
            }

        }
        return new String(chars).intern();
    }

    private static final String[] STRINGS = new String[]{decode(prepare("")), decode(prepare(""))};
}
