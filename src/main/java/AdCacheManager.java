import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

						// handles caching the ads after retrieving
						// them from the server
						// - also handles passing the chosen cached ad ids
						// to ScreenHost.showAds(byte[], boolean)
public final class AdCacheManager implements ContentHandler, ResultListener
{
	private final ScreenHost	host;
						// <store name [String],ad [LoaderThread]>
	private Hashtable 			cachedAds	
									= new Hashtable();

						// ids of the ad record stores written in this pass
	private Vector				pendingIds;
	private Hashtable			pendingHeaders;
	private byte[]				menuData;
	private byte 				adSequence;
	private boolean				showImmediately;
	private LoaderThread 		loaderThread;

	public static void appendTocEntry
	(char adType, String id)
	{
		// opens the TOC without creating it, so nothing is logged before commitCache or
		// saveTocFields has created it; failures are dropped.
		if(id == null)
		{
			return;
		}

						// create timestamp
		long ftime = new Date().getTime();

		RecordStore tocStore	= null;

		try
		{
			tocStore = RecordStore.openRecordStore("AdCacheTOC",false);

					// read id list record
			String oldRec = readRecordString(tocStore,5,"");
			// entries are space-separated, e.g. "a=0@1000 a=0@2000".
			StringBuffer sb = new StringBuffer(oldRec);

			if(sb.length() > 0)
			{
				sb.append(' ');
			}

						// append "type=id@time" to our record
			sb.append(adType).append('=').append(id).append('@').append(ftime);

						// save record
			writeRecordString(tocStore,5,sb.toString());
		}
		catch(RecordStoreException e)
		{
						// this error cannot be handled
		}
		finally
		{
			ScreenHost.closeStore(tocStore);
		}
	}

	/**
	 * true only when TOC records 1 to 3 can all be read; a missing store gives false.
	 */
	public static boolean isCached()
	{
		RecordStore tocStore	= null;

		try
		{
			tocStore = RecordStore.openRecordStore("AdCacheTOC",false);

						// cached when the first three records are present
			if
			(
			 readRecordString(tocStore,1,null) != null &&
			 readRecordString(tocStore,2,null) != null &&
			 readRecordString(tocStore,3,null) != null
			)
			{
				return true;
			}
		}
		catch(RecordStoreException e)
		{
		}
		finally
		{
			ScreenHost.closeStore(tocStore);
		}

		return false;
	}

	/**
	 * returns records 1, 2, 3 in order, i.e. nTOCFields, f, tocHashcode as saveTocFields stores
	 * them; null if the store cannot be opened.
	 */
	public static String[] readTocFields()
	{
		RecordStore tocStore	= null;

		try
		{
			tocStore = RecordStore.openRecordStore("AdCacheTOC",false);

			return
			new String[]
			{
			 readRecordString(tocStore,1,null),
			 readRecordString(tocStore,2,null),
			 readRecordString(tocStore,3,null)
			};
		}
		catch(RecordStoreException e)
		{
		}
		finally
		{
			ScreenHost.closeStore(tocStore);
		}

		return null;
	}

	public static DataInputStream openTocStream()
	{
		RecordStore rsTOC = null;

		try
		{
			rsTOC = RecordStore.openRecordStore("AdCacheTOC", false);

			byte[] raw = readRecordBytes(rsTOC,11,null);

			return 	(raw == null) ? null : 
					new DataInputStream
					(
					new ByteArrayInputStream(raw)
					);
		}
		catch(Exception e)
		{
		}
		finally
		{
			ScreenHost.closeStore(rsTOC);
		}

		return null;
	}

