/*
 * Stand-in audio output for machines without a sound card: a mixer that hands out any number of
 * SilentLine source lines for PCM audio. It is always open and has no controls; Java Sound asks it
 * only isLineSupported, getMaxLines and getLine.
 */
package audio;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;

public class SilentMixer implements Mixer
{
    static final Mixer.Info INFO = new Mixer.Info("Silent output", "stubs", "Stand-in audio output without a sound card", "1") {};

    private static final int ANY = AudioSystem.NOT_SPECIFIED;

    /** Source lines for every PCM encoding, any rate, size and channels, either byte order. */
    static final DataLine.Info LINE = new DataLine.Info(SourceDataLine.class, new AudioFormat[] {
        new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, ANY, ANY, ANY, ANY, ANY, false),
        new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, ANY, ANY, ANY, ANY, ANY, true),
        new AudioFormat(AudioFormat.Encoding.PCM_UNSIGNED, ANY, ANY, ANY, ANY, ANY, false),
        new AudioFormat(AudioFormat.Encoding.PCM_UNSIGNED, ANY, ANY, ANY, ANY, ANY, true),
        new AudioFormat(AudioFormat.Encoding.PCM_FLOAT, ANY, ANY, ANY, ANY, ANY, false),
        new AudioFormat(AudioFormat.Encoding.PCM_FLOAT, ANY, ANY, ANY, ANY, ANY, true)}, ANY, ANY);

    public Mixer.Info getMixerInfo()
    {
        return INFO;
    }

    public boolean isLineSupported(Line.Info info)
    {
        return info.matches(LINE);
    }

    public Line getLine(Line.Info info)
    {
        if (!isLineSupported(info))
            throw new IllegalArgumentException("Line not supported: " + info);
        return new SilentLine();
    }

    /** As many lines at once as asked for. */
    public int getMaxLines(Line.Info info)
    {
        return isLineSupported(info) ? ANY : 0;
    }

    public Line.Info[] getSourceLineInfo()
    {
        return new Line.Info[] {LINE};
    }

    public Line.Info[] getSourceLineInfo(Line.Info info)
    {
        return isLineSupported(info) ? getSourceLineInfo() : new Line.Info[0];
    }

    public Line.Info[] getTargetLineInfo()
    {
        return new Line.Info[0];
    }

    public Line.Info[] getTargetLineInfo(Line.Info info)
    {
        return new Line.Info[0];
    }

    /** The lines handed out are not kept. */
    public Line[] getSourceLines()
    {
        throw new UnsupportedOperationException();
    }

    public Line[] getTargetLines()
    {
        return new Line[0];
    }

    public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync)
    {
        return false;
    }

    public void synchronize(Line[] lines, boolean maintainSync)
    {
        throw new IllegalArgumentException("Synchronization not supported");
    }

    public void unsynchronize(Line[] lines)
    {
        throw new IllegalArgumentException("Synchronization not supported");
    }

    public Line.Info getLineInfo()
    {
        return new Line.Info(Mixer.class);
    }

    public void open()
    {
    }

    public void close()
    {
    }

    public boolean isOpen()
    {
        return true;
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
