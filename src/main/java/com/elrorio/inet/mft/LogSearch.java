/*
 * Describes one log search job: a required name and date, a positive cap on results, an optional
 * start/end window, a required criteria function over an ExpressionContext, a progress percentage
 * and an optional error message. The full constructor and the setters apply the same Assert
 * checks. The no-arg constructor skips them, leaving name, date and criteria null and the cap at 0
 * until they are set. completed and errorOccurred derive the job's state, and DateComparator
 * orders searches newest first and then by name.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.SuppressObfuscation;
import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.workflow.ExpressionContext;

import java.util.Comparator;
import java.util.Date;

@SuppressObfuscation
public class LogSearch {

    private String name;

    /**
     * Must be greater than 0 whenever it is set through the full constructor or the setter; the
     * fragment at index 9 is the assertion message.
     */
    private int maxResultRecords;

    private Date date;

    private Date startDate;

    private Date endDate;

    private UnaryFunction<ExpressionContext, Object> criteria;

    /**
     * Kept within 0..100 inclusive on every write except through the no-arg constructor; the
     * fragment at index 8 is the assertion message.
     */
    private int completenessPercents;

    private String errorMessage;

    /**
     * Supplies the toString fragments and, at indices 8 and 9, the messages for the range checks.
     */
    private static final String[] messages = new String[]{
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))
    };

    /**
     * Only startDate, endDate and errorMessage go unchecked and may be null. Every other argument
     * must pass its Assert check, or construction fails.
     */
    public LogSearch(String name, int maxResultRecords, Date date, Date startDate, Date endDate, UnaryFunction<ExpressionContext, Object> criteria, int completenessPercents, String errorMessage) {
        Assert.notNull(name);
        this.name = name;
        Assert.greater(maxResultRecords, 0L, messages[9]);
        this.maxResultRecords = maxResultRecords;
        Assert.notNull(date);
        this.date = date;
        this.startDate = startDate;
        this.endDate = endDate;
        Assert.notNull(criteria);
        this.criteria = criteria;
        Assert.inRangeInclusive(completenessPercents, 0L, 100L, messages[8]);
        this.completenessPercents = completenessPercents;
        this.errorMessage = errorMessage;
    }

    /**
     * Starts the search at 0 percent progress with no error message.
     */
    public LogSearch(String name,
                     int maxResultRecords,
                     Date date,
                     Date startDate, Date endDate,
                     UnaryFunction<ExpressionContext, Object> criteria) {
        this(name, maxResultRecords, date, startDate, endDate, criteria, 0, null);
    }

    /**
     * Leaves every field at its Java default and bypasses all checks, so the getters can return
     * null and the cap reads 0.
     */
    public LogSearch() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        Assert.notNull(name);
        this.name = name;
    }

    public int getMaxResultRecords() {
        return maxResultRecords;
    }

    public void setMaxResultRecords(int maxResultRecords) {
        Assert.greater(maxResultRecords, 0L, messages[9]);
        this.maxResultRecords = maxResultRecords;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        Assert.notNull(date);
        this.date = date;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public UnaryFunction<ExpressionContext, Object> getCriteria() {
        return criteria;
    }

    public void setCriteria(UnaryFunction<ExpressionContext, Object> criteria) {
        Assert.notNull(criteria);
        this.criteria = criteria;
    }

    public int getCompletenessPercents() {
        return completenessPercents;
    }

    public void setCompletenessPercents(int completenessPercents) {
        Assert.inRangeInclusive(completenessPercents, 0L, 100L, messages[8]);
        this.completenessPercents = completenessPercents;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * True only when there is no error text and progress is exactly 100; a search at 100 percent
     * that has an error message is not complete.
     */
    public boolean completed() {
        return !errorOccurred() && completenessPercents == 100;
    }

    /**
     * Decided entirely by errorMessage through StringTools.isValidString, independent of progress.
     */
    public boolean errorOccurred() {
        return StringTools.isValidString(errorMessage);
    }

    @Override
    public String toString() {
        return messages[5] + name + '\'' +
                messages[4] + maxResultRecords +
                messages[2] + date +
                messages[6] + startDate +
                messages[3] + endDate +
                messages[7] + criteria +
                messages[1] + completenessPercents +
                messages[0] + errorMessage + '\'' +
                '}';
    }

    /**
     * Reversing the operands (o2 against o1) sorts later dates first, and ties fall back to
     * ascending name order. Both date and name must be non-null, so searches built with the no-arg
     * constructor need setDate and setName before they are sorted.
     */
    public static class DateComparator implements Comparator<LogSearch> {
        public int compare(LogSearch o1, LogSearch o2) {
            int result = o2.date.compareTo(o1.date);
            return (result != 0) ? result : o1.name.compareTo(o2.name);
        }
    }

    /**
     * Turns sym into a char array; a one-character input also gets its char XORed with this
     * class's constant.
     */
    private static char[] decodeChars(String sym) {
        char[] chars = sym.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= '\033';
        }
        return chars;
    }

    /**
     * XORs each char with the mask for its position and interns the result.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            chars[i] ^= xorMask(i);
        }
        return new String(chars).intern();
    }

    /**
     * Picks one of five constants by i % 5; for example, i = 4 falls to the default branch and
     * gets mask 27.
     */
    private static int xorMask(int i) {
        int mask;
        switch (i % 5) {
            case 0: {
                mask = 51;
                break;
            }
            case 1: {
                mask = 73;
                break;
            }
            case 2: {
                mask = 117;
                break;
            }
            case 3: {
                mask = 28;
                break;
            }
            default: {
                mask = 27;
                break;
            }
        }

        return mask;
    }
}
