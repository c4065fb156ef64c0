/*
 * Runs a play mode in which a ball travels up and down between two paddles while obstacles cross
 * the screen in five fixed lanes. initialize must run once before update does anything: it sets
 * the ready flag and builds every per-obstacle array and lane position from the screen and sprite
 * sizes. restartGame and restartRound later reset that state in place. Each update moves the ball,
 * advances the animation timers, spawns, moves, recycles or removes obstacles, and ends play
 * through onBallMissed when the ball touches one. Player input reaches onInputRelease, which turns
 * the ball at once or queues the turn in touchPending until the ball is clear of both paddles.
 */
package sk.minotra.play;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.GameAssets;
import sk.minotra.MainCanvas;
import sk.minotra.util.Rand;
import sk.minotra.util.Rect;
import sk.minotra.game.GameScreen;

public final class RoadRace
{
  /**
   * Set by onBallMissed; while true, update returns early and paint skips the obstacles.
   */
  private boolean	gameOver = false;
  private boolean	paused = false;
  private long		frameTime = 0L;
  /**
   * update does nothing while this is false, because sprites, rects and arrays only exist after
   * initialize.
   */
  private boolean	ready = false;
  /**
   * Bonus pickups this round, one per pickup. The exact-equality tests against spawnScore and
   * bonusStep depend on it never skipping a value.
   */
  public int		score = 0;
  /**
   * Copied from view.currentSlot; the ball shows frame level while moving down and frame level + 5
   * while moving up.
   */
  private int		level = 0;
  /**
   * Score at which update next tries to add an obstacle.
   */
  private int		spawnScore;
  private Sprite	ballSprite;
  private Sprite	topPaddleSprite;
  private Sprite	bottomPaddleSprite;
  private Sprite	bonusSprite;
  /**
   * Slots share the sprites[9] or sprites[10] objects, so paint sets transform and position just
   * before drawing each slot.
   */
  private Sprite[]	obstacleSprites;
  private int	ballX = 100;
  private int	ballY = 200;
  private boolean ballMovingDown = true;
  private int	ballSpeed = 5;
  /**
   * Shrinks ballRect on every side so collisions use a box smaller than the sprite; layoutBall
   * sets it to a sixth of the sprite height.
   */
  private int	ballInset = 3;
  private Rect	ballRect;
  private int	tick = 0;
  private boolean	ballAutoLock;
  private GameScreen	view;
  /**
   * Insets that trim the sprites[9] obstacle image to its collision box; innerPadX and innerPadY
   * do the same for sprites[10].
   */
  private int	padX = 4;
  private int	padY = 4;
  private int	innerPadX = 6;
  private int	innerPadY = 6;
  /**
   * Slots 0 to activeObstacles-1 are live. A new obstacle takes index activeObstacles-1 after the
   * increment, and removal only takes the last slot, so live slots stay contiguous.
   */
  private int	activeObstacles;
  private int	innerWidth;
  private int	innerHeight;
  private int	outerWidth;
  private int	outerHeight;
  private int	obstacleX[];
  private int	obstacleY[];
  private int	obstacleSpeed[];
  private Rect	obstacleRect[];
  /**
   * Also passed to setTransform: 0 draws normally and moves right, 2 mirrors the image and moves
   * left.
   */
  private int	obstacleDir[];
  /**
   * Lane held by each slot, or -1 if none.
   */
  private int	laneIndex[];
  /**
   * Set to 40 on respawn; while positive the obstacle stands still, and it is also the condition
   * that lets update remove the last obstacle.
   */
  private int	pauseTimer[];
  /**
   * -1 marks a sprites[9] obstacle using the outer box, 1 a sprites[10] obstacle using the inner
   * box, and 0 an empty slot.
   */
  private int	obstacleSide[];
  private int	leftCount;
  private int	rightCount;
  /**
   * Y of the first lane, edgeMargin below the top paddle's collision box.
   */
  private int	laneTop;
  private int	laneBottom;
  /**
   * Start x for obstacles moving right; spawnRightX, one ballMargin past the right edge, is the
   * start for those moving left.
   */
  private int	spawnLeftX;
  private int	spawnRightX;
  /**
   * 1 while a slot holds the lane, -1 while it is free.
   */
  private int	laneUsed[];
  private int	laneY[];
  private int	laneGap = 0;
  private int	bonusX = 0;
  private int	bonusY = 0;
  /**
   * True while the bonus sits near the top paddle; each pickup moves it to the other paddle.
   */
  private boolean bonusUp = true;
  private int	bonusFrame = 0;
  private int	bonusFrameTimer = 0;
  private int	bonusFrameDuration = 80;
  private int	topPaddleX = 100;
  private int	topPaddleY = 30;
  private Rect	topPaddleRect;
  /**
   * Set on ball contact. Frames 1, 2 and 3 each last topPaddleDuration, then the paddle returns to
   * frame 0 and the animation stops.
   */
  private boolean topPaddleHeld = false;
  private int	topPaddleFrame = 0;
  private int	topPaddleTimer = 0;
  private int	topPaddleDuration = 80;
  private int	bottomPaddleX = 100;
  private int	bottomPaddleY = 200;
  private Rect	bottomPaddleRect;
  private boolean bottomPaddleHeld = false;
  private int	bottomPaddleFrame = 0;
  private int	bottomPaddleTimer = 0;
  private int	bottomPaddleDuration = 80;
  private String	scoreText;
  /**
   * These four values scale with the screen height in initialize; a 320-pixel screen gives
   * paddleMargin 35, lineGap 29, edgeMargin 20 and ballMargin 10.
   */
  private int	paddleMargin;
  private int	lineGap;
  private int	ballMargin;
  private int	edgeMargin;
  /**
   * Obstacle speed is minSpeed plus Rand.nextInt(speedRange); a 240-pixel-wide screen gives
   * minSpeed 4 and speedRange 3.
   */
  private int	minSpeed;
  private int	speedRange;
  /**
   * Nonzero holds off obstacle removal until score equals bonusStep exactly. resetSpawnTimer sets
   * it to bonusStep, and each removal sets it to 1.
   */
  private int bonusCountdown = 0;
  /**
   * Score at which the next removal becomes possible; it grows by 10 per removal (25, 35, 45…),
   * and restartGame and restartRound leave it as it is.
   */
  private int bonusStep = 25;

