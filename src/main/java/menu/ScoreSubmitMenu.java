/*
 * Runs score submission as a state machine: handleKey moves state and draw renders the panel for
 * it. From a yes/no confirmation the player either submits under the stored name or first types
 * one. startThread then runs run on a worker thread that connects, registers a new name if needed
 * and uploads the high score, reporting through result. While waiting, handleKey polls result on
 * each call and moves to the ranking, a new-name notice, a name-refused prompt or a failure
 * message. The worker reads state to decide whether to register the typed name, and sets state to
 * 6 itself when an exception is caught.
 */
package menu;

import app.gfx.NetClient;
import app.gfx.Painter;
import app.gfx.PzxLoader;
import app.gfx.TextInput;
import core.GameState;
import core.GameMidlet;

public class ScoreSubmitMenu extends MenuBase implements Runnable {

    /**
     * 0 confirm, 1 and 4 waiting (4 with a typed name), 2 ranking, 3 name entry, 5 name refused, 6
     * failure or cancel, 7 confirm stored name, 8 submitted with a new name.
     */
    public int state;
    /**
     * Yes/no choice in the confirmation, toggled by -3 or -4.
     */
    public boolean checked;
    // Outcome set by the worker thread: 0 pending, 1 failed, 2 submitted, 3 name refused
    private int result;
    private int status = 0;
    private TextInput nameInput;
    private NetClient client;
    private int tick;
    private int page;

    void startThread() {
        // Cleared first so the waiting states do not act on an outcome from an earlier run.
        result = 0;
        Thread thread = new Thread(this);
        // Priority 1 is Thread.MIN_PRIORITY, the lowest.
        thread.setPriority(1);
        thread.start();
    }

    public void draw() {
        // The ranking is drawn alone; every other state draws over the confirmation panel.
        if (state != 2) {
            drawSubmitDialog(GameMidlet.centerX - 90, GameMidlet.centerY - 90, 180, 180);
        }

        switch (state) {
            case 0 :
                break;
            case 1 :
            case 4 :
                drawProgress(GameMidlet.centerX - 45, GameMidlet.centerY - 20);
                break;
            case 2 :
                drawRanking(GameMidlet.centerX - 85, GameMidlet.centerY - 90, 160, 190);
                break;
            case 3 :
                drawResult(GameMidlet.centerX - 75, GameMidlet.centerY - 56, 150, 112);
                break;
            case 5 :
                drawMessage(GameMidlet.texts.get(44), GameMidlet.centerX - 75, GameMidlet.centerY - 40 + 12, 150, 56);
                break;
            case 6 :
                drawMessage(GameMidlet.texts.get(45), GameMidlet.centerX - 75, GameMidlet.centerY - 30 + 12, 150, 48);
                break;
            case 7 :
                drawMessage(new StringBuffer().append(GameMidlet.texts.get(48)).append(' ').append(GameState.playerName).append(GameMidlet.texts.get(49)).toString(), GameMidlet.centerX - 75, GameMidlet.centerY - 40 + 12, 150, 56);
                break;
            case 8 :
                drawMessage(GameMidlet.texts.get(47), GameMidlet.centerX - 75, GameMidlet.centerY - 40 + 12, 150, 56);
        }
    }

    private void drawMessage(String text, int x, int y, int w, int h) {
        MenuBase.drawBorderedBox(x, y, w, h, 0x592436);

        Painter.drawWrappedText(text, x + 10, y + 10, w - 20, 4, 4);

    }

    private void drawResult(int x, int y, int w, int h) {
        MenuBase.drawBorderedBox(x, y, w, h, 0x592436);

        Painter.drawWrappedText(GameMidlet.texts.get(46), x + w / 2, y + 6, w - 10, 17, 4);

        Painter.fillRect(x + 7, y + h - 16, w - 14, 11, 0x804040);

        Painter.drawString(nameInput.getCapitalized(), x + w / 2, y + h - 13, 17);

        PzxLoader.paintImageOp(MenuScreen.menuSprites, GameMidlet.screenWidth, GameMidlet.screenHeight, 14, 40);
    }

