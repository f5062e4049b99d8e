/*
 * Console helper that prints prompts to System.out and reads lines from System.in through one
 * shared BufferedReader. Password prompts start a background thread that keeps printing the mask
 * character while the line is read, and stop it in a finally block. The prompt overload that takes
 * responses keeps asking until the answer matches one of the allowed responses, ignoring case.
 */
package com.elrorio.util.cli;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.List;

public final class CinReader {

    /**
     * A single buffered reader is kept, so input buffered on one call is still available to the
     * next.
     */
    private final BufferedReader reader;

	public CinReader() {
        reader = new BufferedReader(new InputStreamReader(System.in));
	}

	public String prompt(String prompt) throws IOException {
        return prompt(prompt, false);
	}

    public String prompt(String prompt, boolean newLine) throws IOException {
		System.out.print(prompt);

        if (newLine) {
            System.out.println();
        }

		// readLine returns null at end of input.
		return reader.readLine();
	}


    public String promptPassword(String prompt) throws IOException {
        return promptPassword(prompt, '*', false);
    }


    public String promptPassword(String prompt, char mask, boolean newLine) throws IOException {
        MaskingThread et = new MaskingThread(mask);
        String password = "";

        try {
            et.start();
            // stopMasking runs in finally, so the echo thread stops even if reading throws.
            password = prompt(prompt, newLine);
        } finally {
            et.stopMasking();
        }

        return password;
    }


    public String read() throws IOException {
        return reader.readLine();
    }


    public String prompt(String prompt, String[] responses) throws IOException {
        List r = makeResponses(responses);
        String response;

        // Both the allowed responses and the answer are upper-cased before comparing, but the
        // answer is returned as typed.
        do {
            response = prompt(prompt);
        }
        while (!r.contains(response.toUpperCase()));

        return response;
    }

    // Private

    private List makeResponses(String[] responses) {
        int counter = AbstractOption.counter;
        List r = new LinkedList();

        for (int i = 0; i < responses.length; i++) {
            r.add(responses[i].toUpperCase());
            if (counter != 0) {
                break;
            }
        }

        return r;
    }


    private class MaskingThread extends Thread {

        /**
         * Volatile, so a call to stopMasking from the prompting thread is seen by the loop in run.
         */
        private volatile boolean masking;
        private char echo;

        private MaskingThread(char echo) {
            this.echo = echo;
        }

        public void stopMasking() {
            masking = false;
        }

        public void run() {
            int priority = Thread.currentThread().getPriority();
            // The thread's priority is raised to the maximum while echoing and restored in
            // finally.
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

            try {
                masking = true;

                while (masking) {
                    System.out.print(echo);
                    try {
                        // Sleeps 1 ms between echoes; sleep is static, so it always pauses the
                        // current thread.
                        Thread.currentThread().sleep(1);
                    } catch (InterruptedException iex) {
                        // Sets the interrupt flag again and ends the echo loop.
                        Thread.currentThread().interrupt();
                        return;
                    }
                }
            } finally {
                Thread.currentThread().setPriority(priority);
            }
        }

    }

}
