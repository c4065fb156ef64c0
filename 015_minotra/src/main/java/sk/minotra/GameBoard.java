/*
 * Runs a word game on a 7x7 grid of LetterTile objects stored row by row, with odd columns drawn
 * half a tile lower so each tile touches up to six others. The player builds a chain of adjacent
 * tiles, by keys or by pointer, and confirms it by choosing the last tile again. submit checks the
 * word with WordDictionary, scores it and removes its tiles. Columns then drop, and new tiles
 * slide in from the top. Type 4 tiles move down one row per scored word, and one leaving the
 * bottom row locks the board; isOver reports true once that lock is set and ParticleEffects has no
 * active particles left. The cursor, score, selection and tile states are written by save and read
 * back by load in the same order.
 */
package sk.minotra;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * Rendering and hit tests read this static rectangle, so it must be set before paint or any
 * pointer call.
 */
public final class GameBoard implements sk.minotra.scene.GameScene {
	public static sk.minotra.ui.Rect viewport;
	/**
	 * Row-major: index = row * 7 + column, so index 24 is row 3, column 3, the centre.
	 */
	private LetterTile[] tiles = new LetterTile[49];
	/**
	 * Selected tiles in the order they were chosen; the last element is the one a new tile must
	 * touch.
	 */
	private Vector selection = new Vector();
	private int cursor;
	private int score;
	private boolean locked;
	private int combo;
	private int bestWordScore;
	public String bestWord;
	public static String feedbackText;
	public static int feedbackTimer;
	/**
	 * Cursor animation counter cycling 0..7; paint shows frame animFrame / 2, so each of the four
	 * frames lasts two paints.
	 */
	private static int animFrame;

	public final void newGame() {
		LetterTile.tileSize = Assets.sprites[4].getWidth();
		LetterTile.halfSize = LetterTile.tileSize >> 1;
		// Fixed-point speed with 8 fractional bits: with a 24-pixel tile this is (24 << 8) / 120 =
		// 51, and 51 * 120 = 6120, about one tile (6144).
		LetterTile.speed = (LetterTile.tileSize << 8) / 120;
		WordDictionary.currentWord = "";
		combo = 0;
		bestWordScore = 0;
		bestWord = "";
		feedbackTimer = 0;
		feedbackText = "";
		animFrame = 0;
		sk.minotra.ui.ParticleSystem.clear();
		ParticleEffects.resetSlots();

		for (int index = 0; index < 49; ++index) {
			tiles[index] = new LetterTile();
		}

		score = 0;
		// Start the cursor on the centre tile.
		cursor = 24;
		locked = false;
		selection.removeAllElements();
	}

	public final void shuffleTiles() {
		// Walks a chain of 30 random slots, moving each chosen tile into the previous slot, then
		// puts the first tile into the last slot.
		int current = sk.minotra.ui.RandomUtil.randomIndex(49);
		LetterTile first = tiles[current];

		int step;
		for (step = 0; step < 30; ++step) {
			int next = sk.minotra.ui.RandomUtil.randomIndex(49);
			tiles[current] = tiles[next];
			current = next;
		}

		tiles[current] = first;

		// All tile types are reset except type 4, and a single new type 4 tile is then placed in
		// the top row.
		for (step = 0; step < 49; ++step) {
			if (tiles[step].getType() != 4) {
				tiles[step].setType((byte) 0);
			}
		}

		spawnTile();
	}

	public final void update(long elapsed) {
		// Frames of 1000 or more elapsed units are skipped entirely, so after a long pause tiles
		// do not jump.
		if (elapsed < 1000L) {
			LetterTile.delta = elapsed * LetterTile.speed;

			int index;
			for (index = 0; index < 49; ++index) {
				tiles[index].update();
			}

			if (feedbackTimer > 0) {
				feedbackTimer = (int) (feedbackTimer - elapsed);
			}

			sk.minotra.ui.ParticleSystem.update();
			ParticleEffects.updateParticles();
		}
	}

