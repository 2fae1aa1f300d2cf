/*
 * Part of the resource generator (not written yet).
 */
import java.io.IOException;

final class Levels
{
    static void write() throws IOException
    {
    }
}
