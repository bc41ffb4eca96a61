/*
 * Builds a DnsFlags object from a 16-bit flags value; the result keeps nothing from the argument.
 */
package net.zalrorix;

public class DnsFlags {
    public static DnsFlags fromBits(short flags) {
        DnsFlags result = new DnsFlags();
        return result;
    }
}
