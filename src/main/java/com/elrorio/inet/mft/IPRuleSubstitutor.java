/*
 * Rewrites an IP address string by applying the first substitution rule in an ordered list that
 * matches it. substitute asks findRule to scan the list in order. A matching rule produces the
 * replacement, and with no match the input comes back unchanged. The SubstitutionRule interface
 * makes rules pluggable, and ExactSubstitutionRule maps one exact address to a fixed replacement.
 * The list is stored by reference, not copied, so later changes to the list passed in or returned
 * by getRules affect later substitute calls.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.SuppressObfuscation;

import java.util.LinkedList;
import java.util.List;

@SuppressObfuscation
public class IPRuleSubstitutor implements IPSubstitutor {

    /**
     * Order matters: when several rules match the same address, the earliest one wins.
     */
    private List<IPRuleSubstitutor.SubstitutionRule> rules;
    private static final String PREFIX = decode(prepare(""));


    /**
     * The list is kept as given, so the caller and this object share it.
     */
    public IPRuleSubstitutor(List<IPRuleSubstitutor.SubstitutionRule> rules) {
        Assert.notNull(rules);
        this.rules = rules;
    }


    /**
     * Starts with an empty LinkedList, so substitute returns every input unchanged until rules are
     * added.
     */
    public IPRuleSubstitutor() {
        this(new LinkedList<SubstitutionRule>());
    }


    public String substitute(String ip) {
        IPRuleSubstitutor.SubstitutionRule rule = this.findRule(ip);

        return (rule != null) ? rule.substitute(ip) : ip;
    }


    /**
     * Linear scan in list order that stops at the first rule whose matches returns true; null
     * means no rule matched. How a null ip is treated depends only on the rules' own matches
     * methods.
     */
    private IPRuleSubstitutor.SubstitutionRule findRule(String ip) {
        for (IPRuleSubstitutor.SubstitutionRule rule : this.rules) {
            if (rule.matches(ip)) {
                return rule;
            }
        }
        return null;
    }


    /**
     * Returns the live list, so adding or removing rules through it changes how this substitutor
     * behaves.
     */
    public List<IPRuleSubstitutor.SubstitutionRule> getRules() {
        return this.rules;
    }


    public void setRules(List<IPRuleSubstitutor.SubstitutionRule> rules) {
        Assert.notNull(rules);
        this.rules = rules;
    }


    /**
     * Delegates to List.equals, so two substitutors are equal only when they hold equal rules in
     * the same order; [a, b] and [b, a] differ.
     */
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if ((o == null) || (this.getClass() != o.getClass())) {
            return false;
        }

        IPRuleSubstitutor that = (IPRuleSubstitutor) o;

        if (!this.rules.equals(that.rules)) {
            return false;
        }

        return true;
    }


    /**
     * Matches equals by hashing the same list, so the hash depends on the rule order.
     */
    public int hashCode() {
        return this.rules.hashCode();
    }


    /**
     * Relies on the list's own toString for the rule entries.
     */
    public String toString() {
        return PREFIX + rules +
            '}';
    }


    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 9;
        }
        return chars;
    }


    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String decode(char[] chars) {
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            char c = chars[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 112;
                    break;
                case 1:
                    key = 67;
                    break;
                case 2:
                    key = 6;
                    break;
                case 3:
                    key = 62;
                    break;
                default:
                    key = 9;
                    break;
            }
            chars[i] = (char) (c ^ key);
        }
        return new String(chars).intern();
    }


    /**
     * IPRuleSubstitutor calls substitute only with a string for which matches has just returned
     * true, so implementations may assume a match there.
     */
    @SuppressObfuscation
    public interface SubstitutionRule {

        boolean matches(String s);

        String substitute(String s);

    }


    @SuppressObfuscation
    public static class ExactSubstitutionRule implements IPRuleSubstitutor.SubstitutionRule {

        private String ip;
        private String substitution;
        private static final String[] STRINGS = {decode(prepare("")),
                decode(prepare(""))};


        /**
         * Both fields are checked non-null before assignment, which lets matches, equals and
         * hashCode use them without null guards.
         */
        public ExactSubstitutionRule(String ip, String substitution) {
            Assert.notNull(ip);
            this.ip = ip;
            Assert.notNull(substitution);
            this.substitution = substitution;
        }


        /**
         * Builds a rule with empty values that matches only an empty input string.
         */
        public ExactSubstitutionRule() {
            this("", "");
        }


        /**
         * this.ip is on the left side of equals, so a null argument returns false instead of
         * throwing.
         */
        public boolean matches(String ip) {
            return this.ip.equals(ip);
        }


        /**
         * Ignores its argument and always returns the configured replacement; the match has
         * already been decided by matches.
         */
        public String substitute(String ip) {
            return substitution;
        }


        public String getIp() {
            return ip;
        }


        public void setIp(String ip) {
            Assert.notNull(ip);
            this.ip = ip;
        }


        public String getSubstitution() {
            return substitution;
        }


        public void setSubstitution(String substitution) {
            Assert.notNull(substitution);
            this.substitution = substitution;
        }


        /**
         * Two rules are equal only when both the address and the replacement match.
         */
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if ((o == null) || (this.getClass() != o.getClass())) {
                return false;
            }

            IPRuleSubstitutor.ExactSubstitutionRule that = (IPRuleSubstitutor.ExactSubstitutionRule) o;

            if (!this.ip.equals(that.ip)) {
                return false;
            }
            if (!this.substitution.equals(that.substitution)) {
                return false;
            }

            return true;
        }


        /**
         * Standard 31-multiplier combination, 31 * ip.hashCode() + substitution.hashCode(), which
         * agrees with equals since both fields take part.
         */
        public int hashCode() {
            int result = this.ip.hashCode();
            result = 31 * result + this.substitution.hashCode();
            return result;
        }


        /**
         * Prints the address and then its replacement, each quoted after its label.
         */
        public String toString() {
            return STRINGS[1] + ip + '\'' +
                STRINGS[0] + substitution + '\'' +
                '}';
        }


        private static char[] prepare(String s) {
            char[] chars = s.toCharArray();
            if (chars.length < 2) {
                chars[0] ^= 0x2c;
            }
            return chars;
        }


        // Decodes an obfuscated string constant with a repeating five-value XOR key.
        private static String decode(char[] chars) {
            int length = chars.length;
            for (int i = 0; length > i; i++) {
                char c = chars[i];
                int key;
                switch (i % 5) {
                    case 0:
                        key = 64;
                        break;
                    case 1:
                        key = 20;
                        break;
                    case 2:
                        key = 39;
                        break;
                    case 3:
                        key = 17;
                        break;
                    default:
                        key = 44;
                        break;
                }
                chars[i] = (char) (c ^ key);
            }
            return new String(chars).intern();
        }

    }

}
