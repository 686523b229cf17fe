/*
 * Moves a sprite that rides on enemy surfaces. Each frame, update applies the per-type automatic
 * motion and a vertical speed, then either snaps the actor onto its parent's surface or marks it
 * airborne, and an airborne actor searches the active enemies for a new surface. setup must run
 * before update, since it reads the static per-type tables and sets the parent, reach, frames,
 * mode and kind. Attachment state is split between parent, lastParent and the parent's own actor
 * list: attachTo removes the actor from the old parent's list and clears lastParent, and landing
 * with attached set adds it back. Flags in GameScreen2 and Hero decide which steps of update run.
 */
import java.util.Enumeration;

public class Actor extends Sprite {

    /**
     * Surface the actor stands on or falls toward; while it is null, update marks the actor
     * airborne.
     */
    public Enemy parent;
    /**
     * Surface that findBest and hasPlatformBelow skip; attachTo clears it, and landNearest sets it
     * to the surface just left.
     */
    protected Enemy lastParent;
    /**
     * update only ever assigns 1 (falling with no surface under it) or 0 (landed).
     */
    public int airborne;
    /**
     * Vertical offset from the parent's surface to the actor's position; setup sets it, and a
     * dropped type 23 actor gets -180000.
     */
    protected int reach;
    /**
     * From fallSpeed; update adds delta*(speed-50)/10 to the vertical speed, so 50 leaves the
     * speed unchanged and lower values make it more negative.
     */
    protected int speed;
    /**
     * From modes: 3 skips the surface logic, 4 always lands, 2 drops off its parent, and 0 falls
     * once its surface goes below zero.
     */
    private byte mode;
    protected byte moveType;
    protected boolean jumping;
    protected boolean attached;
    public boolean dropped = false;
    public boolean visible = true;
    public static long timeStamp;
    /**
     * Time a negative speed was first held back for type -1; -1 means not yet set.
     */
    public static long blockStart = -1;
    public int zOrder;
    /**
     * Per-type tables, each read at index type by setup, moveAuto or updateSequence.
     */
    public static int[] startLayers;
    public static int[] widths;
    public static int[] heights;
    public static int[] stepSpeed;
    public static int[] speedsY;
    public static int[] fallSpeed;
    public static byte[] modes;
    public static byte[] moveTypes;
    public static int[][] sequences;
    public static long[] frameDelays;
    public static int[] kinds;
    /**
     * From kinds; read by isStanding, isValid and the rider check in update.
     */
    private int kind;

    /**
     * Sign and elapsed time of the vertical bobbing used by moveType 1.
     */
    private int direction = 1;
    private long phaseTime = 0;

    /**
     * Returns the actor to a detached, visible, landed state; attachTo(null) also removes it from
     * the old parent's actor list.
     */
    public void reset() {
        super.reset();
        attachTo(null);
        lastParent = null;
        setLayer(1);
        airborne = 0;
        mode = 0;
        attached = (false);
        jumping = (false);
        dropped = false;
        this.visible = true;
    }

    final public void updateSequence() {

        if (type == 23) {
            frames = Sprite.animFrames;
            frameDelay = 200;
        } else {
            GameScreen2.addScore(200);
            // A sequence longer than two holds an extra last entry that setup keeps out of frames;
            // here every frame becomes that entry, e.g. sequence {4,5,6,9} turns frames {4,5,6}
            // into {9,9,9}.
            if (sequences[type].length > 2) {
                for (int i = 0; i < frames.length; i++) {
                    frames[i] = sequences[type][sequences[type].length - 1];
                }
            }
        }
    }

