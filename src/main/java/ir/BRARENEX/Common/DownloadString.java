/*
 * Fetches a URL and returns only the first line of the response body, with connect and read
 * timeouts of 50 seconds each.
 */
package ir.BRARENEX.Common;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

public class DownloadString {
	public String fetch(String apiUrl) throws IOException {
		URL jsonUrl = null;
		jsonUrl = new URL(apiUrl);
        URLConnection dc = jsonUrl.openConnection();
        dc.setConnectTimeout(50000);
        dc.setReadTimeout(50000);
        BufferedReader inputStream = new BufferedReader(new InputStreamReader(dc.getInputStream()));
        // Only one line is read; readLine returns null if the body is empty.
        String jsonResult = inputStream.readLine();
        return jsonResult;
	}
}
