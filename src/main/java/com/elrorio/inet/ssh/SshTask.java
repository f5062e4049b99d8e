package com.elrorio.inet.ssh;

import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @description	one task in an <code>SshScript</code> object model
 * @see SshScript
 */


public class SshTask extends SshAdapter implements Serializable
{


// static fields

    public static final int PENDING		= 0;
    public static final int ACTIVE		= 1;
    public static final int RUNNING		= 2;
    public static final int COMPLETE	= 3;


// private fields

    private SshScript 			script 				= null;
    SshTask 		nextTask 			= null;
    SshTask			previousTask		= null;


    private static final String[] strings = {
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars(""))};

    private String				startPrompt			= null;
    private String				command				= null;
    private String				endPrompt			= null;

    private StringBuffer		startPromptBuffer	= new StringBuffer();
    private StringBuffer 		responseBuffer		= new StringBuffer();
    private String 				response			= null;

    private int					status				= PENDING;
    private String				name;
    private String				terminator			= "\n";

    private	long 				endPromptTimeout 	= 120000;
    private	long 				startPromptTimeout 	= 120000;

    private boolean				startPromptRegex	= false;
    private boolean				endPromptRegex		= false;

    private Pattern				startPromptPattern	= null;
    private Pattern				endPromptPattern	= null;

    private boolean 			timedOut			= false;

    private boolean				debug				= false;
    private PrintStream			debugStream			= System.out;

    private int 				regexMatchLength	= 20;

    private String				characterSet		= null;

    private SshTaskMonitor 		monitor;

