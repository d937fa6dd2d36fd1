/*
 * Runs the game on a full-screen canvas and drives it from one background thread. The constructor
 * stores the canvas size in Utils before it builds Sprites, because Sprites lays out its frame
 * from that size. Painting and key presses go to the screen. After a key, a set finished flag ends
 * the MIDlet; otherwise a nonzero dirty value asks for a repaint.
 */
package jdev;

import java.io.IOException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

final class GameCanvas extends Canvas implements Runnable {
   GameState state;
   Sprites sprites;
   NetworkScreen screen;
   private GameMidlet midlet;

   GameCanvas(GameMidlet midlet, GameState state) throws IOException {
      this.midlet = midlet;
      this.state = state;
      this.setFullScreenMode(true);
      // These must be set before new Sprites() below, since its frame offsets are halves of these
      // sizes.
      Utils.screenWidth = this.getWidth();
      Utils.screenHeight = this.getHeight();
      this.sprites = new Sprites();
      this.screen = new NetworkScreen(this);
      (new Thread(this)).start();
   }

   protected void paint(Graphics g) {
      this.screen.paint(g);
   }

   protected void keyPressed(int key) {
      this.screen.handleKey(key);
      // This is checked after the screen has handled the key, so a key that finishes the game ends
      // the MIDlet without a repaint.
      if (this.state.finished) {
         this.midlet.notifyDestroyed();
      } else if (this.state.dirty != 0) {
         this.repaint();
      }
   }

   // Advances the frame count and the frame's opening about ten times a second.
   public void run() {
      while(!this.state.finished) {
         ++this.state.tick[0];
         // Four ticks take the frame from shut to open; then it stays at 4 until something sets
         // mode lower.
         if (BaseScreen.mode < 4) {
            ++BaseScreen.mode;
         }

         this.repaint();

         try {
            Thread.sleep(100L);
         } catch (InterruptedException e) {
            return;
         }
      }
   }
}
