package jdev;

import javax.microedition.lcdui.Graphics;

abstract class BaseScreen {
   // The frame's opening step, from 0 (shut) to 4 (open).
   static int mode;
   // The connector whose route is shown; -1 means none.
   static int activeConnector = -1;
   GameState state;
   Sprites sprites;

   BaseScreen(GameCanvas canvas) {
      this.state = canvas.state;
   }

   abstract void paint(Graphics g);

   abstract void handleKey(int key);

   void drawFrame(Graphics g, int mode, int title) {
      g.setColor(2113632);
      g.fillRect(0, 0, Utils.screenWidth, Utils.screenHeight);
      g.setFont(this.sprites.font);
      short[] at = this.sprites.layout(null, this.sprites.frameSpec, Utils.screenWidth / 2, Utils.screenHeight / 2, mode, 0);
      String text = this.sprites.labels[title];
      Utils.drawText(text, at[0] - this.sprites.font.stringWidth(text) / 2, at[1] - this.sprites.font.getHeight() / 2, g, 16777215, 0);
   }

   // Draws the right soft key's label with its right end at x.
   void drawHint(Graphics g, int x, int y, int label) {
      String text = this.sprites.labels[label];
      Utils.drawText(text, x - this.sprites.font.stringWidth(text), y, g, 16777215, 0);
   }

   void clearSelection() {
      activeConnector = -1;
      this.state.dirty |= 1;
   }
}
