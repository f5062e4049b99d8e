package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ftp.a.Codec;
import com.elrorio.inet.ftp.a.FtpCommand;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class TextCommandCodec implements Codec {

  private static final String[] strings = {decodeConstant(encodeConstant("")), decodeConstant(encodeConstant("")), decodeConstant(encodeConstant(""))};

  public String getName() {
    return strings[1];
  }

  public Class getType() {
    return TransferTypeCommand.class;
  }

  public String getPrefix() {
    return strings[0];
  }

  public boolean isMultiline() {
    return true;
  }

  public void write(FtpCommand command, OutputStream os) throws IOException {
    TransferTypeCommand comment = (TransferTypeCommand) command;
    FtpTokenIO.writeToken(getName(), strings[2], false, false, os);
    FtpTokenIO.writeToken(comment.getText(), strings[2], false, true, os);
  }

  public FtpCommand read(ConnectionContext2 context, InputStream is) throws IOException {
    if (!getName().equalsIgnoreCase(FtpTokenIO.readToken(is, false, strings[2]))) return null;
    String commandText = FtpTokenIO.readToken(is, true, strings[2]);
    return new TransferTypeCommand(context, commandText);
  }

  private static char[] encodeConstant(String constant) {
    char[] chars = constant.toCharArray();
    if (chars.length < 2) chars[0] = (char) (chars[0] ^ '\u0004');
    return chars;
  }

  private static String decodeConstant(char[] chars) {
    for (int i = 0, l = chars.length; i < l; ++i)
      chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? '$' : i % 5 == 1 ? 'u' : i % 5 == 2 ? 'A' : i % 5 == 3 ? 'G' : 4));
    return (new String(chars)).intern();
  }
}
