package app.server;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import app.common.FileServer;
import app.media.MediaStoreUtils;

import java.io.File;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.nio.ByteOrder;

import mp3.music.download.player.music.search.activity.MediaPlaybackService;

public final class FileCleaner
{
	public static FileServer server;
	public static String ipAddress;

	/**
	 * Starts the server on first use, serves the file's directory too and returns a URL
	 * for the file on port 8090. Any failure returns null.
	 */
	public static String getStreamUrl(MediaPlaybackService mediaPlaybackService, String mediaUri)
	{
		if (server == null)
		{
			startServer(mediaPlaybackService);
		}
		try
		{
			String resolveMediaPath = MediaStoreUtils.resolveMediaPath(mediaPlaybackService, mediaUri);
			// 47 is '/'. For "/music/a.mp3" the root becomes "/music" and the name becomes
			// "a.mp3".
			int lastIndexOf = resolveMediaPath.lastIndexOf(47);
			String fileName = lastIndexOf > 1 ? resolveMediaPath.substring(lastIndexOf + 1) : "";
			String dirPath = lastIndexOf > 1 ? resolveMediaPath.substring(0, lastIndexOf) : ".";
			server.setRootDir(new File(dirPath));
			StringBuilder sb = new StringBuilder();
			sb.append("http://");
			sb.append(ipAddress);
			sb.append(":8090/");
			sb.append(URLEncoder.encode(fileName, "utf-8"));
			return sb.toString();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	public static String getLocalIpAddress(Context ctx)
	{
		try
		{
			WifiInfo connectionInfo = ((WifiManager) ctx.getSystemService("wifi")).getConnectionInfo();
			int ipAddress = connectionInfo.getIpAddress();
			// getIpAddress keeps the first octet in the low byte. Reversing on little-endian hosts
			// puts that octet first in the byte array.
			if (ByteOrder.nativeOrder().equals(ByteOrder.LITTLE_ENDIAN))
			{
				ipAddress = Integer.reverseBytes(ipAddress);
			}
			return InetAddress.getByAddress(BigInteger.valueOf(ipAddress).toByteArray()).getHostAddress();
		}
		catch (Exception ex)
		{
			ex.toString();
			return "";
		}
	}

	public static void startServer(Context ctx)
	{
		// Runs only once an address is read: later calls return at once, and a start failure is
		// swallowed with server already set.
		if (server == null)
		{
			if (ipAddress == null)
			{
				ipAddress = getLocalIpAddress(ctx);
			}
			if (ipAddress.isEmpty())
			{
				ipAddress = null;
				return;
			}
			FileServer fileServer = new FileServer(ipAddress);
			server = fileServer;
			try
			{
				fileServer.start();
			}
			catch (Exception ex)
			{
				ex.getMessage();
			}
		}
	}
}
