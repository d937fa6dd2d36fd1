/*
 * Draws a scrollable map of numbered square nodes joined by short pipes, and turns key presses
 * into scrolling, cancelling or leaving the screen. Every coordinate in the node and pipe tables
 * is a world position shifted by offsetX/offsetY when drawn. The constructor sets these offsets so
 * the current node starts at screen centre, and handleKey then moves them in 15-pixel steps. While
 * a connector is pending, paint overlays red arrows on the pipes that connectorTargets lists for
 * it, and the cancel keys clear it. paint resets state.dirty to 0, and handleKey sets mode 4 and
 * bit 1 of dirty after any key that does not return early.
 */
package jdev;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class NetworkScreen extends BaseScreen {
   /**
    * World centres (x, y) of 36 nodes. Each node is drawn as an 80-pixel square around its centre,
    * so node 0 at (150, 50) spans x 110..190 and y 10..90.
    */
   private short[][] nodePositions;
   /**
    * Each row holds four corner points A, B, C, D of a pipe as x,y pairs. paint joins A-C and B-D
    * in the fill colour, and A-B and C-D in black. For row 0, the fill lines at y 90 and y 110
    * overdraw the bottom edge of node 0 and the top edge of node 1, which opens the pipe into both
    * squares.
    */
   private short[][] wireSegments;
   // Per connector: pairs of (wire segment index, arrow direction)
   private short[][] connectorTargets;
   /**
    * Screen x minus world x, added to every table x when drawing; decreasing it scrolls the map
    * left.
    */
   private short offsetX;
   private short offsetY;
   /**
    * Read in step with state.nodeStates. Each entry is a node index below which paint shows sprite
    * frame 1, or -1 for no marker.
    */
   private short[] itemSlots;

   public NetworkScreen(GameCanvas canvas) {
      super(canvas);
      this.nodePositions = new short[][]{{150, 50}, {150, 150}, {150, 250}, {250, 250}, {350, 250}, {450, 250}, {350, 150}, {350, 50}, {450, 50}, {450, 150}, {550, 150}, {250, 350}, {250, 450}, {150, 450}, {150, 350}, {150, 550}, {250, 550}, {350, 550}, {450, 550}, {450, 450}, {550, 450}, {350, 650}, {250, 650}, {150, 650}, {50, 650}, {50, 550}, {50, 650}, {50, 650}, {50, 650}, {50, 450}, {50, 350}, {50, 350}, {50, 750}, {50, 850}, {50, 950}, {150, 950}};
      this.wireSegments = new short[][]{{145, 90, 145, 110, 155, 90, 155, 110}, {145, 190, 145, 210, 155, 190, 155, 210}, {190, 245, 210, 245, 190, 255, 210, 255}, {290, 245, 310, 245, 290, 255, 310, 255}, {390, 245, 410, 245, 390, 255, 410, 255}, {345, 190, 345, 210, 355, 190, 355, 210}, {345, 90, 345, 110, 355, 90, 355, 110}, {390, 45, 410, 45, 390, 55, 410, 55}, {445, 90, 445, 110, 455, 90, 455, 110}, {490, 145, 510, 145, 490, 155, 510, 155}, {245, 290, 245, 310, 255, 290, 255, 310}, {245, 390, 245, 410, 255, 390, 255, 410}, {190, 445, 210, 445, 190, 455, 210, 455}, {145, 390, 145, 410, 155, 390, 155, 410}, {145, 490, 145, 510, 155, 490, 155, 510}, {190, 545, 210, 545, 190, 555, 210, 555}, {290, 545, 310, 545, 290, 555, 310, 555}, {390, 545, 410, 545, 390, 555, 410, 555}, {445, 490, 445, 510, 455, 490, 455, 510}, {490, 445, 510, 445, 490, 455, 510, 455}, {345, 590, 345, 610, 355, 590, 355, 610}, {290, 645, 310, 645, 290, 655, 310, 655}, {190, 645, 210, 645, 190, 655, 210, 655}, {90, 645, 110, 645, 90, 655, 110, 655}, {45, 590, 45, 610, 55, 590, 55, 610}, {45, 490, 45, 510, 55, 490, 55, 510}, {45, 390, 45, 410, 55, 390, 55, 410}, {45, 690, 45, 710, 55, 690, 55, 710}, {45, 790, 45, 810, 55, 790, 55, 810}, {45, 890, 45, 910, 55, 890, 55, 910}, {90, 945, 110, 945, 90, 955, 110, 955}};
      this.connectorTargets = new short[][]{new short[0], {1, 0}, {1, 0, 2, 1}, {1, 0, 2, 1}, {1, 0, 2, 1, 3, 1}, {12, 1, 11, 2, 10, 2, 3, 1, 5, 2, 6, 2, 7, 1}, {12, 1, 11, 2, 10, 2, 3, 1, 5, 2, 6, 2, 7, 1, 8, 0, 9, 1}, {13, 0, 14, 0}, {4, 3, 3, 3, 10, 0}, {4, 3}, {4, 3, 5, 2}, {14, 0}, {14, 0}, new short[0], new short[0], new short[0], new short[0], {0, 2}, {0, 2}, new short[0], new short[0], new short[0]};
      this.itemSlots = new short[]{1, 2, 3, 3, 4, 8, 10, 15, 11, 4, 6, 15, 15, -1, -1, 13, 5, 0, 0, -1, -1, -1};
      this.sprites = canvas.sprites;
      // Centres the view on the current node: with a 240-wide screen and node 3 at x 250, offsetX
      // is 120 - 250 = -130.
      this.offsetX = (short)(Utils.screenWidth / 2 - this.nodePositions[this.state.currentNode][0]);
      this.offsetY = (short)(Utils.screenHeight / 2 - this.nodePositions[this.state.currentNode][1]);
      // Restores any connector that was pending when the screen was built, so its arrows show on
      // the first paint.
      activeConnector = this.state.pendingConnector;
   }

   final void paint(Graphics g) {
      this.drawFrame(g, mode, 0);
      // Layout slot 2 gives the inner frame's top-left corner and slot 3 its bottom-right. The box
      // between them is filled in the same colour that the pipes use to erase node borders.
      short[] bounds = this.sprites.layout(null, this.sprites.frameSpec, Utils.screenWidth / 2, Utils.screenHeight / 2, mode, 2);
      short left = bounds[0];
      short top = bounds[1];
      short[] corner = this.sprites.layout(null, this.sprites.frameSpec, Utils.screenWidth / 2, Utils.screenHeight / 2, mode, 3);
      this.sprites.drawBox(g, left, top, Utils.screenWidth - (left << 1), corner[1] - top, 16771517, 16, 16, 0, 5, 3);
      // The corners are fetched again because bounds is kept afterwards as the bottom-right corner
      // for the clip, the arrows and the scroll indicators.
      bounds = this.sprites.layout(null, this.sprites.frameSpec, Utils.screenWidth / 2, Utils.screenHeight / 2, mode, 2);
      left = bounds[0];
      top = bounds[1];
      bounds = this.sprites.layout(null, this.sprites.frameSpec, Utils.screenWidth / 2, Utils.screenHeight / 2, mode, 3);
      // Limits map drawing to the box inset by 4 pixels at left and top, 3 at right and 4 at
      // bottom; the clip array below holds the same rectangle as edges.
      g.setClip(left + 4, top + 4, bounds[0] - left - 7, bounds[1] - top - 8);
      // Clip rectangle as {left, top, right, bottom}
      short[] clip = new short[]{(short)(left + 4), (short)(top + 4), (short)(bounds[0] - left - 7 + left + 4), (short)(bounds[1] - top - 8 + top + 4)};

      int i;
      for(i = 0; i < this.nodePositions.length; ++i) {
         // Nodes 26, 27 and 28 share node 24's position and node 31 shares node 30's, so skipping
         // them avoids drawing one square and label over another.
         if (i != 26 && i != 27 && i != 28 && i != 31) {
            g.setColor(0);
            g.drawRect(this.nodePositions[i][0] + this.offsetX - 40, this.nodePositions[i][1] + this.offsetY - 40, 80, 80);
            // The label is format string 7 filled with the node index, centred in the square using
            // the font's string width and height.
            String label = Utils.format(this.sprites.labels[7], i);
            Utils.drawText(label, this.nodePositions[i][0] + this.offsetX - this.sprites.font.stringWidth(label) / 2, this.nodePositions[i][1] + this.offsetY - this.sprites.font.getHeight() / 2, g, 0, 16771517);
         }
      }

      // Pipes are drawn after the squares so that their fill-coloured ends can cover the square
      // borders.
      for(i = 0; i < this.wireSegments.length; ++i) {
         g.setColor(16771517);
         g.drawLine(this.wireSegments[i][0] + this.offsetX, this.wireSegments[i][1] + this.offsetY, this.wireSegments[i][4] + this.offsetX, this.wireSegments[i][5] + this.offsetY);
         g.drawLine(this.wireSegments[i][2] + this.offsetX, this.wireSegments[i][3] + this.offsetY, this.wireSegments[i][6] + this.offsetX, this.wireSegments[i][7] + this.offsetY);
         g.setColor(0);
         g.drawLine(this.wireSegments[i][0] + this.offsetX, this.wireSegments[i][1] + this.offsetY, this.wireSegments[i][2] + this.offsetX, this.wireSegments[i][3] + this.offsetY);
         g.drawLine(this.wireSegments[i][4] + this.offsetX, this.wireSegments[i][5] + this.offsetY, this.wireSegments[i][6] + this.offsetX, this.wireSegments[i][7] + this.offsetY);
      }

      int x = this.nodePositions[this.state.currentNode][0] + this.offsetX;
      int y = this.nodePositions[this.state.currentNode][1] + this.offsetY;
      // Sprite frame 0 marks the current node 25 pixels above its centre.
      this.sprites.drawSprite(g, this.sprites.buttonSheet, x, y - 25, 15, 0, clip);
      // Fixed buttons: frame 2 sits left of nodes 6, 11, 15, 20 and 22, and frame 3 sits right of
      // nodes 10 and 35, both 27 pixels sideways and 25 below centre.
      this.drawLeftButton(g, this.nodePositions[6][0] + this.offsetX, this.nodePositions[6][1] + this.offsetY, clip);
      this.drawLeftButton(g, this.nodePositions[11][0] + this.offsetX, this.nodePositions[11][1] + this.offsetY, clip);
      this.drawLeftButton(g, this.nodePositions[15][0] + this.offsetX, this.nodePositions[15][1] + this.offsetY, clip);
      this.drawLeftButton(g, this.nodePositions[20][0] + this.offsetX, this.nodePositions[20][1] + this.offsetY, clip);
      this.drawLeftButton(g, this.nodePositions[22][0] + this.offsetX, this.nodePositions[22][1] + this.offsetY, clip);
      this.drawRightButton(g, this.nodePositions[10][0] + this.offsetX, this.nodePositions[10][1] + this.offsetY, clip);
      this.drawRightButton(g, this.nodePositions[35][0] + this.offsetX, this.nodePositions[35][1] + this.offsetY, clip);
      if (activeConnector != -1) {
         g.setClip(left + 4, top + 4, bounds[0] - left - 7, bounds[1] - top - 8);

         // Each connector row is a flat list of (segment, direction) pairs, so there are length /
         // 2 arrows. Empty rows draw nothing.
         for(int pair = 0; pair < this.connectorTargets[activeConnector].length / 2; ++pair) {
            short segment = this.connectorTargets[activeConnector][pair << 1];
            short direction = this.connectorTargets[activeConnector][(pair << 1) + 1];
            // The arrow sits midway between corners A and D; for segment 0 that is (150, 100),
            // halfway between nodes 0 and 1.
            x = (this.wireSegments[segment][0] + this.wireSegments[segment][6]) / 2 + this.offsetX;
            y = (this.wireSegments[segment][1] + this.wireSegments[segment][7]) / 2 + this.offsetY;
            g.setColor(16711680);
            // Red arrow at the middle of the wire: 0 down, 1 right, 2 up, 3 left
            switch(direction) {
            case 0:
               g.fillRect(x - 1, y - 5, 3, 5);
               g.drawLine(x - 3, y, x + 3, y);
               g.drawLine(x - 2, y + 1, x + 2, y + 1);
               g.drawLine(x - 1, y + 2, x + 1, y + 2);
               g.drawLine(x, y + 3, x, y + 3);
               break;
            case 1:
               g.fillRect(x - 5, y - 1, 5, 3);
               g.drawLine(x, y - 3, x, y + 3);
               g.drawLine(x + 1, y - 2, x + 1, y + 2);
               g.drawLine(x + 2, y - 1, x + 2, y + 1);
               g.drawLine(x + 3, y, x + 3, y);
               break;
            case 2:
               g.fillRect(x - 1, y, 3, 5);
               g.drawLine(x - 3, y, x + 3, y);
               g.drawLine(x - 2, y - 1, x + 2, y - 1);
               g.drawLine(x - 1, y - 2, x + 1, y - 2);
               g.drawLine(x, y - 3, x, y - 3);
               break;
            case 3:
               g.fillRect(x, y - 1, 5, 3);
               g.drawLine(x, y - 3, x, y + 3);
               g.drawLine(x - 1, y - 2, x - 1, y + 2);
               g.drawLine(x - 2, y - 1, x - 2, y + 1);
               g.drawLine(x - 3, y, x - 3, y);
               break;
            default:
               break;
            }
         }
      }

      for(i = 0; i < this.state.nodeStates.length; ++i) {
         // A node state of 1 or 2 shows a marker at the node named by itemSlots, unless the slot
         // is -1.
         if ((this.state.nodeStates[i][0] == 1 || this.state.nodeStates[i][0] == 2) && this.itemSlots[i] != -1) {
            x = this.nodePositions[this.itemSlots[i]][0] + this.offsetX;
            y = this.nodePositions[this.itemSlots[i]][1] + this.offsetY;
            this.sprites.drawSprite(g, this.sprites.buttonSheet, x, y + 25, 15, 1, clip);
         }
      }

      // Scroll arrows bob by 1..3 pixels
      int bob = this.state.tick[0] / 2 % 3 + 1;
      // Each scroll arrow shows only while the outermost node in its direction (y 950, y 50, x
      // 550, x 50) has not reached screen centre. These are the same tests handleKey uses to allow
      // a scroll step.
      if (this.offsetY + 950 > Utils.screenHeight / 2) {
         this.sprites.drawSprite(g, this.sprites.arrows, Utils.screenWidth / 2 - 4, bounds[1] + bob, 4, 3, null);
      }

      if (this.offsetY + 50 < Utils.screenHeight / 2) {
         this.sprites.drawSprite(g, this.sprites.arrows, Utils.screenWidth / 2 - 4, top - 7 - bob, 4, 2, null);
      }

      if (this.offsetX + 550 > Utils.screenWidth / 2) {
         this.sprites.drawSprite(g, this.sprites.arrows, bounds[0] + bob, (bounds[1] + top) / 2, 4, 1, null);
      }

      if (this.offsetX + 50 < Utils.screenWidth / 2) {
         this.sprites.drawSprite(g, this.sprites.arrows, left - bob, (bounds[1] + top) / 2, 4, 0, null);
      }

      // Hint 3 is shown while a connector is pending and hint 2 otherwise, at the corner from
      // layout slot 1 mirrored horizontally.
      if (activeConnector != -1) {
         corner = this.sprites.layout(null, this.sprites.frameSpec, Utils.screenWidth / 2, Utils.screenHeight / 2, mode, 1);
         this.drawHint(g, Utils.screenWidth - corner[0], corner[1], 3);
      } else {
         corner = this.sprites.layout(null, this.sprites.frameSpec, Utils.screenWidth / 2, Utils.screenHeight / 2, mode, 1);
         this.drawHint(g, Utils.screenWidth - corner[0], corner[1], 2);
      }

      // Clearing dirty here pairs with handleKey setting bit 1, so a redraw is flagged once per
      // handled key.
      this.state.dirty = 0;
   }

   private void drawLeftButton(Graphics g, int x, int y, short[] clip) {
      // Frame 2 is drawn 27 pixels left of and 25 below the node centre, beside the item marker
      // position.
      this.sprites.drawSprite(g, this.sprites.buttonSheet, x - 27, y + 25, 15, 2, clip);
   }

   private void drawRightButton(Graphics g, int x, int y, short[] clip) {
      this.sprites.drawSprite(g, this.sprites.buttonSheet, x + 27, y + 25, 15, 3, clip);
   }

   final void handleKey(int key) {
      switch(key) {
      // With a connector pending, this key only cancels it and returns, leaving mode and dirty
      // unchanged. Otherwise it calls goTo(0, 14, true), empties and trims the history, sets
      // finished and resets the sprites.
      case -7:
         if (activeConnector != -1) {
            this.state.pendingConnector = -1;
            this.clearSelection();
            return;
         }

         this.state.goTo(0, 14, true);
         this.state.history.removeAllElements();
         this.state.history.trimToSize();
         this.state.finished = true;
         this.sprites.reset();
         break;
      case -6:
      case -5:
      // These keys also cancel a pending connector first; with none pending they only reset the
      // sprites.
      case Canvas.KEY_NUM5:
         if (activeConnector != -1) {
            this.state.pendingConnector = -1;
            this.clearSelection();
            return;
         }

         this.sprites.reset();
         break;
      case -4:
      case -3:
      case -2:
      case -1:
      case Canvas.KEY_NUM2:
      case Canvas.KEY_NUM4:
      case Canvas.KEY_NUM6:
      case Canvas.KEY_NUM8:
         // Arrow keys and 2/4/6/8 scroll the map within its bounds
         if ((key == -2 || key == Canvas.KEY_NUM8) && this.offsetY + 950 > Utils.screenHeight / 2) {
            this.offsetY = (short)(this.offsetY - 15);
         }

         // Scrolling up stops once node row y 50 reaches the centre, which mirrors the top scroll
         // arrow in paint.
         if ((key == -1 || key == Canvas.KEY_NUM2) && this.offsetY + 50 < Utils.screenHeight / 2) {
            this.offsetY = (short)(this.offsetY + 15);
         }

         // Horizontal limits use the rightmost node x 550 and the leftmost x 50.
         if ((key == -4 || key == Canvas.KEY_NUM6) && this.offsetX + 550 > Utils.screenWidth / 2) {
            this.offsetX = (short)(this.offsetX - 15);
         }

         if ((key == -3 || key == Canvas.KEY_NUM4) && this.offsetX + 50 < Utils.screenWidth / 2) {
            this.offsetX = (short)(this.offsetX + 15);
         }
         break;
      default:
         break;
      }

      // Any key that reaches here, unlisted keys included, sets mode 4 and bit 1 of dirty, and
      // paint clears dirty again.
      mode = 4;
      this.state.dirty |= 1;
   }
}
