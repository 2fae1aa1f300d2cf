/*
 * Pauses the running MIDlet from the main menu through the emulator bridge, checks that a DOWN key
 * leaves the menu's row unchanged while paused, then that FIRE clears the paused flag and the next
 * DOWN moves the row by one again.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The host pauses the MIDlet; RESUME shows until fire or 5. */
public class PauseTest
{
    @Test
    public void pauseAppHoldsTheGameUntilFire() throws Exception
    {
        Host.toMenu();
        MIDletBridge.getMIDletAccess().pauseApp();
        assertTrue((Boolean) Host.get("core.GameMidlet", "paused"));
        Object menu = Host.screen();
        int row = (Integer) Host.get(menu, "selectedRow");
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(Host.DOWN);
        // The pause gives a key that was handled time to move the row before the check, so an
        // unchanged row means the key was held back.
        Thread.sleep(300);
        assertEquals("keys do not reach the paused screen", row, Host.get(menu, "selectedRow"));
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(Host.FIRE);
        Host.waitFor("the resume", 2000, () -> !(Boolean) Host.get("core.GameMidlet", "paused"));
        Host.press(Host.DOWN);
        assertEquals(row + 1, Host.get(menu, "selectedRow"));
    }
}
