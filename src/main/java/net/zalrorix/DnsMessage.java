/*
 * Parses a whole DNS message from a ByteBuffer. The header comes first, then the question, answer,
 * authority and additional sections in that order, because each section starts where the previous
 * one ended. readName decodes domain names and follows compression pointers by recursing on a new
 * buffer over the same array.
 */
package net.zalrorix;

import java.nio.ByteBuffer;

public class DnsMessage {
    public DnsRecord[] additionals;
    public DnsRecord[] answers;
    public DnsRecord[] authorities;
    public DnsHeader header;
    public int length;
    public DnsQuestion[] questions;

    public static DnsMessage parse(ByteBuffer buffer) {
        // 12 bytes is the header size, and anything above 512 is rejected, so only messages of 12
        // to 512 bytes parse.
        if (buffer.limit() < 12) {
            return null;
        }
        if (buffer.limit() > 512) {
            return null;
        }
        DnsMessage dns = new DnsMessage();
        dns.length = buffer.limit();
        dns.header = DnsHeader.parse(buffer);
        DnsHeader dnsHeader = dns.header;
        // Masking with 65535 reads the count as unsigned, so a field of all ones becomes 65535 and
        // fails the cap check instead of going negative as a short.
        int qCount = dnsHeader.questionCount & 65535;
        // Caps of 2 questions and 50 records per section bound the array sizes taken from header
        // counts; any count over its cap returns null.
        if (qCount <= 2) {
            int aCount = dnsHeader.answerCount & 65535;
            if (aCount <= 50) {
                int nsCount = dnsHeader.authorityCount & 65535;
                if (nsCount <= 50) {
                    int arCount = dnsHeader.additionalCount & 65535;
                    if (arCount <= 50) {
                        dns.questions = new DnsQuestion[qCount];
                        dns.answers = new DnsRecord[aCount];
                        dns.authorities = new DnsRecord[nsCount];
                        dns.additionals = new DnsRecord[arCount];
                        // A truncated message surfaces as BufferUnderflowException from the
                        // section parsers, not as null.
                        for (int i = 0; i < dns.questions.length; i++) {
                            dns.questions[i] = DnsQuestion.parse(buffer);
                        }
                        for (int i = 0; i < dns.answers.length; i++) {
                            dns.answers[i] = DnsRecord.parse(buffer);
                        }
                        for (int i = 0; i < dns.authorities.length; i++) {
                            dns.authorities[i] = DnsRecord.parse(buffer);
                        }
                        for (int i = 0; i < dns.additionals.length; i++) {
                            dns.additionals[i] = DnsRecord.parse(buffer);
                        }
                        return dns;
                    }
                }
            }
        }
        return null;
    }

    /**
     * offset is the array index where the message begins; it is added to pointer values because
     * pointers count from the start of the message.
     */
    public static String readName(ByteBuffer buffer, int offset) {
        int len = 0;
        StringBuilder result = new StringBuilder();
        while (buffer.hasRemaining()) {
            len = buffer.get() & 255;
            if (len <= 0) {
                break;
            } else if ((len & 192) == 192) {
                if (!buffer.hasRemaining()) {
                    return result.toString();
                }
                // The array index of the pointer's first byte, one before the current position.
                int pointerPos = buffer.arrayOffset() + buffer.position() - 1;
                int target = ((len & 63) << 8 | (buffer.get() & 255)) + offset;
                // a compression pointer refers to a prior occurrence of the name in the message
                if (target >= pointerPos) {
                    return result.toString();
                }
                int end = buffer.arrayOffset() + buffer.limit();
                // compressed name: the remaining labels are read from the pointed-to position
                return result.append(readName(ByteBuffer.wrap(buffer.array(), target, end - target), offset)).toString();
            } else {
                while (len > 0 && buffer.hasRemaining()) {
                    result.append((char) (buffer.get() & 255));
                    len--;
                }
                result.append('.');
            }
        }
        // len is 0 here only when the last label was fully read, so a label cut short by the
        // buffer end keeps its trailing dot.
        if (len == 0 && result.length() > 0) {
            result.deleteCharAt(result.length() - 1);
        }
        return result.toString();
    }
}
