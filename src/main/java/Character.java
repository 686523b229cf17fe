/*
 * Models the game's moving characters: the player (type -1) and track characters built with
 * subtype 255 and configured by spawn from per-type static tables. Position, size and speed are
 * kept per axis (0 = x, 1 = y, 2 = z) in fixed-point world units. Each frame, update applies
 * input, gravity and movement, then lands the character on a Tower, drops it or kills it, and
 * clamps it to the view. paint then picks and draws the animation frame. The player's charge,
 * stun, cooldown and power-up state are static, so every instance shares them; collideWith, called
 * on the player, changes them on contact.
 */
import java.util.Enumeration;

import javax.microedition.lcdui.Graphics;

public class Character {
   /**
    * -1 marks the player; spawn sets it to an index into the static tables, and the 255
    * constructor sets 0 until then.
    */
   protected int   type;
   /**
    * 255 marks a track character; the update, paint and validity code branch on it.
    */
   protected int   subtype = -1;
   /**
    * Set when a pickup of type 2..6 is collected; paint then queues removal once the last frame
    * index is reached.
    */
   public boolean finished = false;
   /**
    * checkBounds culls a non-player character only while this is false.
    */
   public boolean outOfPlay = true;
   /**
    * Milliseconds gathered toward frameDelay. reset starts it at startTime, a random value from
    * GameCanvas.randomLong(0, 100), so instances change frames at staggered times.
    */
   protected long   animTime;
   /**
    * For types 2..6, counts milliseconds toward 200, when animFrame steps through 0..2.
    */
   protected long   fxTime;
   protected long   startTime;
   static int instanceCount = 0;
   /**
    * Each character's centre, indexed by axis. minEdge and maxEdge read it as the middle of size.
    */
   protected int[]  position;
   /**
    * updateSpeed derives speed from the change since this value. setPos writes both arrays, so a
    * teleport shows up as no motion.
    */
   protected int[]  lastPosition;
   protected int[]  size;
   public int[]  speed;
   /**
    * overlapsWith fills these three arrays for axes 0 and 1 only.
    */
   protected int[]  overlapStart;
   protected int[]  overlapLength;
   protected int[]  overlapOffset;
   /**
    * Sprite ids cycled by paint. After spawn this is either the shared table row or a private
    * copy, and resetFrames writes into it only in the copy case.
    */
   protected int[]  frames;
   protected long   frameDelay;
   protected int   frameIndex;
   public Tower   track;
   /**
    * findTrack and hasWireBelow skip this tower, so a character that just dropped off a track does
    * not find it again at once.
    */
   protected Tower   previousTrack;
   /**
    * 0 while riding a track, 1 while airborne.
    */
   public int phase;
   /**
    * Height of the character's reference point above trackY while riding; the player uses 165000.
    */
   protected int   jumpOffset;
   /**
    * Sets gravity: each ms adds (weight − 50) / 10 to the vertical speed.
    */
   protected int   weight;
   /**
    * Taken from modeTable. Mode 3 skips all track handling, mode 4 always snaps onto the track,
    * and mode 2 characters are killed by the player's landings.
    */
   protected byte   mode;
   /**
    * While above 0, moveStep holds the character until the player comes within limitDistance, then
    * sets it to 0. Value 1 bobs vertically while waiting, and 2 starts hidden.
    */
   protected byte   moveType;
   protected boolean grounded;
   /**
    * Only characters with this set are added to their track's rider list when they land; reset
    * sets it for the player.
    */
   protected boolean countsAsRider;
   /**
    * Player animations, each four entries cycled by paint. HIT_FRAMES is used for type 23's death
    * and is drawn with a special offset and pinned position.
    */
   public static final int[]  IDLE_FRAMES = {84, 85, 84, 85};
   private static final int[]  RISE_FRAMES = {86, 87, 86, 87};
   private static final int[]  DROP_FRAMES = {71, 74, 71, 74};
   private static final int[]  DOUBLED_RISE_FRAMES = {49, 50, 49, 50};
   private static final int[]  DOUBLED_DROP_FRAMES = {47, 48, 47, 48};
   private static final int[]  SHIELD_FRAMES = {51, 52, 51, 52};
   private static final int[]  BOOST_FRAMES = {53, 54, 53, 54};
   private static final int[]  FALL_FRAMES = {55, 55, 55, 55};
   private static final int[]  LAND_FRAMES = {56, 56, 56, 56};
   private static final int[]  MAGNET_FRAMES = {45, 46, 45, 46};
   public static final int[] HIT_FRAMES = {63, 64, 63, 64};
   /**
    * Jump charge in ms of held jump key, capped at 600 by accumulate.
    */
   public static int   charge;
   /**
    * Remaining stun in ms; the player is stunned while it is above 0.
    */
   public static int   stunTimer;
   /**
    * Remaining invulnerability in ms after a life is lost; the player blinks while it is above 0.
    */
   public static int   cooldown;
   /**
    * Remaining ms of the current power-up, set to 10000 on pickup. Every power-up predicate also
    * requires it to be above 0.
    */
   public static int   bonusTimer;
   /**
    * Type id of the active pickup (2, 3, 4 or 6), or -1 for none.
    */
   public static int   powerUp;
   public static boolean movingRight;
   /**
    * The character that last hurt the player. The landing rules in update treat it differently,
    * and startJump clears it.
    */
   public static Character lastHit = null;
   private static long  jumpHeldTime;
   public static long  lastTick = -1;
   /**
    * Set after a non-scripted jump so the charge survives until the next startJump call. That call
    * then clears the charge along with lastHit and firstBlockTime.
    */
   public boolean pendingRelease = false;
   public boolean dying = false;
   /**
    * Distance along x ahead of the player within which waiting characters start moving.
    */
   public static int   limitDistance = 400000;

