/*
 * Marks a CommandHandler for argument commands; it adds no methods.
 */
package com.elrorio.inet.ftp;


public interface ArgumentCommandListener extends CommandHandler {
}
