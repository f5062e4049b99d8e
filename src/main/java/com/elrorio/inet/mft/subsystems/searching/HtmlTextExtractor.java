/*
 * Reads an HTML stream as UTF-8 and keeps only its text runs, dropping the markup.
 */
package com.elrorio.inet.mft.subsystems.searching;

import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Reads the text of an HTML document, without its markup.
 */
public class HtmlTextExtractor implements StreamParser {

    public String readText(InputStream inputStream) throws DebugFlags {
        final StringBuilder text = new StringBuilder();
        try {
            // The final true tells the parser to ignore any charset the document declares, so
            // UTF-8 is used.
            new ParserDelegator().parse(new InputStreamReader(inputStream, StandardCharsets.UTF_8), new HTMLEditorKit.ParserCallback() {
                @Override
                public void handleText(char[] data, int pos) {
                    // The trailing space keeps text from neighbouring elements apart; for example,
                    // <b>a</b><i>b</i> gives "a b ".
                    text.append(data).append(' ');
                }
            }, true);
        } catch (Exception e) {
            // Any read or parse failure is wrapped in DebugFlags.
            throw new DebugFlags(e);
        }
        return text.toString();
    }
}
