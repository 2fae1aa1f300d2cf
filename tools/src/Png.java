/*
 * PNG writer of the resource generator: flat placeholder pictures, truecolour or indexed.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

final class Png
{
    /** A w x h picture of one RGB colour. */
    static byte[] flat(int w, int h, int rgb)
    {
        byte[] rows = new byte[h * (1 + 3 * w)];
        for (int y = 0, p = 0; y < h; y++)
        {
            rows[p++] = 0;
            for (int x = 0; x < w; x++)
            {
                rows[p++] = (byte) (rgb >> 16);
                rows[p++] = (byte) (rgb >> 8);
                rows[p++] = (byte) rgb;
            }
        }
        return encode(w, h, 2, null, null, rows);
    }

    /**
     * An 8-bit indexed picture: index[y * w + x] into palette (RGB ints); alpha, when given, is the
     * tRNS entry of each palette colour.
     */
    static byte[] indexed(int w, int h, int[] palette, int[] alpha, byte[] index)
    {
        byte[] rows = new byte[h * (1 + w)];
        for (int y = 0, p = 0; y < h; y++)
        {
            rows[p++] = 0;
            System.arraycopy(index, y * w, rows, p, w);
            p += w;
        }
        return encode(w, h, 3, palette, alpha, rows);
    }

    private static byte[] encode(int w, int h, int colourType, int[] palette, int[] alpha, byte[] rows)
    {
        try
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(ihdr);
            d.writeInt(w);
            d.writeInt(h);
            d.write(new byte[] {8, (byte) colourType, 0, 0, 0});
            chunk(out, "IHDR", ihdr.toByteArray());
            if (palette != null)
            {
                byte[] plte = new byte[palette.length * 3];
                for (int i = 0; i < palette.length; i++)
                {
                    plte[i * 3] = (byte) (palette[i] >> 16);
                    plte[i * 3 + 1] = (byte) (palette[i] >> 8);
                    plte[i * 3 + 2] = (byte) palette[i];
                }
                chunk(out, "PLTE", plte);
            }
            if (alpha != null)
            {
                byte[] trns = new byte[alpha.length];
                for (int i = 0; i < alpha.length; i++)
                    trns[i] = (byte) alpha[i];
                chunk(out, "tRNS", trns);
            }
            chunk(out, "IDAT", deflate(rows));
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        }
        catch (IOException e)
        {
            throw new RuntimeException(e);
        }
    }

    private static byte[] deflate(byte[] data)
    {
        Deflater deflater = new Deflater(9);
        deflater.setInput(data);
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished())
            out.write(buf, 0, deflater.deflate(buf));
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException
    {
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(data.length);
        byte[] t = type.getBytes("US-ASCII");
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }
}
