/*
 * Workflow action that regenerates a named audit report and writes the formatted result into a
 * directory. execute is synchronized and runs three steps in order. buildReport finds the matching
 * report among those the domain returns, resets it and fills it by running a ReportTask against
 * LogSearchService. formatReport optionally empties the target directory, renders the report
 * through a template with a fixed list of metric formatters, and writes the result to a file. A
 * result message naming the report is then stored. The chart and table formatters, the metric
 * formatter list and all text are built once per class load and shared by every instance.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.subsystems.audit.LogSearchService;
import com.elrorio.inet.mft.subsystems.reporting.FormatterEnvironment;
import com.elrorio.inet.mft.subsystems.reporting.MetricsFormatter;
import com.elrorio.inet.mft.subsystems.reporting.ReportFormatService;
import com.elrorio.inet.mft.subsystems.reporting.ReportTask;
import com.elrorio.inet.mft.subsystems.reporting.TemplateFormatService;
import com.elrorio.inet.mft.subsystems.reporting.html.AbstractChartFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.BarChartFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.ChartFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.DailyStatisticsFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.GeneralStatisticsFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.HourlyStatisticsFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.LastUserLogonFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.MonthlyStatisticsFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.TableFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.TopAttachmentsReceivedFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.TopAttachmentsSentFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.TopDownloadsFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.TopErrorsFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.TopExternalDownloadsFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.TopExternalUploadsFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.TopHostsFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.TopUploadsFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.TopUsersFormatter;
import com.elrorio.inet.mft.ReportArrayRequest;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.FileTools;
import com.elrorio.util.IOTools;
import com.elrorio.util.io.FileSource;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.StringField;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.DirectoryField;

import java.io.File;
import java.util.Collection;

public class RunReportAction extends AbstractAction {
    
    private static final String DESCRIPTION;
    private static final PropertyDescriptor[] DESCRIPTORS;
    /**
     * Passed as the second argument of the shared TableFormatter.
     */
    private static final String CSSCLASS;
    private static final TableFormatter TABLE_FORMAT;
    private static final ChartFormatter CHART_FORMAT;
    /**
     * Fourteen formatters, each given the same chart and table formatter. Every
     * TemplateFormatService this class creates receives this same collection.
     */
    private static final Collection<MetricsFormatter> METRIC_FORMATS;
    
    private String reportName;
    private String directory;
    private boolean clearDirectory;
    /**
     * Holds the result of the latest buildReport; formatReport reads it afterwards.
     */
    private Report report;
	/**
	 * Index rules: 0 is the third argument of IOTools.writeFile, 1 is the output file name, 2 is
	 * the template path, 3 is the success format, 4 is the superclass name, and 5 is the not-found
	 * format.
	 */
	private static final String[] strings;
	static {
		String[] tmp = new String[6];
		CSSCLASS = decodeString(decodeChars(""));
		DESCRIPTION = decodeString(decodeChars(""));
		tmp[0] = decodeString(decodeChars(""));
		tmp[1] = decodeString(decodeChars(""));
		tmp[2] = decodeString(decodeChars(""));
		tmp[3] = decodeString(decodeChars(""));
		tmp[4] = decodeString(decodeChars(""));
		tmp[5] = decodeString(decodeChars(""));
		strings = tmp;
		
		DESCRIPTORS = new PropertyDescriptor[]{
            new PropertyDescriptor(decodeString(decodeChars("")),new StringField(),true,false),
            new PropertyDescriptor(decodeString(decodeChars("")),new DirectoryField(),false,false),
            new PropertyDescriptor(decodeString(decodeChars("")),new BooleanField(false),false,false),
            TRIGGER_ERROR_MESSAGE_DESCRIPTOR,LOG_ACTION_DESCRIPTOR};
        
        TABLE_FORMAT = new TableFormatter(null,CSSCLASS);
        
        // All charts in the output are produced as PNG images by one bar-chart formatter.
        CHART_FORMAT = new BarChartFormatter(AbstractChartFormatter.ImageType.PNG);
        
        METRIC_FORMATS = CollectionTools.list(new MetricsFormatter[]{
            new GeneralStatisticsFormatter(CHART_FORMAT, TABLE_FORMAT),
            new HourlyStatisticsFormatter(CHART_FORMAT,  TABLE_FORMAT),
            new DailyStatisticsFormatter(CHART_FORMAT,   TABLE_FORMAT),
            new MonthlyStatisticsFormatter(CHART_FORMAT, TABLE_FORMAT),
            new TopUsersFormatter(CHART_FORMAT,          TABLE_FORMAT),
            new TopHostsFormatter(CHART_FORMAT,          TABLE_FORMAT),
            new TopUploadsFormatter(CHART_FORMAT,        TABLE_FORMAT),
            new TopExternalUploadsFormatter(CHART_FORMAT, TABLE_FORMAT),
            new TopDownloadsFormatter(CHART_FORMAT,        TABLE_FORMAT),
            new TopExternalDownloadsFormatter(CHART_FORMAT,  TABLE_FORMAT),
            new TopAttachmentsSentFormatter(CHART_FORMAT,     TABLE_FORMAT),
            new TopAttachmentsReceivedFormatter(CHART_FORMAT, TABLE_FORMAT),
            new TopErrorsFormatter(CHART_FORMAT,              TABLE_FORMAT),
            new LastUserLogonFormatter(CHART_FORMAT, 
                                       TABLE_FORMAT)   });
	}
	
	public RunReportAction() {
		super(strings[4]);
	}

	public PropertyDescriptor[] getPropertyDescriptors() {
		return DESCRIPTORS;
	}
	
	public String getDescription() {
		return DESCRIPTION;
	}
	
    public void setReportName(String reportName) {
        Assert.isValidString(reportName);
        this.reportName = reportName;
    }
    
    public void setDirectory(String directory) {
        // There is no check here; a null directory makes new File(null) in formatReport throw
        // NullPointerException.
        this.directory = directory;
    }
    
    public void setClearDirectory(boolean clearDirectory) {
        this.clearDirectory = clearDirectory;
    }
    
    @Override
    protected synchronized void execute() throws Exception {
        buildReport();
        formatReport();
        setResultMessage();
    }
    
    private void setResultMessage() {
        resultMessage = String.format(strings[3], reportName);
    }
    
    private void buildReport() throws Exception {
        // The local variable shadows the field. The report fetched from the domain is reset, then
        // filled by ReportTask.run on this same thread, and the field takes whatever
        // task.getReport returns.
        Report report  = getReport();
        report.reset();
        ReportTask task = new ReportTask(super.domain, report,LogSearchService.getInstance());
        task.run();
        this.report = task.getReport();
    }
    
    private Report getReport() throws Exception {
        // All reports are fetched by posting a ReportArrayRequest, and the first one whose name
        // matches ignoring case is returned. For example, daily matches Daily; with no match an
        // exception names the requested report.
        Report[] reports = super.domain.post(new ReportArrayRequest()).getReports();
        for (Report report : reports) {
            if (report.getName().equalsIgnoreCase(reportName)) {
                return report;
            }
        }
        throw new Exception(String.format(strings[5], reportName));
    }
    
    private void formatReport() throws Exception {
        File dir = new File(directory);
        // Clearing happens before any output is written, so the newly generated file is not
        // deleted.
        prepareDirectory(dir);
        FormatterEnvironment environment = new FormatterEnvironment(dir);
        ReportFormatService s = new TemplateFormatService(new FileSource(strings[2]), environment, METRIC_FORMATS);
        ReportFormatService.Result result = s.format(report);
        File dest = new File(dir, strings[1]);
        // The formatted data is written to a file named strings[1] inside the target directory.
        IOTools.writeFile(result.data, dest, strings[0]);
    }
    
    private void prepareDirectory(File dir) {
        // clearDirectory defaults to false, so existing files are left alone unless it is set.
        if (clearDirectory) {
            FileTools.clearDirectory(dir);   
        }        
    }

	// Reverses the XOR mask applied to the string constants.
	private static char[] decodeChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length < 2) {
			chars[0] ^= 0x3f;
		}
		return chars;
	}

	/**
	 * Each character is XORed in place with one of five keys chosen by index modulo 5, and the
	 * result is interned.
	 */
	private static String decodeString(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 29;
					break;
				case 1:
					key = 21;
					break;
				case 2:
					key = 34;
					break;
				case 3:
					key = 69;
					break;
				default:
					key = 63;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
