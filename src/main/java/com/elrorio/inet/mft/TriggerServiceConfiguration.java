/*
 * Holds the settings for the trigger service: execution limits in a nested parameter object and a
 * map of named global variables. The map is required to be non-null by both the constructor and
 * its setter. The execution parameters may be null, and the no-arg constructor leaves them null.
 * The nested class checks thread count and queue size through Assert.greater whenever they are set
 * via a constructor or setter. Both classes build their toString labels once at class load through
 * XOR helpers.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.util.Assert;
import com.elrorio.util.SuppressObfuscation;

import java.util.HashMap;
import java.util.Map;

@SuppressObfuscation
public class TriggerServiceConfiguration implements Configuration {

    /**
     * May be null, via the no-arg constructor or the setter; toString then prints it as "null".
     */
    private TriggersExecutionParameters executionParameters;
    /**
     * Stored by reference, not copied, so later changes to the caller's map are visible here and
     * through getGlobalVariables.
     */
    private Map<String, String> globalVariables;

    public TriggerServiceConfiguration(TriggersExecutionParameters executionParameters, Map<String, String> globalVariables) {
        this.executionParameters = executionParameters;
        Assert.notNull(globalVariables);
        this.globalVariables = globalVariables;
    }

    public TriggerServiceConfiguration() {
        // Starts with no execution parameters and an empty mutable HashMap.
        this(null, new HashMap<String, String>());
    }

    public TriggersExecutionParameters getExecutionParameters() {
        return executionParameters;
    }

    public void setExecutionParameters(TriggersExecutionParameters executionParameters) {
        this.executionParameters = executionParameters;
    }

    public Map<String, String> getGlobalVariables() {
        return globalVariables;
    }

    public void setGlobalVariables(Map<String, String> globalVariables) {
        Assert.notNull(globalVariables);
        this.globalVariables = globalVariables;
    }

    @Override
    public String toString() {
        // Label at index 1 comes first, then the parameters, label 0, the map's own toString, and
        // a closing '}'.
        return configLabels[1] + executionParameters + configLabels[0] + globalVariables + '}';
    }

    /**
     * Computed once at class initialisation; the two entries are used in reverse order by
     * toString.
     */
    private static final String[] configLabels = new String[]{
            configXorToString(toConfigChars("")),
            configXorToString(toConfigChars(""))
    };

    private static char[] toConfigChars(String chars) {
        char[] xorChars = chars.toCharArray();
        if (xorChars.length < 2) {
            xorChars[0] ^= '?';
        }

        return xorChars;
    }

    /**
     * Same scheme as the other label helpers: each element is XORed with configXorMask(index % 5)
     * in place, and the result is interned.
     */
    private static String configXorToString(char[] magic) {
        for (int index = 0; index < magic.length; index++) {
            magic[index] ^= configXorMask(index % 5);
        }

        return new String(magic).intern();
    }

    private static char configXorMask(int tag) {
        switch (tag) {
            case 0:
                return 28;
            case 1:
                return 122;
            case 2:
                return 57;
            case 3:
                return 83;
            default:
                return 63;
        }
    }

    @SuppressObfuscation
    public static class TriggersExecutionParameters {

        private int maxThreadCount;
        private int maxEventQueueSize;

        /**
         * Each limit is checked with Assert.greater against 0L before it is stored, with a
         * paramLabels entry as the third argument. Thread count is checked first, so if it fails
         * the queue size is never checked.
         */
        public TriggersExecutionParameters(int maxThreadCount, int maxEventQueueSize) {
            Assert.greater(maxThreadCount, 0L, paramLabels[1]);
            this.maxThreadCount = maxThreadCount;
            Assert.greater(maxEventQueueSize, 0L, paramLabels[0]);
            this.maxEventQueueSize = maxEventQueueSize;
        }

        /**
         * Leaves both limits at 0 without running the checks; only the setters and the other
         * constructor enforce them.
         */
        public TriggersExecutionParameters() {
        }

        public int getMaxThreadCount() {
            return maxThreadCount;
        }

        public void setMaxThreadCount(int maxThreadCount) {
            Assert.greater(maxThreadCount, 0L, paramLabels[1]);
            this.maxThreadCount = maxThreadCount;
        }

        public int getMaxEventQueueSize() {
            return maxEventQueueSize;
        }

        public void setMaxEventQueueSize(int maxEventQueueSize) {
            Assert.greater(maxEventQueueSize, 0L, paramLabels[0]);
            this.maxEventQueueSize = maxEventQueueSize;
        }

        @Override
        public String toString() {
            // Labels 3 and 2 frame the two values, and a closing '}' ends the string.
            return paramLabels[3] + maxThreadCount + paramLabels[2] + maxEventQueueSize + '}';
        }

        /**
         * Four labels: entries 0 and 1 are passed to Assert.greater, and entries 2 and 3 are used
         * by toString.
         */
        private static final String[] paramLabels = new String[]{
            paramXorToString(toParamChars("")),
            paramXorToString(toParamChars("")),
            paramXorToString(toParamChars("")),
            paramXorToString(toParamChars("")),
        };

        private static char[] toParamChars(String chars) {
            char[] xorChars = chars.toCharArray();
            if (xorChars.length < 2) {
                xorChars[0] ^= 'n';
            }

            return xorChars;
        }

        /**
         * Masks cycle by index % 5 as in the other helpers, and the input array is overwritten.
         */
        private static String paramXorToString(char[] magic) {
            for (int index = 0; index < magic.length; index++) {
                magic[index] ^= paramXorMask(index % 5);
            }

            return new String(magic).intern();
        }

        private static char paramXorMask(int tag) {
            switch (tag) {
                case 0:
                    return 107;
                case 1:
                    return 56;
                case 2:
                    return 74;
                case 3:
                    return 75;
                default:
                    return 110;
            }
        }
    }
}
