/*
 * Holds one audit report's definition and its latest run outcome: name, date, description, an
 * optional search, metrics, a completion percentage and an error message. Identity rests on the
 * name alone, in `equals`, `hashCode` and `NameComparator`. Two reports with the same name
 * therefore collide in sets and maps whatever their other fields. `completed`, `errorOccurred` and
 * `useSearchResult` are computed from the stored fields rather than stored. `reset` clears run
 * results so the same definition can run again.
 */
package com.elrorio.inet.mft.audit.reporting;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.SuppressObfuscation;
import com.elrorio.util.event.AbstractEvent;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

@SuppressObfuscation
public class Report {
    private String name;
    private Date date;
    private String description;
    private String searchName;
    private boolean reRunSearch;
    private Metrics[] metricses;
    private int completenessPercents;
    private String errorMessage;
    public static int updateCount;
    private static final String[] strings;

    /**
     * Stores the `date` and `metrics` array exactly as passed, without the copies the setters
     * make, so the caller still shares them. No argument is validated here.
     */
    public Report(String name, Date date, String description, String searchName, boolean reRunSearch, Metrics[] metrics, int completenessPercents, String errorMessage) {
        this.name = name;
        this.date = date;
        this.description = description;
        this.searchName = searchName;
        this.reRunSearch = reRunSearch;
        this.metricses = metrics;
        this.completenessPercents = completenessPercents;
        this.errorMessage = errorMessage;
        if (AbstractEvent.flipped) {
            ++updateCount;
        }
    }

    /**
     * A blank report: empty name and description, the current time, no search, no metrics, 0
     * percent done and an empty error message.
     */
    public Report() {
        this("", new Date(), "", null, false, new Metrics[0], 0, "");
    }

    /**
     * The `metrics` array is cloned through `getMetricses`, but the `Date` object is passed
     * directly and so is shared with the original. The `Metrics` elements are shared as well.
     */
    public Report(Report toCopy) {
        this(toCopy.name, toCopy.date, toCopy.description, toCopy.searchName, toCopy.reRunSearch, toCopy.getMetricses(), toCopy.getCompletenessPercents(), toCopy.getErrorMessage());
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        // Must not be null: `equals`, `hashCode` and `NameComparator` all dereference the name.
        Assert.notNull(name);
        this.name = name;
    }

    public Date getDate() {
        // Returns a copy, so callers cannot change the stored date through the result.
        return new Date(this.date.getTime());
    }

    public void setDate(Date date) {
        // Copies on the way in as well; a null date fails here with a `NullPointerException`.
        this.date = new Date(date.getTime());
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        Assert.notNull(description);
        this.description = description;
    }

    public String getSearchName() {
        return this.searchName;
    }

    public void setSearchName(String searchName) {
        this.searchName = searchName;
    }

    public boolean isReRunSearch() {
        return this.reRunSearch;
    }

    public void setReRunSearch(boolean reRunSearch) {
        this.reRunSearch = reRunSearch;
    }

    public Metrics[] getMetricses() {
        // The clone is shallow. The caller gets its own array but the same `Metrics` objects, so
        // resetting an element still affects this report.
        return (Metrics[])this.metricses.clone();
    }

    public void setMetricses(Metrics[] metricses) {
        this.metricses = (Metrics[])metricses.clone();
    }

    public int getCompletenessPercents() {
        return this.completenessPercents;
    }

    public void setCompletenessPercents(int completenessPercents) {
        // Rejects values outside 0 to 100 inclusive. The constructor and `reset` bypass this
        // check.
        Assert.inRangeInclusive(completenessPercents, 0L, 100L, strings[0]);
        this.completenessPercents = completenessPercents;
    }

    public String getErrorMessage() {
        return this.errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }


    /**
     * Accepts a start date and discards it; no field changes.
     */
    public void setStartDate(Date startDate) {
    }

    /**
     * Accepts an end date and discards it; no field changes.
     */
    public void setEndDate(Date endDate) {
    }

    /**
     * Accepts a user name and discards it; no field changes.
     */
    public void setUsername(String username) {
    }

    /**
     * Done means no error and exactly 100: a report at 100 with an error message set is not
     * completed, nor is one at 99 without an error.
     */
    public boolean completed() {
        return !this.errorOccurred() && this.completenessPercents == 100;
    }

    public boolean errorOccurred() {
        return StringTools.isValidString(this.errorMessage);
    }

    public boolean useSearchResult() {
        return StringTools.isValidString(this.searchName);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && this.getClass() == o.getClass()) {
            Report report = (Report)o;
            // Only names are compared, so reports that differ in date, description or metrics are
            // still equal.
            return this.name.equals(report.name);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Kept consistent with `equals` by hashing only the name.
        return this.name.hashCode();
    }

    @Override
    public String toString() {
        int flag = updateCount;
        // Produces one line with name, description, search name and error message in quotes.
        // `metrics` appear in `Arrays.toString` form, and a closing brace ends it.
        String result = new StringBuilder().append(strings[6]).append(this.name).append('\'').append(strings[3]).append(this.date).append(strings[8]).append(this.description).append('\'').append(strings[2]).append(this.searchName).append('\'').append(strings[1]).append(this.reRunSearch).append(strings[4]).append(Arrays.toString(this.metricses)).append(strings[5]).append(this.completenessPercents).append(strings[7]).append(this.errorMessage).append('\'').append('}').toString();
        if (flag != 0) {
            AbstractEvent.flipped = !AbstractEvent.flipped;
        }

        return result;
    }

    public void reset() {
        int flag = updateCount;
        Metrics[] allMetrics = this.metricses;
        int length = allMetrics.length;

        for(int i = 0; i < length; ++i) {
            Metrics metrics = allMetrics[i];
            metrics.reset();
            if (flag != 0) {
                break;
            }
        }

        // With the percentage back at 0, `completed()` returns false until a new run sets it to
        // 100.
        this.completenessPercents = 0;
        this.errorMessage = null;
    }

    private static char[] decodeChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 'X';
        }

        return chars;
    }

    // XORs each character with a key chosen by its position
    private static String decodeString(char[] chars) {
        // The key repeats every five positions, so characters 0 and 5 use the same value. XOR-ing
        // twice with the same key gives back the input.
        int length = chars.length;
        for (int i = 0; i < length; ++i) {
            char c = chars[i];
            byte key;
            switch(i % 5) {
                case 0:
                    key = 34;
                    break;
                case 1:
                    key = 9;
                    break;
                case 2:
                    key = 72;
                    break;
                case 3:
                    key = 109;
                    break;
                default:
                    key = 88;
            }

            chars[i] = (char)(c ^ key);
        }

        return (new String(chars)).intern();
    }

    static {
        strings = new String[]{decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))};
    }

    /**
     * Sorts by name with `String.compareTo`, which is case-sensitive, so `"B"` sorts before `"a"`.
     * It agrees with `equals`, which also looks only at the name.
     */
    public static class NameComparator implements Comparator<Report> {
        public int compare(Report report, Report report1) {
            return report.name.compareTo(report1.name);
        }
    }
}
