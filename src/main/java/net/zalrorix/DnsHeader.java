/*
 * Reads the fixed 12-byte DNS header at the buffer's position and remembers the backing array and
 * the absolute start index. Keeping both lets the setters patch the id and count fields in place
 * inside the original message bytes.
 */
package net.zalrorix;

import java.nio.ByteBuffer;

import app.vpn.core.util.ByteWriter;

public class DnsHeader {
    public short additionalCount;
    public short answerCount;
    public short authorityCount;
    public byte[] data;
    public short id;
    public short questionCount;
    public int offset;

    public DnsHeader(byte[] data, int offset) {
        this.offset = offset;
        this.data = data;
    }

    public static DnsHeader parse(ByteBuffer buffer) {
        // Adding arrayOffset makes the start an index into the whole backing array; the buffer
        // must be array-backed, or array() throws.
        DnsHeader header = new DnsHeader(buffer.array(), buffer.arrayOffset() + buffer.position());
        header.id = buffer.getShort();
        // The flags word is read only to advance past bytes 2 and 3; the returned object is not
        // kept.
        DnsFlags.fromBits(buffer.getShort());
        header.questionCount = buffer.getShort();
        header.answerCount = buffer.getShort();
        header.authorityCount = buffer.getShort();
        header.additionalCount = buffer.getShort();
        return header;
    }

    public void setAdditionalCount(short count) {
        ByteWriter.writeShort(this.data, this.offset + 10, count);
    }

    public void setAnswerCount(short count) {
        ByteWriter.writeShort(this.data, this.offset + 6, count);
    }

    public void setAuthorityCount(short count) {
        ByteWriter.writeShort(this.data, this.offset + 8, count);
    }

    public void setId(short id) {
        ByteWriter.writeShort(this.data, this.offset + 0, id);
    }
}
