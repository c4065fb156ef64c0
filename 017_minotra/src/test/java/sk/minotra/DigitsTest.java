package sk.minotra;

import static sk.minotra.Emulator.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

// the play screen draws a score holding every digit in the digit font
public class DigitsTest {

	@Test
	public void scoreWithEveryDigitIsDrawn() throws Exception {
		start();
		toMainMenu(0, false);
		key(FIRE);
		key(FIRE);
		waitFor(() -> boardInt("state") == 2);
		set(board(), "points", Integer.valueOf(1234567890));
		top().paint(Image.createImage(176, 220).getGraphics());
	}
}