	public final boolean loadCachedAds
	(
	 ScreenHost view,
	 boolean startPhase
	)
	{
		RecordStore rsTOC = null;

		try
		{
			// a missing or unparsable ConcurrentAds record means one ad at a time.
			int concurrent = readRecordInt(rsTOC = RecordStore.openRecordStore("AdCacheTOC",false),8,1);

			byte[] adIds = readRecordBytes(rsTOC,4,null);

			byte[] chosenIds;

			if((chosenIds = selectAdIds
			 (
			  adIds,
			  concurrent,
			  startPhase
			 )).length == 0)
			{
						// nothing usable left: delete the ad stores
				if(adIds != null)
				{
					// every store listed in record 4 is deleted; a missing one ends the loop
					// through the not-found catch and returns false without an error.
					for(int i = 0 ; i < adIds.length ; i++)
					{
						RecordStore.deleteRecordStore("AdCache" + 
						 adIds[i]);
					}
				}

				return false;
			}

			view.showAds(chosenIds, startPhase);

			return true;
		}
		catch(RecordStoreFullException e)
		{
			view.showError(e);
			return false;
		}
		catch(RecordStoreNotFoundException e)
		{
		}
		catch(RecordStoreException e)
		{
			view.showError(e);
			return false;
		}
		finally
		{
			ScreenHost.closeStore(rsTOC);
		}

		return false;
	}

	/**
	 * ad stores hold transaction ids in record 2, placement 3, remaining views 4, expiry 5, mime
	 * 6, data 7. returns {mime, data}; data may be null.
	 */
	public final Object[] loadAd(ScreenHost view, String cid)
	{
		byte[] raw = null;
		String txid;
		String mime;
		int viewsLeft;
		LoaderThread t;

		if((t = ((LoaderThread)this.cachedAds.get(cid))) == null)
		{
			RecordStore rsCID = null;

			try
			{
				// the view count is decremented and written back before the ad is used: 3 left
				// becomes 2.
				viewsLeft = readRecordInt(rsCID =
				 RecordStore.openRecordStore(cid,false),4,1) - 1;

						// update assuming no further problems show up
				writeRecordInt(rsCID,4,viewsLeft);

				txid = readRecordString(rsCID,2,null);
				mime = readRecordString(rsCID,6,null);
				raw = readRecordBytes(rsCID,7,null);
			}
			catch(RecordStoreException e)
			{
				view.showError(e);
				return null;
			}
			finally
			{
				ScreenHost.closeStore(rsCID);
			}
		}
		else
		{
			viewsLeft = parseIntOr(t.viewCount,1) - 1;
			t.viewCount = Integer.toString(viewsLeft);
			txid = t.transactionIds;
			mime = t.mimeType;
			raw = t.data;
		}

		if(txid != null)
		{
						// split the comma-separated transaction ids
			Vector result = new Vector();
			StringBuffer buffer = new StringBuffer();

			for(int i = 0 ; i < txid.length() ; i++)
			{
				char c;

				if((c = txid.charAt(i)) == ',')
				{
					result.addElement(buffer.toString());
					buffer.setLength(0);
				}
				else
				{
					buffer.append(c);
				}
			}

			result.addElement(buffer.toString());

						// pick the id for the remaining view count;
						// fall back to the first one if out of range
			int idpos;

			// ids are used front to back as views run out: 3 ids with viewsLeft 2, 1, 0 give
			// positions 0, 1, 2; anything out of range uses 0.
			if
			(
			 (
			  idpos =
			  result.size() -
			  viewsLeft -
			  1
			 ) >=
			 result.size() ||
			 idpos < 0
			)
			{
				idpos = 0;
			}

			view.setID(((String)result.elementAt(idpos)).trim());
		}

		return
		new Object[]
		{
		 mime,
		 raw
		};
	}

