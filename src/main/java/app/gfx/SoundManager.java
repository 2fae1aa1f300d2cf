/*
 * Plays music through one shared MIDP Player and keeps the sound and vibration settings. play maps
 * a track number to a MIDI resource, stops and closes the previous player, then creates,
 * prefetches and starts a new one. Its level is scaled from volumeStep against volume. setVolume,
 * volumeUp and volumeDown move volumeStep, and a step of zero or less turns sound off and stops
 * the looping track.
 */
package app.gfx;

import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import core.GameMidlet;

public class SoundManager {

	public static Player player;
	/**
	 * Highest volume step, and also the divisor that turns volumeStep into a 0-100 level.
	 */
	public static int volume = 5;
	public static boolean soundEnabled = true;
	private static int volumeStep;
	private static boolean vibrationEnabled = true;
	private static boolean loop;
	public static int loopingTrack;
	public static int currentTrack;

	private static String currentFile;

	public static void setMaxVolume(final int volume) {
		
		SoundManager.volume = volume;
		// Starts about halfway: a maximum of 10 gives step 6.
		setVolume( volume / 2 +1);
		
	}

	/**
	 * Loads and starts the track with the given number; unknown numbers are ignored.
	 */
	public static void  play(final int trackNumber, final boolean loop) {
		
			if( soundEnabled){
				try 
	 {
				  // Only numbers 14 to 23 have files; any other number returns before the current
				  // player is touched.
				  switch (trackNumber)
				  {
					case 14:
						currentFile= "bgm01.mid";
						break;
					case 15:
						currentFile ="bgm02.mid";
						break;
					case 16:
						currentFile ="bgm03.mid";
						break;
					case 17:
						currentFile ="boss.mid";
						break;
					case 18:
						currentFile ="ending.mid";
						break;
					case 19:
						currentFile ="gameover.mid";
						break;
					case 20:
						currentFile ="opening.mid";
						break;
					case 21:
						currentFile ="score.mid";
						break;
					case 22:
						currentFile ="result.mid";
						break;
					case 23:
						currentFile ="title.mid";
						break;
		
				default:
					return;
				}

					// The previous player is stopped and closed before player is replaced.
					stop(currentTrack);

    				currentTrack = trackNumber;

    				byte[] resBuffer = null;
					resBuffer = ResourceUtil.readResource("/"+currentFile);
						  
					 player = Manager.createPlayer(   new ByteArrayInputStream( resBuffer ), contentType( currentFile));
					 player.realize();
					 player.prefetch();
						  
					 SoundManager.loop = loop;
					 // Only looping tracks are recorded in loopingTrack; a single play keeps the
					 // default loop count.
					 if (SoundManager.loop)
					 {
						 player.setLoopCount(loop ? -1 : 1);
						 loopingTrack = currentTrack;
					 }
					 
					 	  ((VolumeControl)player.getControl("VolumeControl")).setLevel(  volumeStep* 100/volume);
										  
					 player.start();

	 } catch (Exception e1) {
	  System.out.println(
	    " Exception: playSound " + currentFile + ":" + e1);
	 }
				 }
			
	}

	public static void replayIfIdle(int track)
	{
		// player must already exist, so play or loadTitle has to run first.
		if (player.getState() != Player.STARTED)
			play(track, true);
	}
	
	public static  void noop()
	{

	}

	/**
	 * Stops and closes the current player; the track number is not used.
	 */
	public static void stop(final int track) {
		
		if (player != null)
		{
			try {
				player.stop();
				player.close();
			} catch (Exception e) {
			}
		}
	}
	
	public static void stopLoop()
	{
		stop(loopingTrack);
		
	}
	
	public static void loadTitle()
	{
		  // Creates the title player without realizing or starting it, and records 23 as the
		  // current track.
		  currentTrack = 23;
		  
			byte[] resBuffer = null;
			try {
				resBuffer = ResourceUtil.readResource("/title.mid");
				  
				 player = Manager.createPlayer(   new ByteArrayInputStream( resBuffer ), contentType( "title.mid"));
			} catch (Exception e) {
				
			}

	}
	
	/**
	 * Guesses the MIME type from the file extension.
	 */
	private static String contentType(final String url) throws Exception {

		String ext = null;
		if (url.endsWith("wav"))
			ext = "audio/x-wav";
		else if (url.endsWith("jts"))
			ext = "audio/x-tone-seq";
		else if (url.endsWith("mid"))
			ext = "audio/midi";
		else if (url.endsWith("mp3"))
			ext = "audio/mpeg";
		else
			throw new Exception(
					"Cannot guess content type from URL: " + url);

		return ext;
	}

	public static void setVolume(final int volume) {
		
		volumeStep = volume;
		if (volumeStep <= 0)
		{
			soundEnabled = false;
			stopLoop();
		}
		else
		{
			soundEnabled = true;
		}
	}

	public static int getVolume() {
		return volumeStep;
	}

	public static void volumeUp() {
		// Past the maximum the step wraps to 0, which mutes: with volume 5, step 5 goes to 6 and
		// then to 0.
		setVolume( Math.min( volume + 1, volumeStep + 1));
		if( volumeStep > volume)
		{
			setVolume( 0);
		}
		
	}

	public static void volumeDown() {
		// Below 0 the step wraps to the maximum. Passing through -1 briefly disables sound and
		// stops the looping track before setVolume(volume) turns sound back on.
		setVolume( Math.max( -1, volumeStep - 1));
		if( volumeStep < 0)
		{
			setVolume( volume);
		}
	}

	public static void setSoundEnabled(final boolean setSound) {
		// Only changes the flag. play checks it when a track starts, so a track that is already
		// playing keeps going.
		if( setSound != soundEnabled)
		{
			soundEnabled = setSound;
		}
	}

	public static void setVibrationEnabled(final boolean setVibration) {
		vibrationEnabled = setVibration;
	}

	public static boolean isVibrationEnabled() {
		return vibrationEnabled;
	}
	
	public static void vibrate2(int duration) {
		try
		{
			if (vibrationEnabled)
			{
				 Display.getDisplay( GameMidlet.midlet).vibrate(duration);
			}
		}
		catch (Exception ex) {	ex.printStackTrace(); }
	}

	public static boolean   isStarted(int track) 
	{
		// The track number is not checked; this reports the state of the current player.
		return player.getState() == Player.STARTED;
	}

}
