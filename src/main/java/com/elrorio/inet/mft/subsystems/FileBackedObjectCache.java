/*
 * Stores ServiceMap values by string key in two places, chosen by size. Maps with at most
 * maxInMemorySize entries stay in a concurrent in-memory map. Larger ones are written through the
 * codec to a file named after the key inside the directory. get looks in memory first and falls
 * back to reading the file. remove clears both places. I/O failures are logged as warnings and do
 * not reach callers: a failed read yields an empty map, and a failed write keeps the map in memory
 * instead.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.util.Assert;
import com.elrorio.util.FileTools;
import com.elrorio.util.io.ComponentFile;
import com.elrorio.util.io.DataCodec;
import com.elrorio.util.io.FileSource;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FileBackedObjectCache {

    private final File directory;
    private final DataCodec<ServiceMap> codec;
    private final int maxInMemorySize;
    private final Map<String, ServiceMap> cache;
    private final Logger logger;

    private static final String[] strings = {unmask(toMaskedChars("")),
            unmask(toMaskedChars("")),
            unmask(toMaskedChars("")),
            unmask(toMaskedChars("")),
            unmask(toMaskedChars(""))};

    public FileBackedObjectCache(File directory, DataCodec<ServiceMap> codec, int maxInMemorySize) {
        Assert.notNull(directory);
        this.directory = directory;

        Assert.notNull(codec);
        this.codec = codec;

        // The limit must be at least 1, so an empty map is always kept in memory.
        Assert.greater(maxInMemorySize, 0L, strings[0]);
        this.maxInMemorySize = maxInMemorySize;

        this.cache = new ConcurrentHashMap<String, ServiceMap>();
        this.logger = Logger.getLogger(strings[1]);
    }

    public ServiceMap get(String key) {
        ServiceMap serviceMap = cache.get(key);
        // A map read from disk is not added to the memory map, so each get of a large map reads
        // and decodes its file again.
        return serviceMap == null ? load(key) : serviceMap;
    }

    public void put(String key, ServiceMap serviceMap) {
        // With maxInMemorySize 100, a 101-entry map goes to disk and a 100-entry map stays in
        // memory.
        if (serviceMap.size() > maxInMemorySize) {
            // The in-memory copy is dropped first, because get prefers memory and would otherwise
            // return the older map instead of the newly written file.
            cache.remove(key);
            save(key, serviceMap);
        } else {
            cache.put(key, serviceMap);
        }
    }

    public void remove(String key) {
        cache.remove(key);
        delete(key);
    }

    private ServiceMap load(String key) {
        try {
            File file = fileFor(key);
            return new ComponentFile<ServiceMap>(new FileSource(file), codec).read();
        } catch (IOException e) {
            logWarning(strings[4], e);
            // Any IOException, including one for a key that was never saved, gives a fresh empty
            // map, so callers cannot tell a missing key from a read error.
            return new ServiceMap();
        }
    }

    private void save(String key, ServiceMap serviceMap) {
        try {
            File file = fileFor(key);
            new ComponentFile<ServiceMap>(new FileSource(file), codec).write(serviceMap);
        } catch (IOException e) {
            logWarning(strings[2], e);
            // If the write fails, the map is still kept in memory for this process, even though it
            // is over the size limit.
            cache.put(key, serviceMap);
        }
    }

    private void delete(String key) {
        try {
            FileTools.deleteFile(fileFor(key));
        } catch (IOException e) {
            logWarning(strings[3], e);
        }
    }

    private File fileFor(String key) {
        // Each key is used directly as a single file name under the directory.
        return new File(directory, key);
    }

    private void logWarning(String message, IOException e) {
        // The check skips building the log record when warnings are filtered out.
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, message, e);
        }
    }

    private static char[] toMaskedChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x25;
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String unmask(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 7;
                    break;
                case 1:
                    key = 76;
                    break;
                case 2:
                    key = 111;
                    break;
                case 3:
                    key = 46;
                    break;
                default:
                    key = 37;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
