import java.util.Enumeration;

/**
 * Sprite that rides an Enemy surface (parent). When it loses footing, it reattaches to the nearest
 * surface below.
 */
public class Actor extends Sprite {

    public Enemy parent;
    protected Enemy lastParent;
    public int landed;
    protected int reach;
    protected int speed;
    private byte mode;
    protected byte moveType;
    protected boolean jumping;
    protected boolean attached;
    public boolean dropped = false;
    public boolean flipable = true;
    public static long timeStamp;
    public static long blockStart = -1;
    public int zOrder;
    public static int[] frameX;
    public static int[] frameY;
    public static int[] frameW;
    public static int[] stepSpeed;
    public static int[] frameH;
    public static int[] fallSpeed;
    public static byte[] modes;
    public static byte[] dirs;
    public static int[][] sequences;
    public static long[] frameDelays;
    public static int[] flags;
    private int kind;

    private int direction = 1;
    private long phaseTime = 0;

    public void reset() {
        super.reset();
        attachTo(null);
        lastParent = null;
        setLayer(1);
        landed = 0;
        mode = 0;
        attached = (false);
        jumping = (false);
        dropped = false;
        this.flipable = true;
    }

    /**
     * Type 23 switches to the shared animation. Other types award 200 points and, if their
     * sequence has more than two entries, freeze on its last entry.
     */
    final public void updateSequence() {

        if (type == 23) {
            frames = Sprite.animFrames;
            frameDelay = 200;
        } else {
            GameScreen2.addScore(200);
            if (sequences[type].length > 2) {
                for (int i = 0; i < frames.length; i++) {
                    frames[i] = sequences[type][sequences[type].length - 1];
                }
            }
        }
    }

    final public void update(long now, long delta) {
        if (type == 22) {
            checkBounds();
            return;
        }
        if (GameScreen2.gameStarted || (!GameScreen2.gameStarted && type == -1)) {
             if (!(type == 23 && dropped)) 
             {
                 moveAuto(now, delta);
                    
                 if (!GameScreen2.levelComplete || !Hero.isExiting()) {
                     // speed 50 leaves vertical speed unchanged. With speed 60 and delta 20, it
                     // rises by 20. It is floored at -1000, except for type -1.
                     int result = getSpeedY() + (int) delta * (this.speed - 50) / 10;
                     if (type == -1 && (GameScreen2.levelComplete || (Hero.state == 3 && Hero.stateTime > 0))) {
                         if (result < 0) {
                             // blockStart latches the first blocked moment. For 100 ms the speed
                             // is held at 0, then it drops to -4000.
                             if (blockStart == -1) {
                                 blockStart = now;
                             }
                             result = (GameScreen2.levelComplete || now - blockStart > 100) ? -4000 : 0;
                         }
                     } else if (result < -1000) {
                         result = -1000;
                     }
                     setSpeedY(result);
                 }
                 if (jumping && GameScreen2.gameStarted && !GameScreen2.levelComplete) {
                     setX(getX() + GameScreen2.scrollDelta);
                 }
                 advance(delta);
             }
             if (parent != null && mode != 3) {
                 final int h = parent.surfaceY(getX());
                 final Actor hero = Hero.ridingActor;
                 // Snaps to the parent surface when falling or still and either newly near it, in
                 // mode 4, or ridden by the hero.
                 if (((getY() < h + reach + 10000 && lastParent != parent) || mode == 4 || (hero != null && hero.equals(this) && hero.kind != 0 && !Hero.isReleased())) && getSpeedY() <= 0) 
                 {
                     if (h >= 0) {
                         if (getSpeedY() < 0) {
                             setSpeedY(0);
                         }
                         landed = 0;
                         if (attached) {
                             parent.addActor(this);
                         }
                         setPosition(parent.surfaceY(getX()) + reach, 1);
                     }
                 } 
                 else if ((mode == 0 || mode == 2) && !GameScreen2.levelComplete) 
                 {
                     if (mode == 2 && parent != null) 
                     {
                         if (type != 23) 
                         {
                             attachTo(null);
                             dropped = true;
                             updateSequence();
                         } 
                         else if (parent.hits(GameScreen2.player2, this) || dropped) 
                         {
                             // A fixed offset far below the surface once the player hits it.
                             reach = -180000;
                             setPosition(parent.surfaceY(getX()) + reach, 1);
                             dropped = true;
                             updateSequence();
                         } 
                         else if (type == 23) 
                         {
                             landed = 1;
                         }
                     } 
                     else 
                     {
                         if (parent == null || h < 0) 
                         {
                             landed = 1;
                         }
                     }
                 }
             } 
             else 
             {
                 landed = (1);
             }
         }
         // A landed actor attaches to the nearest surface below, skipping the one it just left.
         if (landed == 1 && (mode == 0 || (mode == 2 && type == 23)) && !GameScreen2.levelComplete) {
             final Enemy nearest = findParentAt(-1);
             if (nearest == null || lastParent != nearest) {
                 attachTo(nearest);
             }
             if (parent != null) {
                 parent.removeActor(this);
             }
         }
         // Needs a non-null parent whenever type -1 is not landed.
         if (type == -1 && landed == 0) {
             this.setY(parent.surfaceY(this.getX()) + reach);
         }
         checkBounds();
         measureSpeedY(1, delta);
     }

