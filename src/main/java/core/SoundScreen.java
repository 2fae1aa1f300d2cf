/*
 * The two stages share one screen and are chosen by stage. Loading runs inside onKey on the game
 * thread, which poll calls every frame. Leaving with 1 depends on that load having created the
 * loading screen.
 */
package core;

import app.gfx.Painter;
import app.gfx.SoundManager;

import javax.microedition.lcdui.Image;

import menu.MenuBase;

/* 
    First screen: shows the splash image while resources and save data are loaded,
    then lets the user toggle sound
*/

class SoundScreen extends BaseScreen
{
    private Image image;

    /**
     * Set after the first paint, so the splash is visible before the slow load blocks the loop.
     */
    private boolean drawn;
    private boolean timerStarted;
    private int stage;
    private long startTime;

    protected void unload()
    {
        this.image = null;
    }

    public void paint2()
    {
        if (this.stage == 0)
        {
            Painter.fillRect(0, 0, GameMidlet.screenWidth, GameMidlet.screenHeight, 16777215);
            Painter.drawImageAt(this.image, GameMidlet.screenWidth / 2, GameMidlet.screenHeight / 2, 3);
        }
        else
        {
            int boxWidth = 200;
            Painter.fillRect(0, 0, GameMidlet.screenWidth, GameMidlet.screenHeight, 1);
            MenuBase.drawBorderedBox(GameMidlet.centerX - boxWidth / 2, GameMidlet.centerY, boxWidth, 29, 5841974);
            // The highlight bar sits behind ON at +4 or behind OFF at +14, lining up with the
            // labels drawn at +6 and +16.
            if (SoundManager.soundEnabled)
                MenuBase.fillRect(GameMidlet.centerX - boxWidth / 2, GameMidlet.centerY + 4, boxWidth, 10, 14265452);
            else
                MenuBase.fillRect(GameMidlet.centerX - boxWidth / 2, GameMidlet.centerY + 14, boxWidth, 10, 14265452);
            Painter.drawString("SOUND", GameMidlet.centerX, GameMidlet.centerY - 10, 1 | 16);
            Painter.drawString("ON", GameMidlet.centerX, GameMidlet.centerY + 6, 1 | 16);
            Painter.drawString("OFF", GameMidlet.centerX, GameMidlet.centerY + 16, 1 | 16);
        }
        this.drawn = true;
    }

    public int onKey(int key)
    {
        if (this.stage == 0)
        {
            if (this.drawn && !this.timerStarted)
            {
                // The timer starts before loading, so the 2000 ms include load time; if loading
                // takes longer, the screen moves on at the next frame.
                this.startTime = System.currentTimeMillis();
                GameMidlet.instance.loadResources();
                GameState.load();
                if (GameState.hasSaveData)
                    GameState.menuIndex = 1;
                this.timerStarted = true;
            }
            if (this.timerStarted && System.currentTimeMillis() - this.startTime > 2000L)
                this.stage = 1;
        }
        else
        {
            switch (key)
            {
                case -5:
                case 53:
                    // Saves the settings, including the volume picked here, then returns 1 so the
                    // loop loads MenuScreen(0) behind the loading screen.
                    GameState.save();
                    return 1;
                case -2:
                case -1:
                    // Either key flips sound and sets volume 3 or 0 to match, replacing the volume
                    // just read from the save.
                    SoundManager.setSoundEnabled(!SoundManager.soundEnabled);
                    if (SoundManager.soundEnabled)
                        SoundManager.setVolume(3);
                    else
                        SoundManager.setVolume(0);
                    break;
                default:
                    break;
            }
        }
        return 0;
    }

    public void load()
    {
        this.image = Painter.loadImage("ci");
    }
}
