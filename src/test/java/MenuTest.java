/*
 * Boots GameMIDlet in the headless MicroEmulator, finds its Game canvas, then calls keyPressed
 * directly with key codes and checks the static fields of Game and MainMenu. The helpers rebuild
 * the menu on a chosen item, paint the canvas into an off-screen Image and read single pixels, so
 * screens are checked without a real display.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * Starts the MIDlet as the phone does and drives it with keys, one test a job. MainMenu's state
 * is static and shared, so each test starts from a menu built anew, and Exit, which ends the
 * MIDlet, runs last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
    static Game game;

    @BeforeClass
    public static void startMIDlet() throws Exception {
	// The system class loader loads the MIDlet here, so the test's Game and MainMenu are the same
	// classes whose statics the MIDlet writes.
	org.microemu.app.Headless.main(new String[] { "--appclassloader", "system", "GameMIDlet" });
	// startApp sets the canvas asynchronously, so this polls up to 100 times at 50 ms, about five
	// seconds.
	for (int i = 0; i < 100 && game == null; i++) {
	    if (MIDletBridge.getCurrentMIDlet() != null
		    && Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof Game) {
		game = (Game) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
	    }
	    Thread.sleep(50);
	}
	assertNotNull("the MIDlet shows the Game canvas", game);
    }

    /** Builds the menu anew, on the given item, as after a start. */
    static void menu(int item) {
	// These fields are reset before the constructor runs because it reads them: startMode 3 would
	// open the credits instead of the menu.
	Game.startMode = 0;
	Game.confirmVisible = false;
	MainMenu.selectedIndex = item;
	new MainMenu(game);
    }

    static void press(int key) {
	game.keyPressed(key);
    }

    static Image paint() {
	// A mutable Image of screen size takes the paint, so rendering needs no visible display.
	Image screen = Image.createImage(Game.screenWidth, Game.screenHeight);
	game.paint(screen.getGraphics());
	return screen;
    }

    static int pixel(Image screen, int x, int y) {
	int[] rgb = new int[1];
	screen.getRGB(rgb, 0, 1, x, y, 1, 1);
	// The mask drops alpha, so results compare as 0xRRGGBB, like the frame colour 0x9c3c2b.
	return rgb[0] & 0xffffff;
    }

    /** Whether the bottom line's text reaches the columns just inside the frame's right edge. */
    static boolean backLabelAtRightEdge(Image screen) {
	// The scan covers the bottom font-height rows and columns screenWidth-5 to screenWidth-2, just
	// left of the frame line at screenWidth-1; on a 240-wide screen that is columns 235 to 238,
	// and any non-black pixel counts.
	for (int y = Game.screenHeight - MainMenu.font.getHeight(); y < Game.screenHeight - 1; y++) {
	    for (int x = Game.screenWidth - 5; x < Game.screenWidth - 1; x++) {
		if (pixel(screen, x, y) != 0) {
		    return true;
		}
	    }
	}
	return false;
    }

    /** Paints each page up to lastPage, then steps forward from the last back to the menu. */
    static void turnPages(int lastPage, int forwardKey) {
	for (int page = 0; page <= lastPage; page++) {
	    assertEquals(page, MainMenu.page);
	    Image screen = paint();
	    assertTrue(page < lastPage || backLabelAtRightEdge(screen));
	    press(forwardKey);
	}
	assertEquals(0, MainMenu.state);
    }

    @Test
    public void test1StartShowsMenu() {
	assertEquals(game.getWidth(), Game.screenWidth);
	assertEquals(game.getHeight(), Game.screenHeight);
	assertEquals(1, Game.gameState);
	assertEquals(0, MainMenu.state);
	assertEquals("New game", MainMenu.menuTexts[0]);
	assertEquals(6, MainMenu.menuTexts.length);
	// The top-left pixel is the frame's corner, drawn in the frame colour.
	assertEquals(0x9c3c2b, pixel(paint(), 0, 0));
    }

    @Test
    public void test2BrowseWraps() {
	menu(0);
	press(Canvas.KEY_NUM6);
	press(Game.rightKey);
	// NUM6 and the right key each step forward: 0, 1, 2.
	assertEquals(2, MainMenu.selectedIndex);
	press(Canvas.KEY_NUM4);
	press(Game.leftKey);
	press(Canvas.KEY_NUM4);
	// From 2, three steps back go 1, 0, then wrap to 4.
	assertEquals(4, MainMenu.selectedIndex);
	press(Game.rightKey);
	assertEquals(0, MainMenu.selectedIndex);
    }

    @Test
    public void test3SoundToggles() {
	// Flipping twice must restore the sound setting and leave selection, state and dialog
	// untouched.
	menu(2);
	boolean sound = Game.soundEnabled;
	press(Game.rightSoftKey);
	assertEquals(!sound, Game.soundEnabled);
	press(Game.rightSoftKey);
	assertEquals(sound, Game.soundEnabled);
	assertEquals(2, MainMenu.selectedIndex);
	assertEquals(0, MainMenu.state);
	assertFalse(Game.confirmVisible);
    }

    @Test
    public void test4NewGameDialog() {
	menu(0);
	press(Game.fireKey);
	assertTrue(Game.confirmVisible);
	paint();
	press(Canvas.KEY_NUM6);
	assertTrue(Game.confirmVisible);
	assertEquals(0, MainMenu.selectedIndex);
	press(Game.rightSoftKey);
	assertFalse(Game.confirmVisible);
	press(Canvas.KEY_NUM5);
	press(Canvas.KEY_NUM3);
	assertFalse(Game.confirmVisible);
	assertEquals(1, Game.gameState);

	// A leftover startMode of 1 must be reset to 0 by confirming a new game.
	Game.startMode = 1;
	press(Game.leftSoftKey);
	press(Canvas.KEY_NUM1);
	assertEquals(3, Game.gameState);
	assertEquals(0, Game.startMode);
	assertEquals(1, Game.loadStep);
	assertNull(MainMenu.menuTexts);
	paint();
    }

    @Test
    public void test5ContinueHandsOver() {
	menu(1);
	// loadStep starts at 0 so the hand-over visibly sets it to 1.
	Game.loadStep = 0;
	press(Game.leftSoftKey);
	assertEquals(3, Game.gameState);
	assertEquals(1, Game.startMode);
	assertEquals(1, Game.loadStep);
	assertFalse(Game.confirmVisible);
    }

    @Test
    public void test6CreditsPages() {
	menu(2);
	press(Canvas.KEY_NUM5);
	assertEquals(1, MainMenu.state);
	turnPages(4, Game.rightKey);
	// Fire reopens the credits, and the right soft key must turn to page 1.
	press(Game.fireKey);
	press(Game.rightSoftKey);
	assertEquals(1, MainMenu.page);
	press(Canvas.KEY_NUM4);
	press(Game.leftSoftKey);
	assertEquals(0, MainMenu.state);
    }

    @Test
    public void test7HelpPages() {
	menu(3);
	press(Game.leftSoftKey);
	assertEquals(2, MainMenu.state);
	turnPages(5, Canvas.KEY_NUM6);
	press(Game.fireKey);
	press(Game.rightKey);
	press(Game.leftKey);
	press(Game.leftKey);
	assertEquals(0, MainMenu.state);
    }

    @Test
    public void test8StartModeThreeOpensCredits() {
	// The stale page 3 shows that the constructor resets page to 0.
	MainMenu.page = 3;
	Game.startMode = 3;
	new MainMenu(game);
	assertEquals(1, MainMenu.state);
	assertEquals(0, MainMenu.page);
	paint();
    }

    @Test
    public void test9ExitEndsMIDlet() throws Exception {
	menu(4);
	press(Canvas.KEY_NUM5);
	assertFalse(Game.running);
	// Clearing running ends the run loop, which destroys the MIDlet; this waits up to about five
	// seconds for the emulator to drop it.
	for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet; i++) {
	    Thread.sleep(50);
	}
	assertFalse(MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet);
    }
}
