						// wraps another listener; notifies the host
						// before passing the result on
final class ChainedCallback implements ResultListener
{
	private final ScreenHost	host;
	private final ResultListener next;

	public ChainedCallback(ScreenHost host, ResultListener listener)
	{
		this.host = host;
		this.next = listener;
	}

	/**
	 * progress closes before the result is forwarded; on cancel the display is restored instead.
	 */
	public final void onSuccess()
	{
		host.closeProgress();

		if(next != null)
		{
			next.onSuccess();
		}
	}

	public final void onError(Exception e)
	{
		host.closeProgress();

		if(next != null)
		{
			next.onError(e);
		}
		else
		{
						// no listener: let the host handle it
			host.reportError(e);
		}
	}

	public final void onCancel()
	{
		host.restoreDisplay();

		if(next != null)
		{
			next.onCancel();
		}
	}
}
