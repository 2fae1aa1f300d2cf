/*
 * Shows the end-of-run screen. It turns the remaining progress bonus and the bronze, silver and
 * gold counts in GameState into score, then opens a MenuPanel when a confirm key is pressed. load
 * picks assets by GameState.newGame and paint2 draws the matching layout, so that flag must not
 * change between the two calls. Each onKey call without a panel open advances frameCount and timer
 * and steps the state machine. While the panel is open, onKey forwards keys to it and maps its
 * results to its own return codes.
 */
package menu;

import javax.microedition.lcdui.Image;
import app.gfx.Painter;
import app.gfx.PzxLoader;
import app.gfx.ResourceUtil;
import app.gfx.SoundManager;
import app.gfx.SpriteData;
import core.GameMidlet;
import core.BaseScreen;
import core.GameState;

public class GameOverScreen extends BaseScreen
{
    /**
     * Set by a confirm key in state 2. While non-null it gets every key and is drawn over the
     * layout.
     */
    private MenuBase overlay;
    /**
     * The three sprite sets are loaded only when GameState.newGame is false. The newGame layout
     * uses gameOverImage instead.
     */
    private SpriteData gameOverSprite;
    private SpriteData frameSprite;
    private SpriteData jewelSprite;
    private Image gameOverImage;
    /**
     * 0 fades in, 1 counts bonuses into the score, 2 waits for a confirm key, 3 fades out.
     */
    private int state;
    private int frameCount;
    /**
     * Rises once every third tick, so 8 ticks after a reset it holds 3.
     */
    private int timer;
    private int offset;

    /**
     * Stops sound 19 and the looping sound so neither keeps playing after the screen is left.
     */
    protected void unload()
    {
        if (overlay != null)
            overlay = null;
        if (gameOverSprite != null)
            gameOverSprite = null;
        if (frameSprite != null)
            frameSprite = null;
        if (jewelSprite != null)
            jewelSprite = null;
        SoundManager.stop(19);
        SoundManager.stopLoop();
    }

    protected void paint2()
    {
        // The newGame layout is drawn on black with a message line under the image. The other
        // layout draws the frame with the tally inside it.
        if (GameState.newGame)
        {
            Painter.fillRect(0, 0, GameMidlet.screenWidth, GameMidlet.screenHeight, 0);
            Painter.drawImageAt(gameOverImage, GameMidlet.centerX, 50, 17);
            Painter.drawText(GameMidlet.texts.get(33 + offset), GameMidlet.centerX - gameOverImage.getWidth() / 2, 50 + gameOverImage.getHeight() + 3, gameOverImage.getWidth(), 4);
            if (overlay == null)
                PzxLoader.paintImageOp(GameMidlet.commonImages, 0, GameMidlet.screenHeight, 6, 36);
        } else
        {
            drawFrame(0, 0);
            drawContent(GameMidlet.centerY - 80);
            if (overlay == null)
                PzxLoader.paintImageOp(GameMidlet.commonImages, 0, GameMidlet.screenHeight, 6, 36);
        }
        if (overlay != null)
            overlay.draw();
        if (state == 0)
            drawTransitionIn(0, 0, GameMidlet.screenWidth, GameMidlet.screenHeight, 5, frameCount);
        else
        if (state == 3)
            drawTransitionOut(0, 0, GameMidlet.screenWidth, GameMidlet.screenHeight, 5, frameCount);
    }

