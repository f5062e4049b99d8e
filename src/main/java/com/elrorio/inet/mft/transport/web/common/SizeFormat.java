package com.elrorio.inet.mft.transport.web.common;

import com.elrorio.util.ByteFormat;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;

/** Formats a byte count readably ("1.5 MB") through ByteFormat; it parses nothing. */
public class SizeFormat extends Format {

    @Override
    public StringBuffer format(Object number, StringBuffer toAppendTo, FieldPosition pos) {
        return toAppendTo.append(ByteFormat.format(((Number) number).doubleValue()));
    }

    @Override
    public Object parseObject(String source, ParsePosition pos) {
        return null;
    }
}
