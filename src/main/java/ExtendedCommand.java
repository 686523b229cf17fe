/*
 * Extends the platform Command with three read-only text fields (hint, description and subtitle),
 * all set at construction; the header argument becomes the command's label.
 */
import javax.microedition.lcdui.Command;

final class ExtendedCommand extends Command
{
	private final String	hint;
	private final String	description;
	private final String	subtitle;

	public ExtendedCommand(String subtitle, String header, int type, int priority)
	{
		// Hint and description stay null here.
		this(null, type, priority, subtitle, null, header);
	}

	public ExtendedCommand(String hint, int type, int priority, String subtitle, String description, String header)
	{
		super(header, type, priority);

		this.hint			 = hint;
		this.subtitle		 = subtitle;
		this.description	 = description;
	}

	public final String getHint()
	{
		return hint;
	}

	public final String getDescription()
	{
		return description;
	}

	public final String getSubtitle()
	{
		return subtitle;
	}
}