   public boolean visible = true;
   public static long blinkTimer;
   /**
    * Time the player's fall was first held back by power-up 3, or -1 when unset.
    */
   public static long firstBlockTime = -1;
   public int animFrame;

   /**
    * Per-type tables indexed by type id; spawn reads all of them, so they must be filled before
    * any spawn.
    */
   public static int[] startZTable;
   public static int[] widthTable;
   public static int[] heightTable;
   public static int[] speedTable;
   public static int[] speedYTable;
   public static int[]  weightTable;
   public static byte[] modeTable;
   public static byte[] moveTypeTable;
   public static int[][] framesTable;
   public static long[] durationTable;
   public static int[] categoryTable;
   /**
    * From categoryTable. Categories 0 and 1 can hurt the player, and isValid accepts 0..2 for
    * track characters.
    */
   protected int category;

   /**
    * Vertical bobbing direction and timer for moveType 1; the direction flips each time the timer
    * passes 500 ms.
    */
   private int moveDirection = 1;
   private long moveTimer = 0;

   /**
    * leftTrack is raised on leaving a track. When the player is next seen off phase 1, paint
    * records that track and time in lastTrack and lastTrackTime. The record opens a 400 ms window
    * in which update kills mode 2 characters on the same track.
    */
   public boolean leftTrack = false;
   public Tower lastTrack = null;
   public long lastTrackTime = 0;

   /**
    * Restarts the animation for any character. Only the player and track characters also drop
    * their track and return to depth 1 with cleared phase, mode and flags. Only the player resets
    * its x to 500000, its speed and all static power-up and timer state.
    */
   public void reset() {
      frameIndex = 0;
      lastTrack = null;
      finished = false;
      animTime = this.startTime;
      if (this.subtype == 255 || this.type == -1) {
         this.setTrack(null);
         previousTrack = null;
         setZ(1);
         phase = 0;
         mode = 0;
         countsAsRider = false;
         grounded = false;
         dying = false;
         visible = true;
         if (this.type == -1) {
            setX(500000);
            setSpeedX(0);
            setSpeedY(0);
            charge = 0;
            powerUp = -1;
            stunTimer = -1;
            bonusTimer = -1;
            cooldown = -1;
            countsAsRider = true;
            visible = true;
            blinkTimer = 0;

         }

      }
   }

