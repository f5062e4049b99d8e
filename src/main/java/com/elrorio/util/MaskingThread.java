package com.elrorio.util;

/**
 * Hides what the user types on a console: until stopped, it rewrites the prompt over the typed characters.
 */
public class MaskingThread implements Runnable {

    private final String prompt;
    /**
     * volatile so that a stop from another thread is seen by the loop.
     */
    private volatile boolean masking = true;

    /**
     * @param prompt the prompt to show
     */
    public MaskingThread(String prompt) {
        this.prompt = prompt;
    }

    public void run() {
        System.out.print(prompt);
        while (masking) {
            // Each pass writes the prompt and a space over whatever was just typed, about every
            // millisecond.
            System.out.print("\r" + prompt + " \r" + prompt);
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                // The interrupt flag is set again so the owner can see it; the masking ends.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /**
     * Stops the masking.
     */
    public void stopMasking() {
        masking = false;
    }
}
