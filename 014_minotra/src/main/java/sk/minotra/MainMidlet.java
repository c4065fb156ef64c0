/*
 * Runs the game as a MIDlet whose single GameScreen canvas is built once and is resumed or paused
 * through showNotify and hideNotify. It also gives the scene a text-input dialog. The callback
 * scene must be set before createTextBox, which reads its cancel label. createTextBox must run
 * before showTextBox. OK sends the entered text to the scene, tagged with the stored input id.
 */
package sk.minotra;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.midlet.MIDlet;

import sk.minotra.scene.GameScene;

public class MainMidlet extends MIDlet implements CommandListener
{

	private Command okCmd;
	private Command cancelCmd;
	public static MainMidlet menuS60Item = null;
	private static GameScreen canvas = null;
	private static TextBox textBox = null;
	public static GameScene callback;
	private int inputId;

	public MainMidlet()
	{
		// Stored statically so that the static shutdown method can reach the running instance.
		menuS60Item = this;
	}

	protected void startApp()
	{
		// A restart after pause reuses the existing canvas rather than rebuilding the game.
		if (canvas == null)
			canvas = new GameScreen();
		else
			canvas.showNotify();
		Display.getDisplay(this).setCurrent(canvas);
	}

	protected void pauseApp()
	{
		if (canvas != null)
			canvas.hideNotify();
	}

	public void destroyApp(boolean unconditional)
	{

	}

	public static void shutdown()
	{
		GameScreen.engine.stop();
		menuS60Item.destroyApp(true);
		menuS60Item.notifyDestroyed();
	}

	public final void createTextBox()
	{
		textBox = new TextBox("", "", 8, 0x80000);
		okCmd = new Command("OK", Command.OK, 1);
		cancelCmd = new Command(callback.cancelLabel, Command.CANCEL, 2);
		textBox.addCommand(okCmd);
		textBox.addCommand(cancelCmd);
		textBox.setCommandListener(this);
	}

	public final void showTextBox(int id, String text)
	{
		this.inputId = id;
		// the title template holds an 'x' where the current text goes
		String title = callback.inputTitle;
		int idx = title.indexOf('x');
		// With the title "Name: x" and the text "AB", this gives the title "Name: AB".
		String titleStart = title.substring(0, idx);
		String titleEnd = title.substring(idx + 1);

		textBox.setTitle(titleStart + text + titleEnd);
		textBox.setString(text);
		Display.getDisplay(this).setCurrent(textBox);
	}

	public void commandAction(Command cmd, Displayable disp)
	{
		String text;
		if (cmd == okCmd)
		{
			Display.getDisplay(this).setCurrent(canvas);
			// Input that is empty after trimming is dropped, and the scene is not called.
			if (!(text = textBox.getString().trim()).equals(""))
			{
				callback.onTextEntered(inputId, text.toUpperCase());
			}
		}
		else if (cmd == cancelCmd)
		{
			Display.getDisplay(this).setCurrent(canvas);
		}
	}

}