   /**
    * Characters that are neither player nor track characters only move and are bounds-checked. For
    * the rest, physics and gravity change speed, moveStep applies it, and then the track rules
    * land, drop or kill the character. Airborne characters then search for a track beneath them.
    * The frame ends with bounds clamping and a vertical speed recomputed from the actual
    * displacement.
    */
   public void update(long time, long delta) {
      int trackY;
      if (this.subtype != 255 && type != -1) {
         moveStep(time, delta);
         checkBounds(time);
         return;
      }
      if (type == 22) {
         checkBounds(time);
         return;
      }
      // Before the game starts, only the player is simulated.
      if (GameCanvas.gameStarted || !GameCanvas.gameStarted && type == -1) {
         // A dying type 23 no longer moves, but its track rules still run.
         if (type != 23 || !dying) {
            updatePhysics(time, delta);
            // Gravity runs unless the level is over and the player is stunned. Example: weight 0
            // and delta 20 add 20 × (0 − 50) / 10 = −100 to the vertical speed, and outside the
            // next branch the result is capped at −1000.
            if (!GameCanvas.levelOver || !isStunned()) {
               // gravity pulls the vertical speed down, limited to a terminal value
               int speedTarget = getSpeedY() + (int) delta * (weight - 50) / 10;
               // Under power-up 3, a fall is held at 0 for the first 100 ms after firstBlockTime,
               // then forced to −4000. After the level ends it is −4000 at once, and this branch
               // has no −1000 cap.
               if (type == -1 && (GameCanvas.levelOver || (powerUp == 3 && bonusTimer > 0))) {
                  if (speedTarget < 0) {
                     if (firstBlockTime == -1) {
                        firstBlockTime = time;
                     }
                     speedTarget = GameCanvas.levelOver || time - firstBlockTime > 100 ? -4000 : 0;
                  }
               } else if (speedTarget < -1000) {
                  speedTarget = -1000;
               }
               setSpeedY(speedTarget);
            }

            // A grounded player is carried along by the scroll each frame.
            if (grounded && GameCanvas.gameStarted && !GameCanvas.levelOver) {
               setX(getX() + GameCanvas.scrollStep);
            }

            moveStep(time, delta);
         }

         // Mode 3 characters ignore tracks.
         if (this.track != null && mode != 3) {
            trackY = this.track.trackY(getX());
            Character hitBy = lastHit;
            // Landing line: 10000 above the riding height on this track.
            int threshold = trackY + jumpOffset + 10000;
            // Fires only for category 1, mode 2 characters on the track the player landed on
            // within the last 400 ms. The player must be neither lastHit nor one that lastHit's
            // rules protect, and the level must still be running.
            if(category == 1 && System.currentTimeMillis() - GameCanvas.player.lastTrackTime < 400 && !GameCanvas.player.leftTrack && GameCanvas.player.lastTrackTime != 0 && GameCanvas.player.lastTrack != null &&  GameCanvas.player.lastTrack == this.track && (hitBy == null || !hitBy.equals(this) || hitBy.category == 0 || isShielded()) && (mode == 0 || mode == 2) && !GameCanvas.levelOver && mode == 2) {
               // Non-23 types die only when the player's x lies in (spanStart, spanEnd] of the
               // track span at this character's x. resetFrames then also adds 200 to the score.
               if (type != 23) {
                  int spanEnd = this.track.spanEndX(getX());
                  int spanStart = this.track.spanStartX(getX());
                  int plX = GameCanvas.player.getX();
                  if(plX > spanStart && spanEnd >= plX) {
                     this.setTrack(null);
                     dying = true;
                     resetFrames();
                  }
               } else if (!this.track.holds(GameCanvas.player, this) && !dying) {
                     if (type == 23) {
                        phase = 1;
                        leftTrack = true;
                        lastTrack = null;
                     }

               } else {
                  jumpOffset = -180000;
                  // setPos also moves lastPosition, so this jump does not feed into the recomputed
                  // speed.
                  this.setPos(this.track.trackY(getX()) + jumpOffset, 1);
                  dying = true;
                  resetFrames();
               }
            }

            // landing on the track while falling
            if ((getY() < threshold && previousTrack != this.track
                  || mode == 4
                  || hitBy != null && hitBy.equals(this) && hitBy.category != 0 && !isShielded())
                  && getSpeedY() <= 0) {
               // The landing test applies only while not rising. A negative trackY means no track
               // surface here, so nothing snaps.
               if (trackY >= 0) {
                  if (getSpeedY() < 0) {
                     this.setSpeedY(0);
                  }
                  this.phase = 0;
                  previousTrack = null;
                  if (this.countsAsRider) this.track.addRider(this);
                  this.setPos(this.track.trackY(getX()) + jumpOffset, 1);
               }

            } else {
               // When the landing test fails, a mode 2 character on a track loses it and dies, or
               // for type 23 falls if the track does not hold the player. A mode 0 character falls
               // only where trackY is negative.
               if (mode == 0 || mode == 2) {
                  if (!GameCanvas.levelOver) {
                     if (mode == 2 && this.track != null) {
                        if (type != 23) {
                           this.setTrack(null);
                           dying = true;
                           resetFrames();
                        } else {
                           if (!this.track.holds(GameCanvas.player, this) && !dying) {
                              if (type == 23) {
                                 phase = 1;
                                 leftTrack = true;
                                 lastTrack = null;
                              }
                           }
                        }
                     } else {
                        if (this.track == null || trackY < 0) {
                           phase = 1;
                           leftTrack = true;
                           lastTrack = null;
                        }
                     }
                  }
               }
            }

         } else {
            phase = 1;
            if (type == -1) {
               lastTrack = null;
            }

         }
      }

      // Airborne characters look for the nearest track below their feet. setTrack clears
      // previousTrack, so it is saved and restored around the call, keeping the tower just left
      // excluded.
      if (this.phase == 1 && (mode == 0 || mode == 2 && type == 23) && !GameCanvas.levelOver) {
         Tower tower = this.findTrackAtFeet(-1);
         if(tower == null || previousTrack != tower) {
            Tower left = previousTrack;
            this.setTrack(tower);
            previousTrack = left;
         }
         // The character may keep the found track, but it is not a rider until it lands.
         if (this.track != null) this.track.removeRider(this);
      }

      // Riding player is snapped to the track height each frame. setY leaves lastPosition alone,
      // so the snap counts toward the recomputed speed. This needs track to be non-null whenever
      // phase is 0.
      if (this.type == -1 && this.phase == 0)
         this.setY(this.track.trackY(this.getX()) + this.jumpOffset);

      this.checkBounds(time);
      // Vertical speed is derived from this frame's real displacement, not from the gravity value
      // set above.
      this.updateSpeed(1, delta);
   }

   /**
    * Called on the player with the character it touches. Pickups 2..6 are marked finished, and
    * type 24 adds 100 score and is removed. A collidable character is killed by an active shield,
    * or else costs a life and a 1000 ms stun if takeHit allows. Pickups then grant a 10000 ms
    * power-up of their own type, except type 5, which adds a life.
    */
   public final void collideWith(Character e) {
      if (type == -1 && !e.finished && !GameCanvas.levelOver && e instanceof Character && (e.subtype == 255 || e.type == -1)) {
         Character entity = e;
         if (e.type >= 2 && e.type <= 6 || e.type == 24) {
            if (e.type == 24) {
               GameCanvas.score += 100;
               // Clamped at zero, which also catches int wrap-around.
               GameCanvas.score = GameCanvas.score < 0 ? 0 : GameCanvas.score;
            }

            if(e.type >= 2 && e.type <= 6) {
               e.finished = true;
            } else {
               GameCanvas.queueForRemoval(entity);
            }

         }

         if (entity.isCollidable()) {
            if (entity.dying) return;
            // A shield kills the character instead of the player being hurt; a type 23 keeps its
            // track.
            if (isShielded()) {
               entity.resetFrames();

               if(e.type != 23) {
                  entity.setTrack(null);
               }

               entity.dying = true;
            } else {
               if (takeHit()) {
                  if (e.type != 23) {
                     Character.lastHit = entity;
                  }

                  startStun();
                  // Stun frames depend on the attacker: type 0 shows LAND_FRAMES, others
                  // FALL_FRAMES.
                  this.frames = (entity.type == 0 ? LAND_FRAMES : FALL_FRAMES);
               }
            }
         }

         if (entity.type >= 2 && entity.type <= 6) {
            if (entity.type != 5) {
               powerUp = entity.type;
               bonusTimer = 10000;
               return;
            }
            GameCanvas.addLife();
         }
      }
   }

   public final boolean isSpecial() {
      return this.type == -1;
   }

   public final boolean isMainType() {
      return this.type == -1;
   }

   /**
    * Allocates the arrays only; fields keep their defaults until spawn or the setters fill them.
    */
   protected Character() {
      this.initArrays();
   }

