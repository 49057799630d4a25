import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

final class Game extends Canvas implements Runnable
{
    /** The canvas size in full-screen mode. */
    static int screenWidth;
    static int screenHeight;

    /** The key codes of the LEFT, RIGHT and FIRE game actions. */
    static int leftKey;
    static int rightKey;
    static int fireKey;
    /** What the phone sends for its left and right soft keys. */
    static final int leftSoftKey = -6;
    static final int rightSoftKey = -7;

    /** 0 until the menu is made, 1 the menu, 3 the hand-over to the game proper. */
    static int gameState;
    /** How the game proper starts: 0 a new game, 1 continued. 3 opens the menu on the credits. */
    static int startMode;
    static int loadStep;
    static boolean confirmVisible;
    static boolean running;
    static boolean soundEnabled = true;

    static Image background = null;
    static Image[] sprites = new Image[12];
    static Image[] itemImages = new Image[10];

    /** 0 and 1 answer the dialog (left soft: yes, right soft: no), 2 selects, 3 goes back. */
    static String[] softKeyLabels = { "Yes", "No", "Select", "Back" };

    private static Player music = null;
    private static Player effect = null;

    private final GameMIDlet midlet;
    private final MainMenu menu;

    Game(GameMIDlet midlet) {
	this.midlet = midlet;
	setFullScreenMode(true);
	screenWidth = getWidth();
	screenHeight = getHeight();
	leftKey = getKeyCode(LEFT);
	rightKey = getKeyCode(RIGHT);
	fireKey = getKeyCode(FIRE);
	loadFrames("/res/sprites.png", sprites);
	loadFrames("/res/items.png", itemImages);
	running = true;
	menu = new MainMenu(this);
    }

    /** Cuts a strip of square frames, each as high as the strip, into images. */
    private static void loadFrames(String name, Image[] frames) {
	try {
	    Image strip = Image.createImage(name);
	    int size = strip.getHeight();
	    for (int i = 0; i < frames.length; i++) {
		frames[i] = Image.createImage(strip, i * size, 0, size, size, 0);
	    }
	} catch (IOException ioe) {}
    }

    void onMenuCreated() {
	gameState = 1;
	updateSound();
    }

    public void run() {
	while (running) {
	    repaint();
	    serviceRepaints();
	    try {
		Thread.sleep(50);
	    } catch (InterruptedException ie) {}
	}
	midlet.destroyApp(true);
	midlet.notifyDestroyed();
    }

    protected void paint(Graphics graphics) {
	if (gameState == 1) {
	    menu.paint(graphics);
	} else if (gameState == 3) {
	    // The game proper is not part of this program: its screen stays empty.
	    graphics.setClip(0, 0, screenWidth, screenHeight);
	    graphics.setColor(0);
	    graphics.fillRect(0, 0, screenWidth, screenHeight);
	    graphics.drawImage(background, screenWidth >> 1, screenHeight >> 1,
		    Graphics.HCENTER | Graphics.VCENTER);
	    drawFrame(graphics, 0, 0x9c3c2b, false);
	}
    }

    protected void keyPressed(int keyCode) {
	if (gameState == 1) {
	    MainMenu.handleKey(keyCode);
	}
    }

    /**
     * A rectangle in colour around the screen, inset by inset. The menu's frame adds a bar across
     * the bottom behind the item line.
     */
    static void drawFrame(Graphics graphics, int inset, int colour, boolean menu) {
	graphics.setColor(colour);
	graphics.drawRect(inset, inset, screenWidth - 1 - 2 * inset, screenHeight - 1 - 2 * inset);
	if (menu) {
	    int barHeight = Font.getDefaultFont().getHeight() + 4;
	    graphics.fillRect(inset, screenHeight - 25 - barHeight + 2, screenWidth - 2 * inset, barHeight);
	}
    }

    /** A 6 x 9 filled triangle at x, y pointing Graphics.LEFT or Graphics.RIGHT. */
    static void drawArrow(Graphics graphics, int x, int y, int colour, int direction) {
	graphics.setColor(colour);
	if (direction == Graphics.LEFT) {
	    graphics.fillTriangle(x, y + 4, x + 5, y, x + 5, y + 8);
	} else {
	    graphics.fillTriangle(x + 5, y + 4, x, y, x, y + 8);
	}
    }

    /** A centred box with text, yes at its left, over the left soft key, and no at its right. */
    static void drawDialog(Graphics graphics, Font font, String text) {
	int boxHeight = font.getHeight() * 2 + 12;
	int top = (screenHeight - boxHeight) >> 1;
	graphics.setFont(font);
	graphics.setColor(0);
	graphics.fillRect(8, top, screenWidth - 16, boxHeight);
	graphics.setColor(0x9c3c2b);
	graphics.drawRect(8, top, screenWidth - 17, boxHeight - 1);
	graphics.setColor(0xffffff);
	graphics.drawString(text, screenWidth >> 1, top + 4, Graphics.HCENTER | Graphics.TOP);
	graphics.drawString(softKeyLabels[0], 12, top + boxHeight - 4, Graphics.LEFT | Graphics.BOTTOM);
	graphics.drawString(softKeyLabels[1], screenWidth - 12, top + boxHeight - 4, Graphics.RIGHT | Graphics.BOTTOM);
    }

    /** Plays the looping music while soundEnabled, and stops it when not. */
    static void updateSound() {
	try {
	    if (soundEnabled) {
		if (music == null) {
		    music = createPlayer("/res/music.wav");
		    music.setLoopCount(-1);
		}
		music.start();
	    } else if (music != null) {
		music.stop();
	    }
	} catch (Exception e) {
	    // No audio line on this phone: the game goes on without sound.
	    music = null;
	}
    }

    /** Plays sound effect id once, only while soundEnabled. */
    static void playSound(byte id) {
	if (!soundEnabled) {
	    return;
	}
	try {
	    if (effect != null) {
		effect.close();
	    }
	    effect = createPlayer("/res/s" + id + ".wav");
	    effect.start();
	} catch (Exception e) {
	    effect = null;
	}
    }

    private static Player createPlayer(String name) throws Exception {
	InputStream in = Game.class.getResourceAsStream(name);
	return Manager.createPlayer(in, "audio/x-wav");
    }
}