  /**
   * Only stores the owning screen; sprites and rects stay null until initialize runs.
   */
  public RoadRace(GameScreen parent)
  {
    this.view = parent;
  }

  /**
   * layoutPaddles and layoutBall must run before the lane bounds, which read the paddle rects, and
   * the arrays must exist before spawnFromRight fills slot 0.
   */
  public final void initialize()
  {
    this.bonusSprite = GameAssets.sprites[8];
    this.ballSprite = GameAssets.sprites[7];
    this.obstacleSprites = new Sprite[5];
    this.topPaddleSprite = GameAssets.sprites[11];
    this.bottomPaddleSprite = GameAssets.sprites[11];

    this.paddleMargin = MainCanvas.screenHeight / 9;
    this.lineGap = MainCanvas.screenHeight / 11;
    this.edgeMargin = MainCanvas.screenHeight / 16;
    this.ballMargin = MainCanvas.screenHeight / 32;
    this.minSpeed = MainCanvas.screenWidth / 60;
    this.speedRange = MainCanvas.screenWidth / 80;

    layoutPaddles();
    layoutBall();

    this.laneTop = (this.topPaddleRect.getBottom() + this.edgeMargin);
    this.laneBottom = (this.bottomPaddleRect.y - this.lineGap);
    this.spawnLeftX = -100;
    this.spawnRightX = (MainCanvas.screenWidth + this.ballMargin);

    this.padX = (GameAssets.sprites[9].getWidth() / 6);
    this.padY = (GameAssets.sprites[9].getHeight() / 7);
    this.innerPadX = (GameAssets.sprites[10].getWidth() / 4);
    this.innerPadY = (GameAssets.sprites[10].getHeight() / 5);

    this.obstacleX = new int[5];
    this.obstacleY = new int[5];
    this.obstacleSpeed = new int[5];
    this.obstacleRect = new Rect[5];
    this.obstacleDir = new int[5];
    this.laneIndex = new int[5];
    this.pauseTimer = new int[5];
    this.obstacleSide = new int[5];

    // Five lanes spread over laneTop to laneBottom + ballMargin; e.g. laneTop 100, laneBottom 250,
    // ballMargin 10 gives gap 32 and lanes at 100, 132, 164, 196 and 228.
    laneGap = (this.laneBottom + this.ballMargin - this.laneTop) / 5;
    this.laneUsed = new int[5];
    this.laneY = new int[5];

    for (int i = 0; i < 5; ++i)
    {
      laneUsed[i] = -1;
      laneY[i] = (laneTop + laneGap * i);
    }

    activeObstacles = 0;
    rightCount = 0;
    leftCount = 0;
    innerWidth = (GameAssets.sprites[10].getWidth() - (this.innerPadX << 1));
    innerHeight = (GameAssets.sprites[10].getHeight() - (this.innerPadY << 1));
    outerWidth = (GameAssets.sprites[9].getWidth() - (this.padX << 1));
    outerHeight = (GameAssets.sprites[9].getHeight() - (this.padY << 1));

    // Unused slots are parked at -200,-200 with side 0. paint and update stop at activeObstacles,
    // so these slots are never drawn or moved.
    for (int i = 0; i < 5; ++i)
    {
      obstacleX[i] = -200;
      obstacleY[i] = -200;
      obstacleSprites[i] = GameAssets.sprites[10];
      obstacleSpeed[i] = (Rand.nextInt(4) + 3);
      obstacleRect[i] = new Rect(obstacleX[i] + padX, obstacleY[i] + padY, outerWidth, outerHeight);
      pauseTimer[i] = 0;
      laneIndex[i] = -1;
      obstacleSide[i] = 0;
    }
    // Play always begins with exactly one side-1 obstacle, in slot 0.
    spawnFromRight();
    resetBonus();
    score = 0;
    resetSpawnTimer();

    // Starts paused, so update does nothing until clearPause or togglePause unpauses it.
    this.paused = true;
    ready = true;
  }