    private void drawProgress(int x, int y) {
        MenuBase.drawBorderedBox(x, y, 90, 32, 0x592436);

        Painter.drawString(GameMidlet.texts.get(50), x + 45, y + 5, 17);

        for (int i = 0; i < 10; i++) {
            // Cell i is lit when tick % 10 >= i, so lit cells grow from one to ten and restart;
            // e.g. tick 13 lights cells 0 to 3.
            if (tick % 10 >= i) {
                PzxLoader.paintImageOp(MenuScreen.menuSprites, x + 10 + i * 6, y + 17, 7, 20);
            } else {
                PzxLoader.paintImageOp(MenuScreen.menuSprites, x + 10 + i * 6, y + 17, 8, 20);
            }
        }

        PzxLoader.paintImageOp(MenuScreen.menuSprites, GameMidlet.screenWidth, GameMidlet.screenHeight, 14, 40);
    }

    public int handleKey(int key) {
        switch (state) {
            case 0 :
                switch (key) {
                    case -3 :
                    case -4 :
                        checked = !checked;
                        break;
                    case -5 :
                    case 53 :
                        if (checked == true) {
                            // A stored name goes to a confirmation first; with none, the player
                            // types a name.
                            if (GameState.playerName.length() > 0) {
                                state = 7;
                            } else {
                                nameInput = new TextInput("", 8, 12);
                                state = 3;
                            }
                        } else {
                            return 99;
                        }
                }
                break;
            case 1 :
            case 4 :
                tick++;
                // result 2 leads to the ranking, or to the new-name notice when the name was typed
                // in this run. result 3 goes to the refusal prompt, and any other outcome shows
                // the failure message.
                if (result != 0) {
                    if (result == 2) {
                        if (state == 1) {
                            state = 2;
                        } else {
                            state = 8;
                        }
                    } else if (result == 3) {
                        state = 5;
                    } else {
                        state = 6;
                    }
                }

                switch (key) {
                    case -8 :
                    case -7 :
                        // Cancelling closes the connection. The worker may still write result, but
                        // it is no longer polled once state is 6.
                        if (client != null) {
                            client.disconnect();
                        }
                        state = 6;
                }
                break;
            case 2 :
                switch (key) {
                    case -8 :
                    case -7 :
                        return 99;
                    case -3 :
                        // There are two ranking pages; adding 2 before subtracting 1 keeps the
                        // value non-negative when going back from page 0.
                        page = (page + 2 - 1) % 2;
                        break;
                    case -4 :
                        page = (page + 1) % 2;
                }
                break;
            case 3 :
                tick++;
                int action = 0;
                // A return of 2 submits the typed name and 1 cancels back to the confirmation.
                // state must become 4 before startThread, since run reads it to decide whether to
                // register the name.
                if ((action = nameInput.handleKey(key)) == 2) {
                    state = 4;
                    startThread();
                    tick = 0;

                } else if (action == 1) {
                    state = 0;
                    tick = 0;
                }
                break;
            case 5 :
                switch (key) {
                    case -5 :
                        state = 3;
                        break;
                    case 53 :
                        state = 3;
                }
                break;
            case 6 :
                switch (key) {
                    case -5 :
                        // After a failure, a player with a stored name returns to the
                        // confirmation; otherwise the player goes to name entry.
                        if (GameState.playerName.length() > 0) {
                            state = 0;
                        } else {
                            state = 3;
                        }
                        break;
                    case 53 :
                        if (GameState.playerName.length() > 0) {
                            state = 0;
                        } else {
                            state = 3;
                        }
                }
                break;
            case 7 :
                switch (key) {
                    case -5 :
                    case 53 :
                        // run sees state 7 or 1 here, never 4, so it submits under the stored name
                        // without registering.
                        startThread();
                        state = 1;
                }
                break;
            case 8 :
                switch (key) {
                    case -5 :
                    case 53 :
                        state = 2;
                }
        }

        return 0;
    }

    private void drawSubmitDialog(int x, int y, int w, int h) {
        drawFrame(x, y, w, h);

        Painter.drawBorderedBox(x + 10, y + 33, w - 20, 44, 1, 0x602020);

        PzxLoader.paintImageOp(MenuScreen.menuSprites, x + 77, y + 25, 15, 20);

        Painter.drawNumber(x + 165, y + 60, GameState.highScore, 8, 1);

        Painter.drawWrappedText(GameMidlet.texts.get(6), x + 10, y + 82, w - 16, 4, 5);

        MenuBase.drawYesNo(x + w / 2 - 30, y + h - 30, 60, checked);
    }

