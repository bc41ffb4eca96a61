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
        DnsHeader header = new DnsHeader(buffer.array(), buffer.arrayOffset() + buffer.position());
        header.id = buffer.getShort();
        DnsFlags.fromBits(buffer.getShort());
        header.questionCount = buffer.getShort();
        header.answerCount = buffer.getShort();
        header.authorityCount = buffer.getShort();
        header.additionalCount = buffer.getShort();
        return header;
    }

    public void setAdditionalCount(short i) {
        ByteWriter.writeShort(this.data, this.offset + 10, i);
    }

    public void setAnswerCount(short i) {
        ByteWriter.writeShort(this.data, this.offset + 6, i);
    }

    public void setAuthorityCount(short i) {
        ByteWriter.writeShort(this.data, this.offset + 8, i);
    }

    public void setId(short i) {
        ByteWriter.writeShort(this.data, this.offset + 0, i);
    }
}
