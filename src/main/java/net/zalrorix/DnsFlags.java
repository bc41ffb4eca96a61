package net.zalrorix;

public class DnsFlags {
    public static DnsFlags fromBits(short flags) {
        return new DnsFlags();
    }
}
