package net.zalrorix;

import app.vpn.core.util.ByteWriter;

public class DnsHeaderWriter {
    byte[] data;
    int offset;

    public DnsHeaderWriter(byte[] data, int offset) {
        this.data = data;
        this.offset = offset;
    }

    public void setAdditionalCount(short i) {
        ByteWriter.writeShort(this.data, this.offset + 10, i);
    }

    public void setAnswerCount(int i) {
        ByteWriter.writeShort(this.data, this.offset + 6, (short) i);
    }

    public void setFlags(short i) {
        ByteWriter.writeShort(this.data, this.offset + 2, i);
    }

    public void setId(short i) {
        ByteWriter.writeShort(this.data, this.offset + 0, i);
    }

    public void setQuestionCount(short i) {
        ByteWriter.writeShort(this.data, this.offset + 4, i);
    }

    public void setRecordValue(int ip) {
        ByteWriter.writeInt(this.data, this.offset + 12, ip);
    }
}
