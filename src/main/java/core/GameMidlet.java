/*
 * Canvas that runs the game loop on its own thread. Each frame it polls the current screen, turns
 * a non-zero result into a screen change, repaints and sleeps to hold frameDelay ms. Screen
 * changes happen inside synchronized(this) and paint is synchronized as well, so a paint never
 * sees a half-swapped screen. A pause, from hideNotify, pauseApp or a key, stops polling until a
 * confirm key is pressed. Static fields share the screen size, common resources and flags with the
 * rest of the game.
 */
package core;

import app.gfx.BitmapFont;
import app.gfx.Painter;
import app.gfx.PzxLoader;
import app.gfx.ResourceUtil;
import app.gfx.SoundManager;
import app.gfx.SpriteData;
import app.gfx.StringTable;

import game.LevelScreen;

import menu.CreditsScreen;
import menu.GameOverScreen;
import menu.IntroScreen;
import menu.LevelClearScreen;
import menu.MenuBase;
import menu.MenuScreen;
import menu.StoryMapScreen;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends Canvas implements Runnable
{
    public static int screenWidth;
    public static int screenHeight;
    public static int centerX;
    public static int centerY;
    public static GameMidlet instance;
    public static SpriteData commonImages;
    public static BitmapFont font;
    public static StringTable texts;
    public static Graphics graphics;
    private Thread thread;
    private BaseScreen screen;
    private LoadingScreen loadingScreen;
    /**
     * The screen being loaded by the loading screen's thread, not always a menu; it is handed over
     * and cleared on action 3.
     */
    private BaseScreen menuScreen;
    private MenuBase overlay;
    public static MIDlet midlet;
    private boolean running = true;
    static int frameDelay = 80;
    public boolean initialized;
    public static boolean cheatsEnabled;
    public static boolean paused;
    public static boolean resumeRequested;
    public static String version;
    public static String gameName;
    public static String crashLog;
    public static String logPrefix;
    public static int frames;
    public static int fps;
    public static boolean disableLifecycle = false;

    /**
     * Runs inside the MIDlet constructor; the thread is only created here and is started later by
     * startThread.
     */
    public GameMidlet(MIDlet midlet)
    {
        GameMidlet.midlet = midlet;
        instance = this; //setup singleton instance
        this.thread = new Thread(this);
    }

    private void init()
    {
        this.setFullScreenMode(true);
        SoundManager.setMaxVolume(5);
        screenWidth = this.getWidth();
        screenHeight = this.getHeight();
        // A 176-wide display that reports less than 200 in height is treated as 208 tall, and the
        // centre values below are derived from that.
        if (screenWidth == 176 && screenHeight < 200)
            screenHeight = 208;
        centerX = screenWidth / 2;
        centerY = screenHeight / 2;
        font = new BitmapFont("/font_7_7.png", 7, 7, 5, 16770481);
        Painter.setFont(font);
        Painter.loadFonts();
        screen = new SoundScreen();
        this.screen.load();
        GameState.musicTrack = 14 + ResourceUtil.nextInt(3);
        this.readProperties();
    }

    public void readProperties()
    {
        version = midlet.getAppProperty("MIDlet-Version");
        gameName = midlet.getAppProperty("Game-Name");
        String cheatSupport = midlet.getAppProperty("Cheat_Support");
        // Cheats are on only when the property text is exactly ON.
        cheatsEnabled = cheatSupport.equals("ON");
    }

    public void startThread()
    {
        this.thread.setPriority(2);
        this.thread.start();
    }

    public void run()
    {
        
        if (!this.initialized)
        {
            this.init();
            this.initialized = true;
        }
        
        try
        {
            while (running)
            {
                long frameStart = System.currentTimeMillis();
                // While paused the screen is neither polled nor given keys. Only the pause overlay
                // is repainted, and a resume request clears the pause at the next frame.
                if (paused)
                {
                    this.repaint();
                    if (resumeRequested)
                    {
                        paused = false;
                        resumeRequested = false;
                    }
                }
                else
                {
                    synchronized (this)
                    {
                        // Locked against paint so that a screen change never overlaps a repaint.
                        int action = this.screen.poll();
                        if (action != 0)
                            this.handleAction(action);
                    }
                    this.repaint();
                    // Blocks until paint has run, so each frame is drawn before the sleep.
                    this.serviceRepaints();
                }
                // For example, frameDelay 80 and a 30 ms frame sleep 50 ms; a frame of 80 ms or
                // more only yields.
                long remaining = frameDelay - (System.currentTimeMillis() - frameStart);
                if (remaining > 0L)
                    try
                    {
                        Thread.sleep(remaining);
                    }
                    catch (Exception sleepError)
                    {
                        sleepError.printStackTrace();
                    }
                else
                    Thread.yield();
            }
            // Reached after action 11 ends the loop; an exception skips this line and only records
            // crashLog.
            midlet.notifyDestroyed();
        }
        catch (Exception error)
        {
            crashLog = logPrefix + "|Exception: run : |" + error.toString();
            System.out.println("Exception: main run : " + error.toString());
            error.printStackTrace();
        }
    }

    /**
     * Codes 1, 2 and 4 show the loading screen while the new screen loads in the background, and
     * that screen then returns 3, which swaps the result in. The other codes load their screen on
     * this thread and 11 ends the loop. Codes not listed, such as 9, are ignored.
     */
    private void handleAction(int action)
    {
        switch (action)
        {
            case 1:
                this.unloadScreen();
                // loadingScreen is created only by loadResources, so these codes assume
                // SoundScreen has already called it.
                this.screen = this.loadingScreen;
                System.gc();
                Thread.yield();
                this.menuScreen = new MenuScreen(0);
                this.loadingScreen.start(this.menuScreen);
                break;
            case 2:
                this.unloadScreen();
                this.screen = this.loadingScreen;
                System.gc();
                Thread.yield();
                this.menuScreen = new MenuScreen(1);
                this.loadingScreen.start(this.menuScreen);
                break;
            case 3:
                this.screen = this.menuScreen;
                this.menuScreen = null;
                break;
            case 4:
                this.unloadScreen();
                this.screen = this.loadingScreen;
                System.gc();
                Thread.yield();
                this.menuScreen = new LevelScreen();
                this.loadingScreen.start(this.menuScreen);
                break;
            case 5:
                this.unloadScreen();
                this.setScreen(new IntroScreen());
                break;
            case 6:
                this.unloadScreen();
                this.setScreen(new StoryMapScreen(0));
                break;
            case 7:
                this.unloadScreen();
                this.setScreen(new StoryMapScreen(1));
                break;
            case 8:
                this.unloadScreen();
                this.setScreen(new CreditsScreen());
                break;
            default:
                break;
            case 10:
                this.unloadScreen();
                this.setScreen(new GameOverScreen());
                break;
            case 11:
                this.running = false;
                break;
            case 12:
                this.unloadScreen();
                this.setScreen(new CopyrightScreen());
                break;
            case 13:
                this.unloadScreen();
                this.setScreen(new LevelClearScreen());
                break;
        }
    }

    /**
     * load runs on this thread while the frame lock is held, so the loop and painting wait for it
     * to finish.
     */
    private void setScreen(BaseScreen newScreen)
    {
        this.screen = newScreen;
        this.screen.load();
    }

    private void unloadScreen()
    {
        // Drops the old screen so the gc that follows can reclaim it before the next one loads.
        // screen stays null until it is reassigned, and paint allows for that.
        this.screen.unload();
        this.screen = null;
        System.gc();
        Thread.yield();
    }

    public void loadResources()
    {
        commonImages = PzxLoader.loadResource("/common_ui.pzx");
        texts = new StringTable("/text.scr");
        this.loadingScreen = new LoadingScreen();
        this.loadingScreen.load();
    }

    public synchronized void paint(Graphics graphics)
    {
        GameMidlet.graphics = graphics;
        Painter.captureClip(graphics);
        if (paused)
        {
            Painter.fillRect(0, 0, screenWidth, screenHeight, 1);
            MenuBase.drawBorderedBox(0, centerY, screenWidth, 20, 5841974);
            MenuBase.fillRect(0, centerY + 5, screenWidth, 10, 14265452);
            Painter.drawString("RESUME", centerX, centerY + 7, 1 | 16);
        }
        else
        {
            if (this.screen != null)
                this.screen.paint2();
            if (this.overlay != null)
                this.overlay.draw();
        }
    }

    public void keyPressed(int keyCode)
    {
        BaseScreen screen = this.screen;

        // Runs on the event thread. While paused, only -5 and 53 (KEY_NUM5) request a resume and
        // other keys are dropped. Once a resume is requested, keys reach the screen again even
        // before the loop clears the pause.
        if (paused && !resumeRequested)
        {
            if (keyCode == -5 || keyCode == 53)
                resumeRequested = true;
        }
        else if (screen != null)
            screen.setKey(keyCode);
        // Checked after the routing above, so -20 pauses whether or not the key also went to the
        // screen.
        if (keyCode == -20)
            pause();
    }

    public void keyReleased(int keyCode)
    {
        BaseScreen screen = this.screen;
        if (screen != null)
            screen.onKeyReleased(keyCode);
    }

    protected void showNotify()
    {
        if (disableLifecycle)
            return;
        super.showNotify();
    }

    protected void hideNotify()
    {
        // Unlike pause, this pauses unconditionally and also stops the looping sound;
        // disableLifecycle turns both notifications into no-ops.
        if (disableLifecycle)
            return;
        paused = true;
        resumeRequested = false;
        SoundManager.stopLoop();
        SoundManager.noop();
        super.hideNotify();
    }

    public static void pause()
    {
        // Repeated calls while paused do nothing, so a pending resume request is kept.
        if (!paused)
        {
            paused = true;
            resumeRequested = false;
            SoundManager.stopLoop();
            SoundManager.noop();
        }
    }

    public static void resetCounters()
    {
        fps = 0;
        frames = 0;
    }
}
