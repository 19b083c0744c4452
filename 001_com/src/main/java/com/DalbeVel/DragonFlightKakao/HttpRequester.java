/*
 * Runs one HTTP request on a background thread and reports the result to native code through
 * MainActivity callbacks keyed by the caller's handle. A caller first picks the request with one
 * of the Set methods, which fill the fields, and then executes the task. doInBackground reads
 * those fields and either sends a GET or form POST, passing the response text straight to native
 * code, or streams a download to a temp file and renames it into place. m_succeed and m_content,
 * set in the background, decide in onPostExecute whether the failure callback or an empty success
 * callback is sent. Each instance serves one request, since an AsyncTask runs only once.
 */
package com.DalbeVel.DragonFlightKakao;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.zip.CRC32;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

class HttpRequester extends AsyncTask<String,Void,Void>  {				
	
	private String Error = null;
	/**
	 * Stays null for downloads and becomes the response text for GET and POST; onPostExecute uses
	 * null to spot a successful download.
	 */
	private String m_content = null;
	private String m_type = "";
	private int m_handle = 0;
	private String m_address = "";
	private String m_data = "";
	private String m_filename = "";
	/**
	 * Starts at 1, meaning success; every failure path sets 0 and nothing sets it back.
	 */
	private int m_succeed = 1;
	/**
	 * 1 means a binary download must match m_checksumString; any other value skips the check.
	 */
	private int m_needToCheckChecksum = 0;
	private String m_checksumString = "";
	private String m_additionalParam = "";

	private final HttpClient Client;
	
	public HttpRequester()
	{
		HttpParams httpParameters = new BasicHttpParams();
		// Waits at most 3 s to connect and 5 s for data on the socket; a timeout surfaces as an
		// IOException and ends as a failure.
		HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);
		HttpConnectionParams.setSoTimeout(httpParameters, 5000);