// constructors

    /**
     * process that is run through the use of a <code>SshScript</code> object
     * @param name the name of the task
     * @param startPrompt the string value expected at the end of the buffer signalling
     *			that the settings are correct for the task
     * @param command the command issued to the remote host, signals the start of the task
     * @param endPrompt the string value expected at the end of the buffer when the remote host
     *			is ready to accept another task
     */
    public SshTask (String name, String startPrompt, String command, String endPrompt)
    {
        this (startPrompt, command, endPrompt);
        this.name = name;
    }


    /**
     * process that is run through the use of a <code>SshScript</code> object
     * @param startPrompt the string value expected at the end of the buffer signalling
     *			that the settings are correct for the task
     * @param command the command issued to the remote host, signals the start of the task
     * @param endPrompt the string value expected at the end of the buffer when the remote host
     *			is ready to accept another task
     */
    public SshTask (String startPrompt, String command, String endPrompt)
    {
        super ();
        if (endPrompt == null)
        {
            throw new IllegalArgumentException (strings[6]);
        }
        this.startPrompt = startPrompt;
        this.command = command;
        this.endPrompt = endPrompt;
    }


    /**
     * returns the next ssh task in a list of tasks
     *
     * @return the next task in a list of tasks
     */
    public SshTask getNextTask ()
    {
        return nextTask;
    }


    /**
     * returns the previous ssh task in a list of tasks
     *
     * @return the previous task in the list
     */
    public SshTask getPreviousTask()
    {
        return previousTask;
    }


    /**
     * sets the reference to the controlling script
     */
    protected void setScript (SshScript script)
    {
        this.script = script;
    }


    /**
     * gets the reference to the script
     */
    public SshScript getScript ()
    {
        return script;
    }


    private void log (String str)
    {
        if (debug == false)
        {
            return;
        }
        else
        {
            debugStream.println (str);
        }
    }


    /* doc by inherit */
    public void setDebug (boolean on)
    {
        debug = on;
    }


    /* doc by inherit */
    public void setDebugStream (PrintStream ps)
    {
        debugStream = ps;
    }


    /* doc by inherit */
    public PrintStream getDebugStream ()
    {
        return debugStream;
    }


    /* doc by inherit */
    public boolean getDebug ()
    {
        return debug;
    }


    /**
     * Tests for the occurance of substring at the end of an incoming character stream.
     * Uses this criteria for state change (e.g., starting or ending prompt).
     *
     * This is the event driven portion of the task.  When data is streamed into the channel
     * it is captured through this listener.  This code detects if the end prompt has arrived,
     * if so it collects all data into a response buffer.
     */
    @Override
    public void dataReceived (SshDataReceivedEvent event)
    {
        synchronized (this)
        {
            if (isActive ()  && (startPrompt != null))
            {
                startPromptBuffer.append (event.getData ());

                if (startPromptRegex)
                {
                    Matcher matcher = startPromptPattern.matcher (tail (startPromptBuffer, regexMatchLength));
                    if (matcher.find ())
                    {
                        log (strings[20] + startPrompt + strings[14] + getName () + "" + strings[18] + startPromptBuffer.toString () + "");
                        if (previousTask == null)
                        {
                            execute ();
                            clearBuffer (startPromptBuffer);
                        }
                        else
                        {
                            if (previousTask.isComplete ())
                            {
                                execute ();
                                clearBuffer (startPromptBuffer);
                            }
                        }
                    }
                }
                else
                {
                    if (tail (startPromptBuffer, startPrompt.length ()).endsWith (startPrompt))
                    {
                        log (strings[17] + startPrompt + strings[14] + getName () + "" + strings[18] + startPromptBuffer.toString () + "");
                        if (previousTask == null)
                        {
                            execute ();
                            clearBuffer (startPromptBuffer);
                        }
                        else
                        {
                            if (previousTask.isComplete ())
                            {
                                execute ();
                                clearBuffer (startPromptBuffer);
                            }
                        }
                    }
                }
            }
            else if (isRunning ())
            {
                responseBuffer.append (event.getData ());
                if (endPromptRegex)
                {
                    Matcher matcher = endPromptPattern.matcher (tail (responseBuffer, regexMatchLength));
                    if (matcher.find ())
                    {
                        log (strings[19] + endPrompt + strings[14] + getName () + "" + strings[18] + responseBuffer.toString () + "");
                        setStatus (COMPLETE);
                        script.ssh.removeSshListener (this);
                        response = responseBuffer.toString ();
                        clearBuffer (responseBuffer);
                    }
                }
                else
                {
                    if (tail (responseBuffer, endPrompt.length ()).endsWith (endPrompt))
                    {
                        log (strings[16] + endPrompt + strings[14] + getName () + "" + strings[18] + responseBuffer.toString () + "");
                        setStatus (COMPLETE);
                        script.ssh.removeSshListener (this);
                        response = responseBuffer.toString ();
                        clearBuffer (responseBuffer);
                    }
                }
            }
        }
    }


    private String tail (StringBuffer buffer, int count)
    {
        int len = buffer.length ();
        if (count > len)
        {
            return buffer.toString ();
        }
        return buffer.substring (len - count);
    }


    private void clearBuffer (StringBuffer buffer)
    {
        buffer.setLength (0);
        buffer = null;
    }


    /**
     * executes the command for the task
     */
    protected void execute ()
    {
        log (strings[15] + command + strings[14] + getName () + "");
        synchronized (this)
        {
            if (nextTask != null)
            {
                nextTask.setStatus (ACTIVE);
                script.ssh.addSshListener (nextTask);
            }
            if (command != null)
            {
                setStatus (RUNNING);
                OutputStream out = script.ssh.getOutputStream ();
                try
                {
                    if (characterSet == null)
                    {
                        out.write ((command + terminator).getBytes ());
                    }
                    else
                    {
                        out.write ((command + terminator).getBytes (characterSet));
                    }
                    out.flush ();
                }
                catch (Exception e)
                {
                    script.fireTaskFailed (this, e);
                }
            }
            else
            {
                setStatus (COMPLETE);
            }
        }
    }


    /**
     * cancels the task
     */
    public void cancel ()
    {
        log (strings[1] + getCommand () + strings[0]);
        setStatus (COMPLETE);
        if (nextTask != null)
        {
            nextTask.cancel ();
        }
        if (monitor != null)
        {
            monitor.interrupt ();
        }
    }


    /**
     * returns the command issued for the task
     */
    public String getCommand ()
    {
        return command;
    }


    /**
     * returns the start prompt for the task
     */
    public String getStartPrompt ()
    {
        return startPrompt;
    }


    /**
     * returns the end prompt for the task
     */
    public String getEndPrompt ()
    {
        return endPrompt;
    }


    /**
     * returns the status of the task
     */
    public int getStatus ()
    {
        return status;
    }


    /**
     * returns the response string received for the task
     */
    public String getResponse ()
    {
        log (strings[5] + getName () + "");
        synchronized (this)
        {
            if (response != null)
            {
                return response;
            }
            else
            {
                return responseBuffer.toString ();
            }
        }
    }


    /**
     * sets the task status
     * @param status the status to change to
     */
    protected void setStatus (int status)
    {
        this.status = status;
        log (strings[2] + getName () + "" + strings[3] + getCommand () + strings[4] + getStatusString (status) + "");
        if (status == SshTask.RUNNING)
        {
            monitor = new SshTaskMonitor (this);
            monitor.start ();
            script.fireTaskStart (this);
        }
        else
        {
            if (status == SshTask.COMPLETE)
            {
                script.fireTaskEnd (this);
            }
        }
    }


    /**
     * returns the statis string for a particular int status code.
     */
    public String getStatusString (int status)
    {
        String statusStr = strings[7];
        switch (status)
        {
            case ACTIVE:
                statusStr = strings[9];
                break;
            case RUNNING:
                statusStr = strings[11];
                break;
            case COMPLETE:
                statusStr = strings[8];
                break;
            case PENDING:
                statusStr = strings[10];
                break;
        }
        return statusStr;
    }


    /**
     * checks the status of the task
     * @return true if the task is pending, false otherwise
     */
    public boolean isPending ()
    {
        return status == PENDING;
    }


    /**
     * checks the status of the task
     * @return true if the task is active, false otherwise
     */
    public boolean isActive ()
    {
        return status == ACTIVE;
    }


    /**
     * checks the status of the task
     * @return true if the task is running, false otherwise
     */
    public boolean isRunning ()
    {
        return status == RUNNING;
    }


    /**
     * checks the status of the task
     * @return true if the task is complete, false otherwise
     */
    public boolean isComplete ()
    {
        return status == COMPLETE;
    }


    /**
     * returns the name of the task, or a default label if not set
     */
    public String getName ()
    {
        if (name == null)
        {
            return strings[7];
        }
        return name;
    }


    /**
     * gets the terminator...default is newline (\n)
     */
    public String getTerminator ()
    {
        return terminator;
    }


    /**
     * sets the terminator appended to the command when issuing it to the remote host
     */
    public void setTerminator (String terminator)
    {
        this.terminator = terminator;
    }


    /**
     * gets the set end of prompt timeout value for this task
     */
    public long getEndPromptTimeout ()
    {
        return endPromptTimeout;
    }


    /**
     * gets the set start of prompt timeout value for this task
     */
    public long getStartPromptTimeout ()
    {
        return startPromptTimeout;
    }


    /**
     * sets the end of prompt timeout value for this task, default is 120000 milliseconds
     *						after the task is started, this timeout begins, if not complete, task timesout and is cancelled
     */
    public void setEndPromptTimeout (long timeout)
    {
        this.endPromptTimeout = timeout;
    }


    /**
     * sets the start of prompt timeout value for this task, default is 120000 milliseconds
     */
    public void setStartPromptTimeout (long timeout)
    {
        this.startPromptTimeout = timeout;
    }


    /**
     * returns whether the end-prompt is being used as a regular expression matcher
     */
    public boolean isEndPromptRegex ()
    {
        return endPromptRegex;
    }


    /**
     * returns whether the start-prompt is beingused as a regular expression matcher
     */
    public boolean isStartPromptRegex ()
    {
        return startPromptRegex;
    }


    /**
     * sets whether to use end-prompt as regular expresion matcher
     *
     *@param on regular expression matching for locating end-prompt
     */
    public void setEndPromptRegex (boolean on) throws SshException
    {
        if (on)
        {
            try
            {
                endPromptPattern = Pattern.compile (endPrompt);
            }
            catch (Exception e)
            {
                throw new SshException (strings[12] + e.getMessage ());
            }
        }
        else
        {
            endPromptPattern = null;
        }
        endPromptRegex = on;
    }


    /**
     * sets whether to use start-prompt as regular expresion matcher
     *
     *@param on regular expression matching for locating start-prompt
     */
    public void setStartPromptRegex (boolean on) throws SshException
    {
        if (on)
        {
            try
            {
                startPromptPattern = Pattern.compile (startPrompt);
            }
            catch (Exception e)
            {
                throw new SshException (strings[13] + e.getMessage ());
            }
        }
        else
        {
            startPromptPattern = null;
        }
        startPromptRegex = on;
    }


    /**
     * sets the length of string at end of buffer to match against regular expressions
     *
     *@param length of string to match against
     */
    public void setRegexMatchLength (int length)
    {
        this.regexMatchLength = length;
    }


    /**
     * gets the length of string at end of buffer to match against regular expressions
     */
    public int getRegexMatchLength ()
    {
        return regexMatchLength;
    }


    /**
     * returns whether or task timed out
     */
    public boolean isTimedOut ()
    {
        return timedOut;
    }


    /**
     * sets the character set to use for communication.  If null then default platform
     *									character is used.
     */
    public void setCharacterSet (String characterSet)
    {
        this.characterSet = characterSet;
    }


    /**
     * gets the character set that is used for communication.  If null, the default platform
     *									character set is used.
     */
    public String getCharacterSet ()
    {
        return characterSet;
    }


