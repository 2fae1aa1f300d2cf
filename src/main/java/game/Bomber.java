/*
 * Pairs two objects: an entry Bomber that has an owner, and the owner, which is the exit. A
 * falling player landing on the entry is swallowed in state 1 while the owner runs state 2, and
 * the owner then releases and launches the player upward. The entry drives the owner's first
 * frames through advance(), so the two animations stay in step. The level's actor is set to
 * whichever Bomber holds the player, which makes that Bomber draw the player.
 */
package game;

import app.gfx.Painter;
import app.gfx.PzxLoader;
import app.gfx.ResourceUtil;
import app.gfx.SoundManager;

class Bomber extends GameObject {
    static final int dropHeight = ResourceUtil.isqrt(2040000);
    private int state;
    private int frame;
    private boolean finished;
    /**
     * Null on the exit Bomber, so only entries react in collide.
     */
    private Bomber owner;

    Bomber(int col, int row, Bomber owner) {
        super(col, row);
        this.owner = owner;
    }

    void update() {
        if (finished) {
            return;
        }
        // The state is 0 when idle, 1 while an entry swallows the player, and 2 while the exit
        // releases the player.
        switch (this.state) {
            case 0:
                ++this.frame;
                break;
            case 1:
                // Entry frames 0 to 6 call advance seven times, which brings the owner's frame to
                // 7 so that the owner's own update takes over.
                if (this.frame < 7) {
                    this.owner.advance();
                }
                if (this.frame == 0) {
                    SoundManager.play(9, false);
                }
                ++this.frame;
                // The player sinks 255 at frames 1 to 5, five steps in total.
                if (this.frame < 6) {
                    GameObject.player.y += 255;
                    break;
                }
                if (this.frame == 7) {
                    if (GameObject.level.mapCount == 6) {
                        SoundManager.stopLoop();
                        SoundManager.replayIfIdle(17);
                    }
                    GameObject.level.setScrollRow(this.owner.row);
                    break;
                }
                if (this.frame == 12) {
                    this.state = 0;
                }
                break;
            case 2:
                // Below frame 7 only the entry's advance() moves this counter.
                if (this.frame >= 7) {
                    ++this.frame;
                    if (this.frame == 8) {
                        GameObject.player.x = this.x;
                        // The offset is 765 = 3 × 255. The three 255 rises at frames 9 to 11 bring
                        // the player back to exactly this.y.
                        GameObject.player.y = this.y + 765;
                        GameObject.level.setActor(this);
                    } else if (this.frame < 12) {
                        GameObject.player.y -= 255;
                    } else if (this.frame == 12) {
                        GameObject.player.dx = 0;
                        GameObject.player.dy = -Bomber.dropHeight + 125;
                        GameObject.player.x = this.x;
                        GameObject.player.y = this.y;
                        GameObject.level.setActor(null);
                        this.state = 0;
                        // On the last page the exit stops updating and drawing after one use.
                        if (GameObject.level.onLastPage) {
                            this.finished = true;
                        }
                        break;
                    }
                }
                break;
        }
    }

    void advance() {
        ++this.frame;
    }

    void draw() {
        if (this.finished) {
            return;
        }
        if (GameObject.level.getActor() == this) {
            // Clips the player's sprite to a 34×34 box whose corner is offset by 1020 and 2040
            // before the divide by 60.
            Painter.pushClip((this.x - 1020)/60, (this.y - 2040)/60, 34, 34);
            GameObject.player.draw();
            Painter.popClip();
        }
        int frame = 0;
        switch (this.state) {
            case 0:
                // Alternates sprites 46 and 47 every two ticks.
                frame = 46 + this.frame / 2 % 2;
                break;
            case 1:
            case 2:
                // Rises 48 to 51, then falls back. For example, frame 10 gives 10/2 = 5 and then
                // 53 - 5 = 48.
                frame = this.frame / 2;
                if (frame < 4) {
                    frame = 48 + frame;
                } else {
                    frame = 53 - frame;
                }
                break;
        }
        PzxLoader.paintEntry(GameObject.sprites, this.x / 60, this.y / 60, frame);
    }

    void collide() {
        // The player must be falling, and this must be an idle entry.
        if (this.owner == null || GameObject.player.dy <= 0 || this.state != 0) {
            return;
        }
        if (Math.abs(GameObject.player.x - this.x) < 612 && Math.abs(GameObject.player.y - this.y) < 612) {
            this.state = 1;
            this.frame = 0;
            GameObject.player.x = this.x;
            GameObject.player.y = this.y;
            // Resets the owner to state 2 frame 0 before the entry's first advance.
            this.owner.activate();
            GameObject.level.setActor(this);
        }
    }

    void activate() {
        this.state = 2;
        this.frame = 0;
    }
}
