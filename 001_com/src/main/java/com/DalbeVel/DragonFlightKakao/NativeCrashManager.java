package com.DalbeVel.DragonFlightKakao;

import android.app.Activity;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.util.Date;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

public class NativeCrashManager
{
	/**
	 * Uploads every .dmp file found in the dump folder. Each upload runs on its own thread, so
	 * this returns before any upload finishes.
	 */
	public static void handleDumpFiles(Activity activity, String url)
	{
		String[] dumpFiles = searchForDumpFiles();

		for (String dumpFile : dumpFiles)
		{
			uploadDumpAndLog(activity, url, dumpFile, "");
		}
	}

	/**
	 * Returns the folder where the dump files are stored
	 */
	public static String getDumpDir()
	{
		// Depends on MainActivity.m_this already being set when this runs; null when there is no
		// external storage.
		final File extDir = MainActivity.m_this.getApplicationContext()
				.getExternalFilesDir(null);
		return (extDir != null) ? extDir.getAbsolutePath() : null;
	}

	/**
	 * Creates a log file in the dump folder
	 * 
	 * @return file name with .faketrace extension, or null on failure
	 */
	public static String createLogFile()
	{
		final Date now = new Date();
		String filename = null;
		try
		{
			// A random UUID gives each log file a distinct name, so repeated calls do not
			// overwrite one another.
			filename = UUID.randomUUID().toString();
			final String extDir = getDumpDir();
			Log.i("Moderato", "NativeCrashManager extDir " + extDir);
			final String path = extDir + "/" + filename + ".faketrace";
			Log.d("Moderato", "Writing unhandled exception to: " + path);
			final BufferedWriter write = new BufferedWriter(new FileWriter(path));
			write.write("Date: " + now + "\n");
			write.write("\n");
			write.write("MinidumpContainer");
			write.flush();
			write.close();
			// The extension is added only after the write succeeds. Any exception makes the method
			// return null instead.
			filename += ".faketrace";
		}
		catch (final Exception e)
		{
			filename = null;
		}

		return filename;
	}

	/**
	 * Uploads the dump file to the error report server, then deletes it
	 */
	public static void uploadDumpAndLog(final Activity activity, final String url,
			final String dumpFilename, final String logFilename)
	{
		// The network request runs off the calling thread, and the caller gets no result or error
		// back.
		final Thread thread = new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					Log.i("Moderato", "uploadDumpAndLog ");
					final DefaultHttpClient httpClient = new DefaultHttpClient();
					final HttpPost httpPost = new HttpPost("http://errorreport.studio.example/post");

					final MultipartEntity entity = new MultipartEntity();
					final String extDir = getDumpDir();
					File file = new File(extDir, dumpFilename);
					final FileBody fileBody = new FileBody(file);
					entity.addPart("attachment0", fileBody);

					// Both the prod and ver fields carry the same url argument.
					entity.addPart("prod",  new StringBody(url));

					entity.addPart("ver", new StringBody(url));

					httpPost.setEntity(entity);
					httpClient.execute(httpPost);
					httpClient.getConnectionManager().shutdown();
				}
				catch (final Exception e)
				{
					Log.i("Moderato", "send Log got exception ");
					e.printStackTrace();
				}
				finally
				{
					// This runs whether the post succeeded or threw.
					new File(getDumpDir(), dumpFilename).delete();
				}
			}
		};
		thread.start();
	}

	/**
	 * Searches .dmp files in the dump folder, provided by getDumpDir()
	 */
	private static String[] searchForDumpFiles()
	{
		final String rootFolder = getDumpDir();

		Log.i("Moderato", "searchForDumpFiles externalFileDir is " + rootFolder);

		String[] result;

		if (rootFolder != null)
		{
			/*
			 * Create and check if directory is available.
			 */
			final File dir = new File(rootFolder + "/");
			// mkdir returns false when the folder already exists. The exists() check tells that
			// case apart from a real failure.
			final boolean created = dir.mkdir();
			if (!created && !dir.exists())
			{
				result = new String[0];
			}
			else
			{
				/* Filter for ".dmp" files. */
				final FilenameFilter filter = new FilenameFilter()
				{
					@Override
					public boolean accept(final File dir, final String name)
					{
						return name.endsWith(".dmp");
					}
				};

				result = dir.list(filter);
			}

		}
		else
		{
			Log.d("Moderato", "Can't search for exception as file path is null.");
			result = new String[0];
		}

		return result;
	}
}
