/*
 * Runs the title screen and the seven-row main menu, with an optional modal panel drawn on top.
 * State 0 shows the title and switches to state 1 on the first real key once the blink counter
 * passes 5; state 1 draws the sky, background, clouds and menu rows. onKey also does the per-tick
 * work: it advances the animation counters, moves clouds and the cursor and opens panels, and
 * while a panel is open it forwards keys to it and maps its result codes to the value returned to
 * the caller. menuSprites and fontSprites are static so drawFrame and the panels can draw with
 * them while this screen is loaded.
 */
package menu;

import core.GameMidlet;
import core.GameState;
import core.BaseScreen;
import game.Drifter;
import app.gfx.Painter;
import app.gfx.PzxLoader;
import app.gfx.ResourceUtil;
import app.gfx.SoundManager;
import app.gfx.SpriteData;
import javax.microedition.lcdui.Image;

public class MenuScreen extends BaseScreen
{
    /**
     * 0 for the title, 1 for the main menu; taken from the constructor argument.
     */
    private int state;

    // cursor
    private int selectedRow;

    // resources
    public static SpriteData menuSprites;
    /**
     * Loaded only when null and kept across loads until releaseFontSprites clears it.
     */
    public static SpriteData fontSprites;

    public Image titleBackground;
    public Image titleImage;
    public Image pressPrompt;
    public Image copyrightImage;
    private Drifter[] clouds;

    /**
     * While set, this panel receives every key and the tick counters stop advancing, so animations
     * pause under it.
     */
    private MenuBase subScreen;

    /**
     * frameTick counts each onKey call made without a panel and drives the four-frame row
     * animation; blinkTick counts every second one and drives blinking and the title's key delay.
     */
    private int frameTick;
    private int blinkTick;

    public MenuScreen(int type)
    {
        this.state = type;
        // Restores the row last confirmed, kept in GameState.menuIndex.
        this.selectedRow = GameState.menuIndex;
    }

    public void load()
    {
        // Title images are loaded only when starting on the title, since the main menu never draws
        // them.
        loadAssets();
        if (state == 0)
        {
            loadTitleImages();
        }
    }

    private void loadAssets()
    {
        SoundManager.loadTitle();
        menuSprites = PzxLoader.loadResource("/menu_ui.pzx");

        // menuSprites is reloaded on every load, but the font sprites are reused if still present.
        if (fontSprites == null)
            fontSprites = PzxLoader.loadResource("/menu_font.pzx");
        // Drifter
        Drifter.image = PzxLoader.loadResource("/cloud.pzx");

        if (titleBackground == null)
            titleBackground = Painter.loadImage("title_bg0");

        if (clouds == null)
            clouds = new Drifter[10];
        // Each of the 10 clouds is rebuilt with a random value in 0..3, even when the array
        // already exists.
        for (int i = 0, len = clouds.length; i < len; i++)
        {
            int ran = ResourceUtil.nextInt(4);
            clouds[i] = new Drifter(i, ran);
        }
    }

    private void loadTitleImages()
    {
        copyrightImage = Painter.loadImage("copyright2007");
        titleImage = Painter.loadImage("title_ex");
        pressPrompt = Painter.loadImage("press");
    }

    protected void unload()
    {
        subScreen = null;
        releaseImages();
        clouds = null;

        titleBackground = null;

        // With the static sprites cleared, drawFrame and the panels must not draw until the next
        // load.
        Drifter.image = null;
        menuSprites = null;
        releaseFontSprites();
        SoundManager.stopLoop();
    }

    public static void releaseFontSprites()
    {
        if (fontSprites != null)
        {
            fontSprites = null;
        }
    }

    /**
     * Also called when leaving the title, so the title-only images are dropped as soon as state 1
     * starts.
     */
    private void releaseImages()
    {
        copyrightImage = null;
        pressPrompt = null;
        titleImage = null;
        System.gc();
    }

