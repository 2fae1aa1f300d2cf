/*
 * Plays an automatic closing sequence over a sprite sheet loaded in load. Each onKey call is one
 * update: it advances timer and frame, and it moves stage on once frame reaches that stage's
 * limit. paint2 draws the picture and text for the current stage. After pages of two texts, a
 * title block, a scrolling text and a fade-out, onKey saves game state and returns 2. The
 * totalStages value that onKey compares against is computed only in paint2.
 */
package menu;

import app.gfx.Painter;
import app.gfx.PzxLoader;
import app.gfx.SoundManager;
import app.gfx.SpriteData;
import core.GameState;
import core.GameMidlet;
import core.BaseScreen;

public class CreditsScreen extends BaseScreen {

    /**
     * Updates since the last reset; drives the scene scroll offsets, the rising text and the fade
     * progress.
     */
    private int timer;
    private int frame;
    private int stage;
    private int totalStages;
    public SpriteData image;
    private int textX;
    private int textY;
    private int width;
    private int linesPerPage;
    private int originX;
    private int originY;
    private int firstCount;
    private int secondCount;

    protected void unload() {
        Painter.captureClip(GameMidlet.graphics);

        if (image != null) {
            image = null;
        }

        SoundManager.stopLoop();
    }

    public void paint2() {
        if (image == null) {
            return;
        }

        Painter.fillRect(0, 0, GameMidlet.screenWidth, GameMidlet.screenHeight, 0);

        drawScene(originX, originY);

        // Counts less one are the highest page indices. E.g. 3 and 2 pages give firstCount 2,
        // secondCount 1 and totalStages 7: stages 0 to 2 show the first text, 3 shows page 1 of
        // the second, 4 and 5 the title block, 6 the scrolling text and 7 the fade-out.
        firstCount = Painter.countLines(GameMidlet.texts.get(35), width, linesPerPage) - 1;
        secondCount = Painter.countLines(GameMidlet.texts.get(36), width, linesPerPage) - 1;
        totalStages = firstCount + secondCount + 4;

        if (stage <= firstCount) {
            Painter.drawPagedText(GameMidlet.texts.get(35), textX, textY, width, linesPerPage, stage, 4, 4);
        } else if (stage > firstCount && stage <= firstCount + secondCount) {
            Painter.drawPagedText(GameMidlet.texts.get(36), textX, textY, width, linesPerPage, stage - firstCount, 4, 4);
        } else if (stage > firstCount + secondCount && stage <= firstCount + secondCount + 2) {
            Painter.setClip(textX, textY, GameMidlet.screenWidth, 100);

            Painter.drawString("SUPER BOOM BOOM", GameMidlet.centerX, textY, 1);

            Painter.drawString(new StringBuffer().append("VERSION ").append(GameMidlet.version).toString(), GameMidlet.centerX, textY + 15, 1);

            Painter.drawString(GameMidlet.texts.get(0), GameMidlet.centerX, textY + 30, 1);

            Painter.drawText(GameMidlet.texts.get(2), GameMidlet.centerX, textY + 45, width, 1);

            Painter.setClip(0, 0, GameMidlet.screenWidth, GameMidlet.screenHeight);
        } else if (stage == firstCount + secondCount + 3) {
            Painter.setClip(textX, textY, width, 100);

            // The text starts 50 pixels below textY and rises one pixel per update, clipped to a
            // 100-pixel band.
            Painter.drawText(GameMidlet.texts.get(3), GameMidlet.centerX, textY - timer + 50, width, 1);

            Painter.setClip(0, 0, GameMidlet.screenWidth, GameMidlet.screenHeight);

            drawTransitionIn(0, 0, GameMidlet.screenWidth, GameMidlet.screenHeight, 5, timer);
        }

        if (stage == 0) {
            drawTransitionIn(0, 0, GameMidlet.screenWidth, GameMidlet.screenHeight, 5, timer);
        } else if (stage == totalStages) {
            drawTransitionOut(0, 0, GameMidlet.screenWidth, GameMidlet.screenHeight, 5, timer);
        }
    }

    private void drawScene(int x, int y) {
        Painter.setClip(x, y, width - 1, 100);

        // A still picture stays up until the title block ends; later stages draw the layered
        // scene.
        if (stage <= firstCount + secondCount + 2) {
            PzxLoader.paintImageOp(image, x, y, 19, 20);
        } else {
            PzxLoader.paintImageOp(image, x, y, 20, 20);

            PzxLoader.paintImageOp(image, x + 105, y + 7, 25, 20);

            // Moving layers slide left from the right edge and wrap. This one moves a pixel every
            // four updates and restarts every 600 updates (150 pixels); the others differ in
            // speed, period and starting offset.
            PzxLoader.paintImageOp(image, x + width - timer % 600 / 4, y + 5, 22, 20);

            PzxLoader.paintImageOp(image, x + width - (timer + 150) % 370 / 2, y + 10, 23, 20);

            PzxLoader.paintImageOp(image, x + width - timer % 350 / 2, y + 13, 23, 20);

            PzxLoader.paintImageOp(image, x + width - (timer + 50) % 180, y + 12, 24, 20);

            PzxLoader.paintEntry(image, x, y, 32 + frame % 4);
        }

        Painter.setClip(0, 0, GameMidlet.screenWidth, GameMidlet.screenHeight);
    }

    public void reset() {
        timer = 0;
        frame = 0;
    }

    /**
     * True once count reaches limit. E.g. with limit 20, frame hits 20 on the 58th update after a
     * reset, since it rises when timer is 0, 3, 6 and so on.
     */
    public boolean advanceIfDone(int limit, int count) {
        if (limit - 1 < count) {
            reset();
            stage++;
            return true;
        }

        return false;
    }

    /**
     * The key is not used. The final stage waits 5 frames before saving and returning 2, the stage
     * before it (the scrolling text) waits 90, and every other stage waits 20.
     */
    public int onKey(int key) {
        tick();

        SoundManager.replayIfIdle(18);

        if (stage == totalStages) {
            if (advanceIfDone(5, frame)) {
                GameState.save();

                SoundManager.noop();

                return 2;
            }
        } else if (stage == totalStages - 1) {
            advanceIfDone(90, frame);
        } else {
            advanceIfDone(20, frame);
        }

        return 0;
    }

    private void tick() {
        if (timer++ % 3 == 0) {
            frame++;
        }
    }

    public void load() {
        Painter.captureClip(GameMidlet.graphics);

        image = PzxLoader.loadResource("/opening_ending.pzx");

        // Layout follows the first frame: centred horizontally 20 pixels from the top, with text 3
        // pixels in from its left edge and 3 pixels below it, wrapped to the frame width.
        int frameWidth = image.frames[0].getWidth();
        int frameHeight = image.frames[0].getHeight();

        originX = GameMidlet.centerX - frameWidth / 2;
        originY = 20;

        linesPerPage = 6;

        textX = originX + 3;
        textY = originY + frameHeight + 3;

        width = frameWidth;
    }
}
