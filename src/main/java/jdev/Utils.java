/*
 * Holds the screen size that GameCanvas sets, plus two text helpers shared by the screens.
 */
package jdev;

import javax.microedition.lcdui.Graphics;

final class Utils {
   static int screenWidth;
   static int screenHeight;

   static String format(String pattern, int value) {
      int at = pattern.indexOf("%d");
      // For example, "Node %d" with 7 gives "Node 7". Only the first %d is replaced, and a pattern
      // without one comes back unchanged.
      return at < 0 ? pattern : pattern.substring(0, at) + value + pattern.substring(at + 2);
   }

   static void drawText(String text, int x, int y, Graphics g, int color, int shadow) {
      g.setColor(shadow);
      g.drawString(text, x + 1, y + 1, Graphics.TOP | Graphics.LEFT);
      g.setColor(color);
      g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
   }
}
