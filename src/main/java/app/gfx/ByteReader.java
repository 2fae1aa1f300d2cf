package app.gfx;

/**
 * Byte reader with sequential reads that track the position
 * and random-access reads at a given offset.
 */
public class ByteReader
{
    public byte[] data;
    public int position = 0;

    public ByteReader(byte[] data)
    {
        this.data = data;
    }

    /**
     * Read a 4-byte little-endian integer at the cursor position,
     * advancing the cursor by 4.
     */
    public int readInt()
    {
        return (data[position++] & 0xFF) << 0 | (data[position++] & 0xFF) << 8
                | (data[position++] & 0xFF) << 16 | (data[position++] & 0xFF) << 24;
    }

    /**
     * Reads an 8-byte little-endian long (as two sequential int reads).
     */
    public long readLong()
    {
        long low = readInt();
        long high = readInt() & 0xFFFFFFFFL;
        return high << 32 | low & 0xFFFFFFFFL;
    }

    // ==================== Offset-based reads ====================

    /**
     * Read a single byte at the given offset.
     */
    public byte readByteAt(int offset)
    {
        return data[offset];
    }

    /**
     * Read a 2-byte little-endian short at the given offset.
     */
    public short readShortAt(int offset)
    {
        return (short) ((data[offset] & 0xFF) << 0 | (data[(++offset)] & 0xFF) << 8);
    }

    /**
     * Read a 4-byte little-endian int at the given offset.
     */
    public int readIntAt(int offset)
    {
        return (data[offset] & 0xFF) << 0 | (data[(++offset)] & 0xFF) << 8
                | (data[(++offset)] & 0xFF) << 16 | (data[(++offset)] & 0xFF) << 24;
    }

    /**
     * Read a 4-byte big-endian int at the given offset.
     */
    public int readBigEndianIntAt(int offset)
    {
        int b0 = (data[offset] & 0xFF);
        offset++;
        int b1 = (data[offset] & 0xFF);
        offset++;
        int b2 = (data[offset] & 0xFF);
        offset++;
        int b3 = (data[offset] & 0xFF);
        return b3 << 0 | b2 << 8 | b1 << 16 | b0 << 24;
    }

    /**
     * Read an 8-byte little-endian long at the given offset.
     */
    public long readLongAt(int offset)
    {
        long v0 = readIntAt(offset) & 0xFFFFFFFFL;
        long v1 = readIntAt(offset + 4) & 0xFFFFFFFFL;
        return v1 << 32 | v0;
    }

    /**
     * Read a string of the given length from the given offset (trimmed).
     */
    public String readString(int offset, int length)
    {
        String str = null;
        try
        {
            str = new String(data, offset, length);
        }
        catch (Exception e)
        {
        }
        return str.trim(); // Remove leading and trailing spaces and null bytes.
    }
}
