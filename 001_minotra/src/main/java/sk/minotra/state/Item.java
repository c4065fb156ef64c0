/*
 * Mutable record of one saved item, ranked by priority within its kind.
 */
package sk.minotra.state;

public final class Item {

	public int kind = 0;

	public String label = "";

	public int priority = 0;

	public int order = 0;

}
