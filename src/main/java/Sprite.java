import javax.microedition.lcdui.Graphics;

/**
 * vectors are indexed by axis, 0 = x, 1 = y, 2 = layer; the overlap arrays are filled only by
 * collidesWith.
 */
public class Sprite
{
	public static final int[]	animFrames = {89,90,91,90};

				// -1 marks the player
	protected int				type;

				// flag that marks sprite for removal in appropriate circumstances
				// as specified by users of this class
	public boolean				removeOnEnd = false;
	public boolean				inactive = true;

	private long				frameTimer;
	private long				flashTimer;
	private long				randomOffset;

	private static int			instCount = 0;

				// waiting actors farther ahead of the player than this do not move
	private static int			cullDistance = 400000;

						// x,y,layer
	protected int[]				pos;
	protected int[]				lastPos;

						// width,height,length
	protected int[]				size;

						// velX,velY,velZ
	private int[]				speed; 

						// left,top,near edges
	private int[]				overlapStart;

						// width,height,length
	private int[]				overlapLength;

						// negative, zero, positive
	private int[]				overlapDir;


				// animation frames
						// used for animated sprites
	protected int[]				frames;
	protected long				frameDelay;
	protected int				frameIndex;

	protected Sprite()
	{
		instCount++;

		this.pos = new int[3];
		this.lastPos = new int[3];
		this.size = new int[3];
		this.speed = new int[3];
		this.overlapStart = new int[3];
		this.overlapLength = new int[3];
		this.overlapDir = new int[3];

		// a per-instance start value for frameTimer in reset(), so sprites reset together do not
		// change frames in step.
		this.randomOffset = GameScreen2.randomLong(0,100);
	}

						// restart the animation from the first frame
	public void reset()
	{
		this.frameIndex = 0;
		this.removeOnEnd = false;
		this.frameTimer = this.randomOffset;
	}

	public final void setup(int x, int y, int layer, int width, int height, int length, int velX, int velY, int velZ)
	{
		// setPosition also sets lastPos, so the first measureSpeedY after setup sees no movement.
		this.setPosition(x,0);
		this.setPosition(y,1);
		this.setPosition(layer,2);

		this.size[0]        = width;
		this.size[1]        = height;
		// depth is always 2 and z speed 0 here, whatever length and velZ are; setDepth can change
		// depth later.
		this.size[2]        = 2;

		this.speed[0]       = velX;
		this.speed[1]       = velY;
		this.speed[2]       = 0;
	}

	public final void setPosition(int val, int axis)
	{
		this.pos[axis] = val;
		this.lastPos[axis] = val;
	}

	public final int getX()
	{
		return (this.pos[0]);
	}

	public final int getY()
	{
		return (this.pos[1]);
	}

	public final int getWidth()
	{
		return (this.size[0]);
	}

	public final int getSpeedY()
	{
		return (this.speed[1]);
	}

	public final void setX(int val)
	{
		this.pos[0] = val;
	}

	public final void setY(int val)
	{
		this.pos[1] = val;
	}

	public final void setLayer(int val)
	{
		this.pos[2] = val;
	}

	public final void setWidth(int val)
	{
		this.size[0] = val;
	}

	public final void setHeight(int val)
	{
		this.size[1] = val;
	}

	public final void setDepth(int val)
	{
		this.size[2] = val;
	}

	public final void setSpeedX(int val)
	{
		this.speed[0] = val;
	}

	public final void setSpeedY(int val)
	{
		this.speed[1] = val;
	}

	/**
	 * y speed is displacement since the last measurement divided by dur, truncated: 45 over 10
	 * gives 4. a dur of zero or less changes nothing.
	 */
	public final void measureSpeedY(int axis, long dur)
	{
		if(dur > 0)
		{
			this.speed[1] = (this.pos[1] - this.lastPos[1]) / (int)dur;
			this.lastPos[1] = this.pos[1];
		}
	}

						// advance by 'dur' ms forward
						// deltaX = dur * speedX
	public final void advance(long dur)
	{
		Hero player = GameScreen2.hero;
		int dist = this.pos[0] - player.pos[0];

		if(this instanceof Actor)
		{
			Actor a = (Actor)this;

			if(a.moveType > 0)
			{
					// stay put while far ahead of the player;
					// once in range, start moving
				if(dist > cullDistance)
				{
					return;
				}
				else
				{
					// with moveType at 0 this check is skipped on later calls, so the actor keeps
					// moving even if the player drops back.
					a.moveType = 0;
					a.visible = true;
				}
			}
	    }

						// move the sprite
		for(int i = 0 ; i < 3 ; i++)
		{
						// for player, do not move vertically across level map
			if(this.type == -1 && 
			   i == 1 &&
			   GameScreen2.levelDone)
			{
				continue;
			}

			this.move((int)(dur * this.speed[i]), i);
		}
	}

	public final void move(int displacement, int axis)
	{
		this.pos[axis] += displacement;
	}

	public void onHit(Sprite collider) { }
	public boolean isSolid()		   { return false; }
	public boolean isPickup()		   { return false; }

	protected void checkBounds()
	{
						// remove active sprites that have
						// left the visible area
		if
		(
			!this.inactive
			&&
			(
			getMin(1) < GameScreen2.worldMin[1] ||
			(
				(getMax(0) < (GameScreen2.viewPos[0] - 300000)) ||
				(getMin(0) > (GameScreen2.viewRight(0) + 300000))
			)
			)
		)
		{
			// inactive sprites are never removed here; the 300000 margin lets others drift that
			// far past the horizontal view limits first.
			GameScreen2.scheduleRemoval(this);
		}
	}

