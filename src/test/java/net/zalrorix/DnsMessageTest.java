/*
 * Builds DNS wire bytes by hand and checks two things. DnsMessage.parse must read names,
 * compressed ones included, and must reject buffers of the wrong size. DnsHeader and
 * DnsHeaderWriter must write each header field in its place when the header starts at offset 2.
 */
package net.zalrorix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.nio.ByteBuffer;

import org.junit.Test;

public class DnsMessageTest {
    @Test
    public void parseReadsQuestionsAndAnswersWithCompressedNames() {
        byte[] message = {
                0x12, 0x34, (byte) 0x81, (byte) 0x80, 0, 2, 0, 1, 0, 0, 0, 0,
                7, 'e', 'x', 'a', 'm', 'p', 'l', 'e', 3, 'c', 'o', 'm', 0, 0, 1, 0, 1,
                3, 'w', 'w', 'w', (byte) 0xC0, 12, 0, 28, 0, 1,
                (byte) 0xC0, 29, 0, 1, 0, 1, 0, 0, 1, 44, 0, 4, 10, 0, 0, 7};
        DnsMessage dns = DnsMessage.parse(ByteBuffer.wrap(message));
        assertEquals(0x1234, dns.header.id);
        assertEquals("example.com", dns.questions[0].name);
        assertEquals("www.example.com", dns.questions[1].name);
        assertEquals(28, dns.questions[1].type);
        assertEquals(1, dns.answers[0].type);
        assertArrayEquals(new byte[] {10, 0, 0, 7}, dns.answers[0].data);
        // A pointer to itself ends the name instead of looping.
        byte[] loop = {0, 1, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, (byte) 0xC0, 12, 0, 1, 0, 1};
        assertEquals("", DnsMessage.parse(ByteBuffer.wrap(loop)).questions[0].name);
        // An 11-byte buffer can't hold the 12-byte header, and the 513-byte buffer is rejected as
        // well, so both give null.
        assertNull(DnsMessage.parse(ByteBuffer.wrap(new byte[11])));
        assertNull(DnsMessage.parse(ByteBuffer.wrap(new byte[513])));
    }

    @Test
    public void headerWritesLandAtTheirOffsets() {
        byte[] data = new byte[20];
        new DnsHeader(data, 2).setAuthorityCount((short) 3);
        DnsHeaderWriter writer = new DnsHeaderWriter(data, 2);
        writer.setId((short) 0x0102);
        writer.setFlags((short) 0x8180);
        writer.setQuestionCount((short) 1);
        writer.setAnswerCount(2);
        writer.setAdditionalCount((short) 4);
        // This value lands right after the 12-byte header, at data[14], which is where
        // buffer.getInt reads once parse has consumed the header.
        writer.setRecordValue(0x0A000007);
        ByteBuffer buffer = ByteBuffer.wrap(data, 2, 18);
        DnsHeader header = DnsHeader.parse(buffer);
        assertEquals(0x0102, header.id);
        assertEquals(1, header.questionCount);
        assertEquals(2, header.answerCount);
        assertEquals(3, header.authorityCount);
        assertEquals(4, header.additionalCount);
        assertEquals(0x0A000007, buffer.getInt());
        assertEquals(0, data[0] | data[1]);
    }
}