		Client = new DefaultHttpClient(httpParameters);
	}

	/**
	 * These fields are read by doInBackground on the worker thread, so a Set method must be called
	 * before execute.
	 */
	public void SetGET(int handle, String address)
	{
		m_type = "GET";
		m_handle = handle;
		m_address = address;
	}

	/**
	 * data is a raw key=value&key=value string; an empty one makes the POST fail without sending.
	 */
	public void SetPOST(int handle, String address, String data)
	{
		m_type = "POST";
		m_handle = handle;
		m_address = address;
		m_data = data;
	}
    
    /**
     * A plain download goes to the external cache directory and is never checksummed.
     */
    public void SetDownload(int handle, String address, String filename)
    {
    	m_type = "DOWNLOAD";
    	m_handle = handle;
    	m_address = address;
    	m_filename = filename;
    	m_needToCheckChecksum = 0;
    }
    
    /**
     * A binary download goes to the external files directory; with needToCheckChecksum 1,
     * checksumString must equal the decimal CRC32 of the decoded body, and it is also sent to the
     * server as a query parameter.
     */
    public void SetDownloadBinary(int handle, String address, String filename, int needToCheckChecksum, String checksumString, String additionalParam)
    {
    	Log.i("Moderato", "DownloadBinary " + filename);
    	m_type = "DOWNLOAD_BINARY";
    	m_handle = handle;
    	m_address = address;
    	m_filename = filename;
    	m_needToCheckChecksum = needToCheckChecksum;
    	m_checksumString = checksumString;
    	m_additionalParam = additionalParam;
    }
	
    @Override	        
    protected void onPreExecute() {				
    }				
    @Override	
    protected Void doInBackground(String... urls) {
    	if ("DOWNLOAD" == m_type || "DOWNLOAD_BINARY" == m_type)
    	{
    		try
    		{
    			if ("DOWNLOAD" == m_type || "DOWNLOAD_BINARY" == m_type)
    			{
	                // Both the final and the temp name must resolve inside the target directory,
	                // so a name such as ../x is refused and counts as a failure.
	                if (m_filename.length() > 0 && m_address.length() > 0 && isInDownloadDirectory(m_filename) && isInDownloadDirectory(m_filename + "tmp"))
	                {
	                	 // first download filename to temp file
		    			String TempFileName;
		    			String OriginalFileName;
		    			if ("DOWNLOAD" == m_type)
		    			{
		    				TempFileName = MainActivity.m_this.getExternalCacheDir() + "/" + m_filename + "tmp";
		    				OriginalFileName = MainActivity.m_this.getExternalCacheDir() + "/" + m_filename;
		    			}
		    			else
		    			{
		    				TempFileName = MainActivity.m_this.getExternalFilesDir(null) + "/" + m_filename + "tmp";	
		    				OriginalFileName = MainActivity.m_this.getExternalFilesDir(null) + "/" + m_filename;
		    			}
	                	String finalAddress = m_address;
	                	boolean additionalParamAdded = false;
	                	if (m_needToCheckChecksum == 1)
	                	{
	                		if (!additionalParamAdded)
	                		{
	                			additionalParamAdded = true;
	                			finalAddress += "?";
	                		}
	                		finalAddress += "checksum=";
	                		finalAddress += m_checksumString;
	                	}
	                	if (!m_additionalParam.equals(""))
	                	{
	                		if (!additionalParamAdded)
	                		{
	                			additionalParamAdded = true;
	                			finalAddress += "?";
	                		}
	                		else
	                		{
	                			finalAddress += "&";
	                		}
	                		finalAddress += m_additionalParam;
	                	}
	                	Log.i("Moderato", finalAddress);
	                	HttpUriRequest httpGet = new HttpGet(finalAddress);
	                    // This asks for gzip, but the body is unwrapped below only when the
	                    // response says it is gzip.
	                    httpGet.addHeader("Accept-Encoding", "gzip");
	                    httpGet.addHeader("User-Agent", MainActivity.nativeGetUserAgent());
	                	
	                	HttpResponse response;
	            		InputStream in = null;
	            		OutputStream out = null;
	            		CRC32 crc = new CRC32();
	            		crc.reset();
	            		
	        			response = Client.execute(httpGet);
	        			// An error status is a failure; its page is not written as the file.
	        			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
	        				throw new IOException("status " + response.getStatusLine().getStatusCode());
	            		// Becomes true only when the read loop reaches end of stream; an exception
	            		// there leaves it false and reaches the outer catch after the finally
	            		// block.
	            		boolean completed = false;
	                    try {
	                        in = response.getEntity().getContent();
	        
	                        Header contentEncoding = response.getFirstHeader("Content-Encoding");
	                        if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
	                            in = new GZIPInputStream(in);
	                        }
	        
	                        File file = new File(TempFileName);
	                        out = new FileOutputStream(file);
	        
	                        byte[] buffer = new byte[4096];
	                        int c;
	                        // Copies in 4096-byte chunks; read returns -1 at end of stream, and c
	                        // may be smaller than the buffer.
	                        while ((c = in.read(buffer, 0, buffer.length)) != -1)
	                        {
	                            out.write(buffer, 0, c);
	                            // The CRC covers the bytes after gzip decoding, which are the same
	                            // bytes written to the file.
	                            if ("DOWNLOAD_BINARY" == m_type && m_needToCheckChecksum == 1)
	                            	crc.update(buffer, 0, c);
	                        }
	                        completed = true;
	                    } finally {
	                        if (out != null) {
	                            out.flush();
	                            out.close();
	                        }
		                    if (in != null) {
	                            in.close();
	                        }
	                        // Only a download read to its end is renamed; a partly written temp file
	                        // stays under its temp name.
	                        int renameFlag = completed ? 1 : 0;
	                        if ("DOWNLOAD_BINARY" == m_type && m_needToCheckChecksum == 1)
	                        {
	                        	// getValue() holds the unsigned 32-bit CRC in a long, so the
	                        	// string is decimal with no sign, e.g. 4000000000 rather than a
	                        	// negative number.
	                        	String downloadedChecksum = String.valueOf(crc.getValue());
	                            // A mismatch keeps the data under its temp name and reports
	                            // failure even though the whole body was read.
	                            if (!m_checksumString.equals(downloadedChecksum))
	                            {
	                                renameFlag = 0;
	                                m_succeed = 0;
	                            }
	                        }
	                        if (renameFlag == 1)
	                        {
		                        // The rename happens only on success, so a failed download never
		                        // touches the file at OriginalFileName.
		                        File from = new File(TempFileName);
		                        final File to = new File(OriginalFileName);
		                        from.renameTo(to);
	                        }
	                    }
	                }
	                else
	                {
	                	// An empty address, an empty name or a name outside the directory fails
	                	// without sending any request.
	                	m_succeed = 0;
	                }
    			}
    		}
    		catch(Exception e)
    		{
    			// Any exception from the request, the stream or the file, including the non-200
    			// status, ends here as a failure.
    			m_succeed = 0;
    			Log.i("Moderato", "download failed!! " + e.toString());
    		}
    	}
    	else
    	{			
    		try{
    			if ("GET" == m_type)
    			{
    				if (m_address.length() > 0)
    				{
    					HttpGet httpGet = new HttpGet(m_address);
    					httpGet.addHeader("Accept-Encoding", "gzip");
    					// no-cache asks caches on the way to revalidate rather than serve a stored
    					// copy.
    					httpGet.addHeader("Cache-Control", "no-cache");
    					httpGet.addHeader("User-Agent", MainActivity.nativeGetUserAgent());
    					
    					HttpResponse response = Client.execute(httpGet);

    					InputStream in = response.getEntity().getContent();
	                    Header contentEncoding = response.getFirstHeader("Content-Encoding");
	                    if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip"))
	                    {
	                        in = new GZIPInputStream(in);
	                    }
    					m_content = "";
    					BufferedReader bReader = new BufferedReader(new InputStreamReader(in));
    					StringBuilder sb = new StringBuilder();
    					for (;;) 
    					{
    						// readLine drops the line breaks, so a body of two lines a and b
    						// arrives as ab.
    						String line = bReader.readLine();
    						if (line == null)
    							break;
    						sb.append(line);
    					}
    					bReader.close();
    					m_content = sb.toString();

    					// The callback fires from the worker thread right away; m_content is now
    					// non-null, so onPostExecute sends no second callback.
    					MainActivity.nativeOnReceivedHttpRequest(m_handle, m_content, m_content.length());
    					return null;
    				}
    				else
    				{
    					// An empty address fails without sending any request.
    					m_succeed = 0;
    				}
    			}
    			else if("POST" == m_type)
    			{
    				// Both the address and the data must be non-empty.
    				if (m_address.length() > 0 && m_data.length() > 0) 
    				{
    					HttpPost httpPost = new HttpPost(m_address);
    					httpPost.addHeader("Accept-Encoding", "gzip");
    					httpPost.addHeader("User-Agent", MainActivity.nativeGetUserAgent());
    					
    					ArrayList<NameValuePair> Arguments= new ArrayList<NameValuePair>();
    					String inputData = m_data;
    					String tempKeyString = "";
    					String tempValueString = "";
    					boolean isKey = true;
    					// Splits m_data on & and =, keeping a pair only if both key and value are
    					// non-empty; e.g. a=1&b=&c=3 gives a=1 and c=3, and a=1=2 gives value 12
    					// because each = only switches to the value.
    					for (int i=0;i<inputData.length();++i)
    					{
    						if ('&' == inputData.charAt(i))
    						{
    							if (tempKeyString.length() > 0 && tempValueString.length() > 0)
    							{
    								Arguments.add(new BasicNameValuePair(tempKeyString, tempValueString));
    							}
    							isKey = true;
    							tempKeyString = "";
    							tempValueString = "";
    						}
    						else if ('=' == inputData.charAt(i))
    						{
    							isKey = false;
    						}
    						else
    						{
    							if (isKey)
    							{
    								tempKeyString += inputData.charAt(i);
    							}
    							else
    							{
    								tempValueString += inputData.charAt(i);
    							}
    						}
    					}
    					if (tempKeyString.length() > 0 && tempValueString.length() > 0)
    					{
							Arguments.add(new BasicNameValuePair(tempKeyString, tempValueString));
    					}

    					// Values are taken as raw text and form-encoded here as UTF-8.
    					UrlEncodedFormEntity entityRequest = new UrlEncodedFormEntity(Arguments, HTTP.UTF_8);
    					httpPost.setEntity(entityRequest);
    					httpPost.addHeader("Accept-Encoding", "gzip");
    					
    					HttpResponse response = Client.execute(httpPost);

    					InputStream in = response.getEntity().getContent();
	                    Header contentEncoding = response.getFirstHeader("Content-Encoding");
	                    if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip"))
	                    {
	                        in = new GZIPInputStream(in);
	                    }
    					m_content = "";
    					BufferedReader bReader = new BufferedReader(new InputStreamReader(in));
    					StringBuilder sb = new StringBuilder();
    					for (;;) 
    					{
    						String line = bReader.readLine();
    						if (line == null)
    							break;
    						sb.append(line);
    					}
    					bReader.close();
    					m_content = sb.toString();

    					MainActivity.nativeOnReceivedHttpRequest(m_handle, m_content, m_content.length());
    					return null;
    				}
    				else
    				{
    					m_succeed = 0;
    				}
    			}
			} catch (ClientProtocolException e) {
                // ClientProtocolException is a kind of IOException, so it has to be caught first
                // to get its own log line.
                Log.i("Moderato", m_address + m_filename + " ClientProtocolException " + e.toString());
    			m_succeed = 0;
	        } catch (IOException e) {
                Log.i("Moderato", m_address + m_filename + " IOException " + e.toString());
	        	m_succeed = 0;
	        }
    
    	}
    	return null;	
    }
    

	/**
	 * Resolves both paths canonically, following .. segments, and accepts only a name strictly
	 * below the directory; e.g. with base /x/cache, a/b passes while ../a and an empty name do
	 * not. It reads m_type, so a Set method must run first.
	 */
	private boolean isInDownloadDirectory(String name) throws IOException
	{
		File base = ("DOWNLOAD" == m_type) ? MainActivity.m_this.getExternalCacheDir() : MainActivity.m_this.getExternalFilesDir(null);
		String basePath = new File(String.valueOf(base)).getCanonicalPath();
		String targetPath = new File(String.valueOf(base) + "/" + name).getCanonicalPath();
		// The separator is appended so that a sibling path such as /x/cache2/f fails despite
		// sharing the prefix /x/cache.
		return targetPath.startsWith(basePath + File.separator);
	}

	/**
	 * Runs on the UI thread after doInBackground returns.
	 */
	@Override			
	protected void onPostExecute(Void unused) {					
		if (Error != null)
		{					
			System.out.println(Error);					
		}
		else
		{
			// A failure sends only the failure callback; a download's success sends an empty one.
			if(m_succeed == 0)
			{
				MainActivity.nativeOnFailedToReceiveHttpRequest(m_handle);
			}
			else if(m_content == null)
			{
				MainActivity.nativeOnReceivedHttpRequest(m_handle, "", 0);
			}
			
		}
	}		
}
