package com.ixtania.data;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixtania.romancewithkareena.SongScreen;
import com.ixtania.romancewithkareena.VideoScreen;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the content server: the song and video lists, the full stream address of an item and the
 * thumbnails. The lists are read on the caller's thread and set Constant.Error_Code.
 */
public class ParserHelper {

	private Activity mActivity;

	public ParserHelper(Activity mActivity) {
		this.mActivity = mActivity;
	}

	/** Returns the songs, or null when the list could not be read. */
	public Vector<Song> getAudioSongsDetails(String url) {
		JSONArray list = getList(url);
		if (list == null) {
			return null;
		}
		Vector<Song> songs = new Vector<Song>();
		for (int i = 0; i < list.length(); i++) {
			JSONObject item = list.optJSONObject(i);
			Song song = new Song();
			song.Id = item.optInt("id");
			song.TrackName = item.optString("track");
			song.AlbumName = item.optString("album");
			song.SongYear = item.optInt("year");
			song.ThumbImageUrl = item.optString("thumb");
			song.SongUrl = item.optString("url");
			songs.add(song);
		}
		return songs;
	}

	/** Returns the videos, or null when the list could not be read. */
	public Vector<Video> getVideoSongsDetails(String url) {
		JSONArray list = getList(url);
		if (list == null) {
			return null;
		}
		Vector<Video> videos = new Vector<Video>();
		for (int i = 0; i < list.length(); i++) {
			JSONObject item = list.optJSONObject(i);
			Video video = new Video();
			video.Id = item.optInt("id");
			video.TrackName = item.optString("track");
			video.AlbumName = item.optString("album");
			video.VideoYear = item.optInt("year");
			video.ThumbImageUrl = item.optString("thumb");
			video.VideoUrl = item.optString("url");
			videos.add(video);
		}
		return videos;
	}

	/** Looks the song's full stream address up off the UI thread and hands it to SongScreen. */
	public void parseDataForFullAudioSongsFeature(final int id) {
		new Thread() {
			@Override
			public void run() {
				final String streamUrl = getStreamUrl(Constant.FULL_AUDIO_SONG_URL + id);
				mActivity.runOnUiThread(new Runnable() {
					public void run() {
						SongScreen.InAppProcessIsCompleted(streamUrl);
					}
				});
			}
		}.start();
	}

	/** Looks the video's full stream address up off the UI thread and hands it to VideoScreen. */
	public void parseDataForFullVideoSongsFeature(final int id) {
		new Thread() {
			@Override
			public void run() {
				final String streamUrl = getStreamUrl(Constant.FULL_VIDEO_SONG_URL + id);
				mActivity.runOnUiThread(new Runnable() {
					public void run() {
						VideoScreen.InAppProcessIsCompleted(streamUrl);
					}
				});
			}
		}.start();
	}

	/** Returns the image at url, or null when it could not be read. */
	public static Bitmap DownloadThumbImage(String url) {
		try {
			InputStream in = new URL(url).openStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			return null;
		}
	}

	private JSONArray getList(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Constant.Error_Code = 2;
				return null;
			}
			JSONArray list = new JSONArray(readAll(conn.getInputStream()));
			Constant.Error_Code = 1;
			return list;
		} catch (JSONException e) {
			Constant.Error_Code = 2;
		} catch (IOException e) {
			Constant.Error_Code = 3;
		}
		return null;
	}

	/** Returns the "url" of the server's reply, or "Exception" when the lookup fails. */
	private String getStreamUrl(String address) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				return new JSONObject(readAll(conn.getInputStream())).getString("url");
			}
		} catch (Exception e) {
		}
		return "Exception";
	}

	private static String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}
}
