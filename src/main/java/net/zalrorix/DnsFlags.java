package net.zalrorix;

public class DnsFlags {
    public static DnsFlags fromBits(short flags) {
        int v = flags & 65535;
        DnsFlags result = new DnsFlags();
        int bit7 = (v >> 7) & 1;
        int bit2 = (v >> 2) & 1;
        int bit1 = (v >> 1) & 1;
        int bit0 = v & 1;
        int bit15 = v >> 15;
        return result;
    }
}