	/**
	 * an ad qualifies with views left, an expiry not yet passed, and a placement allowed in this
	 * phase: "st" only at start, "en" only at end, others in both. an unreadable store leaves
	 * views at 0, so it is skipped; a missing expiry never expires.
	 */
	private byte[] selectAdIds
	(
	 byte[] ids,
	 int concurrent,
	 boolean startPhase
	)
	{
		Vector approved;
		String cid;
		int views;
		long etime;
		long ctime;
		String ap;
		RecordStore rsCID = null;

		if(ids == null)
		{
			return (new byte[0]);
		}

		ctime	  = new Date().getTime();
		approved  = new Vector();

						// collect all ads that are still usable
		for(int i = 0 ; i < ids.length ; i++)
		{
			byte id = ids[i];
			cid = "AdCache" + id;

			LoaderThread t;

			ap = null;
			views = 0;
			etime = 0;

			if((t = ((LoaderThread)this.cachedAds.get(cid))) == null)
			{
				try
				{
					views = readRecordInt(rsCID = RecordStore.openRecordStore("AdCache" + id,false),4,1);
					ap = readRecordString(rsCID,3,null);
					etime = readRecordLong(rsCID,5,Long.MAX_VALUE);
				}
				catch(RecordStoreException e)
				{
				}
				finally
				{
					ScreenHost.closeStore(rsCID);
				}
			}
			else
			{
				views = parseIntOr(t.viewCount,1);
				etime = parseLongOr(t.expiryDate,Long.MAX_VALUE);
				ap = t.placement;
			}

						// the ad needs views and time remaining, and its
						// placement has to match the start/end phase
			if(views > 0 && etime >= ctime &&
			   (!"st".equals(ap) || startPhase) &&
			   (!"en".equals(ap) || !startPhase))
			{
				approved.addElement(new Byte(id));
			}
		}

						// if not more than wanted, accept them all
		if(concurrent >= approved.size())
		{
			// a concurrent count of 0 or less gives an empty result, which loadCachedAds treats as
			// nothing usable.
			return toByteArray(approved);
		}
						// otherwise, pick distinct random ids until
						// the desired amount is reached
		Vector chosen = new Vector();
		Random r = new Random();
		Byte id;

		// ends because concurrent is below approved.size() here, so enough distinct ids exist.
		for(int i = 0 ; i < concurrent ; i++)
		{
			do
			{
				id = (Byte)approved.elementAt
						(
						 ScreenHost.randomIndex
						 (
						  r,
						  approved.size()
						 )
						);
			}
			while(chosen.contains(id));

			chosen.addElement(id);
		}

		return toByteArray(chosen);
	}

	/**
	 * returns null whenever the record can't be read.
	 */
	private static byte[] readRecordBytes
	(RecordStore rs, int recID, byte[] def)
	{
		try
		{
			return rs.getRecord(recID);
		}
		catch(Exception e)
		{
		}

		return null;
	}

						// always falls back to 1
	private static int readRecordInt
	(RecordStore rs, int recID, int def)
	{
		return parseIntOr(readRecordString(rs,recID,null),1);
	}

	private static int parseIntOr(String num, int def)
	{
		try
		{
			return Integer.parseInt(num);
		}
		catch(Exception e)
		{
		}

		return def;
	}

						// abstraction over the parse() operation
						// which can throw an exception
	public static long readRecordLong
	(RecordStore rs, int recID, long def)
	{
		try
		{
			return Long.parseLong(readRecordString(rs,recID,null));
		}
		catch(Exception e)
		{
		}

		return def;
	}

	private static long parseLongOr(String num, long def)
	{
		try
		{
			return Long.parseLong(num);
		}
		catch(Exception e)
		{
		}

		return def;
	}

						// returns the default if the record
						// cannot be read
	public static String readRecordString(RecordStore rs, int recID,
	 String def)
	{
		try
		{
			// platform default encoding, matching getBytes in writeRecordString.
			return (new String(rs.getRecord(recID)));
		}
		catch(Exception e)
		{
		}

		return def;
	}

	public static boolean saveTocFields(String nTOCFields, String tocHashcode, String f)
	 throws RecordStoreException
	{
		if(nTOCFields == null || tocHashcode == null || f == null)
		{
			return false;
		}

		RecordStore tocStore = null;

		try
		{
			tocStore = RecordStore.openRecordStore("AdCacheTOC",true);

						// write TOC section to RMS
			writeRecordString(tocStore,1,nTOCFields);
			// record 2 gets f and record 3 gets tocHashcode, the reverse of the parameter order.
			writeRecordString(tocStore,2,f);
			writeRecordString(tocStore,3,tocHashcode);
		}
		finally
		{
			ScreenHost.closeStore(tocStore);
		}

		return true;
	}

	public static void writeRecord(RecordStore rs, int recID, byte[] data)
	 throws RecordStoreException
	{
		if(data == null)
		{
			data = new byte[0];
		}

						// record already exists: overwrite it
		if(rs.getNextRecordID() > recID)
		{
			rs.setRecord(recID, data, 0, data.length);
			return;
		}

						// pad with empty records up to the wanted id
		while(rs.getNextRecordID() < recID)
		{
			try
			{
				rs.addRecord(new byte[0], 0, 0);
			}
			catch(RecordStoreException e)
			{
				throw new RecordStoreException("Failed at addRecord part 1.\n\n" + e);
			}
		}

		try
		{
			rs.addRecord(data, 0, data.length);
		}
		catch(RecordStoreException e)
		{
			throw new RecordStoreException("Failed at addRecord part 2.\n\n" + e);
		}
	}

