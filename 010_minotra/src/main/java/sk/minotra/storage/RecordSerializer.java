package sk.minotra.storage;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Reads and writes the data kept in one record store.
 */
public interface RecordSerializer {
	void read(DataInputStream inputStream) throws IOException;

	void write(DataOutputStream outputStream) throws IOException;

	void writeDefaults(DataOutputStream outputStream) throws IOException;
}