   /**
    * -1 builds the player: 100000 wide, 160000 high, depth 1, riding 165000 above the track,
    * weight 0. 255 builds a track character with type 0 until spawn. Any other value leaves a
    * plain type 0 character.
    */
   public Character(int i) {
      this.initArrays();

      if (i == -1) {
         setDepth(1);
         setHeight(160000);
         setWidth(100000);
         jumpOffset = 165000;
         weight = 0;
         this.frames = IDLE_FRAMES;
         type = -1;
         return;
      }


      if (i == 255) {
         jumpOffset = 0;
         this.subtype = 255;
         type = 0;
         return;
      }
   }

   /**
    * Counts the instance, gives each character its own three-axis arrays, and draws a random
    * animation start.
    */
   public final void initArrays() {
      instanceCount++;
      this.position = new int[3];
      this.lastPosition = new int[3];
      this.size = new int[3];
      this.speed = new int[3];
      this.overlapStart = new int[3];
      this.overlapLength = new int[3];
      this.overlapOffset = new int[3];
      startTime = GameCanvas.randomLong(0, 100);
   }

   /**
    * Uses setPos for position so the new place does not read as motion in updateSpeed.
    */
   public final void setAll(int posX, int posY, int posZ, int sizeX, int sizeY, int sizeZ, int spdX, int spdY, int spdZ) {
      this.setPos(posX, 0);
      this.setPos(posY, 1);
      this.setPos(posZ, 2);
      this.setWidth(sizeX);
      this.setHeight(sizeY);
      this.setDepth(sizeZ);
      this.setSpeedX(spdX);
      this.setSpeedY(spdY);
      this.setSpeedZ(spdZ);
   }

   public final void setPos(int value, int posType) {
      this.position[posType] = value;
      this.lastPosition[posType] = value;
   }

   public final int getX() {
      return this.position[0];
   }

   public final int getY() {
      return this.position[1];
   }

   public final int getZ() {
      return this.position[2];
   }

   public final int getWidth() {
      return this.size[0];
   }

   public final int getSpeedY() {
      return this.speed[1];
   }

   public final void setX(int x) {
      this.position[0] = x;
   }

   public final void setY(int y) {
      this.position[1] = y;
   }

   public final void setZ(int z) {
      this.position[2] = z;
   }

   public final void setWidth(int w) {
      this.size[0] = w;
   }

   public final void setHeight(int h) {
      this.size[1] = h;
   }

   public final void setDepth(int d) {
      this.size[2] = d;
   }

   public final void setSpeedX(int sx) {
      this.speed[0] = sx;
   }

   public final void setSpeedY(int sy) {
      this.speed[1] = sy;
   }

   public final void setSpeedZ(int sz) {
      this.speed[2] = sz;
   }

   /**
    * Speed is displacement over delta, truncated. Example: y moving from 1000 to 1600 in 20 ms
    * gives 30. A delta of 0 or less leaves both speed and lastPosition unchanged.
    */
   public final void updateSpeed(int posType, long delta) {
      if (delta > 0L) {
         this.speed[posType] = (this.position[posType] - this.lastPosition[posType]) / (int) delta;
         this.lastPosition[posType] = this.position[posType];
      }

   }

   /**
    * dx is positive when this character is ahead of the player. A waiting character neither moves
    * nor activates until dx is at most limitDistance, which also holds for any position behind the
    * player. Activation sets moveType to 0, which switches updatePhysics from bobbing to
    * horizontal motion, and shows hidden ones.
    */
   public final void moveStep(long time, long delta) {
      int dx = getX() - GameCanvas.player.getX();
      if(this instanceof Character && (type == -1 || subtype == 255)) {
         int mvt = moveType;
         // waiting characters start moving once the player comes within range
         if ((type == -1 || subtype == 255) && mvt > 0) {
            if(dx > limitDistance) return;
            moveType = 0;
            visible = true;
         }
      }

      for (int i = 0; i < 3; ++i  ) {
         // exitingRight freezes the vertical movement of the type −1 character only.
         if (!(type == -1 && (i == 1) && GameCanvas.exitingRight)) {
            this.advance(delta, i);
         }
      }
   }

   public final void addPos(int amount, int axis) {
      this.position[axis] += amount;
   }

   /**
    * Adds speed × time to the axis; the product is cut to int.
    */
   public final void advance(long time, int axis) {
      this.addPos((int) (this.speed[axis] * time), axis);
   }