	private static void writeRecordInt(RecordStore rs, int recID, int value)
	 throws RecordStoreException
	{
		writeRecordString(rs, recID, Integer.toString(value));
	}

	public static void writeRecordString(RecordStore rs, int recID, String value)
	 throws RecordStoreException
	{
		byte[] data = null;

		if(value != null)
		{
			data = value.getBytes();
		}

		writeRecord(rs, recID, data);
	}

	public final void receiveAd
	(
	 Hashtable headers,
	 String mime,
	 long length,
	 InputStream in
	) throws IOException
	{
		// beginCache must run first, since ad ids go into pendingIds.
		if(mime.equals("application/vnd.hovr.menu+options"))
		{
						// keep the headers and menu data until
						// commitCache() saves them to the record store
			if(length < 0 || length > Integer.MAX_VALUE)
			{
				throw new IOException("Invalid content length: " + length);
			}

			pendingHeaders		= headers;

			this.menuData = new byte[(int)length];

			ScreenHost.readFully(in,0,this.menuData);
		}
						// branch for ads:
		else if(mime.equals("application/vnd.hovr.binary+xhtml") ||
				mime.startsWith("image"))
		{
						// get key ad properties
			String maximumViews = (String)headers.get("Count");
			String transactionIDs = (String)headers.get("TransactionIDs");
			String placement = (String)headers.get("GamePlacement");
			String expiryDate = (String)headers.get("ExpiryDate");

			ExposedByteStream bos = new ExposedByteStream
									(headers.size() * 30);
			DataOutputStream out = new DataOutputStream(bos);

						// write the data header, then all headers to the stream
			for(int i = 0 ; i < ScreenHost.dataHeader.length ; i ++)
			{
				// layout: dataHeader bytes, key/value UTF pairs, an empty key, mime, body length,
				// then the body; header values must be Strings.
				out.writeByte(ScreenHost.dataHeader[i]);
			}

			for(Enumeration en = headers.keys() ; en.hasMoreElements() ; )
			{
				String key = (String)en.nextElement();
				String value = (String)headers.get(key);

				out.writeUTF(key);
				out.writeUTF(value);
			}

						// delineate headers
			out.writeUTF("");
			out.writeUTF(mime);
			out.writeLong(length);

			// keeps header + length + 64 within an int: a 200-byte header allows up to
			// Integer.MAX_VALUE - 264.
			if(length < 0 || length > (long)Integer.MAX_VALUE - 64 - bos.getCount())
			{
				throw new IOException("Invalid content length: " + length);
			}

			byte[] outbuffer = new byte[bos.getCount() + 
										(int)length + 64];

			System.arraycopy(bos.getBuffer(), 0,
				outbuffer, 0, bos.getCount());

			ScreenHost.readFully(in,bos.getCount(),outbuffer);

						// at this point, outbuffer contains properly serialized data;
						// create a loader to handle saving to RMS
			LoaderThread loader =
			 (new LoaderThread
			  (
			   "AdCache" + (++adSequence),
			   this.host.getOwner(),
			   transactionIDs,
			   placement,
			   maximumViews,
			   expiryDate,
			   mime,
			   outbuffer
			  )
			 );

			pendingIds.addElement(new Byte(adSequence));

						// launch thread if non-mx/st
			if(!"mx".equals(placement) &&
			   !"st".equals(placement))
			{
				// only one background loader runs at a time; the previous one is joined and its
				// error rethrown first.
				this.waitForLoader();

				this.loaderThread = loader;
				this.loaderThread.start();
			}
			else
			{
						// keep it to be run later by runPending()
				this.cachedAds.put("AdCache" + adSequence, loader);
			}
		}
	}

