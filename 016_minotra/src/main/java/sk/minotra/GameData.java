package sk.minotra;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import sk.minotra.storage.Persistable;

public final class GameData implements Persistable {

	public static boolean hasSavedGame = false;
	public static byte mode = 0;
	public static byte level = 0;

	public static byte stage = 0;
	public static byte[] ownerIds = new byte[4];
	public static byte[] colors = new byte[4];
	public static byte[] types = new byte[4];
	public static String[] names = new String[4];
	public static boolean[] flags = new boolean[16];
	public static byte[] values = new byte[16];
	public static int score = 0;

	static {
		new GameData();
	}

	public final void load(DataInputStream inputstream) throws IOException {
		if (inputstream.readBoolean()){
			hasSavedGame = inputstream.readBoolean();
			mode = inputstream.readByte();
			level = inputstream.readByte();

			stage = inputstream.readByte();
			score = inputstream.readInt();

			for (int i = 0; i < ownerIds.length; i++){
				ownerIds[i] = inputstream.readByte();
			}
			for (int i = 0; i < colors.length; i++){
				colors[i] = inputstream.readByte();
			}
			for (int i = 0; i < types.length; i++){
				types[i] = inputstream.readByte();
			}
			for (int i = 0; i < names.length; i++){
				names[i] = inputstream.readUTF();
			}
			for (int i = 0; i < flags.length; i++){
				flags[i] = inputstream.readBoolean();
			}
			for (int i = 0; i < values.length; i++){
				values[i] = inputstream.readByte();
			}
		}
	}

	public final void save(DataOutputStream outputstream) throws IOException {
		outputstream.writeBoolean(true);

		outputstream.writeBoolean(hasSavedGame);
		outputstream.writeByte(mode);
		outputstream.writeByte(level);

		outputstream.writeByte(stage);
		outputstream.writeInt(score);

		for (int i = 0; i < ownerIds.length; i++){
			outputstream.writeByte(ownerIds[i]);
		}
		for (int i = 0; i < colors.length; i++){
			outputstream.writeByte(colors[i]);
		}
		for (int i = 0; i < types.length; i++){
			outputstream.writeByte(types[i]);
		}
		for (int i = 0; i < names.length; i++){
			outputstream.writeUTF(names[i]);
		}
		for (int i = 0; i < flags.length; i++){
			outputstream.writeBoolean(flags[i]);
		}
		for (int i = 0; i < values.length; i++){
			outputstream.writeByte(values[i]);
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
