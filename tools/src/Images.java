/*
 * Part of the resource generator (not written yet).
 */
import java.io.IOException;

final class Images
{
    static void write() throws IOException
    {
    }
}