	@Override
	public final void paint(Graphics graphics) {
		graphics.setClip(viewport.x, viewport.y, viewport.width, viewport.height);
		Sprite tileSprite = Assets.sprites[4];
		Sprite letterSprite = Assets.sprites[25];
		Sprite linkSprite = Assets.sprites[26];

		// every other column is shifted down by half a tile
		int index;
		int x;
		int y;
		for (index = 0; index < tiles.length; ++index) {
			x = viewport.x + LetterTile.tileSize * (index % 7);
			// index + index / 7 equals 8 * row + column, so its parity is the column's parity; odd
			// columns get the half-tile shift.
			y = viewport.y + LetterTile.tileSize * (index / 7) + ((index + index / 7) % 2 > 0 ? LetterTile.halfSize : 0);
			// The frame right after a tile's own frame is its highlighted form while it is
			// selected.
			tileSprite.setFrame(tiles[index].getFrame() + (selection.contains(tiles[index]) ? 1 : 0));
			tileSprite.setPosition(x + tiles[index].getOffsetX(), y + tiles[index].getOffsetY() + (tiles[index].offsetY >> 8));
			tileSprite.paint(graphics);
			// Letters are ASCII capitals, so 'A' (65) maps to frame 0.
			letterSprite.setFrame(tiles[index].getLetter() - 65);
			letterSprite.setPosition(x + tiles[index].getOffsetX(), y + tiles[index].getOffsetY() + (tiles[index].offsetY >> 8));
			letterSprite.paint(graphics);
		}

		// Links are drawn in a second pass so they lie on top of every tile. A tile's link marks
		// the edge toward the next tile in the chain: 3 is top, 4 is bottom, 5 and 6 are the upper
		// left and right edges, and 7 and 8 are the lower left and right edges.
		for (index = 0; index < tiles.length; ++index) {
			byte link = tiles[index].getLink();
			x = 0;
			y = 0;
			if (link != 0) {
				x = viewport.x + LetterTile.tileSize * (index % 7);
				y = viewport.y + LetterTile.tileSize * (index / 7) + ((index + index / 7) % 2 > 0 ? LetterTile.halfSize : 0);
			}

			switch (link) {
				case 3:
					linkSprite.setFrame(2);
					linkSprite.setPosition(x + (LetterTile.tileSize - linkSprite.getWidth() >> 1), y - (linkSprite.getHeight() >> 1));
					linkSprite.paint(graphics);
					break;
				case 4:
					linkSprite.setFrame(3);
					linkSprite.setPosition(x + (LetterTile.tileSize - linkSprite.getWidth() >> 1), y + LetterTile.tileSize - (linkSprite.getHeight() >> 1));
					linkSprite.paint(graphics);
					break;
				case 5:
					linkSprite.setFrame(7);
					linkSprite.setPosition(x - (linkSprite.getWidth() >> 1), y + (LetterTile.tileSize >> 2) - (linkSprite.getHeight() >> 1));
					linkSprite.paint(graphics);
					break;
				case 6:
					linkSprite.setFrame(4);
					linkSprite.setPosition(x + LetterTile.tileSize - (linkSprite.getWidth() >> 1), y + (LetterTile.tileSize >> 2) - (linkSprite.getHeight() >> 1));
					linkSprite.paint(graphics);
					break;
				case 7:
					linkSprite.setFrame(6);
					linkSprite.setPosition(x - (linkSprite.getWidth() >> 1), y + LetterTile.halfSize + (LetterTile.tileSize >> 2) - (linkSprite.getHeight() >> 1));
					linkSprite.paint(graphics);
					break;
				case 8:
					linkSprite.setFrame(5);
					linkSprite.setPosition(x + LetterTile.tileSize - (linkSprite.getWidth() >> 1), y + LetterTile.halfSize + (LetterTile.tileSize >> 2) - (linkSprite.getHeight() >> 1));
					linkSprite.paint(graphics);
			}
		}

		// The clip is widened back to the whole screen so the cursor and particles can extend past
		// the board.
		graphics.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
		int cursorX = viewport.x + LetterTile.tileSize * (cursor % 7) + (LetterTile.tileSize >> 1);
		int cursorY = viewport.y + LetterTile.tileSize * (cursor / 7) + ((cursor + cursor / 7) % 2 > 0 ? LetterTile.halfSize : 0) + (LetterTile.tileSize >> 1);
		Sprite cursorSprite = Assets.sprites[28];
		cursorSprite.setFrame(GameBoard.animFrame / 2);
		cursorSprite.setPosition(cursorX - (cursorSprite.getWidth() >> 1), cursorY - (cursorSprite.getHeight() >> 1));
		cursorSprite.paint(graphics);
		GameBoard.animFrame = ++GameBoard.animFrame % 8;
		ParticleEffects.paintParticles(graphics);
		sk.minotra.ui.ParticleSystem.paint(graphics);
	}

