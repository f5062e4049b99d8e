/*
 * Reports the state of an upload session to a JavaScript callback. Before the parent writes the
 * callback, prepareWriter fills the model with four values taken from the session's
 * UploadProgress: a state name, a whole-number percent, a progress message and a time message.
 * Message texts come from the given TaggedProperties and are filled in by MessageFormat. Sizes are
 * formatted by SizeFormat and durations by the inner TimeFormat as hours, minutes and seconds.
 */
package com.elrorio.inet.mft.transport.web.servlet.view;

import com.elrorio.inet.mft.transport.web.common.JavaScriptWriter;
import com.elrorio.inet.mft.transport.web.common.SizeFormat;
import com.elrorio.inet.mft.transport.web.multipart.UploadProgress;
import com.elrorio.inet.mft.transport.web.multipart.UploadSession;
import com.elrorio.util.Assert;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.AbstractEvent;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.FieldPosition;
import java.text.Format;
import java.text.MessageFormat;
import java.text.ParsePosition;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class UploadProgressView extends JavaScriptCallbackView {
    
    /**
     * Taken from the session at construction; all four model values are read from it each time
     * prepareWriter runs.
     */
    private final UploadProgress progress;
    private final TaggedProperties resources;
    /**
     * Multiplier applied to progress.getSpeed() for the speed message; a speed of 1000 becomes
     * 1024.0.
     */
    private static final double SPEED_FACTOR = 1.024;
    
    /**
     * Indexes 6 to 9 are model keys, 10 to 15 are state names, and the others are message keys
     * looked up in resources.
     */
    private static final String[] messages = { decodeString(toCharBuffer("")), decodeString(toCharBuffer("")), decodeString(toCharBuffer("")), decodeString(toCharBuffer("")), decodeString(toCharBuffer("")), decodeString(toCharBuffer("")), decodeString(toCharBuffer("")), decodeString(toCharBuffer("")), decodeString(toCharBuffer("")), decodeString(toCharBuffer("")), decodeString(toCharBuffer("")), decodeString(toCharBuffer("")), decodeString(toCharBuffer("")), decodeString(toCharBuffer("")), decodeString(toCharBuffer("")), decodeString(toCharBuffer("")), decodeString(toCharBuffer("")), decodeString(toCharBuffer("")) };


    public UploadProgressView(UploadSession session, TaggedProperties resources) {
        // A null session throws here, before the resources check; resources must be non-null
        // because getMessage reads it without checking.
        progress = session.progress;
        Assert.notNull(resources);
        this.resources = resources;
    }

    @Override
    protected void prepareWriter(Map model, HttpServletRequest request, JavaScriptWriter writer) {
        // The model must be filled before super.prepareWriter, which is handed the same map.
        initModel(model, request);
        super.prepareWriter(model, request, writer);
    }

    private void initModel(Map<String, Object> model, HttpServletRequest request) {
        model.put(messages[9], getState());
        model.put(messages[6], getProgressPercent());
        model.put(messages[7], getProgressMessage());
        model.put(messages[8], getTimeMessage());
    }

    private String getState() {
        // Uploading and Copying report the same state name, and any state not listed falls to
        // messages[12].
        switch (progress.state) {
            case Pending:
                return messages[15];
            case Uploading:
            case Copying:
                return messages[11];
            case Complete:
                return messages[13];
            case Error:
                return messages[14];
            case Canceled:
                return messages[10];
            default:
                return messages[12];
        }
    }

    private String getProgressMessage() {
        // Pending gives an empty message and Complete reuses the copy message; an Error without
        // its own key uses messages[2], and Canceled or any other state uses messages[1].
        switch (progress.state) {
            case Pending:
                return "";
            case Uploading:
                return getUploadProgressMessage();
            case Copying:
            case Complete:
                return getCopyProgressMessage();
            case Error:
                String key = progress.getErrorKey();
                return getMessage(key != null ? key : messages[2]);
            default:
                return getMessage(messages[1]);
        }
    }

    private String getUploadProgressMessage() {
        Format format = new SizeFormat();
        long transferred = progress.getBytesRead();
        long total = progress.getBytesTotal();
        // A total of -1 means the size is unknown, so the shorter message carries only the bytes
        // read and the speed.
        if (total == -1) {
            return getMessage(messages[17], format.format(transferred), getSpeedMessage());
        }
        // Arguments fill {0} bytes read, {1} total, {2} upload progress and {3} speed message in
        // the resource pattern.
        return getMessage(messages[16],
                format.format(transferred),
                format.format(total),
                progress.getUploadProgress(),
                getSpeedMessage());
    }

    private String getCopyProgressMessage() {
        Format format = new SizeFormat();
        // Arguments fill {0} file name, {1} bytes read, {2} total, {3} copy progress and {4} speed
        // message.
        return getMessage(messages[5],
                progress.getFilename(),
                format.format(progress.getBytesRead()),
                format.format(progress.getBytesTotal()),
                progress.getCopyProgress(),
                getSpeedMessage());
    }

    private String getSpeedMessage() {
        return getMessage(messages[0], SPEED_FACTOR * progress.getSpeed());
    }

    private String getTimeMessage() {
        Format format = new TimeFormat();
        long elapsedTime = progress.getElapsedTime(); //milliseconds
        long remainingTime = progress.getRemainingTime(); //milliseconds
        // A remaining time of -1 drops the estimate, leaving elapsed time alone.
        if (remainingTime == -1) {
            return getMessage(messages[3], format.format(elapsedTime));
        }
        return getMessage(messages[4],
                format.format(elapsedTime),
                format.format(remainingTime));
    }

    private String getMessage(String key, Object... args) {
        // Returns null when the key is missing. A call with no extra arguments still gets an empty
        // array, so MessageFormat still runs and handles quotes and braces in the text; only an
        // explicit null array returns the raw text.
        String message = resources.getProperty(key);
        if (args == null || message == null) {
            return message;
        }
        return new MessageFormat(message).format(args);
    }

    private int getProgressPercent() {
        // Upload progress counts while uploading, otherwise copy progress; either is taken as a
        // fraction and turned into a percent.
        return progressPercent(progress.isUploading() ? progress.getUploadProgress() : progress.getCopyProgress());
    }

    private int progressPercent(double percent) {
        // NaN or infinity gives -1. Otherwise the value goes through its decimal string, is
        // rounded half-even to two places and scaled by 100: 0.4567 becomes 0.46 then 46, and
        // 0.125 becomes 0.12 then 12.
        return Double.isNaN(percent) || Double.isInfinite(percent) ? -1 :
                new BigDecimal(String.valueOf(percent))
                        .setScale(2, RoundingMode.HALF_EVEN)
                        .scaleByPowerOfTen(2)
                        .intValue();
    }

    // Decodes an obfuscated string constant
    private static char[] toCharBuffer(String input) {
	    char[] array = input.toCharArray();
	    if (array.length < 2) {
		    array[0] = (char)(array[0] ^ 0x7f);
	    }
	    return array;
    }

    private static String decodeString(char[] array) {
	    for(int i = 0, length = array.length; i < length; i++) {
		    int key;
		    switch (i % 5) {
		    case 0:
			    key = 101;
			    break;
		    case 1:
			    key = 58;
			    break;
		    case 2:
			    key = 101;
			    break;
		    case 3:
			    key = 77;
			    break;
		    default:
			    key = 127;
			    break;
		    }
		    array[i] = (char)(array[i] ^ key);
	    }
	    return new String(array).intern();
    }

    /**
     * Formats a millisecond count as hours, minutes and seconds through a three-argument
     * MessageFormat pattern; whole days are dropped.
     */
    private class TimeFormat extends Format {

        /**
         * Built from the static pattern when each TimeFormat is created, and getTimeMessage
         * creates a new instance on every call.
         */
        private final MessageFormat format = new MessageFormat(pattern);
        
        private static final String pattern = decodeString(stringToChars(""));

        @Override
        public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
            // Accepts any object whose toString is a whole number, such as a Long; any other text
            // throws NumberFormatException.
            return format(Long.valueOf(obj.toString()).longValue(), toAppendTo, pos);
        }

        public StringBuffer format(long millis, StringBuffer toAppendTo, FieldPosition pos) {
            int flag = AbstractView.flag;
            // Hours wrap at 24: 3723000 ms gives 1, 2 and 3, while 90061000 ms, over a day, gives
            // 1, 1 and 1.
            int hours = (int)(millis / 3600000L % 24L);
            int minutes = (int)(millis / 60000L % 60L);
            int seconds = (int)(millis / 1000L % 60L);

            toAppendTo.append(format.format(
                    new Object[] { hours, minutes, seconds }));

            if (flag != 0) {
                AbstractEvent.stateFlag = !AbstractEvent.stateFlag;
            }

            return toAppendTo;
        }

        @Override
        public Object parseObject(String source, ParsePosition pos) {
            return null;
        }

        // Decodes an obfuscated string constant
        private static char[] stringToChars(String input) {
	        char[] array = input.toCharArray();
	        if (array.length < 2) {
		        array[0] = (char)(array[0] ^ 0x47);
	        }
	        return array;
        }

        private static String decodeString(char[] array) {
	        for(int i = 0, length = array.length; i < length; i++) {
		        int key;
		        switch (i % 5) {
		        case 0:
			        key = 41;
			        break;
		        case 1:
			        key = 108;
			        break;
		        case 2:
			        key = 108;
			        break;
		        case 3:
			        key = 38;
			        break;
		        default:
			        key = 71;
			        break;
		        }
		        array[i] = (char)(array[i] ^ key);
	        }
	        return new String(array).intern();
        }
    }
}
