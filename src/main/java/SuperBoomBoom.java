/*
 * Entry point: shows the game canvas when constructed, starts its loop thread on startApp and
 * passes pauseApp on to the canvas pause.
 */
import core.GameMidlet;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class SuperBoomBoom extends MIDlet
{
    private GameMidlet gameCanvas = new GameMidlet(this);
    private Display display = Display.getDisplay(this);

    public SuperBoomBoom()
    {
        this.display.setCurrent(gameCanvas);
    }

    public void startApp()
    {
        // A Java thread can be started only once, so later startApp calls skip startThread.
        if (this.gameCanvas.initialized) // Checking if is initialized
            return;
        
        this.gameCanvas.startThread();
    }

    public void pauseApp()
    {
        GameMidlet.pause();
    }

    public void destroyApp(boolean unconditional)
    {
    }
}
