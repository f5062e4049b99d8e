/*
 * Exercises the search subsystem's text handling. It covers MIME type lookup by file extension,
 * text extraction from HTML, PDF and Word input, and the mapping of comparison literals. Each
 * document is built in memory, so every extractor reads real content of its format. Unreadable
 * bytes must make both binary extractors throw.
 */
package com.elrorio.inet.mft.subsystems.searching;

import com.elrorio.util.io.MemorySource;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class TextExtractionTest {

    @Test
    void mimeTypeComesFromTheExtension() throws Exception {
        // Each data line holds a MIME type followed by its extensions, and lines starting with #
        // are skipped. The lookup uses the text after the last dot and ignores case, so
        // "Index.HTM" finds htm and "a.b.pdf" finds pdf. A name with no dot gives null.
        MimeTypeDataFile mimeTypes = new MimeTypeDataFile(new MemorySource(
                "# comment\ntext/html html htm\napplication/pdf pdf\n".getBytes(StandardCharsets.UTF_8)));
        assertEquals("text/html", mimeTypes.getMimeType("Index.HTM"));
        assertEquals("application/pdf", mimeTypes.getMimeType("a.b.pdf"));
        assertNull(mimeTypes.getMimeType("README"));
    }

    @Test
    void htmlTextLosesItsMarkup() throws Exception {
        // Tags are stripped but the text of nested elements is kept, including the bold 2024
        // inside the paragraph.
        String text = new HtmlTextExtractor().readText(new ByteArrayInputStream(
                "<html><body><h1>Quarterly</h1><p>report <b>2024</b></p></body></html>".getBytes(StandardCharsets.UTF_8)));
        assertTrue(text.contains("Quarterly") && text.contains("2024"));
        assertFalse(text.contains("<"));
    }

    @Test
    void comparisonLiteralsOfTheSearchForm() {
        // forLiteral accepts either the symbol or the word for a comparison. OptionSwitchMap.cases
        // must map the ordinal of GREATER to 2.
        assertEquals(ComparisonPredicate.GREATER, ComparisonPredicate.forLiteral(">"));
        assertEquals(ComparisonPredicate.LESS, ComparisonPredicate.forLiteral("less"));
        assertEquals(2, OptionSwitchMap.cases[ComparisonPredicate.GREATER.ordinal()]);
    }

    @Test
    void pdfAndWordTextIsRead() throws Exception {
        // The PDF is built with PDFBox: one page with a line of 12-point Helvetica text at offset
        // 50,700. This gives the extractor real page content rather than an empty document.
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        try (PDDocument document = new PDDocument()) {
            PDPage page = new PDPage();
            document.addPage(page);
            try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                content.beginText();
                content.setFont(PDType1Font.HELVETICA, 12);
                content.newLineAtOffset(50, 700);
                content.showText("Invoice 4711");
                content.endText();
            }
            document.save(pdf);
        }
        assertTrue(new PdfTextExtractor().readText(new ByteArrayInputStream(pdf.toByteArray())).contains("Invoice 4711"));

        // The Word document is built with POI as a single paragraph with one run, saved in .docx
        // form for OfficeTextExtractor.
        ByteArrayOutputStream docx = new ByteArrayOutputStream();
        try (XWPFDocument document = new XWPFDocument()) {
            document.createParagraph().createRun().setText("Delivery note 815");
            document.write(docx);
        }
        assertTrue(new OfficeTextExtractor().readText(new ByteArrayInputStream(docx.toByteArray())).contains("Delivery note 815"));
    }

    @Test
    void unreadableDocumentsFail() {
        // Plain text is neither a PDF nor an Office file, and both extractors must report that by
        // throwing DebugFlags.
        byte[] junk = "not a document".getBytes(StandardCharsets.UTF_8);
        assertThrows(DebugFlags.class, () -> new PdfTextExtractor().readText(new ByteArrayInputStream(junk)));
        assertThrows(DebugFlags.class, () -> new OfficeTextExtractor().readText(new ByteArrayInputStream(junk)));
    }
}
