/*
 * Does a GET with 10-second connect and read timeouts and copies the whole body into memory in 1
 * KB chunks. The connection is disconnected on every path, including thrown errors.
 */
package com.telrelix.PaymentSdkV2.Payments.Sms.Mix;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP GET. Returns the body of a 200 answer, else null.
 */
public class HttpConnUtil
{
	public static byte[] getConnectionResponse(String url) throws IOException
	{
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		try
		{
			// Any status other than 200 gives null, while network errors propagate as IOException.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			while ((n = in.read(buf)) != -1)
				out.write(buf, 0, n);
			in.close();
			return out.toByteArray();
		}
		finally
		{
			conn.disconnect();
		}
	}
}
