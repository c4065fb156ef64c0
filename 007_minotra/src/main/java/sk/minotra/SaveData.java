/*
 * Holds game progress and settings in static fields and moves them to and from a stream through
 * the Persistable methods. A leading boolean marks whether real data follows, so a record holding
 * only the default marker leaves the in-memory defaults untouched. load and save both open profile
 * slot 0, reset it when it does not exist, run the transfer, then close it.
 */
package sk.minotra;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import sk.minotra.data.Persistable;

public final class SaveData implements Persistable{
	
	public static boolean musicOn=false;
	public static short level=0;
	public static int coins=0;
	public static int score=0;
	public static byte[] settings={2,0,0};
	public static byte[] unlocks=new byte[6];
	public static byte[] extraData=new byte[1];

	static{
		new SaveData();
	}

	@Override
	public void read(DataInputStream input) throws IOException{
		// A false flag is what writeDefault writes, so reading stops here and the fields keep
		// their initial values.
		if(!input.readBoolean()){
			return;
		}
		musicOn=input.readBoolean();
		level=input.readShort();
		coins=input.readInt();
		score=input.readInt();
		// The byte counts come from the array lengths, so changing a length shifts every later
		// field; read and write must keep the same order.
		for(int i=0; i<settings.length;i++){
			settings[i]=input.readByte();
		}
		for(int i=0; i<unlocks.length;i++){
			unlocks[i]=input.readByte();
		}
		
		for(int i=0; i<extraData.length;i++){
			extraData[i]=input.readByte();
		}
	}

	@Override
	public void write(DataOutputStream output) throws IOException{
		output.writeBoolean(true);
		output.writeBoolean(musicOn);
		output.writeShort(level);
		output.writeInt(coins);
		output.writeInt(score);
		for(int i=0; i<settings.length;i++){
			output.writeByte(settings[i]);
		}
		for(int i=0; i<unlocks.length;i++){
			output.writeByte(unlocks[i]);
		}
		for(int i=0; i<extraData.length;i++){
			output.writeByte(extraData[i]);
		}
		

	}
	
	@Override
	public void writeDefault(DataOutputStream output) throws IOException{
		// Writes only the false flag, which read treats as no saved data.
		output.writeBoolean(false);
	}
	
	/**
	 * The profile is unloaded after loading, so it is only held open while the fields are read.
	 */
	public static void load(){
		ProfileHolder.loadProfile();
		
		if(!ProfileHolder.profiles[0].exists()){
			ProfileHolder.profiles[0].reset();
		}
		
		ProfileHolder.profiles[0].load();
		
		ProfileHolder.unloadProfile();
	}
	
	public static void save(){
		
		ProfileHolder.loadProfile();
		
		if(!ProfileHolder.profiles[0].exists()){
			ProfileHolder.profiles[0].reset();
		}
		
		ProfileHolder.profiles[0].save();
		
		ProfileHolder.unloadProfile();
	}

	
}
