package com.elrorio.inet.mft.subsystems.searching;

import org.apache.poi.extractor.ExtractorFactory;
import org.apache.poi.extractor.POITextExtractor;

import java.io.InputStream;

/**
 * Reads the text of an office document (Word, Excel, PowerPoint; both binary and XML formats).
 */
public class OfficeTextExtractor implements StreamParser {

    public String readText(InputStream inputStream) throws DebugFlags {
        try {
            // The factory picks the extractor from the stream's content, not from a file name.
            POITextExtractor extractor = ExtractorFactory.createExtractor(inputStream);
            try {
                return extractor.getText();
            } finally {
                // Any failure, including one on close, becomes DebugFlags.
                extractor.close();
            }
        } catch (Exception e) {
            throw new DebugFlags(e);
        }
    }
}