  /**
   * Resets ball, paddles, obstacles, bonus and score, then clears gameOver and paused so play
   * resumes at once.
   */
  public final void restartGame()
  {
    resetSpawnTimer();
    layoutBall();
    layoutPaddles();
    relayoutObstacles();
    resetBonus();
    score = 0;
    gameOver = false;
    paused = false;
  }

  /**
   * Same resets as restartGame, but gameOver and paused keep their values; play stays stopped if
   * either one is set.
   */
  public final void restartRound()
  {
    resetSpawnTimer();
    layoutBall();
    layoutPaddles();
    relayoutObstacles();
    resetBonus();
    score = 0;
  }

  /**
   * Hides the bottom paddle and bonus, parks the ball centred on the bottom paddle box showing its
   * upward frame, and hands this round's score to the view. gameOver then makes later updates
   * return early.
   */
  private void onBallMissed()
  {
    this.bottomPaddleSprite.setVisible(false);
    this.bonusSprite.setVisible(false);
    ballX = (GameScreen.centerX - (ballSprite.getWidth() >> 1));
    ballY = bottomPaddleRect.y;
    ballSprite.setFrame(level + 5);
    gameOver = true;
    paused = false;
    this.view.addScore(score);
  }

  public final boolean isGameOver() {
    return gameOver;
  }

  /**
   * Unpausing also calls view.setState(2, 1); pausing opens the view's pause menu.
   */
  public final void togglePause()
  {
    if (paused)
    {
      paused = false;
      view.setState(2, 1);
    }
    else
    {
      paused = true;
      view.openPauseMenu();
    }
  }

  /**
   * Unpauses without changing the view's state, unlike togglePause.
   */
  public final void clearPause()
  {
    paused = false;
  }

  /**
   * Rereads the selected slot and lays the ball out again, which also resets its position, speed,
   * frame and bounce state.
   */
  public final void setLevel()
  {
    level = view.currentSlot;
    layoutBall();
  }

  /**
   * Space between the bottom edge of the top paddle box and the top edge of the bottom paddle box.
   */
  public final int getVerticalGap()
  {
    return bottomPaddleRect.y - topPaddleRect.getBottom();
  }

