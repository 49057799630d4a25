/*
 * Checks that non-ASCII characters decode and an empty middle line is kept.
 */
import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class TextLoaderTest {
    @Test
    public void readsUtf8LinesEndedByCrLfOrNothing() {
	assertArrayEquals(new String[] { "Caf\u00e9 \u20ac", "", "last" },
		new TextLoader().loadStrings("lines"));
    }
}