	/**
	 * The cursor moves one column at a time and stops at the grid edges. moveUp and moveDown step
	 * by 7 to change rows. Every move is ignored while the board is locked.
	 */
	public final void moveLeft() {
		if (!locked) {
			if (cursor % 7 > 0) {
				--cursor;
			}

		}
	}

	public final void moveRight() {
		if (!locked) {
			if (cursor % 7 < 6) {
				++cursor;
			}

		}
	}

	public final void moveUp() {
		if (!locked) {
			if (cursor >= 7) {
				cursor -= 7;
			}

		}
	}

	public final void moveDown() {
		if (!locked) {
			if (cursor < tiles.length - 7) {
				cursor += 7;
			}

		}
	}

	public final void pointerPressed(int pointerX, int pointerY) {
		if (!locked) {
			int column;
			// Odd columns are drawn half a tile lower, so their y is corrected before the row is
			// computed. Example with 24-pixel tiles: x offset 30 gives column 1, which is odd, so
			// y is reduced by 12.
			if (((column = (pointerX - viewport.x) / LetterTile.tileSize) % 7 & 1) == 1) {
				pointerY -= LetterTile.halfSize;
			}

			cursor = (pointerY - viewport.y) / LetterTile.tileSize * 7 + column;
			// A touch on the lower half of an odd column's bottom tile computes row 7; it is
			// pulled back to row 6.
			if (cursor >= 49) {
				cursor -= 7;
			}

			submit();
		}
	}

	public final void pointerReleased(int pointerX, int pointerY) {
		if (!locked) {
			int column;
			if (((column = (pointerX - viewport.x) / LetterTile.tileSize) % 7 & 1) == 1) {
				pointerY -= LetterTile.halfSize;
			}

			cursor = (pointerY - viewport.y) / LetterTile.tileSize * 7 + column;
			if (cursor >= 49) {
				cursor -= 7;
			}

			// Dragging only calls submit when it enters a tile that is not yet selected, so
			// releasing over the chain's own tiles does not confirm or truncate it.
			if (!selection.contains(tiles[cursor])) {
				submit();
			}

		}
	}

