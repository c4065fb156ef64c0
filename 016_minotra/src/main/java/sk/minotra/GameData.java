/*
 * Keeps the state of a game in progress in static fields that other code reads and changes
 * directly, and writes or reads all of it as one record. The static save() and load() open profile
 * store index 1, create it if missing, run the store's save or load and close it again. Each
 * record starts with a boolean marker: save writes true followed by the fields, saveEmpty writes
 * only false, and load reads the fields only after a true marker.
 */
package sk.minotra;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import sk.minotra.storage.Persistable;

public final class GameData implements Persistable {

	public static boolean hasSavedGame = false;
	public static byte firstPlayer = 0;
	public static byte currentPlayer = 0;

	public static byte playerCount = 0;
	public static byte[] ranks = new byte[4];
	public static byte[] diceValues = new byte[4];
	public static byte[] types = new byte[4];
	public static String[] names = new String[4];
	public static boolean[] pieceActive = new boolean[16];
	public static byte[] piecePositions = new byte[16];
	public static int playTime = 0;

	static {
		new GameData();
	}

	/**
	 * After a false marker every field keeps its current value. The reads must follow exactly the
	 * order and types used by save, because the stream carries no field tags.
	 */
	public final void load(DataInputStream inputstream) throws IOException {
		if (inputstream.readBoolean()){
			hasSavedGame = inputstream.readBoolean();
			firstPlayer = inputstream.readByte();
			currentPlayer = inputstream.readByte();

			playerCount = inputstream.readByte();
			playTime = inputstream.readInt();

			for (int i = 0; i < ranks.length; i++){
				ranks[i] = inputstream.readByte();
			}
			for (int i = 0; i < diceValues.length; i++){
				diceValues[i] = inputstream.readByte();
			}
			for (int i = 0; i < types.length; i++){
				types[i] = inputstream.readByte();
			}
			for (int i = 0; i < names.length; i++){
				names[i] = inputstream.readUTF();
			}
			for (int i = 0; i < pieceActive.length; i++){
				pieceActive[i] = inputstream.readBoolean();
			}
			for (int i = 0; i < piecePositions.length; i++){
				piecePositions[i] = inputstream.readByte();
			}
		}
	}

	/**
	 * Worked size: 1 marker + 1 boolean + 3 bytes + a 4-byte int is 9 bytes, plus 12 player bytes,
	 * 16 booleans and 16 positions, which makes 53 fixed bytes. The four writeUTF names add at
	 * least 2 bytes each, so a record is at least 61 bytes.
	 */
	public final void save(DataOutputStream outputstream) throws IOException {
		outputstream.writeBoolean(true);

		outputstream.writeBoolean(hasSavedGame);
		outputstream.writeByte(firstPlayer);
		outputstream.writeByte(currentPlayer);

		outputstream.writeByte(playerCount);
		outputstream.writeInt(playTime);

		for (int i = 0; i < ranks.length; i++){
			outputstream.writeByte(ranks[i]);
		}
		for (int i = 0; i < diceValues.length; i++){
			outputstream.writeByte(diceValues[i]);
		}
		for (int i = 0; i < types.length; i++){
			outputstream.writeByte(types[i]);
		}
		for (int i = 0; i < names.length; i++){
			outputstream.writeUTF(names[i]);
		}
		for (int i = 0; i < pieceActive.length; i++){
			outputstream.writeBoolean(pieceActive[i]);
		}
		for (int i = 0; i < piecePositions.length; i++){
			outputstream.writeByte(piecePositions[i]);
		}
	}

	public final void saveEmpty(DataOutputStream outputstream) throws IOException {
		outputstream.writeBoolean(false);
	}

	public static void save(){
		ProfileStore.open(1);
		if (!ProfileStore.stores[1].exists()){
			ProfileStore.stores[1].create();
		}
		ProfileStore.stores[1].save();
		ProfileStore.close(1);
	}

	public static void load(){
		ProfileStore.open(1);
		if (!ProfileStore.stores[1].exists()){
			ProfileStore.stores[1].create();
		}
		ProfileStore.stores[1].load();
		ProfileStore.close(1);
	}

}
