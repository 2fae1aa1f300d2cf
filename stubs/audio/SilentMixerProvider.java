/*
 * Stand-in audio output for machines without a sound card: the Java Sound service that offers
 * SilentMixer, so that AudioSystem.getSourceDataLine (which the JDK's software synthesizer calls
 * when it opens) finds a line. Registered in META-INF/services/javax.sound.sampled.spi.MixerProvider.
 */
package audio;

import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

public class SilentMixerProvider extends MixerProvider
{
    static final SilentMixer MIXER = new SilentMixer();

    public Mixer.Info[] getMixerInfo()
    {
        return new Mixer.Info[] {SilentMixer.INFO};
    }

    /** The one mixer; null asks for the default one. */
    public Mixer getMixer(Mixer.Info info)
    {
        if (info != null && !SilentMixer.INFO.equals(info))
            throw new IllegalArgumentException("Mixer not supported: " + info);
        return MIXER;
    }
}
