/*
 * Keeps one shared RecordSaver profile in a one-slot array, creating it on load and clearing it on
 * unload.
 */
package sk.minotra;

import sk.minotra.util.RecordSaver;

public final class ProfileHolder{

	public static RecordSaver[] profiles=new RecordSaver[1];
	
	private static SaveData serializer=new SaveData();
	
	public static void loadProfile(){
		// Repeated loads keep the existing saver instead of building a new one.
		if(profiles[0]!=null){
			return;
		}
		profiles[0]=new RecordSaver("profileGigaJump2.conf", serializer);
	}
	
	public static void unloadProfile(){
		profiles[0]=null;
		System.gc();
	}
	
}
