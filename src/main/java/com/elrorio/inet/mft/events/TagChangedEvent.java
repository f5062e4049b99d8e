/*
 * Reports a change to the tags of a virtual file, with the keyword set taken as the file's new
 * tags. The connection addresses, domain, account, file and listing flag all go to
 * AbstractFileSystemEvent; this class adds only the keywords and the two forms built from them.
 * Delivery goes through the inherited single-argument accept, which casts the handler to this
 * class's Handler. getHelp wraps the static string that the static initializer sets in a new
 * Resources object.
 */
package com.elrorio.inet.mft.events;

import com.elrorio.inet.mft.transport.events.AbstractFileSystemEvent;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.ArrayTools;
import com.elrorio.util.Resources;
import com.elrorio.util.SuppressObfuscation;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.net.TransportAddress;

import java.util.Set;

@SuppressObfuscation
public class TagChangedEvent extends AbstractFileSystemEvent {

    /**
     * Kept as the caller's own set, with no null check and no copy, so getKeywords reflects any
     * later change made to that set.
     */
    private final Set<String> keywords;
    
    /**
     * Builds a new Resources object on every call rather than caching one.
     */
    public static Resources getHelp() {
        return new Resources(tagChangedStrings);
    }

    public TagChangedEvent(EventContext context, TransportAddress remote, TransportAddress local, String domain, 
            Account account, VirtualFile file, Set<String> keywords, boolean listing) {
        super(context, remote, local, domain, account, file, listing);
        this.keywords = keywords;
    }
    
    /**
     * Builds a new array sized to the set on every call; element order follows the set's iteration
     * order, so a set of two tags gives a two-element array.
     */
    public String[] getKeywords() {
        return keywords.toArray(new String[keywords.size()]);
    }
    
    public String getNewTags() {
        // Text form of the same array; an empty set hands ArrayTools.toString a zero-length array.
        return ArrayTools.toString(getKeywords());
    }
    
    /**
     * The handler passed in must implement this class's Handler; any other EventHandler makes the
     * cast fail with a ClassCastException.
     */
    @Override
    protected void accept(EventHandler h) {
        ((Handler) h).handle(this);
    }

    /**
     * Unlike the context-taking handlers of the other events, handle receives only the event.
     */
    public interface Handler extends EventHandler {

        public void handle(TagChangedEvent svt);
    }
    

    private static final String tagChangedStrings;
    // Decodes the XOR-obfuscated help resource name.
    static {
        final char value1[] = "".toCharArray();
        if(value1.length < 2) value1[0] ^= 'X';
        final char value2[] = value1;
                for(int i = 0, length = value2.length; length > i; i++)
                    switch(i % 5) {
                    case 0:
                        value2[i] ^= '\\';
                        break;
                    case 1:
                        value2[i] ^= 'Q';
                        break;
                    case 2:
                        value2[i] ^= '9';
                        break;
                    case 3:
                        value2[i] ^= 'W';
                        break;
                    default:
                        value2[i] ^= 'X';
                        break;
                    }
                tagChangedStrings = new String(value2).intern();
    }
    
}
