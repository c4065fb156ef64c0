/*
 * State that ProfileFile loads from and saves to its one record; create fills a new record through
 * saveEmpty.
 */
package sk.minotra.storage;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public interface Persistable {

	void load(DataInputStream inputstream) throws IOException;

	void save(DataOutputStream outputstream) throws IOException;

	void saveEmpty(DataOutputStream outputstream) throws IOException;

}