	public void update(long t, long dur)
	{
		this.advance(dur);
		this.checkBounds();
	}

	public void paint(Graphics g, long dur)
	{
		// paint needs frames non-null and non-empty. with removeOnEnd set, the sprite is scheduled
		// for removal once its last frame comes up instead of being drawn.
		if(this.removeOnEnd && this.frameIndex == this.frames.length - 1)
		{
			GameScreen2.scheduleRemoval(this);
			return;
		}

		if(this.frames != null &&
		   this.frames.length > 0)
		{
			this.frameTimer += dur;

			// at most one frame step per call and the remainder carries over: delay 100, timer 95
			// plus dur 30 gives 125, so the frame advances and 25 is kept.
			if(this.frameTimer > this.frameDelay)
			{
				this.frameIndex = (this.frameIndex + 1) % this.frames.length;
				this.frameTimer -= this.frameDelay;
			}
		}

		int id = 0;

		// ids above 128 are shifted down by 133 for the image lookup, so 140 becomes 7; only ids 1
		// to 127 are preloaded.
		if((id = this.frames[this.frameIndex]) > 128)
		{
			id -= 133;
		}

		if(id > 0 &&
		   id < 128 &&
		   GameData.images[id] == null)
		{
			SpriteSheet.preloadImage(id);
		}

						// center the frame on the sprite's position
		int dx = GameScreen2.worldToScreenX(this.pos[0]) -
				 SpriteSheet.frameWidth(this.frames[this.frameIndex]) / 2;

		int dy = GameScreen2.worldToScreenY(this.pos[1],this.pos[2]) -
				 SpriteSheet.frameHeight(this.frames[this.frameIndex]) / 2;

		if(this.type == -1)
		{
			Hero player = (Hero)this;

			if(Hero.isRaisedHigh())
			{
				dy -= 7;
			}
			else if(Hero.isRaisedLow())
			{
				dy -= 5;
			}

			// the player is drawn only while visible is set, and so are actors below.
			if(player.visible)
			{
				SpriteSheet.drawFrame(g, this.frames[this.frameIndex],dx,dy);
			}
		}
		else if(this instanceof Actor)
		{
			Actor a = (Actor)this;

			// these actors step zOrder through 0, 1, 2 each time flashTimer passes 200; all others
			// stay at 0.
			if(a.type >= 2 && 
			   a.type <= 6 &&
			   this.frames != Hero.baseFrames)
			{
				if(this.flashTimer > 200)
				{
					this.flashTimer = 0;

					a.zOrder	= (a.zOrder + 1) % 3;
				}

				this.flashTimer += dur;
			}
			else
			{
				a.zOrder = 0;
			}

			if(a.visible)
			{
				SpriteSheet.drawFrame(g, this.frames[this.frameIndex],dx,dy);
			}
		}
		else
		{
			SpriteSheet.drawFrame(g, this.frames[this.frameIndex],dx,dy);
		}
	}

	public final int getLayer()
	{
		return (this.pos[2]);
	}

	/**
	 * tests x and y only, the layer is ignored. bounds are inclusive: this 0..10 and p 5..20 give
	 * start 5, length 6, and touching edges count as length 1. overlapLength and overlapDir are
	 * mirrored into p, overlapStart is not.
	 */
	public final boolean collidesWith(Sprite p)
	{
						// determine overlap between instance and sprite param
		for(int i = 0; i < 2; i++)
		{
						// compute range where other overlaps instance
			int dist = -1;			
			int start1 = this.getMin(i);
			int end1   = this.getMax(i);
			int start2 = p.getMin(i);
			int end2   = p.getMax(i);

			this.overlapStart[i] = 0;

			if(this.isBetween(start1, start2, end2))
			{
				this.overlapStart[i] = start1;

				if(this.isBetween(end1, start2, end2))
				{
					dist = end1;
				}
				else
				{
					dist = end2;
				}
			}
			else if(this.isBetween(end1, start2, end2))
			{
				this.overlapStart[i] = start2;
				dist = end1;
			}
			else if(this.isBetween(start2, start1, end1))
			{
				this.overlapStart[i] = start2;
				dist = end2;
			}

			this.overlapLength[i] = (dist - this.overlapStart[i] + 1);

			if(this.overlapLength[i] <= 0)
			{
				return (false);
			}

			p.overlapLength[i] = this.overlapLength[i];

			// compares center sums instead of centers to avoid halving; positive when p lies at
			// greater coordinates.
			this.overlapDir[i] = Sprite.getSign(
									p.getMin(i) + p.getMax(i) -
									(this.getMin(i) + this.getMax(i)));

			p.overlapDir[i] = -this.overlapDir[i];
		}

		return true;
	}

	private static int getSign(int val)
	{
		if(val > 0) 		{ return (1); }
		else if(val < 0)	{ return (-1); }
		else 				{ return (0); }
	}

	public boolean isValid()
	{
		for(int i = 0; i < 2; i++)
		{
			if(this.size[i] <= 0)
			{
				return false;
			}
		}

		return true;
	}

	private static boolean isBetween(int val, int val1, int val2)
	{
		if(val >= val1)
		{
			if(val <= val2)
			{
				return (true);
			}
		}

		return (false);
	}

	/**
	 * half size by integer division: pos 10 with size 4 or 5 both span 8..12.
	 */
	protected final int getMin(int axis)
	{
		return (this.pos[axis] - this.size[axis] / 2);
	}

	protected final int getMax(int axis)
	{
		return (this.pos[axis] + this.size[axis] / 2);
	}
}
