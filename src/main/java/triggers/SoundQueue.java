/*
 * Lets each JMF Player play only one run at a time. add starts a player only if it is not marked
 * in playingHash. A listener made once for each player rewinds the player to zeroTime when media
 * ends or a stop is requested. It then clears the mark, so a later add can start the player again.
 */
package triggers;

import java.util.Hashtable;

import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.EndOfMediaEvent;
import javax.media.MediaTimeSetEvent;
import javax.media.Player;
import javax.media.StopByRequestEvent;
import javax.media.Time;

public class SoundQueue {



	Boolean		bTrue = new Boolean(true);
	/**
	 * A key being present means the player is busy, and add ignores it until the listener removes
	 * the entry.
	 */
	Hashtable	playingHash		= new Hashtable(); // [ Player, Boolean(true)]
	/**
	 * Holds one listener per player, so a replay reuses it instead of building another.
	 */
	Hashtable	playerToController = new Hashtable(); // [ Player, ControllerListener]
	Time		zeroTime = new Time(0L); 	// used to reset player's media time

	public SoundQueue() {
	}

	public void add(Player player) {
		if ( playingHash.get(player) == null) {
			playingHash.put(player, bTrue);
			ControllerListener listener = (ControllerListener) playerToController.get(player);
			if (listener == null) {
				System.out.println("Creating new ControllerListener()");
				listener = new MyControllerListener();
				playerToController.put( player, listener );
			}
			player.addControllerListener( listener );
			player.start();
		}
	}


	class MyControllerListener implements ControllerListener {
		public MyControllerListener() {
        }

        public void controllerUpdate(ControllerEvent event) {
            if (event instanceof EndOfMediaEvent ||
                event instanceof StopByRequestEvent) {
				event.getSourceController().setMediaTime( zeroTime );
			} else if (event instanceof MediaTimeSetEvent) {
				MediaTimeSetEvent timeEvent = (MediaTimeSetEvent) event;
				// Only a time event holding the zeroTime object itself, the one this listener
				// passes to setMediaTime above, frees the player.
				if ( timeEvent.getMediaTime() == zeroTime ) {
					playingHash.remove( event.getSourceController() );
				 }
			 }
        }
    }
}