	public final void submit() {
		if (!locked) {
			if (selection.size() > 0) {
				// Choosing the chain's last tile again confirms the word.
				if (selection.lastElement() == tiles[cursor]) {
					// checkWord also sets WordDictionary.wordScore and currentWord from the
					// selection, and both are read below before the selection is emptied.
					if (WordDictionary.checkWord(selectedBytes())) {
						int multiplier = 1;
						int bonusCount = 0;
						int fallingCount = 0;
						int spawnFalling = 0;
						// A one-letter word always asks for a new falling tile. For 2 or 3
						// letters, combo grows and the random bound shrinks by 20 each time: 80
						// when combo is 1, 20 when it is 4. Words of 4 or more letters never ask
						// for one.
						if (selection.size() < 2) {
							spawnFalling = 1;
						} else if (selection.size() < 4) {
							++combo;
							if (sk.minotra.ui.RandomUtil.randomIndex(100 - combo * 20) < 20) {
								spawnFalling = 1;
							}
						}

						int index;
						// The scan runs top-down. Shifting a column only moves tiles into slots at
						// or above the current index, so it never changes the selected tiles still
						// waiting lower down.
						for (index = 0; index < 49; ++index) {
							if (selection.contains(tiles[index])) {
								LetterTile tile = tiles[index];
								// Multipliers of all removed tiles are multiplied together, and
								// the total scales the dictionary score.
								multiplier *= tile.getMultiplier();
								if (feedbackTimer <= 0) {
									if (tile.getType() == 1) {
										feedbackText = Assets.texts.getText(48);
										feedbackTimer = 1000;
									} else if (tile.getType() == 2) {
										feedbackText = Assets.texts.getText(49);
										feedbackTimer = 1000;
									} else if (tile.getType() == 3) {
										feedbackText = Assets.texts.getText(50);
										feedbackTimer = 1000;
									}
								}

								// shift the tiles above down by one row
								for (int row = index; row >= 7; row -= 7) {
									tiles[row] = tiles[row - 7];
									// The tile moved down one slot gets one tile height
									// subtracted, in 8.8 fixed point, so it is drawn at its old
									// place and slides down.
									tiles[row].offsetY -= LetterTile.tileSize << 8;
								}

								int x = viewport.x + index % 7 * LetterTile.tileSize;
								int y = viewport.y + index / 7 * LetterTile.tileSize + (((index % 7 & 1) == 0) ? 0 : LetterTile.halfSize);
								ParticleEffects.spawnParticle(tile.getLetter(), tile.getFrame(), x, y, sk.minotra.ui.RandomUtil.randomBetween(300, 100), -sk.minotra.ui.RandomUtil.randomIndex(200) + 200, 0, sk.minotra.ui.RandomUtil.randomIndex(100) + 100);

								for (int spark = 0; spark < 10; ++spark) {
									sk.minotra.ui.ParticleSystem.spawn(x + LetterTile.halfSize, y + LetterTile.halfSize, sk.minotra.ui.RandomUtil.randomBetween(Constants.sparkSpeedMax, Constants.sparkSpeedMin), sk.minotra.ui.RandomUtil.randomBetween(Constants.sparkSpeedMax, Constants.sparkSpeedMin), 0, Constants.sparkSize, 16777215, sk.minotra.ui.RandomUtil.randomBetween(20, 10));
								}

								selection.removeElement(tile);
								tile.reset();
								int column = index % 7;
								// The removed tile is reused as the column's new top tile. It
								// starts one tile above the board, or at the offset of the tile
								// already there, so the two fall in step.
								tile.offsetY = tiles[column].offsetY == 0 ? -(LetterTile.tileSize << 8) : tiles[column].offsetY;
								tiles[column] = tile;
							} else {
								// Each tile that is not selected is notified and counted: types 1
								// to 3 go to bonusCount and type 4 to fallingCount, which cap the
								// spawns below.
								tiles[index].onWordScored();
								if (tiles[index].getType() != 1 && tiles[index].getType() != 2 && tiles[index].getType() != 3) {
									if (tiles[index].getType() == 4) {
										++fallingCount;
									}
								} else {
									++bonusCount;
								}
							}
						}

						int wordScore = WordDictionary.wordScore * multiplier;
						score += wordScore;
						if (wordScore > bestWordScore) {
							bestWordScore = wordScore;
							bestWord = WordDictionary.currentWord;
						}

						// falling tiles move down one row; reaching the bottom ends the game
						for (index = 48; index >= 0; --index) {
							if (tiles[index].getType() == 4) {
								if (index + 7 < 49) {
									tiles[index + 7].setType((byte) 4);
								} else {
									int x = viewport.x + index % 7 * LetterTile.tileSize;
									int y = viewport.y + index / 7 * LetterTile.tileSize;
									int shift = (index % 7 & 1) == 0 ? 0 : LetterTile.halfSize;
									ParticleEffects.spawnParticle(tiles[index].getLetter(), tiles[index].getFrame(), x, y + shift, sk.minotra.ui.RandomUtil.randomBetween(300, 100), -sk.minotra.ui.RandomUtil.randomIndex(200) + 200, 0, sk.minotra.ui.RandomUtil.randomIndex(100) + 100);
									// A type 4 tile on the bottom row plays a particle and locks
									// the board. isOver waits until that particle is gone.
									locked = true;
								}

								tiles[index].setType((byte) 0);
							}
						}

						// With fewer than 3 bonus tiles on the board, there is a 50% chance that
						// one random type 0 tile becomes type 1; the loop retries until it finds a
						// type 0 slot.
						if (bonusCount < 3) {
							if (sk.minotra.ui.RandomUtil.randomIndex(100) < 50) {
								do {
									index = sk.minotra.ui.RandomUtil.randomIndex(49);
								} while (tiles[index].getType() != 0);

								tiles[index].setType((byte) 1);
							}
						}

						// A falling tile is only added while fewer than 3 are on the board, and
						// adding one resets the combo.
						if (spawnFalling != 0 && fallingCount < 3) {
							spawnTile();
							combo = 0;
						}
					} else {
						// A chain that is not a word is dropped, and every link is cleared.
						selection.removeAllElements();

						for (int index = 0; index < 49; ++index) {
							tiles[index].setLink((byte) 0);
						}
					}
				} else if (selection.contains(tiles[cursor])) {
					// Choosing an earlier tile of the chain cuts the chain back to that tile.
					while (selection.lastElement() != tiles[cursor]) {
						selection.removeElement(selection.lastElement());
						((LetterTile) selection.lastElement()).setLink((byte) 0);
					}
				} else {
					// The eight branches test the six grid neighbours. Whether the diagonal
					// neighbours are in the row above or below depends on column parity. A tile
					// joins only if the chain's last tile is its neighbour and the chain has fewer
					// than 7 tiles, and the link goes on that last tile.
					if (selection.size() < 7 && cursor % 7 < 6 && tiles[cursor + 1] == selection.lastElement()) {
						if ((cursor % 7 & 1) == 0) {
							tiles[cursor + 1].setLink((byte) 5);
						} else {
							tiles[cursor + 1].setLink((byte) 7);
						}

						selection.addElement(tiles[cursor]);
					} else if (selection.size() < 7 && cursor >= 7 && (cursor % 7 & 1) == 0 && cursor % 7 < 6 && tiles[cursor + 1 - 7] == selection.lastElement()) {
						tiles[cursor + 1 - 7].setLink((byte) 7);
						selection.addElement(tiles[cursor]);
					} else if (selection.size() < 7 && (cursor % 7 & 1) == 1 && cursor < 42 && tiles[cursor + 1 + 7] == selection.lastElement()) {
						tiles[cursor + 1 + 7].setLink((byte) 5);
						selection.addElement(tiles[cursor]);
					} else if (selection.size() < 7 && cursor % 7 > 0 && tiles[cursor - 1] == selection.lastElement()) {
						if ((cursor % 7 & 1) == 0) {
							tiles[cursor - 1].setLink((byte) 6);
						} else {
							tiles[cursor - 1].setLink((byte) 8);
						}

						selection.addElement(tiles[cursor]);
					} else if (selection.size() < 7 && cursor > 7 && (cursor % 7 & 1) == 0 && cursor % 7 > 0 && tiles[cursor - 1 - 7] == selection.lastElement()) {
						tiles[cursor - 1 - 7].setLink((byte) 8);
						selection.addElement(tiles[cursor]);
					} else if (selection.size() < 7 && (cursor % 7 & 1) == 1 && cursor < 42 && tiles[cursor - 1 + 7] == selection.lastElement()) {
						tiles[cursor - 1 + 7].setLink((byte) 6);
						selection.addElement(tiles[cursor]);
					} else if (selection.size() < 7 && cursor < 42 && tiles[cursor + 7] == selection.lastElement()) {
						tiles[cursor + 7].setLink((byte) 3);
						selection.addElement(tiles[cursor]);
					} else if (selection.size() < 7 && cursor >= 7 && tiles[cursor - 7] == selection.lastElement()) {
						tiles[cursor - 7].setLink((byte) 4);
						selection.addElement(tiles[cursor]);
					} else {
						// A tile that does not touch the chain's end starts a new chain.
						selection.removeAllElements();

						for (int index = 0; index < 49; ++index) {
							tiles[index].setLink((byte) 0);
						}

						selection.addElement(tiles[cursor]);
					}
				}
			} else {
				selection.addElement(tiles[cursor]);
			}

			// Runs the check again after every change so currentWord and wordScore follow the
			// selection, and clears both when it is empty.
			if (selection.size() > 0) {
				WordDictionary.checkWord(selectedBytes());
			} else {
				WordDictionary.currentWord = "";
				WordDictionary.wordScore = 0;
			}

		}
	}