  /**
   * Steps in order: spawn check, queued turn, ball move, animation timers, obstacle move or
   * removal with collision, paddle bounces, bonus pickup.
   */
  public final void update(long dt)
  {
    if (!ready)
    {
      return;
    }
    frameTime = dt;
    if (gameOver)
    {
      return;
    }
    if (paused)
    {
      return;
    }
    // Once score equals spawnScore, the threshold moves on by 7 plus Rand.nextInt(7). This happens
    // even when all five slots are full and nothing spawns.
    if (score == spawnScore)
    {
      int spawnGap = Rand.nextInt(7) + 7;
      spawnScore += spawnGap;
      if (activeObstacles < 5)
      {
        // On one coin result spawnFromRight adds a side 1 obstacle. Otherwise a side -1 sprites[9]
        // obstacle with the outer collision box is built here.
        int spawnSide = Rand.nextInt(2);
        if (spawnSide == 1)
        {
          spawnFromRight();
        }
        else
        {
          activeObstacles += 1;
          rightCount += 1;
          // A second coin picks the travel: from spawnLeftX moving right (0), or from spawnRightX
          // moving left (2).
          int moveDir = Rand.nextInt(2);
          if (moveDir == 1)
          {
            obstacleX[(activeObstacles - 1)] = spawnLeftX;
            obstacleDir[(activeObstacles - 1)] = 0;
          }
          else
          {
            obstacleX[(activeObstacles - 1)] = spawnRightX;
            obstacleDir[(activeObstacles - 1)] = 2;
          }
          obstacleSide[(activeObstacles - 1)] = -1;
          obstacleSpeed[(activeObstacles - 1)] = (Rand.nextInt(speedRange) + minSpeed);
          obstacleSprites[(activeObstacles - 1)] = GameAssets.sprites[9];
          // pickLaneY also records which lane this slot now holds.
          obstacleY[(activeObstacles - 1)] = pickLaneY(activeObstacles - 1);
          obstacleRect[(activeObstacles - 1)] = new Rect(obstacleX[(activeObstacles - 1)] + this.padX, obstacleY[(activeObstacles - 1)] + this.padY, this.outerWidth, this.outerHeight);
        }
      }
    }
    // a direction change requested near a paddle is applied once the ball is back between them
    if ((this.touchPending) && (this.ballY > this.topPaddleRect.getBottom() + (this.ballMargin >> 1)) && (this.ballRect.getBottom() < this.bottomPaddleRect.y - (this.ballMargin >> 1)))
    {
      this.ballAutoLock = false;
      flipBallFrame();
      this.touchPending = false;
    }
    if (ballMovingDown) {
      ballY += ballSpeed;
    } else {
      ballY -= ballSpeed;
    }
    // ballRect follows the sprite, offset by ballInset; its size is fixed in layoutBall.
    ballRect.x = (ballX + ballInset);
    ballRect.y = (ballY + ballInset);

    // The bonus cycles frames 0 to 4, one step each time the timer runs out. A long dt still
    // advances only one frame.
    bonusFrameTimer = (int)(bonusFrameTimer - frameTime);
    if (bonusFrameTimer <= 0)
    {
      bonusFrame += 1;
      bonusFrameTimer = bonusFrameDuration;
      if (bonusFrame > 4) {
        bonusFrame = 0;
      }
    }

    if (topPaddleHeld)
    {
      topPaddleTimer = (int)(topPaddleTimer - frameTime);
      if (topPaddleTimer <= 0)
      {
        topPaddleFrame += 1;
        topPaddleTimer = topPaddleDuration;
        if (topPaddleFrame > 3)
        {
          topPaddleHeld = false;
          topPaddleFrame = 0;
        }
      }
    }
    if (bottomPaddleHeld)
    {
      bottomPaddleTimer = (int)(bottomPaddleTimer - frameTime);
      if (bottomPaddleTimer <= 0)
      {
        bottomPaddleFrame += 1;
        bottomPaddleTimer = bottomPaddleDuration;
        if (bottomPaddleFrame > 3)
        {
          bottomPaddleHeld = false;
          bottomPaddleFrame = 0;
        }
      }
    }

    // Only live slots are visited; a removal breaks out, so the remaining obstacles skip movement
    // for that frame.
    for (int i = 0; (i < 5) && (i < activeObstacles); ++i)
    {
      // While bonusCountdown is set, the only check is whether score has landed exactly on
      // bonusStep, which arms the removal branch below.
      if (bonusCountdown != 0)
      {
        if (score == bonusStep)
        {
          bonusCountdown = 0;
        }
      }
      // once the score reaches bonusStep, the newest waiting obstacle is removed
      else if ((score >= bonusStep) && (pauseTimer[i] > 0) && (activeObstacles - 1 == i))
      {
        // Returns the last slot to its parked state and frees its lane. That slot was respawned
        // (pauseTimer > 0), so it does hold a lane.
        if (activeObstacles > 0)
        {
          obstacleX[(activeObstacles - 1)] = -200;
          obstacleY[(activeObstacles - 1)] = -200;
          obstacleSprites[(activeObstacles - 1)] = GameAssets.sprites[10];
          obstacleSpeed[(activeObstacles - 1)] = (Rand.nextInt(4) + 3);
          obstacleRect[(activeObstacles - 1)] = new Rect(obstacleX[(activeObstacles - 1)] + padX, obstacleY[(activeObstacles - 1)] + padY, outerWidth, outerHeight);
          obstacleDir[(activeObstacles - 1)] = 0;
          pauseTimer[(activeObstacles - 1)] = 0;
          laneUsed[laneIndex[(activeObstacles - 1)]] = -1;
          laneIndex[(activeObstacles - 1)] = -1;
          if (obstacleSide[(activeObstacles - 1)] == -1) {
            rightCount -= 1;
          } else {
            leftCount -= 1;
          }
          obstacleSide[(activeObstacles - 1)] = 0;
          activeObstacles -= 1;
        }
        bonusStep += 10;
        bonusCountdown = 1;
        break;
      }

      // Side -1 obstacles offset their box by padX, side 1 below by innerPadX. Only x is
      // refreshed, because y changes only on respawn, which rebuilds the rect.
      if (obstacleSide[i] == -1)
      {
        // A respawned obstacle waits while pauseTimer counts down; 40 with dt 16 goes 24, 8, -8,
        // so it holds for three frames and moves on the fourth.
        if (pauseTimer[i] <= 0)
        {
          if (obstacleDir[i] == 0)
          {
            obstacleX[i] = (obstacleX[i] + obstacleSpeed[i]);
            // Once past the right edge by edgeMargin, the slot is recycled with a new side, lane
            // and speed.
            if (obstacleX[i] >= MainCanvas.screenWidth + edgeMargin) {
              respawnObstacle(i);
            }
          }
          else
          {
            obstacleX[i] = (obstacleX[i] - obstacleSpeed[i]);
            // Recycled once fully past the left edge, that is the sprite width plus edgeMargin.
            if (obstacleX[i] <= -obstacleSprites[i].getWidth() - edgeMargin) {
              respawnObstacle(i);
            }
          }
        }
        else
        {
          pauseTimer[i] = (int)(pauseTimer[i] - frameTime);
        }
        obstacleRect[i].x = (obstacleX[i] + padX);
        // Any contact with the ball ends play.
        if (obstacleRect[i].intersects(ballRect)) {
          onBallMissed();
        }
      }
      else if (obstacleSide[i] == 1)
      {
        if (pauseTimer[i] <= 0)
        {
          if (obstacleDir[i] == 0)
          {
            obstacleX[i] = (obstacleX[i] + obstacleSpeed[i]);
            if (obstacleX[i] >= MainCanvas.screenWidth + edgeMargin) {
              respawnObstacle(i);
            }
          }
          else
          {
            obstacleX[i] = (obstacleX[i] - obstacleSpeed[i]);
            if (obstacleX[i] <= -obstacleSprites[i].getWidth() - edgeMargin) {
              respawnObstacle(i);
            }
          }
        }
        else
        {
          pauseTimer[i] = (int)(pauseTimer[i] - frameTime);
        }
        obstacleRect[i].x = (obstacleX[i] + innerPadX);
        if (obstacleRect[i].intersects(ballRect)) {
          onBallMissed();
        }
      }
    }
    // Either paddle reverses the ball and starts its animation. flipPaddleFrame toggles direction,
    // so it flips again on every frame the boxes overlap.
    if (topPaddleRect.intersects(ballRect))
    {
      topPaddleHeld = true;
      flipPaddleFrame();
    }
    if (bottomPaddleRect.intersects(ballRect))
    {
      bottomPaddleHeld = true;
      flipPaddleFrame();
    }
    // false asks for a rectangle test, not pixel level. Moving the bonus to the other paddle means
    // each pickup needs a full crossing.
    if (bonusSprite.collidesWith(ballSprite, false))
    {
      if (bonusUp)
      {
        // The bottom spot is bottomPaddleY itself; the top spot is ballMargin/2 + 3 below
        // topPaddleY.
        bonusY = this.bottomPaddleY;
        bonusUp = false;
      }
      else
      {
        bonusY = (this.topPaddleY + (this.ballMargin >> 1) + 3);
        bonusUp = true;
      }
      score += 1;
    }
  }

