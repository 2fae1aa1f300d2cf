/*
 * Stand-in audio output for machines without a sound card: a source line that takes PCM audio in
 * any format and lets it go at that format's pace, as a sound card would play it, and discards it.
 * It holds a buffer of written frames that empties at the frame rate while the line runs; write
 * blocks while the buffer is full, drain until it is empty. The positions count the frames played.
 */
package audio;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.SourceDataLine;

public class SilentLine implements SourceDataLine
{
    private AudioFormat format;
    private int frameSize;
    private float frameRate;
    private int bufferFrames;
    private boolean open;
    private boolean running;

    /** Frames written and frames played since open; played counts up to the time since. */
    private long written;
    private long played;
    private long since;

    /** Counts stop, flush and close, each of which ends a write that waits. */
    private int interruptions;

    public void open()
    {
        open(new AudioFormat(44100, 16, 2, true, false));
    }

    public void open(AudioFormat format)
    {
        open(format, -1);
    }

    /** A buffer of bufferSize bytes, or half a second's worth when it is not given. */
    public synchronized void open(AudioFormat format, int bufferSize)
    {
        this.format = format;
        frameSize = Math.max(1, format.getFrameSize());
        frameRate = format.getFrameRate();
        bufferFrames = Math.max(1, bufferSize > 0 ? bufferSize / frameSize : (int) (frameRate / 2));
        written = played = 0;
        running = false;
        open = true;
    }

    /** Counts the frames that the time since the last count played; the line idles once all written ones are. */
    private long count()
    {
        long now = System.nanoTime();
        if (running)
        {
            long frames = (long) ((now - since) * (double) frameRate / 1e9);
            if (played + frames < written)
            {
                played += frames;
                since += (long) (frames * 1e9 / frameRate);
                return played;
            }
            played = written;
        }
        since = now;
        return played;
    }

    private long queued()
    {
        return written - count();
    }

    public synchronized int write(byte[] b, int off, int len)
    {
        if (len % frameSize != 0)
            throw new IllegalArgumentException("not a whole number of frames: " + len);
        int done = 0;
        int start = interruptions;
        while (open && done < len && start == interruptions)
        {
            long room = bufferFrames - queued();
            if (room > 0)
            {
                int n = (int) Math.min(room, (len - done) / frameSize);
                written += n;
                done += n * frameSize;
            }
            else
                await(Math.min(bufferFrames, (len - done) / frameSize));
        }
        return done;
    }

    /** Waits until the line has played the given number of frames, or forever while stopped. */
    private void await(long frames)
    {
        try
        {
            if (running)
                wait(Math.max(1, (long) Math.ceil(frames * 1000 / frameRate)));
            else
                wait();
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
            interruptions++;
        }
    }

    public synchronized void drain()
    {
        int start = interruptions;
        for (long left; open && start == interruptions && (left = queued()) > 0;)
            await(left);
    }

    public synchronized void flush()
    {
        written = count();
        interruptions++;
        notifyAll();
    }

    public synchronized void start()
    {
        count();
        running = true;
        notifyAll();
    }

    public synchronized void stop()
    {
        count();
        running = false;
        interruptions++;
        notifyAll();
    }

    public synchronized void close()
    {
        stop();
        open = false;
    }

    public synchronized boolean isOpen()
    {
        return open;
    }

    public synchronized boolean isRunning()
    {
        return running;
    }

    /** Running with frames left to play. */
    public synchronized boolean isActive()
    {
        return running && queued() > 0;
    }

    public synchronized AudioFormat getFormat()
    {
        return format;
    }

    public synchronized int getBufferSize()
    {
        return bufferFrames * frameSize;
    }

    public synchronized int available()
    {
        return (int) (bufferFrames - queued()) * frameSize;
    }

    public int getFramePosition()
    {
        return (int) getLongFramePosition();
    }

    public synchronized long getLongFramePosition()
    {
        return count();
    }

    public synchronized long getMicrosecondPosition()
    {
        return (long) (count() * 1e6 / frameRate);
    }

    public float getLevel()
    {
        return -1;
    }

    public Line.Info getLineInfo()
    {
        return SilentMixer.LINE;
    }

    public Control[] getControls()
    {
        return new Control[0];
    }

    public boolean isControlSupported(Control.Type control)
    {
        return false;
    }

    public Control getControl(Control.Type control)
    {
        throw new IllegalArgumentException("Unsupported control type: " + control);
    }

    /** Sends no line events. */
    public void addLineListener(LineListener listener)
    {
    }

    public void removeLineListener(LineListener listener)
    {
    }
}
