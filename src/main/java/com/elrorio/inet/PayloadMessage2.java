package com.elrorio.inet;

/**
 * One chunk of a datagram transfer: its sequence, its index in the sequence and the number of chunks.
 */
public class PayloadMessage2 extends AbstractEndpoint<RecordHandler> {

    public final int sourceId;
    public final int targetId;
    public final int flags;
    public final byte[] payload;

    public PayloadMessage2(int type, int sourceId, int targetId, int flags, byte[] payload) {
        super(type);
        this.sourceId = sourceId;
        this.targetId = targetId;
        this.flags = flags;
        // The array is stored as given, not copied, so later changes by the caller show through.
        this.payload = payload;
    }

    @Override
    public void handle(RecordHandler handler) {
        // Double dispatch to RecordHandler.dispatch for this message type.
        handler.dispatch(this);
    }
}