  /**
   * Obstacles are drawn only while playing; ball, paddles and bonus are always drawn.
   */
  public final void paint(Graphics g)
  {
    if (!gameOver) {
    for (int i =0; (i < 5) && (i < activeObstacles); i++) {
      obstacleSprites[i].setTransform(obstacleDir[i]);
      obstacleSprites[i].setPosition(obstacleX[i], obstacleY[i]);
      obstacleSprites[i].paint(g);
    }
  }
    ballSprite.setPosition(ballX, ballY);
    ballSprite.paint(g);
    topPaddleSprite.setFrame(topPaddleFrame);
    topPaddleSprite.setPosition(topPaddleX, topPaddleY);
    topPaddleSprite.paint(g);
    bonusSprite.setFrame(bonusFrame);
    bonusSprite.setPosition(bonusX, bonusY);
    bonusSprite.paint(g);
    bottomPaddleSprite.setFrame(bottomPaddleFrame);
    bottomPaddleSprite.setPosition(bottomPaddleX, bottomPaddleY);
    bottomPaddleSprite.paint(g);
    
    // The large centred number is this round's score. While playing, the labelled total adds
    // view.score to it.
    String scoreTextCalc = score + "";
    if (!gameOver) {
      scoreText = (view.score + score + "");
    }
    else
    {
      scoreText = (view.score + "");
      // After game over, a nonzero view.subState draws the ball again so it appears on top of the
      // paddles and bonus.
      if (view.subState != 0)
      {
        ballSprite.setPosition(ballX, ballY);
        ballSprite.paint(g);
      }
    }
    view.headerFont.drawChars(g, scoreTextCalc.toCharArray(), GameScreen.centerX, lineGap, 3);
    if (!gameOver) {
      view.drawLabelWithIcon(g, scoreText);
    }
  }

