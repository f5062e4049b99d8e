/*
 * Renders a Report into text by filling a template file. Each format call starts the formatter
 * environment and reads the whole template into a string. It then joins the output of the first
 * MetricsFormatter that supports each Metrics into a body, and substitutes the report name and
 * body into the template. The pieces pass between steps through the instance fields template, body
 * and data. That makes the call order fixed and is why format is synchronized.
 */
package com.elrorio.inet.mft.subsystems.reporting;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.functor.UnaryPredicate;
import com.elrorio.util.io.DataSource;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TemplateFormatService implements ReportFormatService {

    /**
     * Returned with every Result as its content type.
     */
    private static final String MIME_TYPE = decode(xorChars(""));

    /**
     * Used as a regular expression by replaceAll in formatData.
     */
    private static final String REPORT_NAME_TAG =decode(xorChars(""));

    /**
     * Replaced literally by replace in formatData.
     */
    private static final String BODY_TAG = decode(xorChars(""));

    private final DataSource templateFile;
    private final FormatterEnvironment environment;
    private final Collection<MetricsFormatter> metricsFormatters;

    /**
     * Per-call working state, overwritten by every format call.
     */
    private String template;
    private String body;
    private String data;
	public static boolean toggle;

    public TemplateFormatService(DataSource templateFile, FormatterEnvironment environment, Collection<MetricsFormatter> metricsFormatters) {
        Assert.notNull(templateFile);
        this.templateFile = templateFile;

        Assert.notNull(environment);
        this.environment = environment;

        Assert.notNull(metricsFormatters);
        this.metricsFormatters = metricsFormatters;
    }

    /**
     * Any exception from the four steps is wrapped in an OperationException.
     */
    public synchronized Result format(Report report) throws OperationException {
        try {
            initEnvironment();
            loadTemplate();
            formatBody(report.getMetricses());
            formatData(report);

            return new Result(data, MIME_TYPE);
        } catch (Exception e) {
            throw new OperationException(e);
        }
    }

    private void initEnvironment() {
        environment.init();
    }

    private void loadTemplate() throws IOException {
        InputStream in = templateFile.getInputStream();
        byte[] buffer = IOTools.readFile(in);
        // The file bytes are decoded using the charset named by messages[0].
        template = new String(buffer, messages[0]);
    }

    private void formatBody(Metrics[] metricses) throws Exception {
        StringBuilder sb = new StringBuilder();

        for (Metrics metrics : metricses) {
            // Picks the first formatter in collection order that supports this metrics. A metrics
            // with no formatter is logged and left out of the body.
            MetricsFormatter formatter = Algorithms.find(metricsFormatters, new Supports(metrics));
            if (formatter != null) {
                sb.append(formatter.format(metrics, environment));
                if(toggle){
                	logUnsupportedMetrics(metrics);
                }
            } else {
                logUnsupportedMetrics(metrics);
            }
            if(toggle){
            	break;
            }
        }

        body = sb.toString();
    }

    private void formatData(Report report) {
        // replaceAll treats the report name as a replacement pattern, so a $ or backslash in it is
        // interpreted, not copied. The body goes in through replace, which copies it literally.
        data = template
            .replaceAll(REPORT_NAME_TAG, report.getName())
            .replace(BODY_TAG, body);
    }

    private void logUnsupportedMetrics(Metrics metrics) {
        // The warning names the class of the unsupported metrics object.
        Logger.getLogger(messages[1]).
                log(Level.WARNING, messages[2] +
                        metrics.getClass());
    }

    /**
     * Predicate for Algorithms.find that accepts a formatter when it supports the held metrics.
     */
    private static class Supports extends UnaryPredicate<MetricsFormatter> {

        private final Metrics metrics;

        private Supports(Metrics metrics) {
            this.metrics = metrics;
        }

        public boolean evaluate(MetricsFormatter formatter) {
            return formatter.supports(metrics);
        }

    }
    
/**
 * Filled by the static block at the end of the class; only instance methods read it.
 */
private static final String[] messages;
    
    // First stage of the string constant decoding.
    private static char[] xorChars(String encrypt) {
        char[] chars = encrypt.toCharArray();
        if(chars.length < 2){
            chars[0] = (char) (chars[0] ^ '1');
        }
        return chars;
    }

	// Second stage: XORs each char with a key that cycles every five positions.
	private static String decode(final char[] encrypt) {
		// Works on the passed array in place, picking the key by position modulo five, and returns
		// the interned result.
		char[] chars2 = encrypt;
        int i = chars2.length;
        int n = 0;
        while(i > n){
            final char _tmp = chars2[n];
            int n2 = 0;
            switch(n % 5){
                case 0:{
                    n2 = 125;
                    break;
                }
                case 1:{
                    n2 = 0x49;
                    break;
                }
                case 2:{
                    n2 = 0x1d;
                    break;
                }
                case 3:{
                    n2 = 0x3f;
                    break;
                }
                default:{
                    n2 = 49;
                    break;
                }
            }
            chars2[n] = (char) (_tmp ^ n2);
            n++;
        }
        String string = new String(chars2);
        return string.intern();
	}
	
	static {
		String[] strings = new String[3];
		strings[0] = decode(xorChars(""));
		strings[1] = decode(xorChars(""));
		strings[2] = decode(xorChars(""));
		messages = strings;
	}
}
