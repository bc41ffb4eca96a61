/*
 * Stores 16- and 32-bit values most significant byte first; the caller must leave 2 or 4 bytes of
 * room from offset.
 */
package app.vpn.core.util;

/**
 * Big-endian writes into a byte array at an offset.
 */
public class ByteWriter {
    public static void writeShort(byte[] data, int offset, short value) {
        // Example: 0x1234 writes 0x12, then 0x34; each cast keeps the low 8 bits.
        data[offset] = (byte) (value >> 8);
        data[offset + 1] = (byte) value;
    }

    public static void writeInt(byte[] data, int offset, int value) {
        data[offset] = (byte) (value >> 24);
        data[offset + 1] = (byte) (value >> 16);
        data[offset + 2] = (byte) (value >> 8);
        data[offset + 3] = (byte) value;
    }
}
