package jdev;

import java.util.Vector;

final class GameState {
   int currentNode;
   int pendingConnector = -1;
   // One value a level; 1 or 2 shows the level's item marker on the map.
   byte[][] nodeStates = new byte[22][1];
   // tick[0] counts the canvas's frames.
   int[] tick = new int[1];
   int dirty;
   boolean finished;
   // Ids of the screens to go back to.
   Vector history = new Vector();
   int screen;

   void goTo(int mode, int screen, boolean remember) {
      if (remember) {
         this.history.addElement(new Integer(this.screen));
      }

      this.screen = screen;
      BaseScreen.mode = mode;
   }
}
