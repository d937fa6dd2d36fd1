/*
 * Drives one running GameMidlet in a headless MicroEmulator. Each test swaps in a fresh GameState
 * and NetworkScreen, presses keys on the display's serial thread and checks the pixels of an
 * off-screen paint. The helpers rebuild the expected picture with the screen's own font, colours
 * and layout: box corners, node labels and the soft-key hint.
 */
package jdev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// The tests share one running MIDlet; leaving it ends the MIDlet, so that test runs last.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NetworkScreenTest {
   static GameMidlet midlet;
   static GameCanvas canvas;
   static int width;
   static int height;

   @BeforeClass
   public static void startMidlet() throws InterruptedException {
      // AWT runs without a window.
      System.setProperty("java.awt.headless", "true");
      Headless.main(new String[]{"--appclassloader", "system", "--propertiesjad", "src/test/resources/test.jad", "jdev.GameMidlet"});
      midlet = (GameMidlet)MIDletBridge.getCurrentMIDlet();
      // Polls every 10 ms for at most 10 s until the display holds the canvas; if it never does,
      // canvas stays null and every test fails.
      for(long end = System.currentTimeMillis() + 10000L; canvas == null && System.currentTimeMillis() < end; Thread.sleep(10L)) {
         canvas = (GameCanvas)Display.getDisplay(midlet).getCurrent();
      }

      // These are read once the canvas exists, since its constructor sets them.
      width = Utils.screenWidth;
      height = Utils.screenHeight;
   }

   // A new screen for a state at node with connector pending, as the canvas makes it, fully open
   static void open(int node, int connector) {
      GameState state = new GameState();
      state.currentNode = node;
      state.pendingConnector = connector;
      // The state is set before the screen is built, because BaseScreen's constructor copies
      // canvas.state.
      canvas.state = state;
      canvas.screen = new NetworkScreen(canvas);
      // At mode 4, layout returns the centre plus the full frameSpec offsets, the same positions
      // the helpers below compute.
      BaseScreen.mode = 4;
   }

   // Presses key on the host's event thread, where it delivers keys and paints, and returns the
   // redraw request and the count of kept sprite sheets that the key leaves, before a paint can.
   static int[] press(final int key) throws InterruptedException {
      final int[] left = new int[2];
      final CountDownLatch done = new CountDownLatch(1);
      // callSerially runs the press after pending paints and keys; the latch lets the test wait
      // for it.
      Display.getDisplay(midlet).callSerially(new Runnable() {
         public void run() {
            canvas.keyPressed(key);
            left[0] = canvas.state.dirty;
            left[1] = canvas.sprites.frames.size();
            done.countDown();
         }
      });
      assertTrue(done.await(5L, TimeUnit.SECONDS));
      return left;
   }

   static Image paint() {
      Image shot = Image.createImage(width, height);
      canvas.screen.paint(shot.getGraphics());
      return shot;
   }

   static int rgb(Image image, int x, int y) {
      int[] pixel = new int[1];
      image.getRGB(pixel, 0, 1, x, y, 1, 1);
      // Drops the alpha byte so pixels compare with 0xRRGGBB constants.
      return pixel[0] & 16777215;
   }

   // Whether a node's 80 by 80 box is centred on (x, y)
   static boolean boxAt(Image shot, int x, int y) {
      // For example, a box centred on (120, 160) needs black at (80, 120), (160, 200) and (80,
      // 200).
      return rgb(shot, x - 40, y - 40) == 0 && rgb(shot, x + 40, y + 40) == 0 && rgb(shot, x - 40, y + 40) == 0;
   }

   // Whether the rows from top, w pixels from x, show text alone with its top-left at (left, top),
   // drawn as the screen draws its texts over the colour found at (x, top)
   static boolean textShows(Image shot, String text, int left, int top, int color, int shadow, int x, int w) {
      // The extra row covers drawText's shadow, which is drawn one pixel lower.
      int h = canvas.sprites.font.getHeight() + 1;
      Image expected = Image.createImage(width, height);
      Graphics g = expected.getGraphics();
      // The background comes from the shot itself, so only the text pixels can differ.
      g.setColor(rgb(shot, x, top));
      g.fillRect(0, 0, width, height);
      g.setFont(canvas.sprites.font);
      Utils.drawText(text, left, top, g, color, shadow);
      int[] painted = new int[w * h];
      int[] drawn = new int[w * h];
      shot.getRGB(painted, 0, w, x, top, w, h);
      expected.getRGB(drawn, 0, w, x, top, w, h);
      return Arrays.equals(painted, drawn);
   }

   static boolean labelAt(Image shot, int node, int x, int y) {
      String text = "Node " + node;
      // The label is black with shadow 16771517, centred on the node. The compared band starts 39
      // left of centre and spans 78 pixels, which stays inside the 80-pixel box.
      return textShows(shot, text, x - canvas.sprites.font.stringWidth(text) / 2, y - canvas.sprites.font.getHeight() / 2, 0, 16771517, x - 39, 78);
   }

   static boolean hintReads(Image shot, String text) {
      short[] at = canvas.sprites.layout(null, canvas.sprites.frameSpec, width / 2, height / 2, 4, 1);
      // The right hint mirrors part 1's x as width - at[0] and ends its text there, as drawHint
      // does.
      return textShows(shot, text, width - at[0] - canvas.sprites.font.stringWidth(text), at[1], 16777215, 0, 0, width);
   }

   @Test
   public void test1StartCentresNodeAndOpensRouteFromProperties() {
      BaseScreen.mode = 4;
      Image shot = paint();
      // With the start properties, node 3 is centred and connector 5 is active.
      assertTrue(boxAt(shot, width / 2, height / 2));
      assertTrue(labelAt(shot, 3, width / 2, height / 2));
      assertEquals(5, BaseScreen.activeConnector);
      // States 001 puts level 2, whose item marker is at node 3, in state 1.
      assertEquals(rgb(canvas.sprites.buttonSheet, 0, 0), rgb(shot, width / 2, height / 2 + 25));
   }

   @Test
   public void test2MapDrawsNodesWiresAndItemMarkers() {
      // The colour of buttonSheet's top-left pixel, which lies in frame 0.
      int green = rgb(canvas.sprites.buttonSheet, 0, 0);
      // The expected item marker for state values 0 to 3: only 1 and 2 show it.
      int[] shows = new int[]{0, 1, 1, 0};
      for(int value = 0; value < shows.length; ++value) {
         open(1, -1);
         canvas.state.nodeStates[0][0] = (byte)value;
         Image shot = paint();
         // Node 2 stands 100 below node 1, and wire 1's rails at x 145 and 155 run between them.
         assertTrue(labelAt(shot, 1, width / 2, height / 2));
         assertTrue(rgb(shot, width / 2 - 40, height / 2 + 60) == 0 && rgb(shot, width / 2 + 40, height / 2 + 60) == 0);
         assertTrue(rgb(shot, width / 2 - 5, height / 2 + 50) == 0 && rgb(shot, width / 2 + 5, height / 2 + 50) == 0);
         assertEquals(16771517, rgb(shot, width / 2, height / 2 + 50));
         // The current-node marker sits 25 above the node's centre.
         assertEquals(green, rgb(shot, width / 2, height / 2 - 25));
         // Level 0's item marker belongs to node 1.
         assertEquals(shows[value] == 1, rgb(shot, width / 2, height / 2 + 25) == green);
      }
   }

   @Test
   public void test3RouteShowsRedArrowsAndCloseHint() {
      open(2, 2);
      Image shot = paint();
      // Connector 2 runs down wire 1, centred 50 above node 2, and right along wire 2, 50 right of it.
      assertEquals(16711680, rgb(shot, width / 2, height / 2 - 50));
      assertEquals(16711680, rgb(shot, width / 2 + 50, height / 2));
      assertTrue(hintReads(shot, "Close"));
      open(2, -1);
      shot = paint();
      int[] pixels = new int[width * height];
      shot.getRGB(pixels, 0, width, 0, 0, width, height);
      // Without a route, no pixel may be red.
      for(int i = 0; i < pixels.length; ++i) {
         assertNotEquals(16711680, pixels[i] & 16777215);
      }

      assertTrue(hintReads(shot, "Back"));
   }

   @Test
   public void test4ScrollMoves15AndStopsAtEdges() throws InterruptedException {
      // Key, then how far it moves the map across and down
      int[][] moves = new int[][]{{-1, 0, 15}, {50, 0, 15}, {-2, 0, -15}, {56, 0, -15}, {-3, 15, 0}, {52, 15, 0}, {-4, -15, 0}, {54, -15, 0}};
      // Arrow codes -1 to -4 are paired with digit keys '2' (50), '8' (56), '4' (52) and '6' (54).
      // For example, -1 finds node 6's box 15 lower.
      for(int i = 0; i < moves.length; ++i) {
         open(6, -1);
         // Starting shut shows that a scroll key opens the frame at once.
         BaseScreen.mode = 0;
         press(moves[i][0]);
         assertEquals(4, BaseScreen.mode);
         assertTrue(boxAt(paint(), width / 2 + moves[i][1], height / 2 + moves[i][2]));
      }

      short[] topLeft = canvas.sprites.layout(null, canvas.sprites.frameSpec, width / 2, height / 2, 4, 2);
      short[] bottomRight = canvas.sprites.layout(null, canvas.sprites.frameSpec, width / 2, height / 2, 4, 3);
      int middle = (topLeft[1] + bottomRight[1]) / 2;
      // The scroll arrows' centres: left, right, up, down
      int[][] arrows = new int[][]{{topLeft[0] - 2, middle}, {bottomRight[0] + 2, middle}, {width / 2 - 4, topLeft[1] - 9}, {width / 2 - 4, bottomRight[1] + 2}};
      // A node on the map's edge, the key towards it and the arrow of that side
      int[][] edges = new int[][]{{0, -1, 2}, {10, -4, 1}, {34, -2, 3}, {34, -3, 0}};
      // The colour of arrows' top-left pixel, which lies in frame 0.
      int yellow = rgb(canvas.sprites.arrows, 0, 0);
      for(int i = 0; i < edges.length; ++i) {
         open(edges[i][0], -1);
         press(edges[i][1]);
         Image shot = paint();
         assertTrue(boxAt(shot, width / 2, height / 2));
         int[] gone = arrows[edges[i][2]];
         // XOR 1 pairs left with right (0 and 1) and up with down (2 and 3).
         int[] opposite = arrows[edges[i][2] ^ 1];
         // For example, node 0 with key -1 keeps its box centred, hides the up arrow and still
         // shows the down arrow.
         assertNotEquals(yellow, rgb(shot, gone[0], gone[1]));
         assertEquals(yellow, rgb(shot, opposite[0], opposite[1]));
      }
   }

   @Test
   public void test5CloseKeysCloseRouteAndStay() throws InterruptedException {
      // The right and left soft keys, fire, and digit key '5'.
      int[] keys = new int[]{-7, -6, -5, 53};
      for(int i = 0; i < keys.length; ++i) {
         open(2, 2);
         int[] left = press(keys[i]);
         assertEquals(-1, BaseScreen.activeConnector);
         assertEquals(-1, canvas.state.pendingConnector);
         // Bit 0 of dirty asks for a redraw; clearSelection sets it.
         assertEquals(1, left[0] & 1);
         // Closing a route must not end the MIDlet.
         assertTrue(MIDletBridge.getCurrentMIDlet() == midlet);
      }
   }

   @Test
   public void test6FireWithNoRouteDropsFramesAndOpens() throws InterruptedException {
      int[] keys = new int[]{-5, 53};
      for(int i = 0; i < keys.length; ++i) {
         open(2, -1);
         // This paint fills the frame cache, so a count of 0 shows that the press emptied it.
         paint();
         BaseScreen.mode = 1;
         int[] left = press(keys[i]);
         assertEquals(0, left[1]);
         assertEquals(4, BaseScreen.mode);
         assertEquals(1, left[0] & 1);
      }
   }

   @Test
   public void test7FrameOpensOverTicks() throws InterruptedException {
      open(2, -1);
      int start = canvas.state.tick[0];
      BaseScreen.mode = 0;
      for(long end = System.currentTimeMillis() + 5000L; BaseScreen.mode < 4 && System.currentTimeMillis() < end; Thread.sleep(5L)) {
         // run bumps tick before mode. A tick taken just before start is read, with its mode step
         // landing after mode is set to 0, gives mode 1 at zero counted ticks, hence the +1.
         assertTrue(BaseScreen.mode <= canvas.state.tick[0] - start + 1);
      }

      assertEquals(4, BaseScreen.mode);
      // Four mode steps need at least three ticks counted from start, allowing for that early
      // tick.
      assertTrue(canvas.state.tick[0] - start >= 3);
      start = canvas.state.tick[0];
      // Waits for two more ticks to show that mode stays at 4.
      for(long end = System.currentTimeMillis() + 5000L; canvas.state.tick[0] < start + 2 && System.currentTimeMillis() < end; Thread.sleep(5L)) {
      }

      assertTrue(canvas.state.tick[0] >= start + 2);
      assertEquals(4, BaseScreen.mode);
   }

   @Test
   public void test8RightSoftKeyWithNoRouteLeavesAndEndsMidlet() throws InterruptedException {
      open(2, -1);
      // An entry that leaving must clear.
      canvas.state.history.addElement(new Integer(3));
      press(-7);
      // The right soft key with no route sets screen 14 and empties history before finishing.
      assertEquals(14, canvas.state.screen);
      assertTrue(canvas.state.history.isEmpty());
      assertTrue(canvas.state.finished);
      // Waits up to 5 s for the emulator to drop the MIDlet after notifyDestroyed.
      for(long end = System.currentTimeMillis() + 5000L; MIDletBridge.getCurrentMIDlet() == midlet && System.currentTimeMillis() < end; Thread.sleep(10L)) {
      }

      assertTrue(MIDletBridge.getCurrentMIDlet() != midlet);
   }
}
