/*
 * An EmailNotifier whose sendMessage override writes the finished body to a Writer, by default an
 * in-memory StringWriter, and flushes it rather than running the inherited delivery; setWriter
 * swaps the target, and the private constructor is reached through the package-visible one taking
 * a ConstructorMarker.
 */
package com.elrorio.inet.mft.subsystems.adhoctransfer.web;

import com.elrorio.inet.mft.AdHocTransferAdvice;
import com.elrorio.inet.mft.subsystems.adhoctransfer.EmailNotifier;
import com.elrorio.util.event.EventContext;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;

class StringAdviceWriter extends EmailNotifier {

    private StringAdviceWriter(EventContext eventContext) {
        super(eventContext);
    }

    private Writer writer = new StringWriter();

    static void setWriter(StringAdviceWriter adviceWriter, Writer writer) {
        adviceWriter.writer = writer;
    }

    @Override
    protected void sendMessage(AdHocTransferAdvice advice, String body) throws IOException {
        writer.write(body);
        writer.flush();
    }

    StringAdviceWriter(EventContext context, ConstructorMarker marker) {
        this(context);
    }
}
