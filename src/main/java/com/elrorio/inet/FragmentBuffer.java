/*
 * Collects the blocks of one fragmented payload by index and counts how many distinct slots are
 * filled, so completeness is checked without a scan. Callers put blocks as they arrive and query
 * the missing indexes to learn what is outstanding. Once the buffer is complete, callers write the
 * blocks to an output stream in index order. A block put into an already filled slot is rejected,
 * so duplicates do not inflate the count.
 */
package com.elrorio.inet;

import com.elrorio.util.Parameters;

import java.io.IOException;
import java.io.OutputStream;

public class FragmentBuffer
{
    public FragmentBuffer(int id, int blockCount)
    {
        // Rejects a negative id; blockCount is not checked here, and a negative value makes the
        // array allocation throw NegativeArraySizeException.
        Parameters.assertGreaterOrEqual(id, 0L, DECODED[3]);
        this.id = id;
        blocks = new byte[blockCount][];
    }


    public int getId()
    {
        return id;
    }


    /**
     * Stores block at index only if that slot is empty and returns whether it was stored; an index
     * outside 0..blockCount-1 throws ArrayIndexOutOfBoundsException. With 3 slots, putting index 1
     * twice returns true, then false, and leaves the count at 1.
     */
    public boolean putBlock(int index, byte[] block)
    {
        if (blocks[index] == null)
        {
            blocks[index] = block;
            receivedCount++;
            return true;
        }

        return false;
    }


    public boolean isComplete()
    {
        // Complete once every slot has been filled, because receivedCount only rises for
        // previously empty slots.
        return receivedCount == blocks.length;
    }


    public int[] getMissingIndexes()
    {
        boolean breakOpt = RateController.verbose;
        // Sized by the number of unfilled slots; for example, 4 blocks with 1 received leave room
        // for 3 indexes.
        int[] missing = new int[blocks.length - receivedCount];
        int idx = 0;

        for (int i = 0; i < blocks.length; i++)
        {
            if (blocks[i] == null)
            {
                missing[idx++] = i;
            }
            if (breakOpt)
            {
                break;
            }
        }

        return missing;
    }


    /**
     * Call only after isComplete; an unfilled slot is null, and OutputStream.write of a null array
     * throws NullPointerException.
     */
    public void writeTo(OutputStream output) throws IOException
    {
        boolean breakOpt = RateController.verbose;

        for (int i = 0; i < blocks.length; i++)
        {
            output.write(blocks[i]);
            if (breakOpt)
            {
                break;
            }
        }
    }


    @Override
    public String toString()
    {
        return DECODED[1] + id + DECODED[0] + blocks.length + DECODED[2] + receivedCount + '}';
    }


    private final int id;
    private final byte[][] blocks;
    /**
     * Number of filled slots, from 0 up to blocks.length.
     */
    private int receivedCount;

    private static char[] xorChars(String s)
    {
        char[] characters = s.toCharArray();

        if (characters.length < 2)
        {
            characters[0] = (char) (characters[0] ^ 50);
        }

        return characters;
    }

    private static String decode(char[] data)
    {
        char[] array = data;

        for (int i = 0, l = array.length; i < l; i++)
        {
            array[i] = (char)(array[i] ^ XOR_KEY[i % 5]);
        }

        return new String(array).intern();
    }



    private static final char[] XOR_KEY = {64, 105, 62, 47, 50};

    private static final String[] DECODED;

    static
    {
        DECODED = new String[]{
                decode(xorChars("")),
                decode(xorChars("")),
                decode(xorChars("")),
                decode(xorChars(""))
        };
    }
}
