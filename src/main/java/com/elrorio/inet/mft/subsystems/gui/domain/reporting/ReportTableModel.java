/*
 * Presents the reports held by a ReportsView as a five-column table model, reading
 * reportsView.reports on every call so the rows follow that list directly. Each cell is computed
 * on demand from a Report: name, formatted date, description, search name and a status text.
 * Column headers and status texts are looked up in the view's resources. Nothing is cached, so a
 * change to the list shows only when the table asks for values again.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.reporting;

import com.elrorio.inet.mft.audit.reporting.Report;

import java.text.SimpleDateFormat;

import javax.swing.table.AbstractTableModel;

public class ReportTableModel extends AbstractTableModel {

    //region Fields
    final ReportsView reportsView;
    //endregion

    //region Constructors
    public ReportTableModel(ReportsView reportsView) {
        super();
        this.reportsView = reportsView;
    }

    //endregion
    //region Methods 
    public int getRowCount() {
        // No copy is kept; the row count follows the view's list as it is now.
        return reportsView.reports.size();
    }

    public int getColumnCount() {
        // Must stay equal to the number of cases in getValueAt, which cover columns 0 to 4.
        return 5;
    }

    public Object getValueAt(int row, int col) {
        // row indexes the view's list directly, so an index outside it fails in the list itself.
        Report report = (Report) reportsView.reports.get(row);
        switch (col) {
            case 0:
                return report.getName();
            case 1:
                // A new formatter is made on each call, so no SimpleDateFormat instance is shared
                // between calls.
                return new SimpleDateFormat(strings[1]).format(report.getDate());
            case 2:
                return report.getDescription();
            case 3:
                // A missing search name shows as an empty cell instead of null.
                return report.getSearchName() != null ?
                        report.getSearchName() : "";
            case 4:
                return formatStatus(report);
            default:
                // Any column outside 0 to 4 is rejected.
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public String getColumnName(int col) {
        // The key is a shared prefix with the column number appended, so column 3 looks up the
        // prefix followed by "3".
        return reportsView.resources.getString(strings[0] + col);
    }

    private String formatStatus(Report report) {
        // An error takes precedence and its message fills the error text; otherwise the
        // completeness percentage is boxed and passed to the other status text.
        if (report.errorOccurred())
            return reportsView.resources.getString(strings[2], report.getErrorMessage());
        else
            return reportsView.resources.getString(strings[3], Integer.valueOf(report.getCompletenessPercents()));
    }

    /**
     * A one-character input has that character XORed first; longer inputs pass through unchanged.
     */
    private static char[] toXorChars(String obj) {
        char[] arr = obj.toCharArray();
        if (arr.length < 2) {
            arr[0] = (char) (arr[0] ^ 71);
        }
        return arr;
    }

    /**
     * XORs each character in place with a key chosen by i % 5 and returns the interned string.
     */
    private static String decrypt(char[] encrypted) {
        char[] decrypted = encrypted;
        final int n = encrypted.length;
        int i = 0;
        while (n > i) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 42;
                    break;
                case 1:
                    key = 56;
                    break;
                case 2:
                    key = 51;
                    break;
                case 3:
                    key = 119;
                    break;
                default:
                    key = 71;
                    break;
            }
            decrypted[i] = (char) (encrypted[i] ^ key);
            ++i;
        }
        return new String(decrypted).intern();
    }

    private static final String[] strings = {
            decrypt(toXorChars("")),
            decrypt(toXorChars("")), decrypt(toXorChars("")),
            decrypt(toXorChars(""))
    };
    //endregion

}
