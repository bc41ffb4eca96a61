/*
 * Reads one resource record. It skips the name, keeps the type, skips the 2-byte class and the
 * 4-byte TTL, then copies as many data bytes as the 16-bit length field gives.
 */
package net.zalrorix;

import java.nio.ByteBuffer;

public class DnsRecord {
    public byte[] data;
    public short dataLength;
    private int start;
    public short type;

    public static DnsRecord parse(ByteBuffer buffer) {
        DnsRecord rr = new DnsRecord();
        rr.start = buffer.arrayOffset() + buffer.position();
        DnsMessage.readName(buffer, buffer.arrayOffset());
        rr.type = buffer.getShort();
        buffer.getShort();
        buffer.getInt();
        rr.dataLength = buffer.getShort();
        // Masking makes the length unsigned, from 0 to 65535; if fewer bytes remain, get throws
        // BufferUnderflowException.
        rr.data = new byte[(rr.dataLength & 65535)];
        buffer.get(rr.data);
        return rr;
    }
}
