/*
 * State that a RecordManager store writes to and reads back from one record as a data stream.
 */
package sk.minotra.storage;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public interface StateSaveable {

	public void load(DataInputStream in) throws IOException;

	public void save(DataOutputStream out) throws IOException;
}
