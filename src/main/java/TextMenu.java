/*
 * Lays out and draws a scrollable block of wrapped text and a selectable item list onto an lcdui
 * Graphics, keeping everything in static fields so only one text view and one list exist at a
 * time. wrapText splits a string into lines that fit a pixel width. initText stores those lines
 * and a viewport, then paintText and scrollText draw and move them. initList or initDimmedList
 * store the items, paintList or paintDimmedList draw them, and navigate moves the selection. Each
 * init must run before the matching paint, scroll or navigate call. The blink flag, advanced by
 * scrollText and navigate, decides which scroll arrows appear on a given frame.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextMenu
{
	/**
	 * Depth of a full arrow in rows; drawArrow draws one line per row, and row i spans 2i+1
	 * pixels.
	 */
	private static int arrowSize;

	/**
	 * Gap in pixels between an arrow and the view edge, or between an arrow and the item text in
	 * single-item mode.
	 */
	private static int arrowMargin;

	/**
	 * Colour of the smaller inner arrow (size minus 2) that is drawn over each outline arrow.
	 */
	private static int arrowHighlightR;

	private static int arrowHighlightG;

	private static int arrowHighlightB;

	/**
	 * Colour of the outline arrow drawn first at full arrowSize.
	 */
	private static int arrowR;

	private static int arrowG;

	private static int arrowB;
	
	//the distance between two lines
	public static int lineSpacing;
	
	/**
	 * Colour of the row at selectedIndex in full-list painting.
	 */
	private static int selectionR;

	private static int selectionG;

	private static int selectionB;

	/**
	 * Colour of the row at focusIndex when that row is not also selected; public so callers assign
	 * it directly.
	 */
	public static int focusR;

	public static int focusG;

	public static int focusB;

	/**
	 * When true and a disabled array exists, navigate steps over disabled entries in full-list
	 * mode.
	 */
	private static boolean skipDisabled;

	/**
	 * When true, wrapText joins words with no space and counts no space width when testing fit.
	 */
	public static boolean compactWrap;

	/**
	 * Lines drawn by paintText; set by initText and dropped by clearText.
	 */
	private static String[] lines;
	
	/**
	 * Left edge of the text viewport, which paintText also uses as its clip rectangle.
	 */
	private static int viewX;

	private static int viewY;

	private static int viewWidth;

	private static int viewHeight;

	//0x01 means centered horizontally
	//0x02 means centered vertically
	//0x04 means scrollable
	private static int flags;

	/**
	 * Font for the text view; lineHeight depends on it, so it must be set before scrolling or
	 * painting.
	 */
	private static Font font;

	/**
	 * Colour of the text-view lines.
	 */
	private static int textR;

	private static int textG;

	private static int textB;

	/**
	 * Pixel offset added to viewY before the first line is drawn; 0 shows the top, and negative
	 * values scroll the text up.
	 */
	private static int scrollOffset;

	/**
	 * Most negative scrollOffset allowed, equal to viewHeight minus the total height of the lines;
	 * it is positive when all the text fits.
	 */
	private static int maxScrollOffset;

	/**
	 * Up arrows are drawn when this is on and down arrows when it is off, so the two alternate;
	 * single-item side arrows show only while it is on.
	 */
	private static boolean blinkOn;

	/**
	 * Accumulated dt since the last blink toggle.
	 */
	private static int blinkCounter;

	/**
	 * When true, paintText widens its clip by two arrow sizes and puts the arrow beside the view
	 * instead of inside it.
	 */
	private static boolean arrowsInset;

	/**
	 * List entries; a null entry takes no row and can never be selected.
	 */
	public static String[] items;

	/**
	 * Per-item image ids drawn for the selected row; a negative id draws nothing.
	 */
	private static short[] icons;

	/**
	 * Per-item image ids drawn for rows that are not selected.
	 */
	private static short[] altIcons;

	/**
	 * Image drawn over disabled rows when non-negative; -1 means none.
	 */
	private static short checkIcon;

	/**
	 * Per-item disabled flags; disabled rows are drawn black.
	 */
	private static boolean[] disabled;

	/**
	 * Left edge of the list rectangle used as the clip in paintList.
	 */
	private static int listX;

	public static int listY;

	private static int listWidth;

	private static int listHeight;

	// 1 means centered
	// 2 means only the selected item is shown
	// 4 means the selection wraps around
	private static int listFlags;

	/**
	 * Font for list rows; listLineHeight depends on it.
	 */
	private static Font listFont;

	/**
	 * Default row colour, used when a row is neither selected nor focused.
	 */
	private static int normalR;

	private static int normalG;

	private static int normalB;

	/**
	 * Pixel offset added to listY for the first row in full-list mode; paint calls nudge it toward
	 * the selected row.
	 */
	public static int listScrollOffset;

	/**
	 * Index into items of the current selection; it always points at a non-null entry after init
	 * or navigate.
	 */
	public static int selectedIndex;

	/**
	 * Row drawn in the focus colour; -1 means no row.
	 */
	public static int focusIndex;

	/**
	 * Most negative listScrollOffset at which paintDimmedList still shows the down arrow.
	 */
	private static int maxListScroll;

	/**
	 * Colour for rows whose index is above dimThreshold in the dimmed list.
	 */
	private static int dimmedR;

	private static int dimmedG;

	private static int dimmedB;

	/**
	 * Rows with index at or below this value use the normal or selection colours, and rows above
	 * it use the dimmed colour.
	 */
	public static int dimThreshold;

	
	/**
	 * Sets the inner-arrow colour used by all three paint methods; the stored channels are fixed
	 * at 0xff.
	 */
	public static void setArrowHighlightColor(final int r, final int g, final int b)
	{
		arrowHighlightR = 0xff;
		arrowHighlightG = 0xff;
		arrowHighlightB = 0xff;
	}

	
	/**
	 * Sets the outline-arrow colour; the stored channels are fixed at 100.
	 */
	public static void setArrowColor(final int r, final int g, final int b)
	{
		arrowR = 100;
		arrowG = 100;
		arrowB = 100;
	}

	
	/**
	 * Sets arrowSize and arrowMargin, both stored as 5.
	 */
	public static void setArrowSize(final int size, final int margin)
	{
		arrowMargin = 5;
		arrowSize = 5;
	}

	
	/**
	 * Red is stored as 0xff, while green and blue come from the arguments.
	 */
	public static void setSelectionColor(final int r, final int g, final int b)
	{
		selectionR = 0xff;
		selectionG = g;
		selectionB = b;
	}

	
	/**
	 * Returns arr itself when it already fits; otherwise it copies the first newLength slots into
	 * a new array and nulls them in the old one. Example: an 8-slot array holding 3 lines becomes
	 * a 3-element array.
	 */
	private static String[] truncate(final String[] arr, final int newLength)
	{
		if (newLength >= arr.length)
		{
			return arr;
		}
		final String[] newArr = new String[newLength];
		for (int i = 0; i < newLength; i++)
		{
			newArr[i] = arr[i];
			arr[i] = null;
		}
		return newArr;
	}

	
	/**
	 * Callers must keep the returned array, because it is replaced when full. Lines are appended
	 * at consecutive indices, so growth happens only when index equals the length: for example,
	 * index 8 on an 8-slot array doubles it to 16.
	 */
	private static String[] appendLine(String[] arr, final String str, final int index)
	{
		if (index >= arr.length)
		{
			final String[] oldArr = arr;
			final int oldLength = oldArr.length;
			// Doubling keeps copying rare while lines are appended one at a time.
			arr = new String[oldLength << 1];
			for (int i = 0; i < oldLength; i++)
			{
				arr[i] = oldArr[i];
				oldArr[i] = null;
			}
			System.gc();
		}
		arr[index] = str;
		return arr;
	}

	
	/**
	 * Splits str into words at spaces and '=' and packs them greedily into lines measured with
	 * Gfx.stringWidth. A '=' also forces a line break and is not kept in the output. A word wider
	 * than width is put on its own line unsplit. An empty string yields a zero-length array.
	 */
	public static String[] wrapText(final String str, final int width, final Font font)
	{
		String[] lines;

		{
			// Starting capacity; appendLine doubles it as needed.
			final int largeEnoughSize = 8;
			lines = new String[largeEnoughSize];
		}
		
		int lineIndex = 0;
		final StringBuffer word = new StringBuffer();
		final StringBuffer line = new StringBuffer();
		final int spaceWidth = compactWrap ? 0 : Gfx.stringWidth(font, " ");
		for (int i = 0; i < str.length(); ++i)
		{
			// The final character ends a word, so the last word gets flushed even without a
			// trailing separator.
			final boolean lastCharInStr = i == str.length() - 1;
			final char c = str.charAt(i);
			if (c != ' ' && c != '=' && !lastCharInStr)
			{
				word.append(c);
			}
			else
			{
				// The last character is kept as part of the word unless it is itself a space or
				// '='.
				if (c == '=' || c == ' ' || !lastCharInStr)
				{
				}
				else
				{
					word.append(c);
				}
				final String wordStr = word.toString();
				final int wordPixelWidth = Gfx.stringWidth(font, wordStr);
				if (Gfx.stringWidth(font, line.toString()) + spaceWidth + wordPixelWidth >= width)
				{
					// Skips emitting an empty line when the very first word is already too wide.
					if (line.length() > 0)
					{
						lines = appendLine(lines, line.toString(), lineIndex++);
						System.gc();
						line.delete(0, line.length());
					}
					line.append(wordStr);
				}
				else
				{
					if (!compactWrap && line.length() > 0)
					{
						line.append(' ');
					}
					line.append(wordStr);
				}
				// 61 is the char code of '=', so a forced break follows the word just placed.
				if (c == 61)
				{
					lines = appendLine(lines, line.toString(), lineIndex++);
					System.gc();
					line.delete(0, line.length());
				}
				word.delete(0, word.length());
			}
		}
		// Flushes the words still pending after the loop.
		if (line.length() > 0)
		{
			lines = appendLine(lines, line.toString(), lineIndex++);
			System.gc();
			line.delete(0, line.length());
		}
		final String[] truncatedlines = truncate(lines, lineIndex);
		System.gc();
		return truncatedlines;
	}

	
	/**
	 * Row pitch for the text view: font height plus lineSpacing.
	 */
	private static int lineHeight()
	{
		return Gfx.fontHeight(font) + lineSpacing;
	}

	
	/**
	 * Stores the lines and the viewport, fixes the flags to centred and scrollable, sets white
	 * text and alignment 0, then places the text vertically and computes the scroll limit.
	 */
	public static void initText(final String[] originalLines, final int x, final int y, final int width, int height, final int align, final Font font, final int r,
			final int g, final int b, final int u, final boolean dynamic)
	{
		//always centered horizontally and vertically, and scrollable
		final int localFlags = 0x01 | 0x02 | 0x04;
		height -= 18;
		scrollOffset = 0;
		lines = originalLines;
		viewX = x;
		viewY = y;
		viewWidth = width;
		viewHeight = height;
		flags = localFlags;
		TextMenu.font = font;
		textR = 255;
		textG = 255;
		textB = 255;
		
		alignment = 0;
		
		arrowsInset = false;
		
		if ((flags & 0x02) != 0)
		{
			// Centres the block using font height only. Example: viewHeight 100 with 3 lines of
			// height 20 gives (100 - 60) >> 1 = 20. Text taller than the view clamps to 0, so its
			// top is shown.
			scrollOffset = (viewHeight - lines.length * Gfx.fontHeight(font)) >> 1;
			if (scrollOffset < 0)
			{
				scrollOffset = 0;
			}
		}
		
		// Example: 10 lines with a 22-pixel pitch in a 100-pixel view give -220 + 100 = -120.
		maxScrollOffset = (-lines.length * lineHeight()) + viewHeight;
	}

	
	/**
	 * After this call, initText must run again before paintText or scrollText.
	 */
	public static void clearText()
	{
		lines = null;
		font = null;
	}

	
	/**
	 * Saves the caller's clip, clips to the viewport and walks the lines from viewY +
	 * scrollOffset. It skips lines wholly above the view, stops at the first line starting below
	 * it, draws the blinking arrows, then restores the clip.
	 */
	public static void paintText(final Graphics g)
	{
		int yPos = viewY + scrollOffset;
		int i = 0;
		final int linesNum = lines.length;
		final int lineheight = lineHeight();
		final boolean alignCenter = (flags & 0x01) != 0;
		g.setFont(font);
		final int clipX = g.getClipX();
		final int clipY = g.getClipY();
		final int clipWidth = g.getClipWidth();
		final int clipHeight = g.getClipHeight();
		// The extra width makes room for the arrow when arrowsInset places it outside viewWidth.
		g.setClip(viewX, viewY, viewWidth + (arrowsInset ? (arrowSize << 1) : 0), viewHeight);
		while (i < linesNum)
		{
			if (yPos >= viewY + viewHeight)
			{
				break;
			}
			// A line partly above the top is still drawn so the clip can cut it.
			if (yPos + lineheight > viewY)
			{
				if (alignCenter)
				{
					Gfx.drawTextCentered(g, lines[i], viewX + viewWidth / 2, yPos, textR, textG, textB, alignment);
				}
				else
				{
					Gfx.drawText(g, lines[i], viewX, yPos, textR, textG, textB, alignment);
				}
			}
			++i;
			yPos += lineheight;
		}
		
		//draw the arrow
		if ((flags & 0x04) != 0)
		{
			int arrowY;
			final int arrowX = viewX + viewWidth + (arrowsInset ? arrowSize : (-arrowSize - arrowMargin));

			// An up arrow means text is hidden above; it is drawn only on blink-on frames.
			if (scrollOffset < 0 && blinkOn)
			{
				arrowY = viewY + arrowMargin;
				Gfx.setColor(g, arrowR, arrowG, arrowB);
				drawArrow(g, arrowX, arrowY, arrowSize, 0);
				Gfx.setColor(g, arrowHighlightR, arrowHighlightG, arrowHighlightB);
				// The inner arrow is shifted one pixel toward the arrow's wide end so a rim of
				// outline colour stays visible.
				drawArrow(g, arrowX, arrowY + 1, arrowSize - 2, 0);
			}
			// A down arrow means text is hidden below; it is drawn only on blink-off frames.
			if (scrollOffset > maxScrollOffset && !blinkOn)
			{
				arrowY = viewY + viewHeight - 1 - arrowMargin;
				Gfx.setColor(g, arrowR, arrowG, arrowB);
				drawArrow(g, arrowX, arrowY, arrowSize, 1);
				Gfx.setColor(g, arrowHighlightR, arrowHighlightG, arrowHighlightB);
				drawArrow(g, arrowX, arrowY - 1, arrowSize - 2, 1);
			}
		}
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	
	/**
	 * Bit 0x01 of dir scrolls up one line and bit 0x02 scrolls down one line, with up taking
	 * priority; the result is clamped to the range maxScrollOffset to 0. Example: pitch 22 and
	 * offset -10 scrolling up gives 12, which is clamped to 0. The blink advances on every call.
	 */
	public static void scrollText(final int dir, final int dt)
	{
		final int lineheight = lineHeight();
		if ((flags & 0x04) != 0)
		{
			if ((dir & 0x01) != 0 && scrollOffset < 0)
			{
				scrollOffset += lineheight;
				// A positive offset left from centring is never scrolled, because both branches
				// require the offset to be beyond its limit.
				if (scrollOffset > 0)
				{
					scrollOffset = 0;
				}
			}
			else if ((dir & 0x02) != 0 && scrollOffset > maxScrollOffset)
			{
				scrollOffset -= lineheight;
				if (scrollOffset < maxScrollOffset)
				{
					scrollOffset = maxScrollOffset;
				}
			}
		}
		updateBlink(dt);
	}

	
	/**
	 * Draws a filled triangle of size rows with its apex at (x, y). Direction 0 widens downward
	 * (up arrow), 1 widens upward (down arrow), 2 widens rightward (left arrow) and 3 widens
	 * leftward (right arrow). Any other dir, or a size of 0 or less, draws nothing.
	 */
	private static void drawArrow(final Graphics g, final int x, final int y, final int size, final int dir)
	{
		for (int i = 0; i < size; ++i)
		{
			switch (dir)
			{
				case 0:
				{
					g.drawLine(x - i, y + i, x + i, y + i);
					break;
				}
				case 1:
				{
					g.drawLine(x - i, y - i, x + i, y - i);
					break;
				}
				case 2:
				{
					g.drawLine(x + i, y - i, x + i, y + i);
					break;
				}
				case 3:
				{
					g.drawLine(x - i, y - i, x - i, y + i);
					break;
				}
			}
		}
	}

	
	/**
	 * The counter resets to 0 rather than subtracting 500, so any overshoot is dropped. Example:
	 * dt 120 per call reaches 600 on the fifth call and toggles.
	 */
	private static void updateBlink(final int dt)
	{
		blinkCounter += dt;
		if (blinkCounter >= 500)
		{
			blinkCounter = 0;
			blinkOn = !blinkOn;
		}
	}

	
	/**
	 * Row pitch for lists: list font height plus lineSpacing.
	 */
	private static int listLineHeight()
	{
		return Gfx.fontHeight(listFont) + lineSpacing;
	}

	
	/**
	 * Resets icons, disabled flags and check icon, stores the items and rectangle, fixes the mode
	 * to centred full list, and selects the first non-null item. At least one item must be
	 * non-null, or the selection scan runs past the array.
	 */
	public static void initList(final String[] items, final int x, final int y, final int width, int height, final int align, final Font font, final int r, final int g,
			final int b, final int u, final boolean dynamic)
	{
		//always centered, showing all items
		final int mode = 0x01;
		
		height -= 18;
		icons = null;
		altIcons = null;
		disabled = null;
		checkIcon = -1;
		skipDisabled = true;
		if (icons != null)
		{
			for (int i = 0; i < icons.length; i++)
				Gfx.loadImage(icons[i]);
		}
		if (altIcons != null)
		{
			for (int i = 0; i < altIcons.length; i++)
				Gfx.loadImage(altIcons[i]);
		}
		TextMenu.items = items;
		listX = x;
		listY = y;
		listWidth = width;
		listHeight = height;
		listFlags = mode;
		listFont = font;
		normalR = 255;
		normalG = 204;
		normalB = 0;
		anchor = 0;
		selectedIndex = 0;
		while (TextMenu.items[selectedIndex] == null)
		{
			selectedIndex++;
		}
		// Null items take no row, so only non-null items count toward the height used for
		// centring.
		if ((listFlags & 0x02) == 0)
		{
			int numItems = 0;
			for (int i = 0; i < items.length; i++)
			{
				if(items[i] == null)
				{
					
				}
				else
				{
					numItems++;
				}
			}
			final int lineheight = listLineHeight();
			// Example: listHeight 100, pitch 20 and 3 items give (100 - 60) / 2 = 20.
			listScrollOffset = (listHeight - lineheight * numItems) / 2;
			if (listScrollOffset < 0)
				listScrollOffset = 0;
			maxListScroll = (-numItems * lineheight) + listHeight;
		}
		TextMenu.focusIndex = -1;
	}

	
	/**
	 * Unloads the loaded images, then drops every list reference; initList must run before the
	 * list is painted again.
	 */
	public static void clearList()
	{
		if (icons != null)
		{
			for (int i = 0; i < icons.length; i++)
				Gfx.unloadImage(icons[i]);
		}
		if (altIcons != null)
		{
			for (int i = 0; i < altIcons.length; i++)
				Gfx.unloadImage(altIcons[i]);
		}
		if (checkIcon >= 0)
		{
			Gfx.unloadImage(checkIcon);
		}
		icons = null;
		altIcons = null;
		disabled = null;
		items = null;
		listFont = null;
	}

	
	/**
	 * In full-list mode, finds the row's y by adding one pitch per non-null item before index. If
	 * that row falls at or below the last full row, the offset is set so the row sits at the
	 * bottom. Example: listY 0, height 100, pitch 20 and index 6 give curY 120, so the offset
	 * becomes 100 - 20 - 120 - 1 = -41.
	 */
	public static void selectItem(final int index)
	{
		int targetY = TextMenu.listY;
		if ((listFlags & 0x02) == 0)
		{
			final int lineheight = listLineHeight();
			int curY = targetY;
			for (int i = 0; i < index; i++)
			{
				if(items[i] == null)
				{
					
				}
				else
				{
					curY += lineheight;
				}
			}
			if (curY < targetY)
			{
				listScrollOffset = targetY - curY;
			}
			else if (curY >= targetY + listHeight - lineheight)
			{
				targetY = listY + listHeight - lineheight - curY;
				listScrollOffset = targetY - 1;
			}
		}
		selectedIndex = index;
	}

	
	/**
	 * Single-item mode draws only the selected item, with side arrows on blink-on frames when
	 * non-null items exist before or after it. Full mode draws every non-null row and then moves
	 * listScrollOffset half a row toward an off-screen selection, so repeated paints animate the
	 * scroll. The caller's clip is restored in both modes.
	 */
	public static void paintList(final Graphics g)
	{
		final boolean dynamic = (listFlags & 0x02) != 0;
		final int clipX = g.getClipX();
		final int clipY = g.getClipY();
		final int clipWidth = g.getClipWidth();
		final int clipHeight = g.getClipHeight();
		g.setClip(listX, listY, listWidth, listHeight);
		int yPos = listY;
		int i = 0;
		final int linesNum = items.length;
		final int lineheight = listLineHeight();
		final boolean alignCenter = (listFlags & 0x01) != 0;
		int outMask = 0;
		int inMask = 0;
		if (dynamic)
		{
			final String item = items[selectedIndex];
			final int width = Gfx.stringWidth(listFont, item);
			// Aligns the arrows with the lower part of the single row.
			int arrowY = yPos + (listLineHeight() - arrowSize);
			int rightX;
			int leftX;
			if (alignCenter)
			{
				final int itemX = listX + listWidth / 2;
				if (icons != null)
				{
					// Icons are anchored at the row's x and half a font height below its top.
					Gfx.drawSprite(g, icons[selectedIndex], itemX, yPos + (Gfx.fontHeight(g.getFont()) >> 1));
				}
				
				Gfx.drawTextCentered(g, item, itemX, yPos, normalR, normalG, normalB, anchor);
				final int itemLeft = listX + ((listWidth - width) >> 1);
				rightX = itemLeft + width + arrowMargin;
				leftX = itemLeft - (arrowMargin + arrowSize);
			}
			else
			{
				final int itemX = listX + arrowSize + arrowMargin;
				if (icons != null)
				{
					Gfx.drawSprite(g, icons[selectedIndex], itemX, yPos + (Gfx.fontHeight(g.getFont()) >> 1));
				}
				
				Gfx.drawText(g, item, itemX, yPos, normalR, normalG, normalB, anchor);
				leftX = listX;
				rightX = listX + width + (arrowMargin << 1) + arrowSize;
			}
			if (blinkOn)
			{
				//look for an item before and after the selected one
				int j = selectedIndex;
				// Sets the left-arrow bit when any earlier item is non-null.
				while (j > 0)
				{
					if (--j < 0 || items[j] == null)
					{
					}
					else
					{
						outMask = 0x01;
						break;
					}
				}
				j = selectedIndex;
				while (j < items.length - 1)
				{
					++j;
					if (j <= items.length - 1 && items[j] != null)
					{
						inMask = 0x02;
						break;
					}
				}
				if ((outMask | inMask) != 0x00)
				{
					if ((outMask & 0x01) != 0x00)
					{
						Gfx.setColor(g, arrowR, arrowG, arrowB);
						drawArrow(g, leftX, arrowY, arrowSize, 2);
						Gfx.setColor(g, arrowHighlightR, arrowHighlightG, arrowHighlightB);
						drawArrow(g, leftX + 1, arrowY, arrowSize - 2, 2);
					}
					if ((inMask & 0x02) != 0x00)
					{
						Gfx.setColor(g, arrowR, arrowG, arrowB);
						drawArrow(g, rightX + arrowSize, arrowY, arrowSize, 3);
						Gfx.setColor(g, arrowHighlightR, arrowHighlightG, arrowHighlightB);
						drawArrow(g, rightX + arrowSize - 1, arrowY, arrowSize - 2, 3);
					}
				}
			}
		}
		else
		{
			// In full mode the scroll offset shifts every row.
			yPos += listScrollOffset;
			
			int scrollstep = 0;
			g.setFont(listFont);
			while (i < linesNum)
			{
				// The selected row takes its icon from icons and other rows from altIcons; -1
				// means no icon.
				short icon = -1;
				if (i == selectedIndex)
				{
					if (icons != null)
					{
						icon = icons[i];
					}
				}
				else if (altIcons != null)
				{
					icon = altIcons[i];
				}
				final String item = items[i];
				if (item == null)
				{
				}
				else
				{
					int red;
					int green;
					int blue;
					if (i == selectedIndex)
					{
						red = selectionR;
						green = selectionG;
						blue = selectionB;
						// Records which way to scroll when the selected row is above the top or on
						// or past the last full row.
						if (yPos < listY)
						{
							scrollstep = 1;
						}
						else if (yPos >= listY + listHeight - lineheight)
						{
							scrollstep = 2;
						}
					}
					else
					{
						//there are items below the visible area
						if (yPos >= listY + listHeight - lineheight)
						{
							// A non-selected row at or past the bottom shows there is more below,
							// which enables the down arrow.
							outMask = 0x01;
						}
						if (i == focusIndex)
						{
							red = focusR;
							green = focusG;
							blue = focusB;
						}
						else
						{
							red = normalR;
							green = normalG;
							blue = normalB;
						}
					}
					// The disabled colour overrides the selection and focus colours.
					if (disabled != null && disabled[i])
					{
						red = 0;
						green = 0;
						blue = 0;
					}
					if (alignCenter)
					{
						final int itemX = listX + listWidth / 2;
						if (icon >= 0)
						{
							Gfx.drawSprite(g, icon, itemX, yPos + (Gfx.fontHeight(g.getFont()) >> 1));
						}
						Gfx.drawTextCentered(g, item, itemX, yPos, red, green, blue, anchor);
						if (disabled != null && disabled[i] && checkIcon >= 0)
						{
							Gfx.drawSprite(g, checkIcon, itemX, yPos + (Gfx.fontHeight(g.getFont()) >> 1));
						}
					}
					else
					{
						int itemX = listX;
						if (icon >= 0)
						{
							//draw the item's icon
							Gfx.drawSprite(g, icon, itemX, yPos + (Gfx.fontHeight(g.getFont()) >> 1));
						}
						
						//draw the item's text
						Gfx.drawText(g, item, listX, yPos, red, green, blue, anchor);
						if (disabled != null && disabled[i] && checkIcon >= 0)
						{
							Gfx.drawSprite(g, checkIcon, itemX, yPos + (Gfx.fontHeight(g.getFont()) >> 1));
						}
					}
					yPos += lineheight;
				}
				++i;
			}
			// Half a row per paint, never less than 1. Example: pitch 21 gives 10.
			int delta = lineheight >> 1;
			if (delta <= 0)
			{
				delta = 1;
			}
			switch (scrollstep)
			{
				case 1:
				{
					listScrollOffset += delta;
					break;
				}
				case 2:
				{
					listScrollOffset -= delta;
					break;
				}
			}
			
			final int arrowX = listX + listWidth - arrowSize - 1;
			if (listScrollOffset < 0 && blinkOn)
			{
				final int arrowY = listY + 1;
				Gfx.setColor(g, arrowR, arrowG, arrowB);
				drawArrow(g, arrowX, arrowY, arrowSize, 0);
				Gfx.setColor(g, arrowHighlightR, arrowHighlightG, arrowHighlightB);
				drawArrow(g, arrowX, arrowY + 1, arrowSize - 2, 0);
			}
			// The down arrow is drawn only when rows lie below and blink is off, alternating with
			// the up arrow.
			if (outMask != 0x01 || blinkOn)
			{
			}
			else
			{
				final int arrowY = listY + listHeight - 2;
				Gfx.setColor(g, arrowR, arrowG, arrowB);
				
				drawArrow(g, arrowX, arrowY, arrowSize, 1);
				Gfx.setColor(g, arrowHighlightR, arrowHighlightG, arrowHighlightB);
				drawArrow(g, arrowX, arrowY - 1, arrowSize - 2, 1);
			}
		}
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	
	/**
	 * Single-item mode moves with dir bits 0x04 and 0x08; full mode moves with 0x01 and 0x02 and
	 * also skips disabled rows when skipDisabled is set. Without the 0x04 list flag, stepping past
	 * either end restores the previous index. Example: items {A, null, B} at index 0 stepping down
	 * pass over the null and land on 2.
	 */
	public static int navigate(final int dir, final int dt)
	{
		final int previousIndex = selectedIndex;
		if ((listFlags & 0x02) != 0)
		{
			if ((dir & 0x04) != 0)
			{
				do
				{
					selectedIndex--;
					if (selectedIndex < 0)
					{
						if ((listFlags & 0x04) == 0)
						{
							selectedIndex = previousIndex;
							break;
						}
						selectedIndex = items.length - 1;
					}
				}
				while (items[selectedIndex] == null);
			}
			else if ((dir & 0x08) != 0)
			{
				do
				{
					selectedIndex++;
					if (selectedIndex >= items.length)
					{
						if ((listFlags & 0x04) == 0)
						{
							selectedIndex = previousIndex;
							break;
						}
						selectedIndex = 0;
					}
				}
				while (items[selectedIndex] == null);
			}
		}
		else if ((dir & 0x01) != 0)
		{
			do
			{
				selectedIndex--;
				if (selectedIndex < 0)
				{
					if ((listFlags & 0x04) == 0)
					{
						selectedIndex = previousIndex;
						break;
					}
					selectedIndex = items.length - 1;
				}
			}
			while (items[selectedIndex] == null || (disabled != null && skipDisabled && disabled[selectedIndex] == true));
		}
		else if ((dir & 0x02) != 0)
		{
			do
			{
				selectedIndex++;
				if (selectedIndex >= items.length)
				{
					if ((listFlags & 0x04) == 0)
					{
						selectedIndex = previousIndex;
						break;
					}
					selectedIndex = 0;
				}
			}
			while (items[selectedIndex] == null || (disabled != null && skipDisabled && disabled[selectedIndex] == true));
		}
		// Without bit 0x10 or 0x20 in dir, the call only advances the blink and returns -1; with
		// either bit, it returns the current index.
		if ((dir & 0x20) == 0 && (dir & 0x10) == 0)
		{
			updateBlink(dt);
			return -1;
		}
		return selectedIndex;
	}

	
	/**
	 * Same setup as initList, plus grey dimmed colours and the dimThreshold; icons, disabled flags
	 * and the check icon are left as they were.
	 */
	public static void initDimmedList(final String[] entries, final int x, final int y, final int width, int height, final int align, final Font font, final int r,
			final int g, final int b, final int r1, final int g1, final int b1, final int u, final boolean dynamic, final int threshold)
	{
		//always centered, showing all items
		final int mode = 0x01;
		
		height -= 18;
		items = entries;
		listX = x;
		listY = y;
		listWidth = width;
		listHeight = height;
		listFlags = mode;
		listFont = font;
		normalR = 0xff;
		normalG = 0xcc;
		normalB = 0;
		dimmedR = 200;
		dimmedG = 200;
		dimmedB = 200;
		anchor = 0;
		dimThreshold = threshold;
		selectedIndex = 0;
		while (items[selectedIndex] == null)
		{
			selectedIndex++;
		}
		if ((listFlags & 0x02) == 0)
		{
			int numItems = 0;
			for (int i = 0; i < items.length; ++i)
			{
				if(items[i] == null)
				{
					
				}
				else
					++numItems;
			}
			final int lineheight = listLineHeight();
			listScrollOffset = (listHeight - lineheight * numItems) / 2;
			if (listScrollOffset < 0)
			{
				listScrollOffset = 0;
			}
			maxListScroll = -numItems * lineheight + listHeight;
		}
		focusIndex = -1;
	}

	
	/**
	 * Works like paintList without icons or disabled rows; the colour comes from dimThreshold. The
	 * clip reaches 40 pixels above listY, and the down arrow depends on maxListScroll rather than
	 * on row positions.
	 */
	public static void paintDimmedList(final Graphics g)
	{
		final boolean dynamic = (listFlags & 0x02) != 0;
		final int clipX = g.getClipX();
		final int clipY = g.getClipY();
		final int clipWidth = g.getClipWidth();
		final int clipHeight = g.getClipHeight();
		g.setClip(listX, listY - 40, listWidth, listHeight + 40);
		int yPos = listY;
		int i = 0;
		final int linesNum = items.length;
		final int lineheight = listLineHeight();
		final boolean alignCenter = (listFlags & 0x01) != 0;
		int inMask = 0;
		int outMask = 0;
		if (dynamic)
		{
			final String item = items[selectedIndex];
			final int width = Gfx.stringWidth(listFont, item);
			int arrowY = yPos + (listLineHeight() - arrowSize);
			int rightX;
			int leftX;
			if (alignCenter)
			{
				// Above the threshold the selected item is also dimmed.
				if (selectedIndex <= dimThreshold)
				{
					Gfx.drawTextCentered(g, item, listX + listWidth / 2, yPos, normalR, normalG, normalB, anchor);
				}
				else
				{
					Gfx.drawTextCentered(g, item, listX + listWidth / 2, yPos, dimmedR, dimmedG, dimmedB, anchor);
				}
				final int itemLeft = listX + ((listWidth - width) >> 1);
				rightX = itemLeft + width + arrowMargin;
				leftX = itemLeft - (arrowSize + arrowMargin);
			}
			else if (selectedIndex <= dimThreshold)
			{
				Gfx.drawText(g, item, listX + arrowSize + arrowMargin, yPos, normalR, normalG, normalB, anchor);
				leftX = listX;
				rightX = listX + width + (arrowMargin << 1) + arrowSize;
			}
			else
			{
				Gfx.drawText(g, item, listX + arrowSize + arrowMargin, yPos, dimmedR, dimmedG, dimmedB, anchor);
				leftX = listX;
				rightX = listX + width + (arrowMargin << 1) + arrowSize;
			}
			if (blinkOn)
			{
				int j = selectedIndex;
				while (j > 0)
				{
					if (--j < 0 || items[j] == null)
					{
					}
					else
					{
						outMask = 0x01;
						break;
					}
				}
				j = selectedIndex;
				while (j < items.length - 1)
				{
					++j;
					if (j <= items.length - 1 && items[j] != null)
					{
						inMask = 0x02;
						break;
					}
				}
				if ((outMask | inMask) != 0x00)
				{
					if ((outMask & 0x01) != 0x00)
					{
						Gfx.setColor(g, arrowR, arrowG, arrowB);
						drawArrow(g, leftX, arrowY, arrowSize, 2);
						Gfx.setColor(g, arrowHighlightR, arrowHighlightG, arrowHighlightB);
						drawArrow(g, leftX + 1, arrowY, arrowSize - 2, 2);
					}
					if ((inMask & 0x02) != 0x00)
					{
						Gfx.setColor(g, arrowR, arrowG, arrowB);
						drawArrow(g, rightX + arrowSize, arrowY, arrowSize, 3);
						Gfx.setColor(g, arrowHighlightR, arrowHighlightG, arrowHighlightB);
						drawArrow(g, rightX + arrowSize - 1, arrowY, arrowSize - 2, 3);
					}
				}
			}
		}
		else
		{
			yPos += listScrollOffset;
			int scrollstep = 0;
			g.setFont(listFont);
			
			//draw the items
			while (i < linesNum)
			{
				final String item = items[i];
				if (item == null)
				{
				}
				else
				{
					int red;
					int green;
					int blue;
					if (i == selectedIndex)
					{
						red = selectionR;
						green = selectionG;
						blue = selectionB;
						if (yPos < listY)
						{
							scrollstep = 1;
						}
						else if (yPos >= listY + listHeight - lineheight)
						{
							scrollstep = 2;
						}
					}
					else
					{
						if (i == focusIndex)
						{
							red = focusR;
							green = focusG;
							blue = focusB;
						}
						else
						{
							red = normalR;
							green = normalG;
							blue = normalB;
						}
					}
					if (alignCenter)
					{
						// Rows past the threshold are dimmed even when selected or focused.
						if (i <= dimThreshold)
						{
							Gfx.drawTextCentered(g, item, listX + listWidth / 2, yPos, red, green, blue, anchor);
						}
						else
						{
							Gfx.drawTextCentered(g, item, listX + listWidth / 2, yPos, dimmedR, dimmedG, dimmedB, anchor);
						}
					}
					else if (i <= dimThreshold)
					{
						Gfx.drawText(g, item, listX, yPos, red, green, blue, anchor);
					}
					else
					{
						Gfx.drawText(g, item, listX, yPos, dimmedR, dimmedG, dimmedB, anchor);
					}
					yPos += lineheight;
				}
				++i;
			}
			int delta = lineheight >> 1;
			if (delta <= 0)
			{
				delta = 1;
			}
			switch (scrollstep)
			{
				case 1:
				{
					listScrollOffset += delta;
					break;
				}
				case 2:
				{
					listScrollOffset -= delta;
					break;
				}
			}
			final int arrowX = listX + listWidth - arrowSize - 1;
			if (listScrollOffset < 0 && blinkOn)
			{
				final int arrowY = listY + 1;
				Gfx.setColor(g, arrowR, arrowG, arrowB);
				drawArrow(g, arrowX, arrowY, arrowSize, 0);
				Gfx.setColor(g, arrowHighlightR, arrowHighlightG, arrowHighlightB);
				drawArrow(g, arrowX, arrowY + 1, arrowSize - 2, 0);
			}
			// Shown while rows remain below the scroll limit, on blink-off frames.
			if (listScrollOffset > maxListScroll && !blinkOn)
			{
				final int arrowY = listY + listHeight - 2;
				Gfx.setColor(g, arrowR, arrowG, arrowB);
				drawArrow(g, arrowX, arrowY, arrowSize, 1);
				Gfx.setColor(g, arrowHighlightR, arrowHighlightG, arrowHighlightB);
				drawArrow(g, arrowX, arrowY - 1, arrowSize - 2, 1);
			}
		}
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	
	/**
	 * Anchor passed to the Gfx draw calls for text-view lines; initText sets it to 0.
	 */
	private static int alignment;

	
	/**
	 * Anchor passed to the Gfx draw calls for list rows; both list init methods set it to 0.
	 */
	private static int anchor;


}
