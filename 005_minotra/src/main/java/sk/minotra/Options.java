/*
 * Holds three on/off settings in static fields, so all instances share them, and the instance
 * initializer resets all three to true whenever an instance is created. load and save move them as
 * three booleans in the order sound, music, haptic, and saveDefault writes three true values in
 * that layout.
 */
package sk.minotra;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import sk.minotra.storage.Persistable;

public final class Options implements Persistable
{
	public static boolean soundOn;
	private static boolean musicOn; private static boolean hapticOn;
	
	{
		soundOn = true;
		musicOn = true;
		hapticOn = true;
	}

	public final void load(DataInputStream is) throws IOException
	{
		soundOn = is.readBoolean();
		musicOn = is.readBoolean();
		hapticOn = is.readBoolean();
	}

	public final void save(DataOutputStream os) throws IOException
	{
		os.writeBoolean(soundOn);
		os.writeBoolean(musicOn);
		os.writeBoolean(hapticOn);
	}
	
	public final void saveDefault(DataOutputStream os) throws IOException
	{
		os.writeBoolean(true);
		os.writeBoolean(true);
		os.writeBoolean(true);
	}
}
