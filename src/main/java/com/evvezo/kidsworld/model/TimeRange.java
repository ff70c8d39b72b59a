/*
 * Packs a daily window into one int: bit 31 is the block flag, bits 12 to 23 hold the start and
 * bits 0 to 11 the end. For example, start 480 and end 1230 without the block flag encode to
 * 480*4096+1230 = 1967310.
 */
package com.evvezo.kidsworld.model;

public final class TimeRange {
    static final int BLOCK_FLAG = 1 << 31;
    final private int START_MASK = 0xFFF << 12;
    final private int END_MASK = 0xFFF;
    int blockFlag = BLOCK_FLAG;
    int start = 0;
    /**
     * The constructor's decode overwrites these defaults.
     */
    int end = 26 * 60;

    TimeRange(int encoded) {
        decode(encoded);
    }

    public final int encode() {
        // start and end must fit in 12 bits, 0 to 4095, for decode to return them unchanged.
        return blockFlag | end | (start << 12);
    }

    public final void decode(int encodedTimeRangeFromServer) {
        this.blockFlag = (encodedTimeRangeFromServer & BLOCK_FLAG) != 0 ? BLOCK_FLAG : 0;
        this.start = (encodedTimeRangeFromServer & START_MASK) >> 12;
        this.end = encodedTimeRangeFromServer & END_MASK;
    }
}
