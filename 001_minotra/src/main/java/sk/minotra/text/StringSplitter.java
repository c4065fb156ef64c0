/*
 * Hands out the pieces of a string between separators one at a time; call hasMore before each
 * next.
 */
package sk.minotra.text;

public final class  StringSplitter {
    private String stringToSplit;
    private String separator;

    public StringSplitter(String str, String separator) {
        this.stringToSplit = str;
        this.separator = separator;
    }

    public final boolean hasMore() {
        return stringToSplit == null ? false : true;
    }

    public final String next() {
        int i = 0;
        String tempString = null;

        // Returns the text before the first separator and keeps the rest. With "a,b" and "," it
        // gives "a", then gives "b" and sets the rest to null, which ends hasMore.
        i = stringToSplit.indexOf(separator);
        if (i != -1) {
            tempString = stringToSplit.substring(0, i);
            stringToSplit = stringToSplit.substring(i + separator.length());
        } else {
            tempString = stringToSplit;
            stringToSplit = null;
        }
        return tempString;
    }
}
