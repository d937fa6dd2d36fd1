package jdev;

import java.io.IOException;
import java.util.Hashtable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

final class Sprites {
   String[] labels = new String[]{"Network", "", "Back", "Close", "", "", "", "Node %d"};
   Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
   // 15 frames: 0 current-node marker, 1 item marker, 2 left button, 3 right button
   Image buttonSheet;
   // 4 frames: left, right, up, down
   Image arrows;
   // (dx, dy) from the screen centre of the open frame's parts: 0 title, 1 soft-key hint (the
   // caller mirrors its x), 2 the map panel's top-left, 3 its bottom-right
   short[] frameSpec;
   // Frames already cut, an array for each sheet
   Hashtable frames = new Hashtable();

   Sprites() throws IOException {
      this.buttonSheet = Image.createImage("/buttons.png");
      this.arrows = Image.createImage("/arrows.png");
      int w = Utils.screenWidth / 2;
      int h = Utils.screenHeight / 2;
      int f = this.font.getHeight();
      this.frameSpec = new short[]{0, (short)(f / 2 + 2 - h), (short)(4 - w), (short)(h - f - 2), (short)(10 - w), (short)(f + 16 - h), (short)(w - 10), (short)(h - f - 12)};
   }

   // The given part's position at the opening step mode (0 shut to 4 open)
   short[] layout(short[] target, short[] spec, int cx, int cy, int mode, int part) {
      if (target == null) {
         target = new short[2];
      }

      target[0] = (short)(cx + spec[part << 1] * mode / 4);
      target[1] = (short)(cy + spec[(part << 1) + 1] * mode / 4);
      return target;
   }

   void drawBox(Graphics g, int x, int y, int w, int h, int fill, int arcWidth, int arcHeight, int border, int shadow, int thickness) {
      g.setColor(border);
      g.fillRoundRect(x + shadow, y + shadow, w, h, arcWidth, arcHeight);
      g.fillRoundRect(x, y, w, h, arcWidth, arcHeight);
      g.setColor(fill);
      g.fillRoundRect(x + thickness, y + thickness, w - thickness * 2, h - thickness * 2, arcWidth, arcHeight);
   }

   // Draws a frame of the sheet's equal-width frames centred on (x, y), clipped to clip
   // {left, top, right, bottom}, or to the whole screen when clip is null.
   void drawSprite(Graphics g, Image sheet, int x, int y, int frames, int frame, short[] clip) {
      if (clip == null) {
         g.setClip(0, 0, Utils.screenWidth, Utils.screenHeight);
      } else {
         g.setClip(clip[0], clip[1], clip[2] - clip[0], clip[3] - clip[1]);
      }

      Image[] cut = (Image[])this.frames.get(sheet);
      if (cut == null) {
         cut = new Image[frames];
         this.frames.put(sheet, cut);
      }

      if (cut[frame] == null) {
         int w = sheet.getWidth() / frames;
         cut[frame] = Image.createImage(sheet, frame * w, 0, w, sheet.getHeight(), Sprite.TRANS_NONE);
      }

      g.drawImage(cut[frame], x, y, Graphics.HCENTER | Graphics.VCENTER);
   }

   void reset() {
      this.frames.clear();
   }
}
