/*
 * Contract for objects that read their state from a data stream, write it, or write a default
 * state.
 */
package sk.minotra.store;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public interface Saveable {

	public void readFrom(DataInputStream in) throws IOException;

	public void writeTo(DataOutputStream out) throws IOException;

	public void writeDefault(DataOutputStream out) throws IOException;
}
