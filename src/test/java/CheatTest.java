/*
 * Copies the JAD with Cheat_Support switched to ON, starts the game from that copy and checks what
 * the '*', '1', '4', '6' and '3' keys change.
 */
import static org.junit.Assert.*;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

/** With Cheat_Support ON, '*' opens stages up to 5, and 1, 4, 6 and 3 act in a stage. */
public class CheatTest
{
    @Test
    public void cheatKeysWithCheatSupportOn() throws Exception
    {
        String jad = new String(Files.readAllBytes(Paths.get("target/SuperBoomBoom.jad")), "UTF-8");
        // String.replace leaves the copy unchanged if the exact text is absent, and the
        // cheatsEnabled check then fails.
        Files.write(Paths.get("target/cheats.jad"), jad.replace("Cheat_Support: OFF", "Cheat_Support: ON").getBytes("UTF-8"));
        Host.start("target/cheats.jad");
        Host.throughSoundQuestion(false);
        assertTrue((Boolean) Host.get("core.GameMidlet", "cheatsEnabled"));
        Host.press('*');
        assertEquals(5, Host.getInt("core.GameState", "clearedStage"));

        Host.set("core.GameState", "clearedStage", -1);
        Host.newGameToStage();
        // Waiting for timeLeft to drop under 160000 makes sure the stage is running before the
        // cheat keys are pressed.
        Host.waitFor("the timer", 10000, () -> Host.getInt("core.GameState", "timeLeft") < 160000);
        Host.press('1');
        assertEquals(10, Host.getInt("core.GameState", "lives"));
        Host.press('4');
        assertTrue(Host.getInt("core.GameState", "timeLeft") <= 5000);
        Host.press('6');
        assertEquals(0, Host.getInt("core.GameState", "lives"));
        Host.press('3');
        Host.waitForScreen("LevelClearScreen", 10000);
    }
}
