package com.elrorio.inet.mft.subsystems.reporting;

import com.elrorio.inet.mft.audit.reporting.Metrics;

/**
 * Formats the metrics of a report into the report's document.
 */
public interface MetricsFormatter {

    boolean supports(Metrics metrics);

    String getMimeType();

    /**
     * May throw any exception; the result is the formatted document text.
     */
    String format(Metrics metrics, FormatterEnvironment environment) throws Exception;
}