  /**
   * The first spawn threshold is 3 plus Rand.nextInt(3). bonusCountdown gets bonusStep, which is
   * nonzero and so holds off removal until score reaches bonusStep.
   */
  private void resetSpawnTimer() {
    spawnScore = (Rand.nextInt(3) + 3);
    bonusCountdown = bonusStep;
  }
  
  /**
   * Every level case yields ballMargin/2, raised to 4 when it is 3 or less; ballMargin 10 gives 5,
   * while ballMargin 6 gives 3, which becomes 4.
   */
  private void layoutBall() {
    ballX = (GameScreen.centerX - (ballSprite.getWidth() >> 1));
    ballY = GameScreen.centerY;
    ballInset = (ballSprite.getHeight() / 6);
    ballMovingDown = true;
    ballSpeed = (this.ballMargin >> 1);
    ballRect = new Rect(ballX + ballInset, ballY + ballInset, ballSprite.getWidth() - (
      ballInset << 1), ballSprite.getHeight() - (ballInset << 1));
    level = view.currentSlot;
    switch (level)
    {
    case 0:
      ballSpeed = (this.ballMargin >> 1);
      break;
    case 1:
      ballSpeed = (this.ballMargin >> 1);
      break;
    case 2:
      ballSpeed = (this.ballMargin >> 1);
      break;
    case 3:
      ballSpeed = (this.ballMargin >> 1);
      break;
    case 4:
      ballSpeed = (this.ballMargin >> 1);
    }

    if (ballSpeed <= 3) {
      ballSpeed = 4;
    }
    ballSprite.setFrame(level);
    ballSprite.setVisible(true);
    // Resetting these makes updateBallBounce start again from its rising phase after any layout.
    bounceState = 0;
    ballLowerY = 0;
    bounceDir = 1;
  }

  /**
   * Reverses the vertical direction and switches to the upward frame level + 5 or the downward
   * frame level.
   */
  private void flipPaddleFrame()
  {
    if (ballMovingDown)
    {
      ballMovingDown = false;
      ballSprite.setFrame(level + 5);
    }
    else
    {
      ballMovingDown = true;
      ballSprite.setFrame(level);
    }
  }

  /**
   * If the ball is clear of both paddles by ballMargin/2, it turns now unless a turn is already
   * queued, which update will apply. Near a paddle the turn is queued instead.
   */
  public final void onInputRelease()
  {
    if ((ballY > topPaddleRect.getBottom() + (ballMargin >> 1)) && (ballRect.getBottom() < bottomPaddleRect.y - (ballMargin >> 1)))
    {
      if (touchPending) {
        return;
      }
    }
    else
    {
      touchPending = true;
      return;
    }
    ballAutoLock = false;
    flipBallFrame();
  }

  /**
   * Same toggle as flipPaddleFrame, used for turns the player asks for.
   */
  private void flipBallFrame()
  {
    if (ballMovingDown)
    {
      ballMovingDown = false;
      ballSprite.setFrame(level + 5);
    }
    else
    {
      ballMovingDown = true;
      ballSprite.setFrame(level);
    }
  }

