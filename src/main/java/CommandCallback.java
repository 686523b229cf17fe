import javax.microedition.lcdui.Command;

						// a ResultListener implementation that adds
						// the command to the host on success and
						// reports errors to the host
final class CommandCallback implements ResultListener
{
	private final ScreenHost	host;
	private final Command  command;

	public CommandCallback(ScreenHost screen, Command command)
	{
		this.host		= screen;
		this.command	= command;
	}

	/**
	 * the command is added only on success; cancel leaves the host untouched and errors go to
	 * showError.
	 */
	public final void onSuccess()
	{
		host.addCommand(this.command);
	}

	public final void onCancel()
	{
		// do nothing
	}

	public final void onError(Exception e)
	{
		this.host.showError(e);
	}
}
