/*
 * Contract for state that can be read from a stream, written to one, or written as defaults.
 */
package sk.minotra.data;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public interface Persistable
{
	void read(DataInputStream input) throws IOException;

	void write(DataOutputStream output) throws IOException;

	void writeDefault(DataOutputStream output) throws IOException;
}
