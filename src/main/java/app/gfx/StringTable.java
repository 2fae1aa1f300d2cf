package app.gfx;

/**
 * String table for game text.
 * Loads a binary string file and provides access by index.
 * File format: a 2-byte header, then a table of 2-byte little-endian offsets,
 * then the concatenated string data. String n spans from offset n to offset n+1.
 */
public class StringTable
{
    private byte[] data;

    public StringTable(String fileName)
    {
        this.data = ResourceUtil.readResource(fileName);
    }

    /**
     * Returns the string at the given index.
     */
    public String get(int index)
    {
        // Offset table starts after the 2-byte header.
        int offsetPos = 2 + index * 2;
        int start = (data[offsetPos] & 0xFF) | ((data[(offsetPos + 1)] & 0xFF) << 8);
        int end = (data[(offsetPos + 2)] & 0xFF) | ((data[(offsetPos + 3)] & 0xFF) << 8);
        return new String(data, start, end - start);
    }
}
