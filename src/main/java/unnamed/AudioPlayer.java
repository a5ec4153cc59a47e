/*
 * Wraps a MIDP media Player that plays one MP3 chunk from memory. The main constructor builds the
 * player, and initPlayer prefetches it, applies the volume and estimates the duration. start and
 * close drive playback, and the state field records the last of these steps so setVolume acts only
 * while playing. At end of media the player closes itself before passing the event on to the
 * listener it was given.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class AudioPlayer
    implements PlayerListener, Playable
{
  private Player player;
  private int bitrate = 0;
  public int dataSize = 0;

  public long duration;
  private int state = 0;
  private PlayerListener listener = null;
  private VolumeControl volumeControl = null;

  public AudioPlayer(PlayerListener listener, AudioChunk audioChunk, int bitrate, int volume)
          throws MediaException, IOException
  {
    this.bitrate = bitrate;
    dataSize = audioChunk.length;
    // The stream covers only the first dataSize bytes of the chunk's buffer.
    player = Manager.createPlayer(new ByteArrayInputStream(audioChunk.data, 0, dataSize), "audio/mpeg");
    try
    {
      initPlayer(listener, volume);
    }
    catch(MediaException e)
    {
      // Release the created player before rethrowing so a failed setup does not leave it open.
      player.close();
      throw e;
    }
  }

  public AudioPlayer(Player player)
  {
    this.player = player;
  }

  public final boolean matches(Playable other)
  {
    if(((AudioPlayer)other).player == player) return true;
    return false;
  }

  public final int getLength()
  {
    return dataSize;
  }

  public final void close()
  {
    player.close();
    state = Player.CLOSED;
  }

  public final void start() throws MediaException
  {
    player.start();
    state = Player.STARTED;
  }

  private void initPlayer(PlayerListener playerListener, int volume) throws MediaException
  {
    listener = playerListener;
    // playback time estimate from data size and bitrate
    duration = (dataSize * 8000L) / bitrate;
    player.addPlayerListener(this);
    player.prefetch();

    volumeControl = (VolumeControl)player.getControl("VolumeControl");
    if(null != volumeControl)
    {
      volumeControl.setLevel(volume);
      System.err.println("set volume: " + volumeControl.getLevel());
    }
    state = Player.PREFETCHED;
  }

  public final void setVolume(int volume)
  {
    if(Player.STARTED == state && null != volumeControl)
    {
      volumeControl.setLevel(volume);
    }
  }

  public final void playerUpdate(Player player, String event, Object eventData)
  {
    if(PlayerListener.END_OF_MEDIA.equals(event))
    {
      close();
      listener.playerUpdate(player, event, eventData);
    }
  }
}
