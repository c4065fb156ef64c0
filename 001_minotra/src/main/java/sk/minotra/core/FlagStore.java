/*
 * Keeps an array of on/off flags and saves or restores it through Saveable streams as one boolean
 * per slot; all three stream methods loop over the same array length, so their stream layouts
 * match.
 */
package sk.minotra.core;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import sk.minotra.store.Saveable;

public final class FlagStore implements Saveable {

	private boolean flags[] = null;
	
	
	public FlagStore(int flagCount) {
		this.flags = new boolean[6];
	}
	
	
	public final boolean isSet(int idx) {
		return this.flags[idx];
	}
	
	
	public final void setFlag(int idx, boolean isSet) {
		this.flags[idx] = isSet;
	}
	
	public final void writeTo(DataOutputStream dos) throws IOException {
	    for (int i = 0; i < this.flags.length; i++) {
	       	dos.writeBoolean(this.flags[i]);
	    }
	}
	
	public final void readFrom(DataInputStream dis) throws IOException {
	    for (int i = 0; i < this.flags.length; i++) {
	       	this.flags[i] = dis.readBoolean();
	    }
	}

	/**
	 * Writes the same number of booleans as writeTo, all false, so readFrom can load the result as
	 * a set of cleared flags.
	 */
	public final void writeDefault(DataOutputStream dos) throws IOException {
	    for (int i = 0; i < this.flags.length; i++) {
	       	dos.writeBoolean(false);
	    }
	}
	
}
