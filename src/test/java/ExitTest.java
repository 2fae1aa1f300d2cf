import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The exit question, the copyright screen, the MIDlet ends. */
public class ExitTest
{
    @Test
    public void clearKeyAsksAndYesEndsTheMidlet() throws Exception
    {
        Host.toMenu();
        Object midlet = MIDletBridge.getCurrentMIDlet();
        Host.press(Host.CLEAR);
        Object question = Host.get(Host.screen(), "subScreen");
        assertEquals(4, Host.get(question, "type"));
        Host.press(Host.FIRE);
        assertNull("no closes the question", Host.get(Host.screen(), "subScreen"));
        Host.chooseRow(6);
        Host.press(Host.LEFT);
        Host.press(Host.FIRE);
        Host.waitForScreen("CopyrightScreen", 5000);
        // A new getCurrentMIDlet value is taken to mean the old MIDlet has ended.
        Host.waitFor("the MIDlet's end", 10000, () -> MIDletBridge.getCurrentMIDlet() != midlet);
    }
}