    private void drawRanking(int x, int y, int w, int h) {
        drawFrame(x, y, w, h);

        int playerRank;
        // Each page lists four ranks, page * 4 to page * 4 + 3, skipping any at or beyond
        // readSize, with rules between rows but not after the last.
        for (int i = 0; i < 4; i++) {
            playerRank = i + page * 4;
            if (playerRank < client.readSize()) {
                Painter.drawString(new StringBuffer().append(playerRank + 1).append(ordinalSuffix(playerRank + 1)).toString(), x + 27, y + 22 + i * 30, 20);

                Painter.drawString(client.readName(playerRank), x + 135, y + 22 + i * 30, 24);

                Painter.drawString(new StringBuffer().append(client.readLong(playerRank, 0)).append(" pts").toString(), x + 135, y + 32 + i * 30, 24);
            }

            if (i != 3) {
                Painter.drawHLine(x + 26, y + 40 + i * 30, 109, 0xffe5b1);
            }
        }

        Painter.fillRect(x + 23, y + 130, 117, 28, 0x5a1d1d);

        // The bottom band shows the player's own rank, read from the client, next to the stored
        // name and high score.
        playerRank = client.readInt();

        Painter.drawString(new StringBuffer().append(playerRank).append(ordinalSuffix(playerRank)).toString(), x + 27, y + 135, 20);

        Painter.drawString(GameState.playerName, x + 135, y + 135, 24);

        Painter.drawString(new StringBuffer().append(GameState.highScore).append(" pts").toString(), x + 135, y + 145, 24);

        drawPageIndicator(GameMidlet.centerX, y + 164, page, 1);

        PzxLoader.paintImageOp(MenuScreen.menuSprites, x + w, y + h, 14, 40);
    }

    private void drawFrame(int x, int y, int w, int h) {
        MenuScreen.drawFrame(x, y, w, h);

        PzxLoader.paintEntry(MenuScreen.fontSprites, x + w / 2 + 2, y, 20);
    }

    private static String ordinalSuffix(int i) {
        // Ranks whose tens digit is 1 switch on 0 and get th; others go by the last digit. E.g. 11
        // and 112 give th, 21 gives st and 103 gives rd.
        switch (i % 100 / 10 == 1 ? 0 : i % 10) {
            case 1 :
                return "st";
            case 2 :
                return "nd";
            case 3 :
                return "rd";
            default :
                return "th";
        }
    }

    public void reset() {
    }

    /**
     * Normal paths each set result and disconnect. On an exception the catch block lowers the
     * lifecycle flag, disconnects and sets state 6 directly, leaving result at 0.
     */
    public void run() {
        try {
            client = new NetClient();
            String name = null;
            if (state == 4) {
                name = nameInput.getCapitalized();
            } else {
                name = GameState.playerName;
            }

            // The lifecycle flag is raised only around connect and lowered right after it, or in
            // the catch block if connect throws.
            GameMidlet.disableLifecycle = true;
            boolean connected = client.connect(name, 1272, "1000", "rankserver.example", 11014);
            GameMidlet.disableLifecycle = false;

            if (connected) {
                if (state == 4) {
                    // When registering a typed name, a reply byte of 0 accepts it, so it becomes
                    // the stored name and is saved; any other byte is a refusal (result 3).
                    if (client.sendLabel((byte) 1, name)) {
                        int code = client.readByte();
                        if (code == 0) {
                            GameState.playerName = name;
                            GameState.save();
                        } else {
                            client.disconnect();
                            result = 3;
                            return;
                        }
                    } else {
                        client.disconnect();
                        result = 1;
                        return;
                    }
                }
                // The high score is sent whether or not a name was just registered; result 2 needs
                // both this request and sendValues to succeed.
                if (client.addLong(0, GameState.highScore).sendRequest("NONE", 0, 0)) {
                    client.addValue(0);
                    client.addFlag(0, 0);
                    if (client.sendValues(0, 1, 1, 8)) {
                        result = 2;
                    } else {
                        result = 1;
                    }
                    client.disconnect();
                } else {
                    client.disconnect();
                    result = 1;
                }
            } else {
                client.disconnect();
                result = 1;
            }

        } catch (Exception e) {
            GameMidlet.disableLifecycle = false;
            client.disconnect();
            state = 6;
        }
    }
}