    /**
     * Jewel icons and their counts are placed 25 pixels apart from y+20, each with a bar 16 pixels
     * below it. Progress follows at y+96, the boxed score at y+124 and the high score at y+158.
     */
    public void drawContent(int y)
    {
        PzxLoader.paintImageOp(gameOverSprite, GameMidlet.centerX, y-20, 0, 17);
        PzxLoader.paintImageOp(jewelSprite, GameMidlet.centerX-60, y+20, 0, 20);
        PzxLoader.paintImageOp(jewelSprite, GameMidlet.centerX-60, y+45, 1, 20);
        PzxLoader.paintImageOp(jewelSprite, GameMidlet.centerX-60, y+70, 2, 20);
        drawBar(GameMidlet.centerX-75, y+36, 150);
        drawBar(GameMidlet.centerX-75, y+61, 150);
        drawBar(GameMidlet.centerX-75, y+86, 150);
        PzxLoader.paintImageOp(gameOverSprite, GameMidlet.centerX-60, y+95, 3, 20);
        Painter.drawBorderedBox(GameMidlet.centerX-75, y+124, 150, 15, 1, 6299680);
        PzxLoader.paintImageOp(gameOverSprite, GameMidlet.centerX-55, y+113, 2, 20);
        PzxLoader.paintImageOp(gameOverSprite, GameMidlet.centerX-60, y+140, 1, 20);
        Painter.drawNumber(GameMidlet.centerX+70, y+20, GameState.bronzeCount, 8, 1);
        Painter.drawNumber(GameMidlet.centerX+70, y+45, GameState.silverCount, 8, 1);
        Painter.drawNumber(GameMidlet.centerX+70, y+70, GameState.goldCount, 8, 1);
        Painter.drawNumber(GameMidlet.centerX+70, y+96, GameState.progress, 8, 1);
        Painter.drawNumber(GameMidlet.centerX+70, y+124, GameState.score, 8, 0);
        Painter.drawNumber(GameMidlet.centerX+70, y+158, GameState.highScore, 8, 1);
    }

    /**
     * Returns 0 unless the overlay closes with 10, 12, 13 or 14, which map to 12, 2, 4 and 6. The
     * state step runs before the key is read, so a confirm key in state 1 first takes one count-up
     * step.
     */
    public int onKey(int keyCode)
    {
        if (overlay != null)
        {
            int result = overlay.handleKey(keyCode);
            // Any non-zero result closes the panel and zeroes the score, including results that
            // are not mapped below and so give 0.
            if (result != 0)
            {
                GameState.score = 0;
                overlay.reset();
                overlay = null;
            }
            switch (result)
            {
            case 10:
                return 12;

            case 12:
                return 2;

            case 13:
                return 4;

            case 14:
                return 6;
            }
        } else
        {
            tick();
            switch (state)
            {
            case 0:
                // frameCount is 8 on the eighth tick after a reset. In newGame mode there is
                // nothing to count, so the screen goes straight to state 2.
                if (frameCount == 8)
                {
                    if (GameState.newGame)
                    {
                        SoundManager.play(19, false);
                        state = 2;
                    } else
                    {
                        SoundManager.play(22, false);
                    }
                } else
                if (timer > 5 && !SoundManager.isStarted(22))
                {
                    // Reached once timer passes 5, at the sixteenth tick at the earliest, and only
                    // when sound 22 is not reported as started.
                    resetTimer();
                    state = 1;
                }
                break;

            case 1:
                // Move the remaining bonus and jewels into the score a step per tick
                if (!SoundManager.isStarted(21))
                    SoundManager.replayIfIdle(21);
                // Progress drains in steps of 100, 10 or 1, chosen by its size. For example, 215
                // goes to 115, then 15, then 5, then five single steps: eight ticks in all.
                if (GameState.progress > 0)
                {
                    if (GameState.progress > 100)
                    {
                        GameState.progress -= 100;
                        GameState.score += 100;
                    } else
                    if (GameState.progress > 10)
                    {
                        GameState.progress -= 10;
                        GameState.score += 10;
                    } else
                    {
                        GameState.progress--;
                        GameState.score++;
                    }
                } else
                if (GameState.bronzeCount > 0)
                {
                    // Once progress is spent, one jewel is converted per tick: bronze for 5, then
                    // silver for 10, then gold for 20.
                    GameState.bronzeCount--;
                    GameState.score += 5;
                } else
                if (GameState.bronzeCount == 0 && GameState.silverCount > 0)
                {
                    GameState.silverCount--;
                    GameState.score += 10;
                } else
                if (GameState.bronzeCount == 0 && GameState.silverCount == 0 && GameState.goldCount > 0)
                {
                    GameState.goldCount--;
                    GameState.score += 20;
                } else
                if (GameState.bronzeCount == 0 && GameState.silverCount == 0 && GameState.goldCount == 0)
                {
                    resetTimer();
                    state = 2;
                    SoundManager.stopLoop();
                }
                if (GameState.highScore < GameState.score)
                    GameState.highScore = GameState.score;
                break;

            case 3:
                // isTimeUp resets frameCount and timer once timer reaches 5. The state does not
                // change here.
                if (!isTimeUp(5, timer));
                break;
            }
            switch (keyCode)
            {
            default:
                break;

            case -6:
            case -5:
                // Opens the closing panel, type 8 for newGame and 9 otherwise, and silences both
                // sounds.
                if (state == 2)
                {
                    resetTimer();
                    overlay = new MenuPanel();
                    if (GameState.newGame)
                        ((MenuPanel)overlay).setType(8);
                    else
                        ((MenuPanel)overlay).setType(9);
                    SoundManager.stopLoop();
                    SoundManager.stop(19);
                } else
                if (state == 1)
                {
                    // Skip the count-up and add everything at once
                    resetTimer();
                    // Gives the same total as the stepwise count. For example, progress 40 with 2
                    // bronze, 1 silver and 3 gold adds 40+10+10+60 = 120.
                    GameState.score += GameState.progress;
                    GameState.score += GameState.bronzeCount * 5;
                    GameState.score += GameState.silverCount * 10;
                    GameState.score += GameState.goldCount * 20;
                    GameState.progress = 0;
                    GameState.bronzeCount = 0;
                    GameState.silverCount = 0;
                    GameState.goldCount = 0;
                    if (GameState.highScore < GameState.score)
                        GameState.highScore = GameState.score;
                    state = 2;
                    SoundManager.stopLoop();
                }
                break;
            }
        }
        return 0;
    }

