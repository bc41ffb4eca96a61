/*
 * Reads one question entry, a name followed by a 16-bit type and a 16-bit class, and records where
 * the entry began in the backing array.
 */
package net.zalrorix;

import java.nio.ByteBuffer;

public class DnsQuestion {
    private int end;
    public String name;
    public short qclass;
    private int start;
    public short type;

    public int getEnd() {
        return this.end;
    }

    public int getStart() {
        return this.start;
    }

    public static DnsQuestion parse(ByteBuffer buffer) {
        DnsQuestion q = new DnsQuestion();
        q.start = buffer.arrayOffset() + buffer.position();
        q.name = DnsMessage.readName(buffer, buffer.arrayOffset());
        q.type = buffer.getShort();
        q.qclass = buffer.getShort();
        // end holds the number of bytes the question used, not an end index: a 17-byte name gives
        // 17 + 4 = 21.
        q.end = (buffer.arrayOffset() + buffer.position()) - q.start;
        return q;
    }
}