    final public void update(long now, long delta) {
        // Type 22 only stays in bounds.
        if (type == 22) {
            checkBounds();
            return;
        }
        // Before the game starts, only type -1 moves.
        if (GameScreen2.gameStarted || (!GameScreen2.gameStarted && type == -1)) {
             // A dropped type 23 actor stops moving but still goes through the surface checks
             // below.
             if (!(type == 23 && dropped)) 
             {
                 moveAuto(now, delta);
                    
                 // Vertical speed changes unless the game is over and the hero is exiting.
                 if (!GameScreen2.gameOver || !Hero.isExiting()) {
                     // With speed 30 and delta 20, this adds 20*(30-50)/10 = -40 to the current
                     // speed.
                     int result = getSpeedY() + (int) delta * (this.speed - 50) / 10;
                     // For type -1 during game over or hero state 3, a negative speed is held at 0
                     // for 100 ms after blockStart is first set, then forced to -4000; game over
                     // forces -4000 at once.
                     if (type == -1 && (GameScreen2.gameOver || (Hero.state == 3 && Hero.stateTime > 0))) {
                         if (result < 0) {
                             if (blockStart == -1) {
                                 blockStart = now;
                             }
                             result = (GameScreen2.gameOver || now - blockStart > 100) ? -4000 : 0;
                         }
                     } else if (result < -1000) {
                         result = -1000;
                     }
                     setSpeedY(result);
                 }
                 // Jumping actors move with the scroll.
                 if (jumping && GameScreen2.gameStarted && !GameScreen2.gameOver) {
                     setX(getX() + GameScreen2.scrollDelta);
                 }
                 advance(delta);
             }
             // Mode 3 actors and actors without a parent are treated as airborne.
             if (parent != null && mode != 3) {
                 final int h = parent.surfaceY(getX());
                 final Actor ridden = Hero.ridingActor;
                 // Lands when the speed is zero or negative and one of these holds: y is under
                 // surface+reach+10000 and the parent is not the one just left, mode is 4, or the
                 // hero rides this actor while its kind is nonzero and the hero is not released.
                 if (((getY() < h + reach + 10000 && lastParent != parent) || mode == 4 || (ridden != null && ridden.equals(this) && ridden.kind != 0 && !Hero.isReleased())) && getSpeedY() <= 0) 
                 {
                     // A negative surface height never lands the actor.
                     if (h >= 0) {
                         if (getSpeedY() < 0) {
                             setSpeedY(0);
                         }
                         airborne = 0;
                         // Only attached actors are put back on the parent's actor list when they
                         // land.
                         if (attached) {
                             parent.addActor(this);
                         }
                         setPosition(parent.surfaceY(getX()) + reach, 1);
                     }
                 } 
                 else if ((mode == 0 || mode == 2) && !GameScreen2.gameOver) 
                 {
                     if (mode == 2 && parent != null) 
                     {
                         // Non-23 actors in mode 2 detach at once and get their end frames, plus
                         // score, from updateSequence.
                         if (type != 23) 
                         {
                             attachTo(null);
                             dropped = true;
                             updateSequence();
                         } 
                         else if (parent.hits(GameScreen2.hero, this) || dropped) 
                         {
                             // Once the parent hits the hero, a type 23 actor drops far below the
                             // surface and stays dropped from then on.
                             reach = -180000;
                             setPosition(parent.surfaceY(getX()) + reach, 1);
                             dropped = true;
                             updateSequence();
                         } 
                         else if (type == 23) 
                         {
                             // Otherwise type 23 goes airborne but keeps its parent.
                             airborne = 1;
                         }
                     } 
                     else 
                     {
                         // Mode 0 falls only once the surface at x is below zero.
                         if (parent == null || h < 0) 
                         {
                             airborne = 1;
                         }
                     }
                 }
             } 
             else 
             {
                 airborne = (1);
             }
         }
         // An airborne actor attaches to the nearest surface below, skipping the one it just left.
         if (airborne == 1 && (mode == 0 || (mode == 2 && type == 23)) && !GameScreen2.gameOver) {
             final Enemy nearest = findParentAt(-1);
             // Attaches to the nearest surface found, or detaches when none is found.
             if (nearest == null || lastParent != nearest) {
                 attachTo(nearest);
             }
             // The new parent is held without being on its actor list until the actor lands with
             // attached set.
             if (parent != null) {
                 parent.removeActor(this);
             }
         }
         // Needs a non-null parent whenever type -1 is not airborne.
         if (type == -1 && airborne == 0) {
             this.setY(parent.surfaceY(this.getX()) + reach);
         }
         checkBounds();
         measureSpeedY(1, delta);
     }

    /**
     * Shifts x by 500 per unit of dur, e.g. dur 20 moves it by -10000.
     */
    final public void moveLeft(final long dur) {
        this.move(-500 * (int) dur,0);
    }

    final public void moveRight(final long dur) {
        this.move(500 * (int) dur,0);
    }

    /**
     * Forces a fall onto another surface: lastParent is set so that findBest skips the current
     * parent, then set again because attachTo clears it, so later searches in update keep skipping
     * the old surface.
     */
    final public void landNearest()
    {
        airborne = 1;
        final Enemy previous = parent;
        this.lastParent = parent;
        attachTo(findParentAt(-1));
        this.lastParent = previous;
    }

