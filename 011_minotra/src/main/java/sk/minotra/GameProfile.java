/*
 * Keeps the player's saved progress in static fields and serializes it as one record: a leading
 * boolean flag, then sound, lives, refill seconds, 72 bonus flags, 3 unlock values and 720 level
 * scores in a fixed order. read restores the fields when the flag is true and resets them to
 * defaults when it is false, and writeEmpty writes only a false flag so that a later read takes
 * the default path. load and save each open ProfileHolder, reset its first profile if it does not
 * exist, run that profile's load or save, then unload.
 */
package sk.minotra;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import sk.minotra.data.Persistable;

public final class GameProfile implements Persistable
{
	public static boolean soundEnabled = true;
	public static short lives = 3;
	public static short refillSeconds = 600;
	public static boolean[] bonusClaimed = new boolean[72];
	public static short[] unlocked = new short[3];
	public static short[] levelScores = new short[720];

	static
	{
		new GameProfile();
	}

	/**
	 * Field order and array lengths must match write exactly; a stream that ends partway throws
	 * EOFException after some fields have already been overwritten.
	 */
	public void read(DataInputStream is) throws IOException
	{
		if (is.readBoolean())
		{
			GameProfile.soundEnabled = is.readBoolean();
			GameProfile.lives = is.readShort();
			GameProfile.refillSeconds = is.readShort();
			for (int i = 0; i < bonusClaimed.length; i++)
				bonusClaimed[i] = is.readBoolean();
			for (int i = 0; i < unlocked.length; i++)
				unlocked[i] = is.readShort();
			for (int i = 0; i < levelScores.length; i++)
				levelScores[i] = is.readShort();
		}
		else
		{
			soundEnabled = true;
			lives = 3;
			refillSeconds = 600;
			// Fresh arrays replace the old ones, so any code still holding the previous array
			// keeps its stale values.
			bonusClaimed = new boolean[72];
			unlocked = new short[3];
			levelScores = new short[720];
		}
	}

	public void write(DataOutputStream os) throws IOException
	{
		// A true flag marks a full record and sends read into its restore branch.
		os.writeBoolean(true);
		os.writeBoolean(soundEnabled);
		os.writeShort(lives);
		os.writeShort(refillSeconds);
		for (int i = 0; i < bonusClaimed.length; i++)
			os.writeBoolean(bonusClaimed[i]);
		for (int i = 0; i < unlocked.length; i++)
			os.writeShort(unlocked[i]);
		for (int i = 0; i < levelScores.length; i++)
			os.writeShort(levelScores[i]);
	}

	public void writeEmpty(DataOutputStream os) throws IOException
	{
		os.writeBoolean(false);
	}

	public static void load()
	{
		ProfileHolder.load();

		if (!ProfileHolder.profiles[0].exists())
			ProfileHolder.profiles[0].reset();

		ProfileHolder.profiles[0].load();

		ProfileHolder.unload();
	}

	public static void save()
	{
		ProfileHolder.load();

		if (!ProfileHolder.profiles[0].exists())
			ProfileHolder.profiles[0].reset();

		ProfileHolder.profiles[0].save();

		ProfileHolder.unload();
	}
}
