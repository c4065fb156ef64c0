/*
 * Keeps one lazily created profile storage in slot 0, and every storage made here is backed by the
 * same static GameProfile.
 */
package sk.minotra;

import sk.minotra.engine.RecordStorage;

public final class ProfileHolder
{
	public static RecordStorage[] profiles = new RecordStorage[1];
	private static GameProfile data = new GameProfile();

	public static void load()
	{
		if (profiles[0] == null)
			profiles[0] = new RecordStorage("profileBunnyAdventure.conf", data);
	}

	public static void unload()
	{
		// Clearing the slot lets the next load build a new storage around the same profile object.
		profiles[0] = null;
		System.gc();
	}
}
