package sk.minotra.menu;

import javax.microedition.lcdui.Graphics;

/**
 * A single screen in the game. A screen generally has its own update and paint
 * methods.
 * 
 */
public interface Screen {
	/**
	 * Updates the screen by the given elapsed time.
	 * 
	 */
	public void update(long elapsed);

	/**
	 * Paints the screen.
	 * 
	 */
	public void paint(Graphics graphics);

	/**
	 * Handles a touch press event.
	 * 
	 */
	public void pointerPressed(int x, int y);

	/**
	 * Handles a touch drag event.
	 * 
	 */
	public void pointerDragged(int x, int y);

	/**
	 * Handles a touch release event.
	 * 
	 */
	public void pointerReleased(int x, int y);

	/**
	 * Prepares the screen for being displayed to the user, for example by
	 * loading resources, generating data etc.
	 * 
	 */
	public void show();

	/**
	 * Releases any used resources when the screen is no longer displayed to the
	 * user.
	 * 
	 */
	public void hide();

	/**
	 * Pauses the screen.
	 * 
	 */
	public void pause();

	/**
	 * Resumes the screen.
	 * 
	 */
	public void resume();
}
