/*
 * Builds the starting GameState from the application properties Node, Connector and States, then
 * shows a GameCanvas for it.
 */
package jdev;

import java.io.IOException;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public final class GameMidlet extends MIDlet {
   protected void startApp() throws MIDletStateChangeException {
      GameState state = new GameState();
      // Integer.parseInt throws NumberFormatException on a non-numeric value, and startApp doesn't
      // catch it.
      String value = this.getAppProperty("Node");
      if (value != null) {
         state.currentNode = Integer.parseInt(value);
      }

      value = this.getAppProperty("Connector");
      if (value != null) {
         state.pendingConnector = Integer.parseInt(value);
      }

      // One digit a level
      value = this.getAppProperty("States");
      // Digit i sets level i's state; for example "001" leaves levels 0 and 1 at 0 and sets level
      // 2 to 1. The string may hold at most 22 digits, one for each row of nodeStates.
      for(int i = 0; value != null && i < value.length(); ++i) {
         state.nodeStates[i][0] = (byte)(value.charAt(i) - '0');
      }

      try {
         Display.getDisplay(this).setCurrent(new GameCanvas(this, state));
      } catch (IOException e) {
         // An image that fails to load while Sprites is built is reported as a failed start.
         throw new MIDletStateChangeException(e.toString());
      }
   }

   protected void pauseApp() {
   }

   protected void destroyApp(boolean unconditional) {
   }
}
