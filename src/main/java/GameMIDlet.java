import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class GameMIDlet extends MIDlet
{
    private Game game = null;

    protected void startApp() {
	// startApp runs again after a pause, so the canvas and its thread are made only once.
	if (game == null) {
	    game = new Game(this);
	    Display.getDisplay(this).setCurrent(game);
	    new Thread(game).start();
	}
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
	Game.soundEnabled = false;
	Game.updateSound();
    }
}
