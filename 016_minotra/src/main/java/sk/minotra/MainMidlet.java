/*
 * Connects the platform lifecycle to GameView and provides a text box for editing a player name.
 * startApp creates the canvas on the first call and resumes it on later calls, pauseApp pauses it,
 * and quit stops the music and ends the MIDlet. gameScreen must be assigned before initTextBox
 * runs, and initTextBox must run before showTextBox. OK passes the edited name back to gameScreen.
 */
package sk.minotra;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import sk.minotra.game.LudoGameScreen;

public class MainMidlet extends MIDlet implements CommandListener {
	
	public static MainMidlet instance = null;
	private static GameView canvas = null;
	private static TextBox textBox = null;
	public static LudoGameScreen gameScreen;
	private int editedPlayer;
	private Command cm;
	private Command cmc;
	
	public MainMidlet(){
		instance = this;	
	}
	
	protected void startApp(){
		if (canvas == null)
			canvas = new GameView();
		else canvas.showNotify();
		
		Display.getDisplay(this).setCurrent(canvas);	
	}
	
	protected void pauseApp() {
		if (canvas != null) canvas.hideNotify();
	}
	
	public void destroyApp(boolean unconditional) {
		
	}
	
	public static void quit(){
		GameView.music.stopAll();
		instance.destroyApp(true);
		instance.notifyDestroyed();
	}
	
	public final void initTextBox(){
		textBox = new TextBox("", "", 8, TextField.NON_PREDICTIVE);
		cm = new Command("OK", Command.OK, 1);
		cmc = new Command(gameScreen.cancelLabel, Command.CANCEL, 2);
		textBox.addCommand(cm);
		textBox.addCommand(cmc);
		textBox.setCommandListener(this);
	}
	
	public final void showTextBox(int i, String text){
		editedPlayer = i;
		// the title template holds an 'x' placeholder that is replaced by the current text
		String title = gameScreen.nameBoxTitle;
		// The template must contain an 'x'; otherwise indexOf returns -1 and substring throws.
		// Only the first 'x' is replaced, so "NAME x" with "P1" gives "NAME P1".
		String head = title.substring(0, title.indexOf('x'));
		String tail = title.substring(title.indexOf('x') + 1);
		textBox.setTitle(head + text + tail);
		textBox.setString(text);
		Display.getDisplay(this).setCurrent(textBox);
	}
	
	public void commandAction(Command c, Displayable d) {
		if (c == cm) {
			Display.getDisplay(this).setCurrent(canvas);
			// Blank or all-space input leaves the name unchanged. Any other input is stored
			// upper-cased for the player chosen in showTextBox.
			String name = textBox.getString().trim();
			if (!name.equals("")) gameScreen.setPlayerName(editedPlayer, name.toUpperCase());
		}
		else
			if (c == cmc) {
				Display.getDisplay(this).setCurrent(canvas);
			}
	}

}
