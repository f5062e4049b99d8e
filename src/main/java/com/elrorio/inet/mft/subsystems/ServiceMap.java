/*
 * Collection of FileEntry2 objects indexed by each entry's getPath value, with lookup, membership,
 * key and value access. Adding an entry whose path is already present replaces the earlier one, so
 * size counts distinct paths.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.util.CollectionTools;

import java.util.Collection;
import java.util.Map;

public class ServiceMap {

    /**
     * Key is getPath of the entry. find and containsName therefore take a path string, whatever
     * the parameter is called.
     */
    private final Map<String, FileEntry2> entries = CollectionTools.newMap();
    private static final String prefix = decode(prepare(""));

    public ServiceMap() {
    }

    public ServiceMap(Collection<FileEntry2> partners) {
        this();
        int flag = FileEntry2.loopFlag;
        for (FileEntry2 partner : partners) {
            add(partner);
            if (flag != 0) {
                break;
            }
        }
    }

    public FileEntry2 find(String name) {
        return entries.get(name);
    }

    public void add(FileEntry2 partnerConfig) {
        // put overwrites an entry with the same path, so the last one added wins.
        entries.put(partnerConfig.getPath(), partnerConfig);
    }

    public boolean containsName(String name) {
        return entries.containsKey(name);
    }

    public Collection<String> names() {
        // keySet and values are Map views backed by the map, not copies. Changes to the map show
        // through them.
        return entries.keySet();
    }

    public Collection<FileEntry2> values() {
        return entries.values();
    }

    public int size() {
        return entries.size();
    }

    @Override
    public String toString() {
        // Builds the text as prefix, then the map's own toString, then a closing brace.
        return prefix + entries + '}';
    }

    // Restores an obfuscated string constant.
    private static char[] prepare(String value) {
        char[] chars = value.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x46;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        // Each char is XORed in place with a key picked by index % 5, cycling every five chars.
        // The result is interned.
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 69;
                    break;
                case 1:
                    key = 63;
                    break;
                case 2:
                    key = 106;
                    break;
                case 3:
                    key = 7;
                    break;
                default:
                    key = 70;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
}