	/**
	 * Tries each top-row slot once, starting at a random column and wrapping around. The first
	 * type 0 tile becomes type 4; if there is none, nothing spawns.
	 */
	private void spawnTile() {
		int column = sk.minotra.ui.RandomUtil.randomIndex(7);

		for (int attempt = 0; attempt < 7; ++attempt) {
			if (tiles[column].getType() == 0) {
				tiles[column].setType((byte) 4);
				return;
			}

			column = (column + 1) % 7;
		}

	}

	private byte[] selectedBytes() {
		byte[] letters = new byte[selection.size()];

		for (int index = 0; index < selection.size(); ++index) {
			letters[index] = ((LetterTile) selection.elementAt(index)).getLetter();
		}

		return letters;
	}

	public final int getScore() {
		return score;
	}

	public final boolean isOver() {
		if (locked && ParticleEffects.countActive() == 0) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public final void load(DataInputStream stream) throws IOException {
		cursor = stream.readInt();
		score = stream.readInt();
		locked = stream.readBoolean();
		combo = stream.readInt();
		bestWordScore = stream.readInt();
		bestWord = stream.readUTF();
		feedbackTimer = 0;
		feedbackText = "";
		animFrame = 0;

		int index;
		for (index = 0; index < 49; ++index) {
			tiles[index].load(stream);
		}

		int count = stream.readInt();

		// Selected tiles are restored from their grid indices, in their original order.
		for (int item = 0; item < count; ++item) {
			int tileIndex = stream.readInt();
			selection.addElement(tiles[tileIndex]);
		}

		if (selection.size() > 0) {
			WordDictionary.checkWord(selectedBytes());
		}
	}

	@Override
	public final void save(DataOutputStream stream) throws IOException {
		stream.writeInt(cursor);
		stream.writeInt(score);
		stream.writeBoolean(locked);
		stream.writeInt(combo);
		stream.writeInt(bestWordScore);
		stream.writeUTF(bestWord);

		for (int index = 0; index < 49; ++index) {
			tiles[index].save(stream);
		}

		stream.writeInt(selection.size());

		for (int item = 0; item < selection.size(); ++item) {
			// Stores the grid index of each selected tile, found by identity, so load can rebuild
			// the chain from the loaded tiles.
			for (int index = 0; index < 49; ++index) {
				if (selection.elementAt(item) == tiles[index]) {
					stream.writeInt(index);
				}
			}
		}

	}

	public final void saveEmpty(DataOutputStream stream) {
	}
}
