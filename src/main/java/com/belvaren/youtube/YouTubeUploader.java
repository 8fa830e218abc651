/*
 * Talks to the server in two blocking HTTP steps. login posts a form-encoded ClientLogin request
 * and reads the token from the Auth line of the reply; upload sends that token with one
 * multipart/related body that holds an Atom entry and the video file. It then parses the reply
 * with PlayerUrlHandler to get the watch URL. The entry is built from the app name and the
 * keywords given to the constructor. Each call opens its own connection and disconnects it in a
 * finally block.
 */
package com.belvaren.youtube;

import android.content.Context;

import com.belvaren.talkingspunya.R;
import com.belvaren.youtube.cache.PlayerUrlHandler;
import com.belvaren.youtube.util.AppInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import javax.xml.parsers.SAXParserFactory;

/**
 * Signs in with ClientLogin and uploads a video with a GData direct upload to the server named by
 * R.string.server_url. Both calls block, so run them off the UI thread.
 */
public class YouTubeUploader {

	private static final String TAG = YouTubeUploader.class.getSimpleName();

	/**
	 * Separates the parts of the upload body; the same value goes into the Content-Type header and
	 * into head and tail, so all three must match.
	 */
	private static final String BOUNDARY = "f93dcbA3";

	private final String[] keywords;

	private final AppInfo appInfo;

	public YouTubeUploader(String[] keywords, AppInfo appInfo) {
		this.keywords = keywords;
		this.appInfo = appInfo;
	}

	/**
	 * @return the Auth token, or null when the server refuses the name and password.
	 */
	public final String login(Context context, String username, String password) throws IOException {
		// Each value is URL-encoded, so an & or = inside a password can't split the form into
		// extra fields.
		String form = "accountType=HOSTED_OR_GOOGLE"
				+ "&Email=" + URLEncoder.encode(username, "UTF-8")
				+ "&Passwd=" + URLEncoder.encode(password, "UTF-8")
				+ "&service=youtube"
				+ "&source=" + URLEncoder.encode(context.getPackageName(), "UTF-8");
		// The length is taken from the bytes, not the characters, because fixed-length streaming
		// counts bytes; a name with "é" counts two bytes in UTF-8.
		byte[] body = form.getBytes("UTF-8");

		URL url = new URL(context.getString(R.string.server_url) + "/accounts/ClientLogin");
		HttpURLConnection uc = (HttpURLConnection) url.openConnection();
		try {
			uc.setDoOutput(true);
			uc.setRequestMethod("POST");
			uc.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// With a fixed length the body is streamed without buffering; writing a different
			// number of bytes than announced makes the request fail.
			uc.setFixedLengthStreamingMode(body.length);
			OutputStream out = uc.getOutputStream();
			out.write(body);
			out.close();

			// A refused name or password comes back as a non-200 code and gives null, while
			// network errors throw IOException to the caller.
			if (uc.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			// The answer is lines of name=value; the token is the Auth line.
			BufferedReader reader = new BufferedReader(new InputStreamReader(uc.getInputStream(), "UTF-8"));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					if (line.startsWith("Auth=")) {
						// A line "Auth=abc " gives the token "abc".
						return line.substring("Auth=".length()).trim();
					}
				}
			} finally {
				reader.close();
			}
			return null;
		} finally {
			uc.disconnect();
		}
	}

	/**
	 * Sends the Atom entry (title, category, keywords; private for debuggable builds) and the
	 * video as one multipart/related request.
	 *
	 * @return the watch URL from the answer's media:player, or null when the upload is refused.
	 */
	public final String upload(Context context, String authToken, String filePath) throws IOException {
		File file = new File(filePath);
		// head holds the opening boundary, the entry part with its header, and then the video
		// part's headers ending in a blank line, so the file bytes follow directly.
		byte[] head = ("--" + BOUNDARY + "\r\n"
				+ "Content-Type: application/atom+xml; charset=UTF-8\r\n\r\n"
				+ buildEntry(context.getString(R.string.app_name)) + "\r\n"
				+ "--" + BOUNDARY + "\r\n"
				+ "Content-Type: video/mp4\r\n"
				+ "Content-Transfer-Encoding: binary\r\n\r\n").getBytes("UTF-8");
		// tail ends the file part with CRLF and closes the body with the boundary followed by
		// "--"; it is 16 bytes.
		byte[] tail = ("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8");

		URL url = new URL(context.getString(R.string.server_url) + "/feeds/api/users/default/uploads");
		HttpURLConnection uc = (HttpURLConnection) url.openConnection();
		try {
			uc.setDoOutput(true);
			uc.setRequestMethod("POST");
			uc.setRequestProperty("Authorization", "GoogleLogin auth=" + authToken);
			uc.setRequestProperty("GData-Version", "2");
			uc.setRequestProperty("Slug", file.getName());
			uc.setRequestProperty("Content-Type", "multipart/related; boundary=\"" + BOUNDARY + "\"");
			// Example: a 600-byte head, a 1,000,000-byte file and the 16-byte tail announce
			// 1,000,616 bytes.
			uc.setFixedLengthStreamingMode((int) (head.length + file.length() + tail.length));

			OutputStream out = uc.getOutputStream();
			out.write(head);
			InputStream in = new FileInputStream(file);
			try {
				// The file is copied 10 KB at a time, so the whole video is never held in memory.
				byte[] buffer = new byte[10 * 1024];
				int count;
				while ((count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
				}
			} finally {
				in.close();
			}
			out.write(tail);
			out.close();

			int code = uc.getResponseCode();
			// 201 Created and 200 OK both count as accepted; any other code gives null.
			if (code != HttpURLConnection.HTTP_CREATED && code != HttpURLConnection.HTTP_OK) {
				return null;
			}
			PlayerUrlHandler handler = new PlayerUrlHandler();
			InputStream answer = uc.getInputStream();
			try {
				// Any parser error, including malformed XML, is caught below and turned into null.
				SAXParserFactory.newInstance().newSAXParser().parse(answer, handler);
			} catch (Exception e) {
				// an answer that can't be read has no watch URL
				return null;
			} finally {
				answer.close();
			}
			return handler.getPlayerUrl();
		} finally {
			uc.disconnect();
		}
	}

	private String buildEntry(String title) {
		StringBuilder words = new StringBuilder();
		// Keywords {"cat", "funny"} give "cat, funny"; an empty array gives an empty keywords
		// element.
		for (String keyword : keywords) {
			if (words.length() > 0) {
				words.append(", ");
			}
			words.append(keyword);
		}
		return "<?xml version=\"1.0\"?>"
				+ "<entry xmlns=\"http://www.w3.org/2005/Atom\" xmlns:media=\"http://search.yahoo.com/mrss/\""
				+ " xmlns:yt=\"http://gdata.youtube.com/schemas/2007\">"
				+ "<media:group>"
				+ "<media:title type=\"plain\">" + escape(title) + "</media:title>"
				+ "<media:category scheme=\"http://gdata.youtube.com/schemas/2007/categories.cat\">Entertainment</media:category>"
				+ "<media:keywords>" + escape(words.toString()) + "</media:keywords>"
				+ (appInfo.isDebuggable() ? "<yt:private/>" : "")
				+ "</media:group>"
				+ "</entry>";
	}

	private static String escape(String s) {
		// & is replaced first, so the & of entities added later is not escaped again: "a<b" gives
		// "a&lt;b", not "a&amp;lt;b".
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
