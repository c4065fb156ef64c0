/*
 * Reads a word list, split over numbered resources, into one byte array and records where each
 * first letter's entries begin. It uses that list both to pick random words within length bounds
 * and to test typed uppercase words. load must succeed before generateWord or checkWord, because
 * both index data and letterOffsets. checkWord reports through the public fields currentWord,
 * wordFound and wordScore rather than only its return value.
 */
package sk.minotra;

import java.io.DataInputStream;
import java.io.InputStream;

public final class WordDictionary {
	private static int[] letterScores = new int[]{1, 3, 3, 2, 1, 4, 2, 4, 1, 8, 5, 1, 3, 1, 1, 3, 10, 1, 1, 1, 1, 4, 4, 8, 4, 10};
	// start of the entries for each first letter, indexed from 'A'
	private static int[] letterOffsets = new int[27];
	/**
	 * Summed into totalSize by the static block, which sizes the combined array.
	 */
	private static int[] partSizes = new int[]{12069, 12065};
	private static final int partCount = partSizes.length;
	private static int totalSize = 0;
	private static String error = "";
	public static String currentWord = "";
	public static boolean wordFound;
	public static int wordScore;
	// entries are separated by 0, alternative endings of an entry start with '('
	private static byte[] data;
	private static boolean loaded;

	static {
		for (int part = 0; part < partCount; ++part) {
			totalSize += partSizes[part];
		}
	}

