/*
 * Shows a paged credits box that the player flips through with keys -3 and -4 and leaves with -7,
 * which makes handleKey return 99. draw lays out the box and recomputes maxIndex, which handleKey
 * uses for wrapping. Until the first draw, maxIndex is 0.
 */
package menu;

import app.gfx.Painter;
import app.gfx.PzxLoader;
import core.GameMidlet;
import core.BaseScreen;

public class OptionDialog extends MenuBase {

    private int boxWidth;
    private int boxHeight;
    private int selected;
    private int maxIndex;
    private int tick;
    private int animFrame;
    BaseScreen parent;

    public OptionDialog() {
    }

    public OptionDialog(BaseScreen parent) {
        this.parent = parent;
    }

    public void draw() {
        // The box is 20 pixels narrower than the screen and 200 tall, centred and shifted 5 pixels
        // down.
        boxWidth = GameMidlet.screenWidth - 20;
        boxHeight = 200;

        drawPanel(GameMidlet.centerX - boxWidth / 2, GameMidlet.centerY - boxHeight / 2 + 5, boxWidth, boxHeight);
    }

    private void drawPanel(int x, int y, int w, int h) {
        // With a parent screen the menu frame and its sprites are used; otherwise a plain box with
        // a label in the corner is drawn.
        if (parent != null) {
            MenuScreen.drawFrame(x, y, w, h);

            PzxLoader.paintEntry(MenuScreen.fontSprites, x + w / 2, y, 16);

            PzxLoader.paintImageOp(MenuScreen.menuSprites, x + w, y + h, 14, 40);
        } else {
            drawBox(x, y, w, h);

            Painter.drawString(GameMidlet.texts.get(38), x + w - 3, y + h - 10, 40);
        }

        drawCredits(x + w / 2, y + 23, w - 20, h, 11, 6);

        drawPageIndicator(x + w / 2, y + h - 18, selected, maxIndex);
    }

    /**
     * Dropping parent makes later draws use the plain box.
     */
    public void reset() {
        if (parent != null) {
            parent = null;
        }
    }

    public void drawCredits(int x, int y, int width, int height, int linesPerPage, int lineGap) {
        int total = Painter.countLines(GameMidlet.texts.get(1), width, linesPerPage) - 1;
        int second = Painter.countLines(GameMidlet.texts.get(2), width, linesPerPage);

        // Indices run over three parts. E.g. page counts 3, 2 and 2 give total 2, second 2 and
        // maxIndex 6: 0 to 2 show the first text, 3 and 4 the same title block, and 5 and 6 pages
        // 0 and 1 of the last text.
        maxIndex = total + second + Painter.countLines(GameMidlet.texts.get(3), width, linesPerPage);

        if (selected <= total) {
            Painter.drawPagedText(GameMidlet.texts.get(1), x, y, width, linesPerPage, selected, lineGap, 1);
        } else if (selected > total && selected <= total + second) {
            Painter.drawString("SUPER BOOM BOOM", x, y, 1);

            Painter.drawString(new StringBuffer().append("VERSION ").append(GameMidlet.version).toString(), x, y + 15, 1);

            Painter.drawString(GameMidlet.texts.get(0), x, y + 30, 1);

            Painter.drawWrappedText(GameMidlet.texts.get(2), x, y + 50, width, 1, 6);
        } else {
            Painter.drawPagedText(GameMidlet.texts.get(3), x, y, width, linesPerPage, selected - (total + second + 1), lineGap, 1);
        }
    }

    public int handleKey(int key) {
        tickAnim();

        switch (key) {
            case -7 :
                return 99;
            case -4 :
                // Both directions wrap: past maxIndex to 0 and below 0 to maxIndex.
                selected = selected < maxIndex ? selected + 1 : 0;
                break;
            case -3 :
                selected = selected > 0 ? selected - 1 : maxIndex;
        }

        return 0;
    }

    private void tickAnim() {
        if (tick % 3 == 0) {
            animFrame++;
        }
        tick++;
    }
}
