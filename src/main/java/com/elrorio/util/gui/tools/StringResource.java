package com.elrorio.util.gui.tools;

import com.elrorio.util.event.EventContext;

import java.text.MessageFormat;

/**
 * Localized text of a resource code, asked of the context through a {@link GetStringRequest}.
 * The code itself stands for the text when no handler knows it.
 */
public class StringResource {

    private final EventContext context;
    private final String code;
    private final Object[] arguments;

    public StringResource(EventContext context, String code, Object... arguments) {
        this.context = context;
        this.code = code;
        this.arguments = arguments;
    }

    /**
     * @return the text with the arguments given to the constructor put in.
     */
    @Override
    public String toString() {
        return toString(arguments);
    }

    /**
     * @return the text with the given arguments put in (as {@link MessageFormat} does).
     */
    public String toString(Object... arguments) {
        // Looked up on every call, so the text follows the handlers bound at that moment.
        String value = new GetStringRequest(context, code).dispatch().getValue();
        String text = value != null ? value : code;
        // Without arguments the text is returned as is, so quotes and braces in it are not
        // interpreted.
        if (arguments == null || arguments.length == 0) {
            return text;
        }
        // MessageFormat puts argument 0 at {0}, and a single quote starts quoted text, so '' gives
        // one quote. A text that is not a valid pattern throws IllegalArgumentException. For
        // example, "File {0} missing" with "a.txt" gives "File a.txt missing".
        return new MessageFormat(text).format(arguments);
    }
}
