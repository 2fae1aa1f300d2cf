/*
 * Plays the opening story: a looping background from the sprite sheet, a stage-specific overlay
 * and, in most stages, a page of text. Text stages move on only when the player presses -5 or -6,
 * one page at a time through subStep. paint2 itself advances the fade-in, a 14-frame animation and
 * the fade-out. frame is bumped both by onKey every third update and by the transitions in paint2.
 * Once stage reaches 9, or on key -7, onKey returns 6.
 */
package menu;

import app.gfx.Painter;
import app.gfx.PzxLoader;
import app.gfx.SoundManager;
import app.gfx.SpriteData;
import core.GameState;
import core.GameMidlet;
import core.BaseScreen;

public class IntroScreen extends BaseScreen {

    private int timer;
    private int frame;
    private int stage;
    public SpriteData image;
    public int[] frameDelays = { 5, 10, 10, 12, 6, 12, 15, 15, 4 };
    private int textX;
    private int textY;
    private int textWidth;
    private int originX;
    private int originY;
    private int pageCount;
    private int subStep;
    private int linesPerPage;

    public IntroScreen() {
        GameState.hasSaveData = true;

        GameState.save();
    }

    protected void unload() {
        if (image != null) {
            image = null;
        }

        SoundManager.stopLoop();
    }

    public void paint2() {
        Painter.fillRect(0, 0, GameMidlet.screenWidth, GameMidlet.screenHeight, 0);

        // The first three stages loop background entries 1 to 4, later ones loop entries 5 to 8.
        if (stage <= 2) {
            drawImage(originX, originY, frame % 4 + 1);
        } else {
            drawImage(originX, originY, frame % 4 + 5);
        }

        switch (stage) {
            case 0 :
                // Passing frame++ lets painting drive the fade; once frame reaches 5 the first
                // text stage begins at page 0.
                drawTransitionIn(originX, originY, GameMidlet.screenWidth, 100, 5, frame++);
                if (frame >= 5) {
                    reset();
                    subStep = 1;
                    stage++;
                }
                break;
            case 1 :
                drawImage(originX, originY, frame % 3 + 26);

                // Stored for advance, which uses it to tell when this stage's last page has been
                // shown.
                pageCount = Painter.countLines(GameMidlet.texts.get(16), textWidth, linesPerPage);
                Painter.drawPagedText(GameMidlet.texts.get(16), textX, textY, textWidth, linesPerPage, subStep - 1, 3, 4);
                break;
            case 2 :
                drawImage(originX, originY, frame % 3 + 23);

                pageCount = Painter.countLines(GameMidlet.texts.get(17), textWidth, linesPerPage);
                Painter.drawPagedText(GameMidlet.texts.get(17), textX, textY, textWidth, linesPerPage, subStep - 1, 3, 4);
                break;
            case 3 :
                // With pageCount 0 a key press skips straight to the next stage; otherwise the
                // 14-entry animation ends itself at frame 13.
                pageCount = 0;
                drawImage(originX, originY, frame % 14 + 9);

                if (frame >= 13) {
                    reset();
                    subStep = 1;
                    stage++;
                }
                break;
            case 4 :
                drawImage(originX, originY, frame % 2 + 21);
                drawImage(originX, originY, frame % 3 + 29);

                pageCount = Painter.countLines(GameMidlet.texts.get(18), textWidth, linesPerPage);
                Painter.drawPagedText(GameMidlet.texts.get(18), textX, textY, textWidth, linesPerPage, subStep - 1, 3, 4);
                break;
            case 5 :
                drawImage(originX, originY, frame % 3 + 26);
                drawImage(originX, originY, frame % 2 + 21);

                pageCount = Painter.countLines(GameMidlet.texts.get(19), textWidth, linesPerPage);
                Painter.drawPagedText(GameMidlet.texts.get(19), textX, textY, textWidth, linesPerPage, subStep - 1, 3, 4);
                break;
            case 6 :
                drawImage(originX, originY, frame % 3 + 23);
                drawImage(originX, originY, frame % 2 + 21);

                pageCount = Painter.countLines(GameMidlet.texts.get(20), textWidth, linesPerPage);
                Painter.drawPagedText(GameMidlet.texts.get(20), textX, textY, textWidth, linesPerPage, subStep - 1, 3, 4);
                break;
            case 7 :
                drawImage(originX, originY, frame % 3 + 26);
                drawImage(originX, originY, frame % 2 + 21);

                pageCount = Painter.countLines(GameMidlet.texts.get(21), textWidth, linesPerPage);
                Painter.drawPagedText(GameMidlet.texts.get(21), textX, textY, textWidth, linesPerPage, subStep - 1, 3, 4);
                break;
            case 8 :
                pageCount = 0;
                drawImage(originX, originY, frame % 2 + 21);

                // Stage 9 has no case, so only the background and corner images are drawn until
                // onKey returns 6.
                drawTransitionOut(originX, originY, GameMidlet.screenWidth, 100, 5, frame++);
                if (frame >= 9) {
                    reset();
                    subStep = 1;
                    stage++;
                }
                break;
        }

        PzxLoader.paintImageOp(GameMidlet.commonImages, 0, GameMidlet.screenHeight, 6, 36);
        PzxLoader.paintImageOp(image, GameMidlet.screenWidth, GameMidlet.screenHeight, 18, 40);
    }

    public void drawImage(int x, int y, int frameIndex) {
        PzxLoader.paintEntry(image, x, y, frameIndex);
    }

    public void reset() {
        timer = 0;
        frame = 0;
    }

    /**
     * Resets the animation and shows the next page, or the next stage after the last page. With
     * pageCount 3, the first two presses step from page 0 to pages 1 and 2; the third finds 3 <=
     * 3, so subStep returns to 1 and stage rises.
     */
    public void advance() {
        reset();
        if (isFinished(pageCount, subStep++)) {
            subStep = 1;
            stage++;
        }
    }

    /**
     * True when value is at most limit; advance passes the page count first and the current
     * subStep second.
     */
    public boolean isFinished(int value, int limit) {
        return value <= limit;
    }

    public int onKey(int key) {
        // frame rises on updates where timer is 0, 3, 6 and so on, before timer is bumped.
        if (timer % 3 == 0) {
            frame++;
        }
        timer++;

        SoundManager.replayIfIdle(20);

        // Checked before the key switch, so once the sequence has ended any update leaves the
        // screen.
        if (key == -7 || stage == 9) {
            return 6;
        }

        switch (key) {
            case -6 :
            case -5 :
                advance();
                break;
            // Restarts the sequence from the fade-in.
            case 48 :
                reset();
                stage = 0;
        }

        return 0;
    }

    public void load() {
        image = PzxLoader.loadResource("/opening_ending.pzx");

        int width = image.frames[0].getWidth();
        int height = image.frames[0].getHeight();

        originX = GameMidlet.centerX - width / 2;
        // Centres a 200-pixel-tall block vertically; text sits 3 pixels in from the first frame's
        // left edge and 3 pixels below it, wrapped to its width.
        originY = (GameMidlet.screenHeight - 200) / 2;

        linesPerPage = 6;

        textX = originX + 3;
        textY = originY + height + 3;
        textWidth = width;
        subStep = 1;
    }
}
