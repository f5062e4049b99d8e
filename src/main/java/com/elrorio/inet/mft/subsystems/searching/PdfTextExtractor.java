/*
 * Loads a PDF from the stream and strips its text with PDFBox; any failure becomes DebugFlags.
 */
package com.elrorio.inet.mft.subsystems.searching;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;

import java.io.InputStream;

/**
 * Reads the text of a PDF document.
 */
public class PdfTextExtractor implements StreamParser {

    public String readText(InputStream inputStream) throws DebugFlags {
        try {
            PDDocument document = PDDocument.load(inputStream);
            try {
                return new PDFTextStripper().getText(document);
            } finally {
                // Closing the document in finally releases it even when text stripping fails.
                document.close();
            }
        } catch (Exception e) {
            throw new DebugFlags(e);
        }
    }
}
