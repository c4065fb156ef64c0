/*
 * Contract for state read from and written to data streams, with writeEmpty as a separate write
 * form.
 */
package sk.minotra.data;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public interface Persistable
{
	void read(DataInputStream is) throws IOException;

	void write(DataOutputStream os) throws IOException;

	void writeEmpty(DataOutputStream os) throws IOException;
}