   /**
    * For the player, this handles a fall off the bottom by costing a life and respawning. It also
    * clamps x to the camera, with the left edge hurting a riding player. When pastEnd is set, it
    * signals the exit instead of clamping the right edge. Other characters are only culled when
    * far out of view.
    */
   protected final void checkBounds(long l) {
      int spriteId;
      if (type == -1) {
         // After the level ends, falling a full height below the camera returns to the menu.
         if (GameCanvas.levelOver && getY() < GameCanvas.cameraPos[1] - size[1] && GameCanvas.levelOver) {
            GameCanvas.forceMenu = true;
            return;
         }
         // Falling below twice the lower bound costs a life, if takeHit allows it. The cooldown
         // is set either way.
         if (getY() < GameCanvas.clampLow[1] << 1) {
            takeHit();
            if (GameCanvas.levelOver) {
               GameCanvas.forceMenu = true;
               return;
            }
            // After the fall, respawn starts at the same x.
            cooldown = 3000;
            int respawnX = getX();

            // respawn on the next track found further along
            this.track = null;
            // The loop ends only when findTrackAtFeet returns a track. Each miss moves the probe
            // trackStep × 10000 further and wraps back to scrollX once past viewEnd(0).
            while (this.track == null) {
               this.setX(respawnX);
               this.setTrack(this.findTrackAtFeet(1));
               if ((respawnX += GameCanvas.trackStep * 10000) > GameCanvas.viewEnd(0)) {
                  respawnX = GameCanvas.scrollX;
               }
            }

            // The respawned player sits at the track line itself, with zero vertical speed and
            // phase 0.
            this.setPos(this.track.trackY(getX()), 1);
            this.setSpeedY(0);
            this.phase = 0;
         }

         // l is reused to hold the current frame id.
         l = frames[frameIndex];
         spriteId = (int) l;
         // Frame ids above 39 are looked up in frameTable at offset 41 to find the image index
         // used for lazy loading.
         if (l > 39L) {
            spriteId = GameData.frameTable[(int) l - 41][0];
         }
         if(GameData.images[spriteId] == null) Gfx.loadImage((int) l);

         // Sprite width scaled to world units; half of it keeps the sprite inside the camera.
         int fw = Gfx.imageWidth((int) l) * 10000;
         int minX = GameCanvas.cameraPos[0] + fw / 2;
         if (getX() < minX) {
            if (phase == 0 && takeHit()) {
               startStun();
               frames = LAND_FRAMES;
            }

            setX(minX);
         } else {
            int maxX = GameCanvas.cameraPos[0] + GameCanvas.cameraOffsetAbs[0] - fw / 2;
            // When pastEnd, passing the right edge sets exitingRight and then exitedRight instead
            // of clamping x.
            if (GameCanvas.pastEnd) {
               if (getX() > maxX && maxEdge(0) < GameCanvas.clampHigh[0]) {
                  GameCanvas.exitingRight = true;
               }
               if (getX() > maxX + fw + getWidth() / 2 && maxEdge(0) < GameCanvas.clampHigh[0]) {
                  GameCanvas.exitedRight = true;
               }
            } else {
               if (getX() > maxX + getWidth() / 2 && maxEdge(0) < GameCanvas.clampHigh[0]) {
                  setX(maxX + getWidth() / 2);
               }
            }
         }
      } else {
         // A non-player character in play is removed once it is 300000 beyond either side of the
         // view or below lowLimits.
         if (!this.outOfPlay && (this.minEdge(1) < GameCanvas.lowLimits[1] || this.maxEdge(0) < GameCanvas.cameraPos[0] - 300000 || this.minEdge(0) > GameCanvas.viewEnd(0) + 300000))
            this.leave();
      }
   }

   public final void leave() {
      GameCanvas.queueForRemoval(this);
   }

   /**
    * For the player, this records landings, sets the frame rate and picks animation frames by
    * state. Priority runs shield, power-up 3, speed boost, then riding or rising/falling. It then
    * advances at most one frame per call, lazily loads the image, and draws with a per-type
    * vertical offset.
    */
   public void paint(Graphics g, long delta) {
      byte offset = 0;
      if(type == -1) {
         if(phase != 1 && leftTrack) {
            lastTrack = track;
            lastTrackTime = System.currentTimeMillis();
            leftTrack = false;
         }
         if(!leftTrack && System.currentTimeMillis() - lastTrackTime > 400) {
            lastTrackTime = 0;
            lastTrack = null;
         }

         // Frame delay in ms: 100 when moving right or shielded, 66 when boosted on a track,
         // otherwise 300.
         if(!movingRight && !isShielded()) frameDelay = phase == 0 && isSpeedBoosted() ? 66 : 300;
         else frameDelay = 100;
         if(!isStunned() && !GameCanvas.levelOver) {
            if(isShielded()) frames = SHIELD_FRAMES;
            else if(isMagnetActive()) frames = MAGNET_FRAMES;
            else if(isSpeedBoosted()) frames = BOOST_FRAMES;
            else if(phase == 0) frames = IDLE_FRAMES;
            else if (phase == 1) frames = getSpeedY() > 0 ? (isDoubled() ? DOUBLED_RISE_FRAMES : RISE_FRAMES) : (isDoubled() ? DOUBLED_DROP_FRAMES : DROP_FRAMES);
         }
      }

      if(finished && frameIndex == frames.length - 1) {
         GameCanvas.queueForRemoval(this);
         return;
      } else {
         if(frames != null && frames.length > 0) {
            // Leftover time carries over, so a frame that overshoots by 20 ms starts the next
            // frame 20 ms in.
            animTime += delta;
            if(animTime > frameDelay) {
               frameIndex = (frameIndex + 1) % frames.length;
               animTime -= frameDelay;
            }
         }

         int frame = frames[frameIndex];
         int spriteId = frame;
         if(frame > 39) {
            spriteId = GameData.frameTable[frame - 41][0];
         }

         if(GameData.images[spriteId] == null) Gfx.loadImage(frame);

         int x = centerX(this.frames[this.frameIndex]);
         int y = centerY(this.frames[this.frameIndex]);

         if(this.type == -1) {
            if(isSpeedBoosted() || isShielded()) y -= 2;
            if(!visible) return;
            Gfx.drawSprite(g, this.frames[this.frameIndex], x, y + 8 + offset);
         } else if(this.subtype == 255) {
            if(this.type >= 2 && this.type <= 6) {
               if (this.fxTime > 200) {
                  this.fxTime = 0;
                  this.animFrame = (this.animFrame + 1) % 3;
               }
               this.fxTime += delta;
            } else
               this.animFrame = 0;
            if(!this.visible) return;
            // vertical drawing offset per sprite
            frame = this.frames[this.frameIndex];
            if(frame == 69 || frame == 70 || frame == 90 || frame == 92 || frame == 93 || frame == 10) offset = 6;
            else if(frame == 63 || frame == 64) {
               offset = -18;
               if(track != null) {
                  jumpOffset = -180000;
                  setPos(track.trackY(getX()) + jumpOffset, 1);
                  y = centerY(this.frames[this.frameIndex]);
               }
            } else if(frame == 60 || frame == 13 || frame == 0 || frame == 1 || frame == 2 || frame == 4) offset = 7;
            else if(frame == 9 || frame == 65 || frame == 41 || frame == 43) offset = 2;
            else if(frame == 20) offset = 9;
            else if(frame == 65 || frame == 43) offset = 2;
            else if(frame == 11) offset = -2;

            // Draws from the sprite's lower part so the character sits on the track line.
            Gfx.drawSprite(g, this.frames[this.frameIndex], x, (y + Gfx.imageHeight(this.frames[this.frameIndex]) - 11) + offset);
         } else
            Gfx.drawSprite(g, this.frames[this.frameIndex], x, y + 8 + 3);

      }
   }

