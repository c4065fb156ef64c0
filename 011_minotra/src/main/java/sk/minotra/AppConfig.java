/*
 * Keeps a shared static MIDlet reference and the constant music id 1.
 */
package sk.minotra;

import javax.microedition.midlet.MIDlet;

public final class AppConfig
{
	public static MIDlet instance;
	public static final int gameMusic = 1;
}
