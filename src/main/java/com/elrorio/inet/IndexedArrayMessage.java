/*
 * A message carrying an offset, a declared length and an int array, bound to wire type id 3 with
 * ArrayMessageCodec in MessageRegistryCodec. handle passes it back to a ResponseHandler so the
 * overload for this type runs. toString lists offset, length, the real array size and the array
 * contents, then the base class's text.
 */
package com.elrorio.inet;

import com.elrorio.util.event.AbstractEvent;

import java.util.Arrays;

public class IndexedArrayMessage
        extends AbstractEndpoint<ResponseHandler> {

    public final int offset, length;
    /**
     * The array is stored as given rather than copied, so later changes made by the caller show
     * through this message.
     */
    public final int[] values;

    public IndexedArrayMessage(int id, int offset, int length, int[] values){
        super(id);
        this.offset=offset;
        // Nothing ties length to values.length, so the two can differ; toString prints both so a
        // mismatch is visible.
        this.length=length;
        this.values=values;
    }

    @Override
    public void handle(ResponseHandler dispatcher){
        dispatcher.dispatch(this);
    }

    @Override
    public String toString(){
        int static_profiler_step=(AbstractEndpoint.totalCount);
        String ret = labels[1]+offset+labels[2]+length+labels[4]+values.length+labels[3]+Arrays.toString(values)+labels[0]+super.toString();
        if(static_profiler_step!=0){
            AbstractEvent.flipped=!AbstractEvent.flipped;
        }
        return ret;
    }

    private static final String[] labels={
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")), fromXorChars(toXorChars("")),
            fromXorChars(toXorChars(""))};

    private static char[] toXorChars(String string){
        char[] inputChars=string.toCharArray();
        if (2>inputChars.length){ inputChars[0]^=(char)28; }
        return inputChars;
    }

    /**
     * XORs each char of the given array in place with a key picked by index modulo 5, then returns
     * the interned String.
     */
    private static String fromXorChars(char[] xorValueChars){
        char[] decodedChars = xorValueChars;
        int charCount = decodedChars.length;
        for(int i=0; i<charCount; i++){
            switch(i%5){
                case 2: decodedChars[i]^=(char)56; break;
                case 3: decodedChars[i]^=(char)33; break;
                case 0: decodedChars[i]^=(char)57; break;
                case 1: decodedChars[i]^=(char)114; break;
                case 4: decodedChars[i]^=(char)28;
            }
        }
        return new String(decodedChars).intern();
    }
}