    /**
     * Returns the sign of surfaceY(x) - y: 1 if the surface value is greater, -1 if smaller, 0 if
     * equal.
     */
    private static int compareHeight(final int x, final int y, final Enemy enemy) {
        int result;
        if ((result = enemy.surfaceY(x) - y) > 0) {
            result = 1;
        } else if (result < 0) {
            result = -1;
        }
        return result;
    }

    /**
     * Searches on the given side of getMin(1) plus reach.
     */
    final public Enemy findParentAt(final int side) {
        return this.findBest(side, this.getX(), this.getMin(1) + this.reach);
    }

    /**
     * Ignores side: it always searches the -1 side, from getMin(1) minus half the reach.
     */
    final public Enemy findParentBelow(final int side) {
        return this.findBest(-1, this.getX(), this.getMin(1) - this.reach / 2);
    }

    /**
     * Among surfaces above zero, other than lastParent, on the given side of y, keeps the one
     * closest to y.
     */
    private Enemy findBest(final int side, final int x, final int y) {
        Enemy best = null;
        for (Enumeration elements = GameScreen2.activeEnemies.elements(); elements.hasMoreElements(); ) {
            final Enemy candidate = (Enemy)elements.nextElement();
            // With side -1, y 100 and surfaces 40, 70 and 120: 120 fails the side test, 40 is
            // taken first, then 70 replaces it because compareHeight(x, 70, 40) is -1.
            if (compareHeight(x, y, candidate) == side && candidate.surfaceY(x) > 0 && candidate != this.lastParent && (best == null || compareHeight(x, candidate.surfaceY(x), best) == side)) {
                best = candidate;
            }
        }
        return best;
    }

    /**
     * Returns true at the first active enemy, other than lastParent, whose surface at x is less
     * than y.
     */
    final public boolean hasPlatformBelow(final int x, final int y) {
        for (Enumeration elements = GameScreen2.activeEnemies.elements(); elements.hasMoreElements(); ) {
            final Enemy enemy;
            if ((enemy = (Enemy)elements.nextElement()).surfaceY(x) < y && enemy != this.lastParent) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adding the actor to the new parent's list is left to the caller.
     */
    final public void attachTo(final Enemy enemy) {
        if (this.parent != null) {
            this.parent.removeActor(this);
        }
        this.lastParent = null;
        this.parent = enemy;
    }

    /**
     * enemy must be non-null, because the start y is its surface at x plus reach; every per-type
     * table is read at index type.
     */
    final public void setup(final int type, final int x, final int reach, final Enemy enemy) {
        this.type = type;
        this.reset();
        this.attachTo(enemy);
        super.setup(x, enemy.surfaceY(x) + reach, startLayers[type], widths[type], heights[type], 2, stepSpeed[type], speedsY[type], 0);

        this.reach = reach;
        // A two-entry sequence is used as is, the same array as the table; longer ones are copied
        // without their last entry, which updateSequence uses later.
        if (sequences[type].length == 2) {
            this.frames = sequences[type];
        } else {
            final int[] frames = new int[sequences[type].length - 1];
            for (int i = 0; i < frames.length; ++i) {
                frames[i] = sequences[type][i];
            }
            this.frames = frames;
        }
        this.frameDelay = frameDelays[type];
        this.mode = modes[type];
        this.moveType = moveTypes[type];
        this.visible = true;

        // moveType 2 starts hidden.
        if (moveType == 2) {
            this.visible = false;
        }
        this.speed = fallSpeed[type];
        this.kind = kinds[type];
    }

    /**
     * moveType 1 bobs vertically by stepSpeed*delta per call and reverses once phaseTime passes
     * 500 ms; moveType 0 or below slides horizontally, e.g. stepSpeed 3 and delta 20 give 60;
     * other moveTypes do not move here.
     */
    public void moveAuto(long timeNow, long timeDelta) {
        if (this.moveType > 0) {
            if (this.moveType == 1) {
                setY(getY() + stepSpeed[this.type] * (int) timeDelta * direction);
                if (phaseTime > 500) {
                    phaseTime = 0;
                    direction = -direction;
                }
                phaseTime += timeDelta;
            }
        } else {
            setX(getX() + stepSpeed[this.type] * (int) timeDelta);
        }
    }

    /**
     * Kinds 0 and 1 count as standing; isValid also accepts kind 2.
     */
    final public boolean isStanding() {
        return this.kind == 0 || this.kind == 1;
    }

    public boolean isValid() {
        return this.kind == 2 || this.isStanding();
    }
}