   public final int getDepthOrder() {
      return this.getZ();
   }

   /**
    * Returns the left screen coordinate that centres the sprite on x.
    */
   protected final int centerX(int spriteId) {
      return GameCanvas.toScreenX(this.getX()) - Gfx.imageWidth(spriteId) / 2;
   }

   protected final int centerY(int spriteId) {
      return GameCanvas.toScreenY(this.getY(), this.getZ()) - Gfx.imageHeight(spriteId) / 2;
   }

   /**
    * Checks box overlap on x and y only, with edges inclusive, and records length and direction
    * for both characters. Type 0 boxes are raised 80000 and type 20 boxes 50000. A boosted or
    * shielded player's vertical extent grows 20000 each side. The loop returns false on the first
    * axis without overlap, leaving later axis data from an earlier call.
    */
   public final boolean overlapsWith(Character other) {
      int a = 0;

      int overlapEnd;
      int bStart;
      int aStart;
      int aEnd;
      for (a = 0; a < 2; ++a) {
         aStart = this.minEdge(a);
         aEnd = this.maxEdge(a);
         bStart = other.minEdge(a);
         int bEnd = other.maxEdge(a);
         if (a == 1 && other.type == 0) {
            bStart += 80000;
            bEnd += 80000;
         }

         if (a == 1 && other.type == 20) {
            bStart += 50000;
            bEnd += 50000;
         }

         if (type == -1 && a == 1 && (isSpeedBoosted() || isShielded())) {
            aStart -= 20000;
            aEnd += 20000;
         }

         this.overlapStart[a] = 0;
         overlapEnd = -1;
         // Example: a = [0, 10], b = [5, 20]. aStart is outside b and aEnd inside, so the overlap
         // is 5..10 and the length is 6. With no overlap, start 0 and end −1 give length 0.
         if (inRange(aStart, bStart, bEnd)) {
            this.overlapStart[a] = aStart;
            overlapEnd = inRange(aEnd, bStart, bEnd) ? aEnd : bEnd;
         } else if (inRange(aEnd, bStart, bEnd)) {
            this.overlapStart[a] = bStart;
            overlapEnd = aEnd;
         } else if (inRange(bStart, aStart, aEnd)) {
            this.overlapStart[a] = bStart;
            overlapEnd = bEnd;
         }

         this.overlapLength[a] = overlapEnd - this.overlapStart[a] + 1;
         if (this.overlapLength[a] <= 0) {
            return false;
         }

         other.overlapLength[a] = this.overlapLength[a];
         this.overlapOffset[a] = this.compareAxis(other, a);
         other.overlapOffset[a] = -this.overlapOffset[a];
      }

      return true;
   }

   /**
    * The player is always valid. Track characters need category 0, 1 or 2, and all others need
    * positive width and height.
    */
   public final boolean isValid() {
      if (this.type == -1) return true;
      if (this.subtype == 255) {
         if (category != 2 && category != 0 && category != 1)
            return false;
         else return true;
      } else {
         for (int i = 0; i < 2; ++i) {
            if (this.size[i] <= 0) {
               return false;
            }
         }

         return true;
      }
   }

   public static boolean inRange(int testValue, int minValue, int maxValue) {
      return testValue >= minValue && testValue <= maxValue;
   }

   /**
    * Compares doubled centres (min + max) and returns 1 when the other character lies further
    * along the axis, −1 when behind, 0 when centred together.
    */
   public final int compareAxis(Character other, int axis) {
      int distance = other.minEdge(axis) + other.maxEdge(axis) - (this.minEdge(axis) + this.maxEdge(axis));
      if (distance > 0) {
         distance = 1;
      } else {
         if (distance >= 0) {
            return distance;
         }

         distance = -1;
      }
      return distance;
   }

   /**
    * Halving truncates, so an odd size loses one unit on each side.
    */
   protected final int minEdge(int axis) {
      return this.position[axis] - this.size[axis] / 2;
   }

   protected final int maxEdge(int axis) {
      return this.position[axis] + this.size[axis] / 2;
   }

   public final boolean isAboveWire() {
      // Every tower is considered; previousTrack is kept for a drop in progress.
      Tower left = previousTrack;
      previousTrack = null;
      boolean below = this.hasWireBelow(getX(), getY());
      previousTrack = left;
      return below;
   }

   /**
    * 1000 ms stun that stops horizontal speed; after the level ends, vertical speed is stopped
    * too.
    */
   public final void startStun() {
      stunTimer = 1000;
      this.setSpeedX(0);
      if(GameCanvas.levelOver) this.setSpeedY(0);
   }

