/*
 * Identifier.Policy that CodePolicy uses to shape generated codes. Length comes from
 * options.count. Lowercase, uppercase and digits are allowed by separate option flags, although
 * any letter passes through the final isLetter check. Visible non-alphanumeric characters are
 * allowed while allowNotify is set, up to options.type of them per policy instance.
 */
package com.elrorio.inet.mft.subsystems.adhoctransfer;

import com.elrorio.util.Identifier;

class CodePolicy implements Identifier.Policy {

    private final TransferOptions options;
    /**
     * The count persists for the life of the instance, so each policy suits one generated code
     * only.
     */
    private int specialCount;

    CodePolicy(TransferOptions options) {
        this.options = options;
        specialCount = 0;
    }

    public int length() {
        return options.count;
    }

    public boolean accept(char ch) {
        return allowsLower(ch) || allowsUpper(ch) || allowsDigit(ch) || allowsSpecial(ch) || Character.isLetter(ch);
    }

    private boolean allowsUpper(char ch) {
        return options.allowPreview && Character.isUpperCase(ch);
    }

    private boolean allowsLower(char ch) {
        return options.allowDownload && Character.isLowerCase(ch);
    }

    private boolean allowsDigit(char ch) {
        return options.allowForward && Character.isDigit(ch);
    }

    private boolean allowsSpecial(char ch) {
        // The counter is checked and then incremented only when the earlier tests pass. With type
        // = 2, the first two special characters see 0 and 1 and are accepted, and the third sees 2
        // and is rejected.
        return options.allowNotify && !Character.isLetterOrDigit(ch) && !Character.isISOControl(ch) &&
            !Character.isSpaceChar(ch) && specialCount++ < options.type;
    }
}
