/*
 * Serves as the base for objects that patrol between bounds. The constructor decodes map flag bits
 * into a speed, a range, a starting velocity and min/max limits on x and y. Subclasses add dx and
 * dy each update and reverse them at the limits.
 */
package game;

abstract class BoundedMover extends GameObject {
    int dx;
    int dy;
    int minX;
    int maxX;
    int minY;
    int maxY;
    /**
     * Set only by the two wide diagonal patterns. A bouncing mover reverses both axes at an x
     * limit.
     */
    boolean bounces;

    BoundedMover(int col, int row, long flags) {
        super(col, row);
        // With this bit set, all velocities and bounds keep their zero defaults.
        if ((flags & 16384L) != 0L) {
            return;
        }
        // In each chain only the first set bit counts. Speed runs from 1 to 5 and gives 126 per
        // level, so speed 3 moves 378 per update.
        int speed;
        if ((flags & 16777216L) != 0L) {
            speed = 1;
        } else if ((flags & 33554432L) != 0L) {
            speed = 2;
        } else if ((flags & 67108864L) != 0L) {
            speed = 3;
        } else if ((flags & 134217728L) != 0L) {
            speed = 4;
        } else {
            speed = 5;
        }
        int range;
        // The range runs from 8 down to 1, and each step is 1020 of travel.
        if ((flags & 65536L) != 0L) {
            range = 8;
        } else if ((flags & 131072L) != 0L) {
            range = 7;
        } else if ((flags & 262144L) != 0L) {
            range = 6;
        } else if ((flags & 524288L) != 0L) {
            range = 5;
        } else if ((flags & 1048576L) != 0L) {
            range = 4;
        } else if ((flags & 2097152L) != 0L) {
            range = 3;
        } else if ((flags & 4194304L) != 0L) {
            range = 2;
        } else {
            range = 1;
        }
        if ((flags & 1L) != 0L) {
            // The unused axis gets the integer extremes so that its reversal test never fires.
            minX = Integer.MIN_VALUE;
            maxX = Integer.MAX_VALUE;
            minY = y - 1020 * range;
            maxY = y;
            dx = 0;
            dy = -speed * 126;
        } else if ((flags & 2L) != 0L) {
            minX = Integer.MIN_VALUE;
            maxX = Integer.MAX_VALUE;
            minY = y;
            maxY = y + 1020 * range;
            dx = 0;
            dy = speed * 126;
        } else if ((flags & 4L) != 0L) {
            minX = x - 1020 * range;
            maxX = x;
            minY = Integer.MIN_VALUE;
            maxY = Integer.MAX_VALUE;
            dx = -speed * 126;
            dy = 0;
        } else if ((flags & 8L) != 0L) {
            minX = x;
            maxX = x + 1020 * range;
            minY = Integer.MIN_VALUE;
            maxY = Integer.MAX_VALUE;
            dx = speed * 126;
            dy = 0;
        } else if ((flags & 16L) != 0L) {
            minX = x - 1020 * range;
            maxX = x + 1020 * range;
            minY = Integer.MIN_VALUE;
            maxY = Integer.MAX_VALUE;
            dx = -speed * 126;
            dy = 0;
        } else if ((flags & 32L) != 0L) {
            minX = x - 1020 * range;
            maxX = x + 1020 * range;
            minY = Integer.MIN_VALUE;
            maxY = Integer.MAX_VALUE;
            dx = speed * 126;
            dy = 0;
        } else if ((flags & 64L) != 0L) {
            minX = Integer.MIN_VALUE;
            maxX = Integer.MAX_VALUE;
            minY = y - 1020 * range;
            maxY = y + 1020 * range;
            dx = 0;
            dy = -speed * 126;
        } else if ((flags & 128L) != 0L) {
            minX = Integer.MIN_VALUE;
            maxX = Integer.MAX_VALUE;
            minY = y - 1020 * range;
            maxY = y + 1020 * range;
            dx = 0;
            dy = speed * 126;
        } else if ((flags & 256L) != 0L) {
            minX = x - 1020 * range;
            maxX = x;
            minY = y - 1020 * range;
            maxY = y;
            // Diagonal velocities are scaled by 141/100 per axis. For speed 3, -378*141/100 gives
            // -532, because Java division truncates toward zero.
            dx = -speed * 126 * 141 / 100;
            dy = -speed * 126 * 141 / 100;
        } else if ((flags & 512L) != 0L) {
            minX = x;
            maxX = x + 1020 * range;
            minY = y - 1020 * range;
            maxY = y;
            dx = speed * 126 * 141 / 100;
            dy = -speed * 126 * 141 / 100;
        } else if ((flags & 1024L) != 0L) {
            minX = x - 1020 * range;
            maxX = x;
            minY = y;
            maxY = y + 1020 * range;
            dx = -speed * 126 * 141 / 100;
            dy = speed * 126 * 141 / 100;
        } else if ((flags & 2048L) != 0L) {
            minX = x;
            maxX = x + 1020 * range;
            minY = y;
            maxY = y + 1020 * range;
            dx = speed * 126 * 141 / 100;
            dy = speed * 126 * 141 / 100;
        } else if ((flags & 4096L) != 0L) {
            minX = x - 1020 * range;
            maxX = x + 1020 * range;
            // These patterns span the full range on x but only a 2040 band above the start on y.
            minY = y - 2040;
            maxY = y;
            dx = -speed * 126 * 141 / 100;
            dy = -speed * 126 * 141 / 100;
            bounces = true;
        } else if ((flags & 8192L) != 0L) {
            minX = x - 1020 * range;
            maxX = x + 1020 * range;
            minY = y - 2040;
            maxY = y;
            dx = speed * 126 * 141 / 100;
            dy = -speed * 126 * 141 / 100;
            bounces = true;
        }
    }

    abstract void draw();
}
