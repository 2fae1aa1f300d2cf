/*
 * Drives TextInput in mode 12 directly, checking letter cycling, digits and key moves, the
 * 8-character limit, and the return codes of delete and confirm.
 */
import static org.junit.Assert.*;

import app.gfx.TextInput;
import org.junit.Test;

/** The multi-tap name entry the ranking rests on (TextInput mode 12, up to 8 characters). */
public class TextInputTest
{
    /**
     * Feeds the keys in order, then reads the entry back capitalized.
     */
    private static String type(TextInput input, int... keys)
    {
        for (int key : keys)
            input.handleKey(key);
        return input.getCapitalized();
    }

    @Test
    public void repeatedKeyCyclesItsLettersThenItsDigit()
    {
        assertEquals("C", type(new TextInput("", 8, 12), '2', '2', '2'));
        // A fourth press of 2 passes its three letters and gives the digit itself.
        assertEquals("2", type(new TextInput("", 8, 12), '2', '2', '2', '2'));
        assertEquals("S", type(new TextInput("", 8, 12), '7', '7', '7', '7'));
        assertEquals("AD", type(new TextInput("", 8, 12), '2', '3'));
        // Key -4 ends the current letter, so the next 2 starts a new A instead of cycling to B.
        assertEquals("AA", type(new TextInput("", 8, 12), '2', -4, '2'));
        assertEquals("A01", type(new TextInput("", 8, 12), '2', '0', '1'));
    }

    @Test
    public void lengthDeleteAndConfirm()
    {
        TextInput input = new TextInput("", 8, 12);
        // The ninth key is dropped once the entry holds 8 characters.
        assertEquals("ADADADAD", type(input, '2', '3', '2', '3', '2', '3', '2', '3', '2'));
        assertEquals("ADADADAE", type(input, '3', '3'));
        // Confirm returns 2 on a non-empty entry and delete returns 0 for each character removed;
        // on an empty entry both return 1.
        assertEquals(2, input.handleKey(-5));
        for (int i = 0; i < 8; i++)
            assertEquals(0, input.handleKey(-7));
        assertEquals("", input.getCapitalized());
        assertEquals("delete on empty leaves the entry", 1, input.handleKey(-7));
        assertEquals("confirm on empty", 1, input.handleKey(-5));
    }
}