   /**
    * Type 23 switches to the hit animation at 200 ms per frame. Others give 200 score and show
    * their table's last entry, the death frame spawn left out, in every slot. That fill happens
    * only when spawn made a private copy, so the shared table row is never overwritten.
    */
   public final void resetFrames() {
      if(type == 23) {
         this.frames = HIT_FRAMES;
         frameDelay = 200;
      } else {
         GameCanvas.score += 200;
         GameCanvas.score = GameCanvas.score < 0 ? 0 : GameCanvas.score;
         if(framesTable[type].length > 2) {
            for(int i = 0; i < this.frames.length; i++)
               this.frames[i] = framesTable[type][framesTable[type].length - 1];
         }
      }
   }

   /**
    * The outgoing track gets removeRider(this). previousTrack is always cleared, so callers
    * that need it must set it after this call.
    */
   public final void setTrack(Tower tower) {
      if (this.track != null) {
         this.track.removeRider(this);
      }
      previousTrack = null;
      this.track = tower;
   }

   /**
    * Moves x by 500 per ms of delta; moveLeft moves it back the same way.
    */
   public final void moveRight(long delta) {
      // Example: a 20 ms delta moves x by 10000.
      this.addPos(500 * (int) delta, 0);
   }

   public final void moveLeft(long delta) {
      this.addPos(-500 * (int) delta, 0);
   }

   /**
    * Charge grows only while riding. Reaching 600 caps it and jumps at once, even with the key
    * still held.
    */
   public final void accumulate(long time, long delta) {
      if (this.phase == 0) {
         charge += delta;
      }

      if (charge >= 600) {
         charge = 600;
         this.startJump(time);
      }

   }

   /**
    * For the player, this reads movement, jump and track-switch keys, counts down stun, cooldown
    * and power-up time, and blinks during cooldown. grounded is true only while not stunned. Other
    * characters either bob vertically for moveType 1 or move horizontally at speedTable[type] per
    * ms.
    */
   public final void updatePhysics(long time, long delta) {
      if (this.type == -1) {
         boolean carried;
         if (this.isStunned()) {
            stunTimer = (int) (stunTimer - delta);
            carried = false;
         } else {
            if (!GameCanvas.scriptDriven && GameCanvas.gameStarted) {
               movingRight = false;
               if (((GameCanvas.keysHeld & 4) != 0 || (GameCanvas.keysHeld & 0x2000) != 0) && !GameCanvas.levelOver && !GameCanvas.exitingRight) {
                  this.moveLeft(delta);
               }
               if (((GameCanvas.keysHeld & 8) != 0 || (GameCanvas.keysHeld & 0x8000) != 0) && !GameCanvas.levelOver) {
                  movingRight = true;
                  this.moveRight(delta);
               }
               // holding the jump key charges the jump, releasing it jumps
               if (((GameCanvas.keysHeld & 1) == 0 && (GameCanvas.keysHeld & 0x800) == 0) || this.phase != 0 || GameCanvas.levelOver) {
                  this.startJump(time);
               } else {
                  jumpHeldTime = time;
                  this.accumulate(time, delta);
               }

               if (((GameCanvas.keysPressedBits & 2) != 0 || (GameCanvas.keysHeld & 0x20000) != 0) && this.phase == 0 && !GameCanvas.levelOver && !GameCanvas.exitingRight) {
                  this.switchTrack();
               }
            }

            if (cooldown > 0) {
               if (!isShielded() && !GameCanvas.levelOver) {
                  // Visibility toggles every 150 ms while cooldown runs; a shield or the end of
                  // the level keeps the player visible.
                  if (blinkTimer > 150) {
                     blinkTimer = 0;
                     visible = !visible;
                  }
                  blinkTimer += delta;
               } else {
                  blinkTimer =0;
                  visible = true;
               }

               cooldown = (int) (cooldown - delta);
            } else {
               visible = true;
            }
            // When the timer runs out, the next frame sees no power-up and clears powerUp to -1.
            if (this.hasPowerUp()) {
               bonusTimer = (int) (bonusTimer - delta);
            } else {
               powerUp = -1;
            }

            // An expired power-up 6 is held at 1 ms while airborne, so the doubled jump stays
            // until the player lands.
            if (powerUp == 6 && bonusTimer < 0 && phase == 1) bonusTimer = 1;
            carried = true;
         }

         this.grounded = carried;
      } else if (moveType > 0) {
         if (moveType == 1) {
            this.setY(this.getY() + speedTable[this.type] * (int) delta * moveDirection);
            if (moveTimer > 500) {
               moveTimer = 0;
               moveDirection *= -1;
            }
            moveTimer += delta;
         }
      } else {
         this.setX(this.getX() + speedTable[this.type] * (int) delta);
      }
   }

   /**
    * Clears the last jump's state on the first call after it. Then, if charge is left, it lifts
    * the player by jumpOffset and sets an upward speed from the charge.
    */
   public final void startJump(long time) {
      // With power-up 3 active, a jump waits 300 ms after the last frame the key was held
      // (jumpHeldTime).
      if ((this.isMagnetActive() && time - jumpHeldTime > 300) || !isMagnetActive()) {
         if (pendingRelease) {
            lastHit = null;
            charge = 0;
            firstBlockTime = -1;
            pendingRelease = false;
            if (GameCanvas.levelOver) {
               this.setTrack(null);
            }
         }

         if (charge > 0) {
            // Both arrays move, so the lift is not read as speed by updateSpeed.
            this.position[1] += this.jumpOffset;
            this.lastPosition[1] += this.jumpOffset;
            this.phase = 1;
            leftTrack = true;
            lastTrack = null;
            // jump speed grows with the accumulated charge
            int r = 200 + charge * (this.isDoubled() ? 30 : 10) / 10 - 2050;
            // 4202500 is 2050², so the speed peaks where r is 0. Example: charge 600 without
            // doubling gives r = −1250 and (4202500 − 1562500) × 5 / 3700 = 3567. With doubling, r
            // = −50 gives 5675.
            this.setSpeedY((4202500 - r * r) * 5 / 3700);
            // Scripted play clears the charge at once; otherwise pendingRelease defers the
            // clearing to the next call.
            if (GameCanvas.scriptDriven) {
               charge = 0;
            } else {
               pendingRelease = true;
            }

            if(GameCanvas.levelOver) stunTimer = 0;
         }
      }
   }

