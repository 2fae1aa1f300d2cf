/*
 * The resource generator: writes every file the game loads into src/main/resources.
 * Run it with tools/generate.sh from the project's top folder.
 */
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Generate
{
    static File out;

    public static void main(String[] args) throws IOException
    {
        out = new File(args.length > 0 ? args[0] : "src/main/resources");
        out.mkdirs();
        Images.write();
        Texts.write();
        Music.write();
        Pzx.write();
        Levels.write();
    }

    static void write(String name, byte[] data) throws IOException
    {
        try (FileOutputStream f = new FileOutputStream(new File(out, name)))
        {
            f.write(data);
        }
    }
}
