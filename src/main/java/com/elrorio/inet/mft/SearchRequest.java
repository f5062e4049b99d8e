/*
 * Carries a search into a SearchRequestHandler and its matches back out. Name, folder, groups and
 * query pass through Assert.notNull into final fields, while matches stays null until the handler
 * calls setMatches. accept returns true after handleSearchRequest returns; onNotHandled throws
 * RequestNotHandledException.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

import java.util.Collection;

public class SearchRequest
    implements Request<SearchRequestHandler>
{
    private final String                 name;
    private final String                 folder;
    private final Collection<Group>      groups;
    private final Query                  query;
    /**
     * The only mutable field; until setMatches runs, toString prints it as null.
     */
    private Collection<String>           matches;

    public SearchRequest(String name,
                           String folder,
                           Collection<Group> groups,
                           Query query)
    {
        Assert.notNull(name);
        this.name = name;

        Assert.notNull(folder);
        this.folder = folder;

        Assert.notNull(groups);
        this.groups = groups;

        Assert.notNull(query);
        this.query = query;
    }


    public boolean accept(SearchRequestHandler handler,
                          EventContext eventContext)
        throws RequestException
    {
        handler.handleSearchRequest(this, eventContext);
        return true;
    }

    public void onNotHandled()
        throws RequestException
    {
        throw new RequestNotHandledException(this);
    }

    public String getName()
    {
        return name;
    }

    public String getFolder()
    {
        return folder;
    }

    public Collection<Group> getGroups()
    {
        return groups;
    }

    public Query getQuery()
    {
        return query;
    }

    public Collection<String> getMatches()
    {
        return matches;
    }

    public void setMatches(Collection<String> matches)
    {
        Assert.notNull(matches);
        this.matches = matches;
    }

    public String toString()
    {
        // Fields go between table entries in the order 1, 0, 3, 4, 2, so reordering the table
        // changes which text comes before which field.
        return strings[1] + name + '\'' +
                strings[0] + folder + '\'' +
                strings[3] + groups +
                strings[4] + query +
                strings[2] + matches + '}';
    }

    private static final String[] strings = {decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars(""))};

    // Single-character literals get an extra XOR before decoding.
    private static char[] toKeyChars(String s) {
        char ac[] = s.toCharArray();
        // For one character, this XOR with 51 and decodeString's XOR with 122 at position 0 add up
        // to a single XOR with 73.
        if(ac.length < 2)
            ac[0] = (char)(ac[0] ^ 51);
        return ac;
    }

    // Decodes an encoded literal with a five-byte repeating XOR key.
    private static String decodeString(char ac[]) {
        int i = ac.length;
        // ac1 and ac2 are the same array as ac, so decoding overwrites the caller's array in
        // place.
        char ac1[] = ac;
        for(int j = 0; i > j; j++) {
            char ac2[] = ac1;
            int k = j;
            char c = ac2[k];
            int l;
            // The key depends on the position mod 5: 122, 94, 98, 13, and 51 for remainder 4. For
            // example, position 7 has remainder 2 and is XORed with 98.
            switch(j % 5) {
            default:
                l = 51;
                break;

            case 0: // '\0'
                l = 122;
                break;

            case 1: // '\001'
                l = 94;
                break;

            case 2: // '\002'
                l = 98;
                break;

            case 3: // '\003'
                l = 13;
                break;
            }
            ac2[k] = (char)(c ^ l);
        }

        // intern returns the canonical instance, so equal decoded texts end up as the same String
        // object.
        return (new String(ac1)).intern();
    }
}