  /**
   * Rebuilds obstacle state as initialize does, then adds one side 1 obstacle. The speeds of
   * parked slots are replaced whenever a slot spawns.
   */
  private void relayoutObstacles()
  {
    for (int i = 0; i < 5; ++i)
    {
      laneUsed[i] = -1;
      laneY[i] = (laneTop + laneGap * i);
    }
    this.padX = (GameAssets.sprites[9].getWidth() / 6);
    this.padY = (GameAssets.sprites[9].getHeight() / 7);
    this.innerPadX = (GameAssets.sprites[10].getWidth() / 4);
    this.innerPadY = (GameAssets.sprites[10].getHeight() / 5);

    activeObstacles = 0;
    rightCount = 0;
    leftCount = 0;
    innerWidth = (GameAssets.sprites[10].getWidth() - (this.innerPadX << 1));
    innerHeight = (GameAssets.sprites[10].getHeight() - (this.innerPadY << 1));
    outerWidth = (GameAssets.sprites[9].getWidth() - (this.padX << 1));
    outerHeight = (GameAssets.sprites[9].getHeight() - (this.padY << 1));
    for (int i = 0; i < 5; ++i)
    {
      obstacleX[i] = -200;
      obstacleY[i] = -200;
      obstacleSprites[i] = GameAssets.sprites[10];
      obstacleSpeed[i] = (Rand.nextInt(5) + 3);
      obstacleRect[i] = new Rect(-200 + padX, -200 + padY, outerWidth, outerHeight);
      pauseTimer[i] = 0;
      laneIndex[i] = -1;
      obstacleSide[i] = 0;
    }
    spawnFromRight();
  }

  /**
   * Recycles a slot that left the screen: new start edge and direction, new lane, a pause of 40
   * and a new speed. A separate coin chooses side 1 or -1, with the matching sprite and box
   * insets.
   */
  private void respawnObstacle(int idx)
  {
    int side = Rand.nextInt(2);
    int dir = Rand.nextInt(2);
    if (side == 1)
    {
      obstacleX[idx] = spawnLeftX;
      obstacleDir[idx] = 0;
    }
    else
    {
      obstacleX[idx] = spawnRightX;
      obstacleDir[idx] = 2;
    }
    // With no free lane, pickLaneY keeps this slot in the lane it already holds.
    obstacleY[idx] = pickLaneY(idx);
    pauseTimer[idx] = 40;
    obstacleSpeed[idx] = (Rand.nextInt(speedRange) + minSpeed);
    if (dir == 1)
    {
      leftCount += 1;
      rightCount -= 1;
      obstacleSide[idx] = 1;
      obstacleSprites[idx] = GameAssets.sprites[10];
      obstacleRect[idx] = new Rect(obstacleX[idx] + innerPadX, obstacleY[idx] + innerPadY, innerWidth, innerHeight);
    }
    else
    {
      leftCount -= 1;
      rightCount += 1;
      obstacleSide[idx] = -1;
      obstacleSprites[idx] = GameAssets.sprites[9];
      obstacleRect[idx] = new Rect(obstacleX[idx] + padX, obstacleY[idx] + padY, outerWidth, outerHeight);
    }
  }

  /**
   * Fills the next slot with a side 1 sprites[10] obstacle using the inner box; the start edge is
   * random. Callers keep activeObstacles below 5 before calling, since the index is
   * activeObstacles-1 after the increment.
   */
  private void spawnFromRight()
  {
    activeObstacles += 1;
    leftCount += 1;
    int spawnSide = Rand.nextInt(2);
    if (spawnSide == 1)
    {
      obstacleX[(activeObstacles - 1)] = spawnLeftX;
      obstacleDir[(activeObstacles - 1)] = 0;
    }
    else
    {
      obstacleX[(activeObstacles - 1)] = spawnRightX;
      obstacleDir[(activeObstacles - 1)] = 2;
    }
    obstacleSide[(activeObstacles - 1)] = 1;
    obstacleSpeed[(activeObstacles - 1)] = (Rand.nextInt(speedRange) + minSpeed);
    obstacleSprites[(activeObstacles - 1)] = GameAssets.sprites[10];
    obstacleY[(activeObstacles - 1)] = pickLaneY(activeObstacles - 1);
    obstacleRect[(activeObstacles - 1)] = new Rect(obstacleX[(activeObstacles - 1)] + innerPadX, obstacleY[(activeObstacles - 1)] + innerPadY, innerWidth, innerHeight);
  }

  // picks a random free lane for the obstacle, or keeps its current lane if none is free
  private int pickLaneY(int idx)
  {
    // There are five lanes and five slots, and each slot holds at most one lane, so a newly added
    // slot always finds a free one. All lanes are full only on a respawn, and then that slot
    // already owns one.
    int chosenY = 0;
    boolean assigned = false;
    boolean hasFree = false;
    for (int i = 0; i < 5; ++i)
    {
      if (laneUsed[i] == -1) {
        hasFree = true;
      }
    }
    if (hasFree)
    {
      while (!assigned)
      {
        // Retries at random until a free lane comes up. The old lane is freed only after the new
        // one is found, so the slot never picks the lane it already holds.
        int laneIdx = Rand.nextInt(5);
        if (laneUsed[laneIdx] == -1)
        {
          if (laneIndex[idx] >= 0) {
            laneUsed[laneIndex[idx]] = -1;
          }
          laneIndex[idx] = laneIdx;
          laneUsed[laneIdx] = 1;
          chosenY = laneY[laneIdx];
          assigned = true;
        }
      }
    }
    else {
      chosenY = laneY[laneIndex[idx]];
    }
    return chosenY;
  }

