/*
 * Public mutable option fields for a transfer; since the constructor is private, instances come
 * only from defaults(), which turns on preview, download, forward and notify and sets count to 8
 * and type to 2.
 */
package com.elrorio.inet.mft.subsystems.adhoctransfer;

class TransferOptions {

    public static TransferOptions defaults() {
        TransferOptions defaults = new TransferOptions();
        defaults.count = DEFAULT_COUNT;
        defaults.allowPreview = true;
        defaults.allowDownload = true;
        defaults.allowForward = true;
        defaults.allowNotify = true;
        defaults.type = DEFAULT_TYPE;
        return defaults;
    }

    public int count;
    public boolean allowPreview;
    public boolean allowDownload;
    public boolean allowForward;
    public boolean allowNotify;
    public int type;

    public static final int DEFAULT_COUNT = 8;
    public static final int DEFAULT_TYPE = 2;

    private TransferOptions() {}
}
