/*
 * Writes DNS header fields directly into a byte array at fixed distances from a start index: id at
 * 0, flags at 2, question count at 4, answer count at 6 and additional count at 10.
 */
package net.zalrorix;

import app.vpn.core.util.ByteWriter;

public class DnsHeaderWriter {
    byte[] data;
    int offset;

    public DnsHeaderWriter(byte[] data, int offset) {
        this.data = data;
        this.offset = offset;
    }

    public void setAdditionalCount(short count) {
        ByteWriter.writeShort(this.data, this.offset + 10, count);
    }

    /**
     * Narrows the int count to 16 bits, so a count of 65536 is written as 0.
     */
    public void setAnswerCount(int count) {
        ByteWriter.writeShort(this.data, this.offset + 6, (short) count);
    }

    public void setFlags(short flags) {
        ByteWriter.writeShort(this.data, this.offset + 2, flags);
    }

    public void setId(short id) {
        ByteWriter.writeShort(this.data, this.offset + 0, id);
    }

    public void setQuestionCount(short count) {
        ByteWriter.writeShort(this.data, this.offset + 4, count);
    }

    /**
     * Puts a 4-byte value at offset 12, the first byte after the 12-byte header.
     */
    public void setRecordValue(int ip) {
        ByteWriter.writeInt(this.data, this.offset + 12, ip);
    }
}