   /**
    * True when any placed tower other than previousTrack has its track line below y at x.
    */
   public final boolean hasWireBelow(int x, int y) {
      Enumeration enu = GameCanvas.placedTowers.elements();

      while (enu.hasMoreElements()) {
         Tower tower = (Tower) enu.nextElement();
         if (tower.trackY(x) < y && tower != previousTrack) {
            return true;
         }
      }
      return false;
   }

   public final boolean isCollidable() {
      return category == 0 || category == 1;
   }

   /**
    * Sets type before reset so the table lookups use it. towerRef must be non-null, since its
    * trackY sets the starting height. Size, speeds, timing, mode, weight and category all come
    * from the tables for typeId, and depth is fixed at 2.
    */
   public final void spawn(int typeId, int trackX, int trackYOffset, Tower towerRef) {
      this.type = typeId;
      this.reset();
      this.setTrack(towerRef);
      this.setAll(trackX, trackYOffset + towerRef.trackY(trackX), startZTable[typeId], widthTable[typeId], heightTable[typeId], 2, speedTable[typeId], speedYTable[typeId], 0);
      jumpOffset = trackYOffset;

      // the last entry of a longer frame list is the death frame and is left out
      if(framesTable[typeId].length == 2) this.frames = framesTable[typeId];
      else {
         // Copies all but the last entry, so resetFrames can later overwrite this array without
         // touching the table.
         int[] copy = new int[framesTable[typeId].length - 1];
         for(int i = 0; i < copy.length; i++) copy[i] = framesTable[typeId][i];
         frames = copy;
      }

      frameDelay = durationTable[typeId];
      mode = modeTable[typeId];
      this.moveType = moveTypeTable[typeId];
      visible = true;
      if(moveType == 2) visible = false;
      weight = weightTable[typeId];
      category = categoryTable[typeId];
   }

   public final Tower findTrackBelow(int order) {
      // Probe point below the bottom edge. Example: jumpOffset 120000 gives 40000 + 30000 = 70000
      // below it.
      return this.findTrack(order, this.getX(), (this.minEdge(1) - this.jumpOffset / 3) - this.jumpOffset / 4);
   }

   /**
    * Probe point is the bottom edge raised by jumpOffset.
    */
   public final Tower findTrackAtFeet(int order) {
      return this.findTrack(order, this.getX(), this.minEdge(1) + this.jumpOffset);
   }

   /**
    * Order -1 returns the highest track line below refY, and order 1 the lowest above it. Towers
    * with trackY at or below 0 and previousTrack are skipped. On equal heights the first found is
    * kept, and null means none matched.
    */
   public final Tower findTrack(int order, int trackX, int refY) {
      Tower bestTower = null;
      Enumeration enu = GameCanvas.placedTowers.elements();

      while (enu.hasMoreElements()) {
         Tower tower = (Tower) enu.nextElement();
         if (compareTrack(trackX, refY, tower) == order && tower.trackY(trackX) > 0 && (tower != previousTrack)) {
            if (bestTower == null) {
               bestTower = tower;
            } else {
               if (compareTrack(trackX, tower.trackY(trackX), bestTower) == order) {
                  bestTower = tower;
               }
            }
         }
      }

      return bestTower;
   }

   /**
    * Sign of the tower's track height relative to refY.
    */
   public static int compareTrack(int trackX, int refY, Tower tower) {
      int difference = tower.trackY(trackX) - refY;
      if (difference > 0) {
         return 1;
      } else {
         if (difference < 0) {
            return -1;
         }
         return 0;
      }
   }

   /**
    * Drops the player toward the nearest track below, excluding the current one. previousTrack is
    * restored after setTrack clears it, so the searches in update keep skipping the track just
    * left.
    */
   public final void switchTrack() {
      this.phase = 1;
      leftTrack = true;
      lastTrack = null;
      Tower oldTrack = this.track;
      this.previousTrack = this.track;
      this.setTrack(this.findTrackAtFeet(-1));
      this.previousTrack = oldTrack;
   }

   /**
    * Costs a life and starts a 3000 ms cooldown only when unshielded and not already in cooldown;
    * returns whether a life was lost.
    */
   protected static boolean takeHit() {
      if(!isShielded() && cooldown <= 0) {
         GameCanvas.removeLife();
         cooldown = 3000;
         return true;
      }
      return false;
   }

   public static boolean isStunned() {
      return stunTimer > 0;
   }

   public static boolean isMagnetActive() {
      return powerUp == 3 && bonusTimer > 0;
   }

   public static boolean isShielded() {
      return powerUp == 4 && bonusTimer > 0;
   }

   /**
    * Any power-up counts, but only while its timer is above 0.
    */
   public static boolean hasPowerUp() {
      return powerUp == -1 ? false : bonusTimer > 0;
   }

   public static boolean isSpeedBoosted() {
      return powerUp == 2 && bonusTimer > 0;
   }

   public static boolean isDoubled() {
      return powerUp == 6 && bonusTimer > 0;
   }

}
