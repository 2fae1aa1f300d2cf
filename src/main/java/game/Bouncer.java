/*
 * Runs a moving platform that catches a falling player, holds them while a score drains, and then
 * launches them upward or, if the score runs out, drops them into a burst. The states are: 0 idle,
 * 1 catch, 2 holding, 3 launch, 4 cooldown, and 5 a collect drop-in started by startCollect.
 * collide starts the catch, onHit (or draw in alternate mode) starts the launch, and update
 * advances timers, moves the platform and reverses it at its bounds.
 */
package game;

import app.gfx.PzxLoader;
import app.gfx.ResourceUtil;
import app.gfx.SoundManager;

class Bouncer extends BoundedMover {
    static final int dropHeight = ResourceUtil.isqrt(2040000);
    /**
     * Divides before doubling. dropHeight/250 is truncated first, and 3 is then added.
     */
    static final int waitFrames = Bouncer.dropHeight / 250*2 + 3;
    private int state;
    private int timer;
    private boolean delayed;
    private boolean triggered;
    static int baseScore;
    private int score;
    private boolean alternate;
    private boolean shifted;

    Bouncer(int col, int row, long flags) {
        super(col, row, flags);
        // A delayed Bouncer stays still until the player first lands on it.
        if ((flags & 32768L) != 0L) {
            delayed = true;
        }
        alternate = false;
        score = baseScore;
    }

    /**
     * Also shifts the vertical bounds by 1020 per unit of delta. The horizontal bounds are left as
     * they are.
     */
    void move(int delta) {
        super.move(delta);
        this.minY += 1020*delta;
        this.maxY += 1020*delta;
    }

    void update() {
        // The timer runs even while the Bouncer is delayed.
        timer++;
        if (!triggered && delayed) {
            return;
        }
        // Movement happens in every state once the Bouncer is active, so a held player rides
        // along.
        x += dx;
        y += dy;
        switch (state) {
            case 0:
                break;
            case 1:
                // collide sets the timer to 2. The first update makes it 3 and draws the platform
                // 240 lower, and the next moves to holding.
                if (timer == 3) {
                    shifted = true;
                } else if (timer == 4) {
                    shifted = false;
                    GameObject.level.setScrollRow(row);
                    state = 2;
                    score = baseScore;
                }
                break;
            case 2:
                // Drains 80 per update. For example, a baseScore of 800 reaches 0 after 10 updates
                // and bursts on the 11th.
                score -= 80;
                if (score < 0) {
                    GameObject.player.dx = 0;
                    GameObject.player.dy = 0;
                    GameObject.player.x = x;
                    GameObject.player.y = y;
                    GameObject.level.setActor(null);
                    GameObject.player.startBurst();
                    state = 0;
                }
                break;
            case 3:
                // onHit sets the timer to -1, so the launch lands on the third update after the
                // hit.
                if (timer == 2) {
                    GameObject.player.dx = 0;
                    if (!alternate) {
                        GameObject.player.dy = -dropHeight + 125;
                    } else {
                        // Alternate Bouncers launch with three times the drop speed.
                        GameObject.player.dy = -dropHeight*3 + 125;
                    }
                    GameObject.player.x = x;
                    GameObject.player.y = y;
                    GameObject.level.setActor(null);
                } else if (timer > 2) {
                    state = 4;
                    timer = 0;
                }
                break;
            case 4:
                // While in cooldown, collide ignores the player because it requires state 0.
                if (timer > waitFrames) {
                    state = 0;
                }
                break;
            case 5:
                if (timer > 10) {
                    state = 2;
                    score = baseScore;
                }
                break;
            default:
                break;
        }
        // Hitting an x bound reverses dx. Bouncing movers also flip dy and skip the y test in that
        // update.
        if (x <= minX || x >= maxX) {
            dx = -dx;
            if (bounces) {
                dy = -dy;
                return;
            }
        }
        if (y <= minY || y >= maxY) {
            dy = -dy;
        }
    }

    void draw() {
        int frame = 0;
        switch (state) {
            case 5:
                // Falls 3060 above y at timer 0 down to y at timer 10. There is no break, so the
                // idle frame is drawn as well.
                int bounceY = y - (10 - timer) * 1020 * 3 / 10;
                PzxLoader.paintEntry(GameObject.sprites, x / 60, bounceY / 60, 0);
                PzxLoader.paintEntry(GameObject.sprites, x / 60, bounceY / 60, 110);
            case 0:
            case 4:
                if (!alternate) {
                    // Maps timer/2 % 4 values 0, 1, 2, 3 to 0, 1, 2, 1, giving a ping-pong cycle
                    // of sprites 1, 2, 3, 2.
                    frame = timer / 2 % 4;
                    if (frame == 3) {
                        frame = 1;
                    }
                    frame++;
                } else {
                    frame = 111;
                }
                break;
            case 1:
            case 2:
                if (!alternate) {
                    frame = timer / 2 % 4;
                    if (frame == 3) {
                        frame = 1;
                    }
                    frame += 4;
                } else {
                    frame = 111 + (timer / 2 % 2) + 1;
                    // In alternate mode, drawing a held Bouncer starts the launch by itself, with
                    // no call to onHit.
                    if (state == 2) {
                        state = 3;
                        timer = -1;
                    }
                }
                break;
            case 3:
                if (!alternate) {
                    frame = timer + 7;
                } else {
                    frame = 111 + timer + 3;
                    if (timer == 2) {
                        SoundManager.play(13, false);
                    }
                }
                break;
        }
        int drawY = this.y;
        if (shifted) {
            drawY += 240;
        }
        PzxLoader.paintEntry(GameObject.sprites, this.x / 60, drawY / 60, frame);
    }

    void collide() {
        // Catches only a falling player who is not bursting, and only while idle.
        if (GameObject.player.dy > 0 && !GameObject.player.isBursting() && this.state == 0) {
            if (Math.abs(GameObject.player.x - this.x) < 510) {
                if (Math.abs(GameObject.player.y - this.y) < 612) {
                    SoundManager.play(0, false);
                    this.state = 1;
                    this.timer = 2;
                    GameObject.level.setActor(this);
                    this.triggered = true;
                }
            }
        }
    }

    void onHit() {
        if (state == 2) {
            state = 3;
            if (!alternate) {
                SoundManager.play(5, false);
            }
            timer = -1;
        }
    }

    void startCollect() {
        state = 5;
        timer = 0;
        score = baseScore;
        GameObject.level.setActor(this);
    }

    public int getPoints() {
        // Integer division truncates toward zero. For example, a score of 2500 gives 3, and any
        // score from -999 to 999 gives 1.
        return score/1000 + 1;
    }

    public void markAlternate() {
        alternate = true;
    }
}