    final public void moveLeft(final long n) {
        this.move(-500 * (int) n,0);
    }

    final public void moveRight(final long n) {
        this.move(500 * (int) n,0);
    }

    final public void landNearest()
    {
        landed = 1;
        final Enemy lastParent = parent;
        this.lastParent = parent;
        attachTo(findParentAt(-1));
        this.lastParent = lastParent;
    }

    /**
     * Returns the sign of the surface height at x minus y: -1, 0 or 1.
     */
    private static int compareHeight(final int n, final int n2, final Enemy enemy) {
        int result;
        if ((result = enemy.surfaceY(n) - n2) > 0) {
            result = 1;
        } else if (result < 0) {
            result = -1;
        }
        return result;
    }

    final public Enemy findParentAt(final int n) {
        return this.findBest(n, this.getX(), this.getMin(1) + this.reach);
    }

    final public Enemy findParentBelow(final int n) {
        return this.findBest(-1, this.getX(), this.getMin(1) - this.reach / 2);
    }

    /**
     * Among surfaces above zero, other than lastParent, on side n of y, keeps the one closest to
     * y.
     */
    private Enemy findBest(final int n, final int n2, final int n3) {
        Enemy enemy = null;
        for (Enumeration elements = GameScreen2.finishedPlayers.elements(); elements.hasMoreElements(); ) {
            final Enemy enemy2 = (Enemy)elements.nextElement();
            if (compareHeight(n2, n3, enemy2) == n && enemy2.surfaceY(n2) > 0 && enemy2 != this.lastParent && (enemy == null || compareHeight(n2, enemy2.surfaceY(n2), enemy) == n)) {
                enemy = enemy2;
            }
        }
        return enemy;
    }

    final public boolean hasPlatformBelow(final int n, final int n2) {
        for (Enumeration elements = GameScreen2.finishedPlayers.elements(); elements.hasMoreElements(); ) {
            final Enemy enemy;
            if ((enemy = (Enemy)elements.nextElement()).surfaceY(n) < n2 && enemy != this.lastParent) {
                return true;
            }
        }
        return false;
    }

    final public void attachTo(final Enemy enemy) {
        if (this.parent != null) {
            this.parent.removeActor(this);
        }
        this.lastParent = null;
        this.parent = enemy;
    }

    /**
     * reset runs before attaching, and enemy must be non-null. Sequences longer than two drop
     * their last entry, which updateSequence later uses.
     */
    final public void setup(final int type, final int n, final int reach, final Enemy enemy) {
        this.type = type;
        this.reset();
        this.attachTo(enemy);
        super.setup(n, enemy.surfaceY(n) + reach, frameX[type], frameY[type], frameW[type], 2, stepSpeed[type], frameH[type], 0);

        this.reach = reach;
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
        this.moveType = dirs[type];
        this.flipable = true;

        if (moveType == 2) {
            this.flipable = false;
        }
        this.speed = fallSpeed[type];
        this.kind = flags[type];
    }

    /**
     * moveType 1 bobs vertically, reversing after more than 500 ms. Zero or less moves
     * horizontally; other positive values don't move.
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
     * kind 0 and 1 count as standing; isValid also accepts 2.
     */
    final public boolean isStanding() {
        return this.kind == 0 || this.kind == 1;
    }

    public boolean isValid() {
        return this.kind == 2 || this.isStanding();
    }
}