	/**
	 * TOC records: 4 ad ids of this pass, 5 fetch log, 6 fetch time, 7 Interval, 8 ConcurrentAds,
	 * 9 MaxReports, 10 zero, 11 menu data.
	 */
	public final void commitCache()
	{
		// the last loader must finish, and its error surface, before the TOC lists its ad.
		this.waitForLoader();

		RecordStore rsTOC = null;

		try
		{
						// ids of the ads cached in this pass
			writeRecord
			(rsTOC = RecordStore.openRecordStore("AdCacheTOC",true),
			4, toByteArray(this.pendingIds));
			// clears the log kept by appendTocEntry.
			writeRecordString(rsTOC,5,"");

			long ftime = new Date().getTime();

						// save fetch date
			writeRecordString(rsTOC,6,Long.toString(ftime));
			// needs the menu headers from this pass; without them this fails as "Error encountered
			// caching ads".
			writeRecordString(rsTOC,7,(String)pendingHeaders.get("Interval"));
			writeRecordString(rsTOC,8,(String)pendingHeaders.get("ConcurrentAds"));
			writeRecordString(rsTOC,9,(String)pendingHeaders.get("MaxReports"));
			writeRecordInt(rsTOC,10,0);
						// write menu data
			writeRecord(rsTOC,11,this.menuData);

			this.showImmediately = 
			 ScreenHost.parseFlag((String)pendingHeaders.get("ShowAdsImmediately"),true);
		}
		catch(RecordStoreException e)
		{
			throw new RuntimeException
			 (
			  "Failed to create record store."+
			  "\n\n"+
			  e
			 );
		}
		catch(Exception e)
		{
			throw new RuntimeException
			 (
			  "Error encountered caching ads."+
			  "\n\n"+
			  e.toString()
			 );
		}
		finally
		{
			// pending state is cleared even on failure, so a new pass needs beginCache again.
			this.menuData = null;
			this.pendingHeaders = null;
			this.pendingIds = null;

			ScreenHost.closeStore(rsTOC);
		}
	}

	public final void beginCache()
	{
		this.pendingIds = new Vector();
	}

	public final void onSuccess()
	{
						// attempt to show the ads immediately
		if(this.showImmediately)
		{
			// when ads are shown the controller is not resumed here.
			if(this.loadCachedAds(this.host,true))
			{
				return;
			}
		}

						// record the fetch in the table of contents
		this.appendTocEntry('a', "0");

		this.host.getController().resume();
	}

	public final void onCancel()
	{
	}

	public final void onError(Exception e)
	{
		// other errors need host to be a Form, as it is cast below.
		if(e instanceof SecurityException)
		{
			this.host.handleSecurityError();
		}
		else
		{
						// update last fetch
			this.appendTocEntry('a', "0");

			this.host.showError(e);

			((Form)this.host).deleteAll();

			((Displayable)this.host).setTitle("Info");
			((Form)this.host).append("Please press Goto Game to continue.");

			this.host.addCommand(this.host.gotoGameCommand);
		}
	}

	private static byte[] toByteArray(Vector binaryIDs)
	{
		byte[] stuff = new byte[binaryIDs.size()];

		for(int i = 0; i < stuff.length; i++)
		{
			stuff[i] = ((Byte)binaryIDs.elementAt(i)).byteValue();
		}

		return stuff;
	}

	public AdCacheManager(ScreenHost host)
	{
		super();

		this.host = host;
	}

	private void waitForLoader()
	{
		if(this.loaderThread != null)
		{
						// wait for previous load to finish up
			if(this.loaderThread.isAlive())
			{
				try
				{
					this.loaderThread.join();
				}
				catch(InterruptedException e)
				{
					throw new RuntimeException
					 (e.toString());
				}
			}

			Throwable t;

			// loaderThread is cleared before the error is thrown, so only this call throws it.
			if((t = this.loaderThread.getError()) != null)
			{
				this.loaderThread = null;

				throw new RuntimeException
				 (t.toString());
			}

			this.loaderThread = null;
		}
	}

	public final void runPending()
	{
		LoaderThread next = null;

		for(Enumeration e = this.cachedAds.elements() ;
		    e.hasMoreElements() ; )

		{
			next = (LoaderThread)e.nextElement();

			// deferred loaders run on the calling thread and stay in cachedAds, so loadAd and
			// selectAdIds keep reading them from memory; a second call runs them again.
			next.run();
		}
	}
}
