package app.gfx;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.rms.RecordStore;

/**
 * Resource loading, buffer management, storage,
 * and general utility functions.
 */
public class ResourceUtil
{
    /** Reads an entire file from the resource bundle into a byte array. */
    public static byte[] readResource(String fileName)
    {
        try
        {
            InputStream is = fileName.getClass().getResourceAsStream(fileName);
            byte[] bytes;
            byte[] buf = new byte[1024];
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int count;
            while ((count = is.read(buf)) != -1)
                baos.write(buf, 0, count);
            is.close();
            bytes = baos.toByteArray();
            baos.close();
            return bytes;
        }
        catch (Exception e)
        {
            System.out.println("fail to read " + fileName + " e:" + e);
        }
        return null;
    }

    /** Shared reusable StringBuffer for formatting operations. */
    private static StringBuffer sharedBuffer;

    public static StringBuffer takeBuffer()
    {
        if (sharedBuffer == null)
            sharedBuffer = new StringBuffer(200);
        else
            sharedBuffer.delete(0, sharedBuffer.length());
        return sharedBuffer;
    }

    private static Random random;

    /** Returns a random integer in the range [0, limit). */
    public static int nextInt(int limit)
    {
        if (random == null)
            random = new Random();
        return Math.abs(random.nextInt()) % limit;
    }

    public static int nextInt()
    {
        if (random == null)
            random = new Random();
        return random.nextInt();
    }

    /** Stores data as the first record of the named record store. */
    public static void saveRecord(String recordName, byte[] data, int length)
    {
        RecordStore rs = null;
        try
        {
            rs = RecordStore.openRecordStore(recordName, true);
            if (rs.getNumRecords() == 0)
                rs.addRecord(data, 0, length);
            else
                rs.setRecord(1, data, 0, length);
        }
        catch (Exception e)
        {
            // ignore
        }
        finally
        {
            try
            {
                rs.closeRecordStore();
            }
            catch (Exception e)
            {
                // ignore
            }
        }
    }

    /** Reads the first record of the named record store, or null on failure. */
    public static byte[] loadRecord(String recordName)
    {
        byte[] data = null;
        RecordStore rs = null;
        try
        {
            rs = RecordStore.openRecordStore(recordName, true);
            data = rs.getRecord(1);
        }
        catch (Exception e)
        {
            // ignore
        }
        finally
        {
            try
            {
                rs.closeRecordStore();
            }
            catch (Exception e)
            {
                // ignore
            }
        }
        return data;
    }

    /** Fast integer square root using Newton's method. */
    public static int isqrt(int n)
    {
        int x = 500;
        int c;
        do
        {
            c = (x + n / x) / 2;
            if (Math.abs(x - c) < 2)
                break;
            x = c;
        }
        while (true);
        return c;
    }
}
