/*
 * Opens row 4's dialog, waits until it has counted more than one page, and checks paging right,
 * paging left with wrap-around, and closing.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Help and about pages, left/right turn the page, the right soft key closes. */
public class HelpTest
{
    @Test
    public void pagesTurnBothWaysAndTheSoftKeyCloses() throws Exception
    {
        Host.toMenu();
        Host.chooseRow(4);
        Object dialog = Host.get(Host.screen(), "subScreen");
        assertEquals("OptionDialog", dialog.getClass().getSimpleName());
        // maxIndex is polled for up to 2 s because it may not be set when the dialog first shows.
        Host.waitFor("the pages counted", 2000, () -> ((Integer) Host.get(dialog, "maxIndex")) > 1);
        int last = (Integer) Host.get(dialog, "maxIndex");
        Host.press(Host.RIGHT);
        assertEquals(1, Host.get(dialog, "selected"));
        Host.press(Host.LEFT);
        // The second LEFT goes from page 0 to page maxIndex.
        Host.press(Host.LEFT);
        assertEquals("wraps to the last page", last, Host.get(dialog, "selected"));
        Host.press(Host.RIGHT_SOFT);
        assertNull(Host.get(Host.screen(), "subScreen"));
    }
}
