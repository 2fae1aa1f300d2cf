/*
 * Shows an animated logo while another screen's load runs on a lowest-priority background thread.
 * The game loop keeps polling and painting this screen, and once the load ends poll returns 3,
 * which swaps the loaded target in.
 */
package core;

import app.gfx.Painter;
import app.gfx.PzxLoader;
import app.gfx.SpriteData;

public class LoadingScreen extends BaseScreen implements Runnable
{
    private BaseScreen target;

    private volatile int state;
    private int ticks;

    public static SpriteData logo;

    void start(BaseScreen target)
    {
        this.ticks = 0;
        this.state = 0;
        this.target = target;
        Thread loader = new Thread(this);
        loader.setPriority(1);
        loader.start();
    }

    public int poll()
    {
        // Counts frames for the logo animation; this override never consumes pending keys.
        ++this.ticks;
        return this.state;
    }

    protected void paint2()
    {
        Painter.fillRect(0, 0, GameMidlet.screenWidth, GameMidlet.screenHeight, 0);
        PzxLoader.paintEntry(logo, GameMidlet.screenWidth / 2, GameMidlet.screenHeight / 2, this.ticks % 16);
    }

    public void load()
    {
        logo = PzxLoader.loadResource("/loading.pzx");
    }

    public void run()
    {
        this.target.load();
        this.target = null;
        this.state = 3;
    }
}