	public static boolean load() {
		error = "";
		if (loaded) {
			return true;
		} else {
			int offset = 0;
			data = new byte[totalSize];
			letterOffsets[0] = 0;
			byte lastLetter = 65;

			for (int part = 0; part < partCount; ++part) {
				InputStream input;
				// A missing resource sets error, which makes load return false, and the loop goes
				// on to the next part.
				if ((input = MidletHolder.instance.getClass().getResourceAsStream("/dict" + part + ".bin")) == null) {
					error = "InputStream is null!";
				} else {
					DataInputStream stream = new DataInputStream(input);

					try {
						int partSize = partSizes[part];
						int read = 0;

						// A read may deliver fewer bytes than asked, so the loop keeps filling the
						// remaining range until partSize bytes are in.
						while ((read += stream.read(data, offset + read, partSize - read)) < partSize) {
						}

						offset += partSize;
						input.close();
					} catch (Exception e) {
						try {
							input.close();
						} catch (Exception closeError) {
						}

						error = "Error in dictionary: " + e.toString() + " i=" + part + " k=" + offset;
					}
				}
			}

			// A new letter block starts where a byte following a separator is greater than the
			// last letter seen; this relies on entries being sorted by first letter.
			for (int pos = 1; pos < totalSize; ++pos) {
				if (data[pos - 1] == 0 && data[pos] > lastLetter) {
					lastLetter = data[pos];
					letterOffsets[lastLetter - 65] = pos;
				}
			}

			// Stores the end of data after the last letter so checkWord can use the next letter's
			// offset as its upper bound.
			letterOffsets[lastLetter - 64] = totalSize;
			if (error == "") {
				loaded = true;
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Clamps the bounds: maxLength at least 1, minLength at most maxLength and at most 4; for
	 * example (3, 6) gives a minimum of 3.
	 */
	public static String generateWord(int maxLength, int minLength) {
		if (maxLength < 1) {
			maxLength = 1;
		}

		if (minLength > maxLength) {
			minLength = maxLength;
		}

		if (minLength > 4) {
			minLength = 4;
		}

		int pos = sk.minotra.ui.RandomUtil.randomIndex(data.length);

		while (true) {
			// move to the start of the next entry, wrapping around at the end
			if (data[pos] != 0) {
				++pos;
				if (pos < data.length) {
					continue;
				}

				pos = -1;
			}

			if (++pos >= data.length) {
				pos = 0;
			}

			String stem = "";

			while (data[pos] != 0 && data[pos] != 40) {
				stem = stem + (char) data[pos];
				++pos;
			}

			if (stem.length() <= maxLength) {
				String ending = "";
				String fittingEnding = "";
				int endingCount = 0;
				int collecting = 1;
				int fits = 1;

				// Tries the endings in order and stops at the first whose total length falls
				// within the bounds; fits stays 1 only if there are no endings or one of them
				// fits.
				while (data[pos] == 40) {
					ending = "";
					fits = 0;
					++pos;

					while (data[pos] != 40 && data[pos] != 0) {
						ending = ending + (char) data[pos];
						++pos;
					}

					int length;
					if ((length = stem.length() + ending.length()) <= maxLength && length >= minLength) {
						fittingEnding = ending;
						fits = 1;
						break;
					}
				}

				// Goes through the remaining endings, randomly choosing whether to collect each
				// one into ending; a candidate is checked at the next '(' and becomes
				// fittingEnding if its length fits.
				while (data[pos] != 0) {
					if (data[pos] == 40) {
						++endingCount;
						if (sk.minotra.ui.RandomUtil.randomIndex(endingCount) != 0) {
							collecting = 0;
						} else {
							int length;
							if ((length = stem.length() + ending.length()) <= maxLength && length >= minLength) {
								fittingEnding = ending;
							}

							ending = "";
							collecting = 1;
						}

						++pos;
					} else {
						if (collecting != 0) {
							ending = ending + (char) data[pos];
						}

						++pos;
					}
				}

				// An entry with no fitting ending is emptied and skipped, unless minLength is 0 or
				// less, in which case "" is returned.
				if (fits == 0) {
					stem = "";
					ending = "";
				} else if (stem.length() + ending.length() > maxLength) {
					ending = fittingEnding;
				}

				if (stem.length() + ending.length() >= minLength) {
					return stem + ending;
				}
			}
		}
	}

	/**
	 * Score is the sum of letter values times the length; "CAT" gives (3+1+1)*3 = 15.
	 */
	public static boolean checkWord(byte[] word) {
		int length = word.length;
		currentWord = new String(word, 0, length);
		wordFound = false;
		wordScore = 0;

		int pos;
		for (pos = 0; pos < length; ++pos) {
			wordScore += letterScores[word[pos] - 65];
		}

		wordScore *= length;
		if (length < 2) {
			return false;
		} else {
			pos = letterOffsets[word[0] - 65];

			// Only entries in the block for the word's first letter are scanned.
			while (pos < letterOffsets[word[0] - 64]) {
				int branch = 0;
				int matched = 0;

				while (matched < length && data[pos] != 0) {
					// The first '(' sets branch to one less than the count matched so far, and
					// each later '(' restarts matching right after the stem.
					if (data[pos] == 40) {
						--matched;
						if (branch == 0) {
							branch = matched;
						} else {
							matched = branch;
						}

						++matched;
						++pos;
					} else {
						// Outside any ending, a mismatch rejects the entry; inside one, it skips
						// to the next '(' or the last byte before the separator and resumes after
						// the stem.
						if (data[pos] != word[matched]) {
							if (branch == 0) {
								break;
							}

							for (matched = branch; data[pos + 1] != 0 && data[pos] != 40; ++pos) {
							}

							++matched;
							++pos;
						} else {
							++matched;
							++pos;
						}
					}
				}

				// A full match counts if the entry or an ending ends there; a bare stem followed
				// by '(' counts only when two '(' in a row mark an empty ending.
				if (matched == length) {
					if (data[pos] == 0) {
						wordFound = true;
					} else if (data[pos] == 40 && branch != 0) {
						wordFound = true;
					} else if (branch == 0 && data[pos] == 40) {
						while (true) {
							++pos;
							if (data[pos] == 0) {
								break;
							}

							if (data[pos] == 40 && data[pos - 1] == 40) {
								wordFound = true;
								break;
							}
						}
					}
					break;
				}

				while (data[pos] != 0) {
					++pos;
				}

				++pos;
			}

			return wordFound;
		}
	}
}
