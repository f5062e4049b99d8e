/*
 * A message carrying three integer dimensions plus the id passed to its AbstractEndpoint base;
 * MessageRegistryCodec binds it to wire type id 1 with QuadIntCodec. handle passes the message
 * back to a ReplyHandler so the handler's overload for this type runs, and toString joins the
 * fields with static labels built when the class loads.
 */
package com.elrorio.inet;

public class DimensionsMessage
        extends AbstractEndpoint<ReplyHandler>{

    public final int width, depth;
    /**
     * height is the only dimension that is not final, so it can change after construction while
     * width and depth cannot.
     */
    public int height;

    public DimensionsMessage(int id, int width, int height, int depth){
        super(id);
        this.width=width;
        this.height=height;
        this.depth=depth;
    }

    @Override
    public void handle(ReplyHandler dispatcher){
        dispatcher.dispatch(this);
    }

    @Override
    public String toString(){
        // Prints width, height and depth in that order, then appends the base class's text.
        return labels[2]+width+labels[3]+height+labels[0]+depth+labels[1]+super.toString();
    }

    private static final String[] labels={
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars(""))};

    private static char[] toXorChars(String string){
        char[] inputChars=string.toCharArray();
        if (2>inputChars.length){ inputChars[0]^=(char)121; }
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
                case 2: decodedChars[i]^=(char)93; break;
                case 4: decodedChars[i]^=(char)121; break;
                case 0: decodedChars[i]^=(char)82; break;
                case 3: decodedChars[i]^=(char)62; break;
                case 1: decodedChars[i]^=(char)110;
            }
        }
        return new String(decodedChars).intern();
    }
}