    /**
     * Fills the screen, then draws piece 0 at the top and piece 1 against the bottom. Pieces 2 and
     * 3 go down the left and right edges, starting on the last row of piece 0. Ornament 4 is drawn
     * 25 pixels in from each side, at 43 from the top and 25 from the bottom.
     */
    public void drawFrame(int x, int y)
    {
        Painter.fillRect(x, y, GameMidlet.screenWidth, GameMidlet.screenHeight, 8405056);
        PzxLoader.paintImageOp(frameSprite, x, y, 0, 20);
        PzxLoader.paintImageOp(frameSprite, x, y + GameMidlet.screenHeight, 1, 36);
        PzxLoader.paintImageOp(frameSprite, x, (y + frameSprite.frames[0].getHeight()) - 1, 2, 20);
        PzxLoader.paintImageOp(frameSprite, x + GameMidlet.screenWidth, (y + frameSprite.frames[0].getHeight()) - 1, 3, 24);
        PzxLoader.paintImageOp(frameSprite, x + 25, y + 43, 4, 3);
        PzxLoader.paintImageOp(frameSprite, (x + GameMidlet.screenWidth) - 25, y + 43, 4, 3);
        PzxLoader.paintImageOp(frameSprite, x + 25, (y + GameMidlet.screenHeight) - 25, 4, 3);
        PzxLoader.paintImageOp(frameSprite, (x + GameMidlet.screenWidth) - 25, ((y + GameMidlet.screenHeight) - 25 ), 4, 3);
    }

    /**
     * Draws width/10 boxes at a 10-pixel pitch; for 150 that is 15, with the last starting at
     * x+140. Afterwards the clip is set to the whole screen rather than to its previous value.
     */
    public void drawBar(int x, int y, int width)
    {
        // Segments are clipped to the bar's width
        int segments = width / 10;
        Painter.setClip(x, y, width, 4);
        for (int i = 0; i < segments; i++)
            Painter.drawBorderedBox(x + i * 10, y, 7, 3, 1, 6299680);

        Painter.setClip(0, 0, GameMidlet.screenWidth, GameMidlet.screenHeight);
    }

    public void load()
    {
        if (GameState.newGame)
        {
            gameOverImage = Painter.loadImage("gameover_s");
        } else
        {
            gameOverSprite = PzxLoader.loadResource("/gameover.pzx");
            frameSprite = PzxLoader.loadResource("/menu_frame.pzx");
            jewelSprite = PzxLoader.loadResource("/jewel.pzx");
        }
        offset = ResourceUtil.nextInt(2);
    }

    private void tick()
    {
        if (frameCount % 3 == 0)
            timer++;
        frameCount++;
    }

    /**
     * True when intervals is at least ticksPerInterval, for example (5, 5). A true result also
     * resets both counters.
     */
    public boolean isTimeUp(int ticksPerInterval, int intervals)
    {
        if (ticksPerInterval - 1 < intervals)
        {
            resetTimer();
            return true;
        } else
        {
            return false;
        }
    }

    public void resetTimer()
    {
        frameCount = 0;
        timer = 0;
    }
}
