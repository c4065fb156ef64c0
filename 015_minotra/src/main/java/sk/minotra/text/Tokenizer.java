/*
 * Hands out the text piece by piece: each nextToken takes the text up to the next delimiter, or to
 * the end, and moves past that delimiter.
 */
package sk.minotra.text;

/**
 * Splits a text at a delimiter. Empty tokens between two delimiters are kept.
 */
public final class Tokenizer {
   private String text;
   private String delimiter;
   private int position;

   public Tokenizer(String text, String delimiter) {
      this.text = text;
      this.delimiter = delimiter;
      this.position = 0;
   }

   public final boolean hasMoreTokens() {
      // Using <= lets a trailing delimiter yield a final empty token: "a,,b" with "," gives "a",
      // "", "b", and an empty text gives one empty token.
      return this.position <= this.text.length();
   }

   public final String nextToken() {
      int end = this.text.indexOf(this.delimiter, this.position);
      if(end < 0) {
         end = this.text.length();
      }

      String token = this.text.substring(this.position, end);
      this.position = end + this.delimiter.length();
      return token;
   }
}
