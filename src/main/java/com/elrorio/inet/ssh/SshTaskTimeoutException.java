/*
 * Exception that holds an SshTask and builds its message from two decoded strings placed around
 * that task's end-prompt timeout value; callers get the task back through getTask.
 */
package com.elrorio.inet.ssh;

/**
 * @description	Signals that an SshTask has timed out.
 */
public class SshTaskTimeoutException extends SshException
{
    /**
     * Marked transient, so a deserialized copy of this exception has a null task and getTask
     * returns null.
     */
    private transient SshTask task;

    private static final String[] strings = {
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars(""))};

    public SshTaskTimeoutException(SshTask task)
    {
        // The timeout is read once here, so a later setEndPromptTimeout on the task does not
        // change this message; a null task throws NullPointerException at this call.
        super(strings[1] + task.getEndPromptTimeout() + strings[0]);
        this.task = task;
    }


    public SshTask getTask ()
    {
        return task;
    }

    private static char[] toXorChars(String original)
    {
        char[] chars = original.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x77;
        }
        return chars;
    }

    /**
     * Changes the given array in place, XOR-ing each char with one of five keys picked by index
     * mod 5, then returns the interned string.
     */
    private static String fromXorChars(char[] encoded)
    {
        for (int i = 0, size = encoded.length; i < size; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 79;
                    break;
                case 1:
                    key = 90;
                    break;
                case 2:
                    key = 26;
                    break;
                case 3:
                    key = 57;
                    break;
                default:
                    key = 119;
                    break;
            }
            encoded[i] ^= key;
        }
        return new String(encoded).intern();
    }
}
