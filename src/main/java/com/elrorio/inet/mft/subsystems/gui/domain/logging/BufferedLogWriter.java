/*
 * Keeps appended log text in a LogBuffer and pushes its most recent part into a LogSettingsPanel2
 * as the displayed text. append always stores the text but refreshes the panel only while the
 * panel is not toggled. reset forces a refresh using the panel's line limit, and setLevel shows a
 * tail sized by the given value. flush registers this writer as the panel's presenter.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging;

import com.elrorio.util.Assert;

public class BufferedLogWriter implements LogLevelCallback {

    private static final String category = xorToString(xorChars(""));

    private final LogSettingsPanel2 output;
    private final LogBuffer buffer;

    public BufferedLogWriter(LogSettingsPanel2 output) {
        Assert.notNull(output);
        this.output = output;
        buffer = new LogBuffer(1000);
    }

    public void flush() {
        output.setPresenter(this);
    }

    public void append(String text) {
        buffer.append(text);
        // While the panel reports toggled, the display is left as it is but text keeps
        // accumulating; a later reset shows it.
        if(!output.isToggled()){
            pushCurrent();
        }
    }

    public void setLevel(int level) {
        String text = buffer.getTail(level);
        output.setLogText(text);
    }

    public void reset() {
        pushCurrent();
    }

    private void pushCurrent() {
        String text = buffer.getTail(output.getLineLimit());
        output.setLogText(text);
    }

    private static char[] xorChars(String s) {
        final char[] arr = s.toCharArray();
        if(arr.length < 2){
            arr[0] ^= 64;
        }
        return arr;
    }

    private static String xorToString(char[] arr) {
        for(int i = 0, len = arr.length; i < len; i++){
            int mask = 64;
            switch(i % 5){
                case 0: mask = 78; break;
                case 1: mask = 91; break;
                case 2: mask = 83; break;
                case 3: mask = 123; break;
                default: mask = 64; break;
            }
            arr[i] ^= mask;
        }
        return new String(arr).intern();
    }
}