    protected void paint2()
    {
        Painter.fillRect(0, 0, GameMidlet.screenWidth, GameMidlet.screenHeight, 0);
        switch (state)
        {
            case 0: // Title screen.
                drawTitle();
                break;
            case 1: // Main menu.
                Painter.fillRect(0, 0, GameMidlet.screenWidth, GameMidlet.screenHeight, 0x2192D9);
                Painter.drawImageAt(titleBackground, GameMidlet.screenWidth / 2, GameMidlet.screenHeight, 33);
                drawClouds();
                drawSelector(GameMidlet.centerX, GameMidlet.centerY - 80, 23, 17);
                // The hint sprite shows only without a panel and shifts one pixel with blinkTick
                // parity.
                if (subScreen == null)
                    PzxLoader.paintImage(menuSprites, 1, GameMidlet.screenHeight - 22 + blinkTick % 2, 16);
                break;
        }
        if (subScreen != null)
            subScreen.draw();
    }

    /**
     * Draws 7 rows spaced min pixels apart. The selected row cycles four entries, i * 4 +
     * frameTick % 4, so row 2 at frameTick 5 uses entry 9; other rows use the still entry 28 + i,
     * whose first piece x also places the cursor.
     */
    private void drawSelector(int x, int y, int min, int letterSpace)
    {
        int i, x1;
        for (i = 0; i < 7; i++)
        {
            x1 = i * min;
            if (i == selectedRow)
            {
                PzxLoader.paintEntry(fontSprites, x, y + x1 + 6, i * 4 + frameTick % 4);
            }
            else
            {
                PzxLoader.paintEntry(fontSprites, x,
                        y + x1 + 6, 28 + i);
            }
        }
        // Blinking cursor beside the selected row.
        PzxLoader.paintEntry(GameMidlet.commonImages, x - 6 + fontSprites.pieces[28 + selectedRow].xs[0] - 10,
                y + selectedRow * min + 14,
                16 + blinkTick % 2);
    }

    private void drawTitle()
    {
        Painter.drawImageAt(titleImage, GameMidlet.centerX, 0, 17);
        Painter.drawImageAt(copyrightImage, GameMidlet.centerX, GameMidlet.screenHeight - 2, 33);
        // The prompt appears only after blinkTick exceeds 5, then blinks on even counts.
        if (blinkTick > 5)
        {
            if (blinkTick % 2 == 0)
            {
                Painter.drawImageAt(pressPrompt, GameMidlet.centerX, GameMidlet.centerY, 33);
            }
        }
    }

    public void drawClouds()
    {
        for (int i = 0; i < 10; i++)
            clouds[i].draw();
    }

    public void updateClouds()
    {
        for (int i = 0; i < 10; i++)
            clouds[i].update();
    }

