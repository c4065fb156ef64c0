/*
 * Parallel tables indexed alike, where position i gives one sound's file, type and priority, all
 * passed to the SoundPlayer by GameScreen.
 */
package sk.minotra;

public final class SoundConstants
{	
	public static int currentIndex=0;
	
	public static final String[] soundFiles = 
    	{
    		"/menu.mid",
    		"/flip.wav",
    		"/click.wav"
    	};
    	
    	public static final byte[] soundTypes = 
    	{
    		0, 
    		1,
    		1
    	};
    	
    	public static final byte[] soundPriorities = 
    	{4,	1,	2};
}
