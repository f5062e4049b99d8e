package com.elrorio.inet.ftp;


public interface LhListener extends ArgumentCommandHandler {
}
