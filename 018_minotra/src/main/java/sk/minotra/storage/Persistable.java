package sk.minotra.storage;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** State kept in one record of a record store. */
public interface Persistable {

	void read(DataInputStream dis) throws IOException;

	void write(DataOutputStream dos) throws IOException;

	void writeEmpty(DataOutputStream dos) throws IOException;
}