  /**
   * Centres the bonus just under the top paddle and makes it visible; bonusUp true sends the next
   * pickup to the bottom.
   */
  private void resetBonus()
  {
    bonusX = (GameScreen.centerX - (bonusSprite.getWidth() >> 1));
    bonusY = (topPaddleY + (ballMargin >> 1) + 3);
    bonusFrameTimer = bonusFrameDuration;
    bonusSprite.setVisible(true);
    bonusUp = true;
  }

  /**
   * The top paddle sits below the score line (lineGap plus the header font height), the bottom one
   * paddleMargin above the screen bottom. Each box is ballMargin shorter than its sprite, and the
   * bottom box starts ballMargin lower.
   */
  private void layoutPaddles() {
    topPaddleX = (GameScreen.centerX - (topPaddleSprite.getWidth() >> 1));
    topPaddleY = (lineGap + view.headerFont.getHeight());
    topPaddleRect = new Rect(topPaddleX, topPaddleY, topPaddleSprite
            .getWidth(), topPaddleSprite.getHeight() - ballMargin);
    topPaddleTimer = topPaddleDuration;
    topPaddleHeld = false;
    topPaddleFrame = 0;
    topPaddleSprite.defineCollisionRectangle(topPaddleX, topPaddleY, topPaddleSprite
            .getWidth(), topPaddleSprite.getHeight() - ballMargin);
    bottomPaddleX = (GameScreen.centerX - (bottomPaddleSprite.getWidth() >> 1));
    bottomPaddleY = (MainCanvas.screenHeight - bottomPaddleSprite.getHeight() - paddleMargin);
    bottomPaddleRect = new Rect(bottomPaddleX, bottomPaddleY + ballMargin,
            bottomPaddleSprite.getWidth(), bottomPaddleSprite.getHeight() - ballMargin);
    bottomPaddleTimer = bottomPaddleDuration;
    bottomPaddleHeld = false;
    bottomPaddleFrame = 0;
    bottomPaddleSprite.defineCollisionRectangle(bottomPaddleX, bottomPaddleY + ballMargin,
            bottomPaddleSprite.getWidth(), bottomPaddleSprite.getHeight());
    // Shows the paddle again after onBallMissed hid it.
    bottomPaddleSprite.setVisible(true);
  }

  /**
   * A queued player turn, set by onInputRelease near a paddle and cleared when update applies it.
   */
  private boolean touchPending;

  /**
   * Rest height for updateBallBounce; the ball bobs between this and ballLowerY.
   */
  private int		ballTargetY = 0;
  /**
   * 0 while rising toward ballTargetY, 1 while bobbing.
   */
  private int		bounceState = 0;
  private int		ballLowerY = 0;
  /**
   * 1 moves the ball up one pixel per call, -1 moves it down.
   */
  private int		bounceDir = 1;

  // moves the ball up to the given height, then bobs it up and down there
  public final void updateBallBounce(int paddleCenterY)
  {
    // Each call is one step. Phase 0 raises ballY by ballMargin until it reaches a quarter sprite
    // height above paddleCenterY; phase 1 then bobs it a pixel at a time over lineGap/4, e.g. 7
    // pixels when lineGap is 29.
    switch (bounceState)
    {
    case 0:
      ballTargetY = (paddleCenterY - (ballSprite.getHeight() >> 2));
      ballY -= ballMargin;
      if (ballY <= ballTargetY)
      {
        ballY = ballTargetY;
        ballSprite.setFrame(level);
        ballLowerY = (ballY - (lineGap >> 2));
        bounceState = 1;
      }
      break;
    case 1:
      if (bounceDir == 1)
      {
        ballY -= 1;
        if (ballY <= ballLowerY)
        {
          ballY = ballLowerY;
          bounceDir = -1;
        }
      }
      // Once bounceDir is -1, the code falls through into the downward step, including on the very
      // call that just reached ballLowerY.
      if (bounceDir != -1) return;
      ballY += 1;
      if (ballY < ballTargetY) break;
      ballY = ballTargetY;
      bounceDir = 1;
    }
  }
}
