/*
 * Contract used by PersistentFile: read a stored state, write the current state, or write an empty
 * placeholder record.
 */
package sk.minotra.storage;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public interface Persistable {
    public void readState(DataInputStream input) throws IOException;
    public void writeState(DataOutputStream output) throws IOException;
    public void writeEmpty(DataOutputStream output) throws IOException;
}