// Timed thread which checks for the successful completion of the request.
// If it has not completed within the end prompt timeout, the task is marked as timed out,
// cancelled, and the script is notified.
    class SshTaskMonitor extends java.lang.Thread
    {
        private SshTask task = null;
        public SshTaskMonitor (SshTask task)
        {
            this.task = task;
        }


        @Override
        public void run ()
        {
            long count = 0;
            while (task.isRunning ())
            {
                try
                {
                    Thread.sleep (1000);
                }
                catch (Exception e)
                {}
                count += 1000;
                if (count >= task.getEndPromptTimeout ())
                {
                    timedOut = true;
                    task.cancel ();
                    script.fireTaskTimeout (task);
                }
            }
        }
    }

    // ------------------------------------------------------------------
    // XOR encoded string decoding
    // ------------------------------------------------------------------

    private static char[] toXorChars(String original)
    {
        char[] chars = original.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x5c;
        }
        return chars;
    }

    private static String fromXorChars(char[] encoded)
    {
        for (int i = 0, size = encoded.length; i < size; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 64;
                    break;
                case 1:
                    key = 74;
                    break;
                case 2:
                    key = 17;
                    break;
                case 3:
                    key = 58;
                    break;
                default:
                    key = 92;
                    break;
            }
            encoded[i] ^= key;
        }
        return new String(encoded).intern();
    }

}
