/*
 * Holds the game's progress and settings as static fields and stores part of them as one record
 * named sbbdata. save writes level, lives, score, two flags, volume, difficulty, vibration and
 * player name, then masks the bytes. load reverses this and hands volume, difficulty and vibration
 * back to their owners. Other fields are never stored.
 */
package core;

import app.gfx.ResourceUtil;
import app.gfx.SoundManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class GameState
{
    public static int clearedStage = -1;
    public static int savedLives;
    public static int highScore;

    public static boolean hasSaveData;
    public static boolean storyIntroSeen;
    private static int difficulty = 3;
    public static String playerName = "";
    
    public static int currentStage;
    public static int progress;
    public static int timeLeft;
    public static int goalProgress;
    public static int endlessLives;
    public static int bronzeCount;
    public static int silverCount;
    public static int goldCount;
    public static boolean newGame;
    public static int menuIndex;
    public static int score;
    public static int lives;
    public static int musicTrack;
    public static boolean cheatUsed;

   /**
    * Restores only clearedStage, savedLives and the two flags; highScore and the counters keep their values.
    */
   public static void reset()
   {
       clearedStage = -1;
       savedLives = 5;
       hasSaveData = false;
       storyIntroSeen = false;
   }

    // The record is XOR-masked with a random key byte and ends with that key and a checksum.
    public static void save()
    {
        try
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeInt(clearedStage);
            dos.writeInt(savedLives);
            dos.writeInt(highScore);
            dos.writeBoolean(hasSaveData);
            dos.writeBoolean(storyIntroSeen);
            dos.writeInt(SoundManager.getVolume());
            dos.writeInt(difficulty);
            dos.writeBoolean(SoundManager.isVibrationEnabled());
            dos.writeUTF(playerName);
            byte[] data = baos.toByteArray();
            int len = data.length;
            byte[] w = new byte[len + 2];
            System.arraycopy(data, 0, w, 0, len);
            byte key = (byte)ResourceUtil.nextInt();
            w[len] = key;
            // The checksum starts at 12 and is built from the masked bytes, so load can verify it
            // before unmasking.
            byte checksum = 12;
            for (int i = 0; i < len; ++i)
            {
                // Each byte is XORed with the low byte of key*i, so byte 0 never changes; for
                // example key 5 at i=2 gives mask 10. The masked byte, shifted left by 0, 1 or 2
                // as i%3 cycles, is folded into the checksum.
                byte masked = (byte)(w[i] ^ key * i);
                checksum ^= (byte)(masked << (i % 3));
                w[i] = masked;
            }
            w[len + 1] = checksum;
            ResourceUtil.saveRecord("sbbdata", w, len + 2);
        }
        catch (Exception ex) {}
    }

    public static void load()
    {
        try
        {
            byte[] rec = ResourceUtil.loadRecord("sbbdata");
            // A record shorter than two bytes makes this index negative, which lands in the catch
            // with every field unchanged.
            int end = rec.length - 2;
            byte key = rec[end];
            byte checksum = 12;
            for (int i = 0; i < end; ++i)
            {
                byte masked = rec[i];
                // Rebuilds the checksum from each byte while it is still masked, then unmasks it
                // in place.
                checksum ^= (byte)(masked << (i % 3));
                rec[i] = (byte)(masked ^ key * i);
            }
            // A wrong checksum returns silently with no field changed.
            if (rec[end + 1] != checksum) return;
            ByteArrayInputStream bais = new ByteArrayInputStream(rec);
            DataInputStream dis = new DataInputStream(bais);
            clearedStage = dis.readInt();
            currentStage = clearedStage + 1;
            savedLives = dis.readInt();
            highScore = dis.readInt();
            hasSaveData = dis.readBoolean();
            storyIntroSeen = dis.readBoolean();
            SoundManager.setVolume(dis.readInt());
            difficulty = dis.readInt();
            // Reapplies the difficulty so the frame delay matches the saved value.
            setDifficulty(difficulty);
            SoundManager.setVibrationEnabled(dis.readBoolean());
            playerName = dis.readUTF();
            lives = savedLives;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public static void setDifficulty(int target)
    {
        // Each step above 4 takes 10 ms off the frame: 3 gives 90, 4 gives 80, 6 gives 60.
        GameMidlet.frameDelay = 80 - (target - 4) * 10;
        difficulty = target;
    }

    public static int getDifficulty()
    {
        return difficulty;
    }
}
