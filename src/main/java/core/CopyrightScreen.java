/*
 * Exit screen: draws one image centred and a second on the bottom edge, then asks the game loop to
 * stop after a fixed number of frames.
 */
package core;

import app.gfx.Painter;

import javax.microedition.lcdui.Image;

public class CopyrightScreen extends BaseScreen
{
    private int counter;

    private Image copyrightImage;
    private Image urlImage;

    public void paint2()
    {
        Painter.fillRect(0, 0, GameMidlet.screenWidth, GameMidlet.screenHeight, 0);
        Painter.drawImageAt(this.urlImage, GameMidlet.centerX, GameMidlet.centerY, 3);
        Painter.drawImageAt(this.copyrightImage, GameMidlet.centerX, GameMidlet.screenHeight - 3, 32 | 1);
    }

    public int onKey(int key)
    {
        // poll calls this every frame whether or not a key was pressed. Old counter values 0 to 25
        // return 0, so the 27th frame returns 11.
        return this.counter++ > 25 ? 11 : 0;
    }

    public void load()
    {
        this.copyrightImage = Painter.loadImage("copyright");
        this.urlImage = Painter.loadImage("url");
    }
}
