package sk.minotra.storage;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * State that is kept in a record store.
 */
public interface Persistable
{
	/**
	 * Must read exactly the fields save writes, in the same order.
	 */
	public void load(DataInputStream is) throws IOException;

	/**
	 * ConfigLoader stores the whole output as one record.
	 */
	public void save(DataOutputStream os) throws IOException;

	/** Writes the content of a newly created store. */
	public void saveDefault(DataOutputStream os) throws IOException;
}