    public int onKey(int key)
    {
        // Any nonzero panel result closes the panel; codes 10, 11 and 12 become 12, 5 and 2, and
        // other codes just close it and return 0.
        if (subScreen != null)
        {
            int menustate = subScreen.handleKey(key);
            if (menustate != 0)
            {
                subScreen.reset();
                subScreen = null;
            }

            switch (menustate)
            {
                case 10:
                    return 12;
                case 11:
                    return 5;
                case 12:
                    return 2;
            }
        }
        else
        {
            advanceTick();
            // Past two ticks, sound 23 is asked to replay if idle, which brings music back after a
            // panel stopped the loop.
            if (frameTick > 2)
                SoundManager.replayIfIdle(23);

            if (this.state == 0)// Title
            {
                // Key -99 does not count as a press; any other key leaves the title only once
                // blinkTick exceeds 5, which happens on the 11th tick from zero.
                if (blinkTick > 5)
                    if (key != -99)
                    {
                        releaseImages();
                        state = 1;
                    }
            }
            else
            {
                updateClouds();
                switch (key)
                {
                    case -8:
                        subScreen = new MenuPanel();
                        ((MenuPanel) subScreen).setType(4);
                        SoundManager.stopLoop();
                        break;
                    case -5:
                    case -6:
                        // The confirmed row is remembered so the cursor returns to it next time.
                        GameState.menuIndex = selectedRow;
                        switch (selectedRow)
                        {
                            case 0:
                                SoundManager.stopLoop();
                                GameState.newGame = true;
                                // Row 0 starts after the last cleared stage; with save data it
                                // first asks through dialog 7, whose yes resets and saves the
                                // state, otherwise it returns 5 at once.
                                GameState.currentStage = GameState.clearedStage + 1;
                                {
                                    if (GameState.hasSaveData)
                                    {
                                        subScreen = new MenuPanel();
                                        ((MenuPanel) subScreen)
                                                .setType(7);
                                    }
                                    else
                                        return 5;
                                }
                                break;
                            case 1:
                                SoundManager.stopLoop();
                                GameState.newGame = true;
                                // Row 1 returns 6 only with save data; without it, message dialog
                                // 10 is shown instead.
                                if (GameState.hasSaveData)
                                {
                                    GameState.currentStage = GameState.clearedStage + 1;
                                    return 6;
                                }
                                else
                                {
                                    subScreen = new MenuPanel();
                                    ((MenuPanel) subScreen)
                                            .setType(10);
                                }

                                break;
                            case 2:
                                GameState.currentStage = -1;
                                GameState.newGame = false;
                                return 4;
                            case 3:
                            {
                                // Passing this screen as owner selects the sprite-based options
                                // layout.
                                subScreen = new OptionsPanel(this);
                                SoundManager.stopLoop();
                            }
                            break;
                            case 4:
                                subScreen = new OptionDialog(this);
                                SoundManager.stopLoop();
                                break;
                            case 5:
                                subScreen = new ScoreSubmitMenu();
                                SoundManager.stopLoop();
                                break;
                            case 6:
                            {
                                subScreen = new MenuPanel();
                                ((MenuPanel) subScreen)
                                        .setType(4);
                                SoundManager.stopLoop();
                            }
                            break;
                        }
                        break;

                    case -1:
                        if (selectedRow > 0)
                            selectedRow--;
                        else
                            selectedRow = 6;
                        break;
                    case -2:
                        if (selectedRow < 6)
                            selectedRow++;
                        else
                            selectedRow = 0;
                        break;
                    // With cheatsEnabled, key 42 marks stages up to 5 as cleared and sets
                    // cheatUsed.
                    case 42:
                        if (GameMidlet.cheatsEnabled)
                        {
                            GameState.clearedStage = 5;
                            GameState.cheatUsed = true;
                        }
                        break;
                }
            }
        }
        return 0;
    }

    private void advanceTick()
    {
        // blinkTick rises when frameTick is even before its increment, so the first call takes it
        // to 1 and every second call after that adds one.
        if (frameTick % 2 == 0)
            blinkTick++;
        frameTick++;
    }

    /**
     * Needs menuSprites loaded. Fills the box, draws a white outline one pixel outside it and a
     * black one on its edge, then places corner pieces 10 to 13 and top piece 9 from menuSprites.
     */
    public static void drawFrame(int ax, int ay, int w, int h)
    {
        Painter.fillRect(ax, ay, w, h, 0x804040);
        Painter.drawRect(ax - 1, ay - 1, w + 2, h + 2, 0xffffff);
        Painter.drawRect(ax, ay, w, h, 0);

        int y = ay - 1;
        PzxLoader.paintImageOp(menuSprites, ax - 4, y, 10, 20);
        PzxLoader.paintImageOp(menuSprites, ax + w + 5, y, 11, 24);
        y = ay + h + 2;
        PzxLoader.paintImageOp(menuSprites, ax - 4, y, 12, 36);
        PzxLoader.paintImageOp(menuSprites, ax + w + 5, y, 13, 40);
        PzxLoader.paintImageOp(menuSprites, ax + (w / 2), ay - 10, 9, 17);
    }
}
