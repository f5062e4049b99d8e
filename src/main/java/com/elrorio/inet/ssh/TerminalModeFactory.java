/*
 * Encodes an array of TerminalMode objects to bytes and back through a fixed set of assemblers,
 * indexed by mode class for encoding and by integer code for decoding. Each mode is written by its
 * class's assembler and a zero byte ends the list; decoding reads a code byte, hands the stream to
 * that code's assembler, and repeats.
 */
package com.elrorio.inet.ssh;

import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class TerminalModeFactory
{
    private static final int END_OF_MODES = 0;

    private Map assemblersByCode;
    private Map assemblersByClass;

    private static final String message = fromXorChars(toXorChars(""));

// Constructors

    public TerminalModeFactory(TerminalModeAssembler[] assemblers)
    {
        Assert.notNull(assemblers);

        this.assemblersByCode = new HashMap();
        this.assemblersByClass = new HashMap();
        for (int i = 0; i < assemblers.length; i++)
        {
            TerminalModeAssembler assembler = assemblers[i];

            // A later assembler with the same code or class replaces the earlier one in that map,
            // so the two maps can hold different assemblers.
            assemblersByCode.put(new Integer(assembler.getModeCode()), assembler);
            assemblersByClass.put(assembler.getModeClass(), assembler);
        }
    }

// Public Methods

    public TerminalModeAssembler[] getAssemblers()
    {
        // Taken from the code map, so there is one entry per distinct code, in HashMap order
        // rather than constructor order.
        Collection values = assemblersByCode.values();

        return (TerminalModeAssembler[])values.toArray(new TerminalModeAssembler[values.size()]);
    }

    public byte[] storeModes(TerminalMode[] modes)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try
        {
            for (int i = 0; i < modes.length; i++)
            {
                TerminalMode mode = modes[i];
                TerminalModeAssembler assembler = (TerminalModeAssembler)assemblersByClass.get(mode.getClass());
                // Lookup is by exact runtime class; a miss here, or any IOException, becomes a
                // RuntimeException carrying only the message.
                Assert.isTrue(assembler != null, message);

                assembler.storeMode(mode, out);
            }
            // Written after every mode, so an empty modes array encodes to the single byte 0.
            out.write(END_OF_MODES);

            return out.toByteArray();
        }
        catch (Exception e)
        {
            throw new RuntimeException(e.getMessage());
        }
    }

    public TerminalMode[] restoreModes(byte[] data)
    {
        ByteArrayInputStream in = new ByteArrayInputStream(data);
        List modes = new ArrayList();
        try
        {
            int code;
            // Also stops at end of stream, so an empty array or the bytes [0] both decode to no
            // modes, and bytes after a 0 are ignored.
            while ((code = in.read()) != -1  &&  code != END_OF_MODES)
            {
                TerminalModeAssembler assembler = (TerminalModeAssembler)assemblersByCode.get(new Integer(code));
                Assert.isTrue(assembler != null, message);

                modes.add(assembler.restoreMode(in));
            }
            return (TerminalMode[])modes.toArray(new TerminalMode[modes.size()]);
        }
        catch (Exception e)
        {
            // Unknown codes and read failures both surface as IllegalArgumentException with only
            // the original message.
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    // ------------------------------------------------------------------
    // XOR encoded string decoding
    // ------------------------------------------------------------------

    private static char[] toXorChars(String original)
    {
        char[] chars = original.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x14;
        }
        return chars;
    }

    private static String fromXorChars(char[] encoded)
    {
        for (int i = 0, size = encoded.length; i < size; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 62;
                    break;
                case 1:
                    key = 85;
                    break;
                case 2:
                    key = 43;
                    break;
                case 3:
                    key = 68;
                    break;
                default:
                    key = 20;
                    break;
            }
            encoded[i] ^= key;
        }
        return new String(encoded).intern();
    }

}
