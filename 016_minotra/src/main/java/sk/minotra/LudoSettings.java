/*
 * Holds the player setup and options in static fields and stores them as one record in profile
 * store index 0. It uses the same marker scheme as GameData: save writes true and then the fields,
 * saveEmpty writes only false, and load reads the fields only after a true marker.
 */
package sk.minotra;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import sk.minotra.storage.Persistable;

public final class LudoSettings implements Persistable {

	public static boolean tutorialSeen = false;
	public static byte theme = 0;

	/**
	 * These are the per-slot defaults until a saved record is loaded. load overwrites all four
	 * entries in place.
	 */
	public static byte[] playerTypes = new byte[]{0, 1, 1, 1};
	public static String[] playerNames = new String[4];

	static {
		new LudoSettings();
	}

	public final void load(DataInputStream inputstream) throws IOException {
		if (inputstream.readBoolean()){
			tutorialSeen = inputstream.readBoolean();
			theme = inputstream.readByte();

			for (int i = 0; i < playerTypes.length; i++){
				playerTypes[i] = inputstream.readByte();
			}
			for (int i = 0; i < playerNames.length; i++){
				playerNames[i] = inputstream.readUTF();
			}
		}
	}

	/**
	 * Minimum record size is 1 marker + 1 + 1 + 4 type bytes + four names of at least 2 bytes
	 * each, which gives 15 bytes.
	 */
	public final void save(DataOutputStream outputstream) throws IOException {
		outputstream.writeBoolean(true);

		outputstream.writeBoolean(tutorialSeen);
		outputstream.writeByte(theme);

		for (int i = 0; i < playerTypes.length; i++){
			outputstream.writeByte(playerTypes[i]);
		}
		for (int i = 0; i < playerNames.length; i++){
			outputstream.writeUTF(playerNames[i]);
		}
	}

	public final void saveEmpty(DataOutputStream outputstream) throws IOException {
		outputstream.writeBoolean(false);
	}

	public static void save(){
		ProfileStore.open(0);
		if (!ProfileStore.stores[0].exists()){
			ProfileStore.stores[0].create();
		}
		ProfileStore.stores[0].save();
		ProfileStore.close(0);
	}

	public static void load(){
		ProfileStore.open(0);
		if (!ProfileStore.stores[0].exists()){
			ProfileStore.stores[0].create();
		}
		ProfileStore.stores[0].load();
		ProfileStore.close(0);
	}

}
