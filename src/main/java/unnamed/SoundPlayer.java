/*
 * Plays one MIDI resource at a time through one static Player. play() builds a new player when
 * there is none, when the current one is only prefetched, or when another resource is asked for;
 * otherwise the call does nothing. stop() stops, deallocates and closes the player, then drops it
 * so the next play starts fresh.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer
{
    private static boolean enabled = true; 
    private static Player player;
	private static String currentResource; 

    /**
     * Applied through VolumeControl to each newly created player.
     */
    private static int volume = 100; 

	public static String getCurrentResource() {
		return currentResource;
	}

	public static void play( int loops, String resource ) {
        if( !enabled )
            return;
		
        if (player == null 
			|| player.getState() == Player.PREFETCHED 
			|| (currentResource != null && !currentResource.equals(resource))) 
            {
	 		if( player != null )
				stop();		
            try
            {
				// create the new player 
				InputStream stream = new SoundPlayer().getClass().getResourceAsStream(resource);
	 			Player created = Manager.createPlayer(stream, "audio/midi");
				currentResource = resource;
				player = created;
	            player.realize();
	            player.prefetch();
	            VolumeControl volumeControl = (VolumeControl)((Controllable)player).getControl("VolumeControl");
	            volumeControl.setLevel(volume);
	            if (player.getState() != Player.STARTED) {
					// A loop count of 0 becomes -1, which MMAPI treats as looping without end;
					// negative values keep the default single play, and 3 plays three times.
					if( loops >= 0 ) {
						if( loops == 0 )
							loops = -1;
						player.setLoopCount( loops );
					}
	                player.start();
	            } else {
	                System.out.println("Player already started!");
                }
            }
            catch (Exception ex) 
            {
                ex.printStackTrace();
            }
        }
    }
 


	public static void stop() {
	  if (player != null) {
		try
		{
		 player.stop();
		}
		catch(MediaException ex)
		{	
			ex.printStackTrace();
		}
		player.deallocate();
		player.close();
		player=null;
	  }	

	}

}
// End of SoundPlayer class definition.
