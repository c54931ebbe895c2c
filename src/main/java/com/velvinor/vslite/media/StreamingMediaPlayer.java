/*
 * Plays an ad from a URL while it is still downloading. A worker thread writes the HTTP stream to
 * lastStreamedAD.mp3 in the cache directory and, after every chunk, posts a check to the Handler's
 * thread. That check starts a MediaPlayer on a copy of the partial file once enough data has
 * arrived. When playback nears the end of that copy, it copies the grown download into the other
 * of two playingAD files, rebuilds the player and seeks back to the same position. Errors and
 * final completion are reported to the StreamingMediaHandler, and the finished download stays
 * cached so repeatLastAD can replay it.
 */
package com.velvinor.vslite.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.velvinor.vslite.VSLogger;
import com.velvinor.vslite.httpcom.InvalidAPIKeyException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class StreamingMediaPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	private static final String TAG = "StreamingMediaPlayer";
	
	/**
	 * Integer arithmetic gives 960 / 8 = 120, compared against totalKbRead, so playback waits for
	 * about 120,000 bytes.
	 */
	private static final int INTIAL_KB_BUFFER = 96 * 10 / 8;

	private Context context;
	private MediaPlayer mediaPlayer;
	private int totalKbRead = 0;

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this object, so
	 * construction needs a thread with a Looper, and every posted check and buffer switch runs
	 * there.
	 */
	private final Handler handler = new Handler();

	private int counter = 0;

	/**
	 * Set only once the whole file is written, or for a replay; until then onCompletion ignores
	 * reaching the end of a partial buffer.
	 */
	private boolean hasFinishedDownloading;
	

	private File downloadingMediaFile;

	// Delivers errors raised on the download thread to the handler's thread
	private Handler messageHandler = new Handler() {

		public void handleMessage(Message message) {
			super.handleMessage(message);
			fireMediaStreamError(message.what);
		};

	};

	private StreamingMediaHandler mediaHandler;

	public StreamingMediaPlayer(Context context,
			StreamingMediaHandler mediaHandler) {
		this.context = context;
		this.mediaHandler = mediaHandler;
	}

	public void startStreaming(final String mediaUrl) {
		// Resetting counter makes the first buffer file playingAD1.mp3, because incerementCounter
		// advances before the name is built, and later switches alternate between 0 and 1.
		counter = 0;
		hasFinishedDownloading = false;
		Runnable r = new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				try {
					downloadAudioIncrement(mediaUrl);
				} catch (InvalidAPIKeyException ivk) {
					VSLogger.writeLog(TAG,
                            "Unable to initialize the MediaPlayer for fileUrl = " + mediaUrl);
                    // invalid API key
                    errorOccurred(22);
                    return;
				} catch (IOException e) {
					VSLogger.writeLog(TAG,
							"Unable to initialize the MediaPlayer for fileUrl = " + mediaUrl);
					// no usable response
					errorOccurred(20);
					return;
				} 
				finally {
					Looper.myLooper().quit();
					Looper.loop();
				}
			}
		};

		new Thread(r).start();
	}

	public void downloadAudioIncrement(String AdUrl) throws IOException {

		final HttpURLConnection cn = (HttpURLConnection) new URL(AdUrl)
				.openConnection();
		cn.setConnectTimeout(1*1000);
		cn.setReadTimeout(3*1000);
		cn.connect();
		// A 403 response throws InvalidAPIKeyException, which startStreaming reports as code 22
		// instead of the generic 20.
		if(cn.getResponseCode()==HttpURLConnection.HTTP_FORBIDDEN)
			throw new InvalidAPIKeyException();
		InputStream stream = cn.getInputStream();
		if (stream == null) {
			VSLogger.writeLog(TAG,"Unable to create InputStream for AD Url : " + AdUrl);
			throw new IOException("Stream null");
		}

		// Every stream writes to this one cache file, so a new download replaces the ad that
		// isLastADPresent and repeatLastAD look for.
		downloadingMediaFile = new File(context.getCacheDir(), "lastStreamedAD.mp3");
		if (downloadingMediaFile.exists()) {
			downloadingMediaFile.delete();
		}

		// Create a new file to stream the data to
		FileOutputStream out = new FileOutputStream(downloadingMediaFile);
		final byte buf[] = new byte[2048];
		int totalBytesRead = 0, incrementalBytesRead = 0;

		do {

			final int numread = stream.read(buf);
			if (numread <= 0)
				break;
			out.write(buf, 0, numread);
			totalBytesRead += numread;
			incrementalBytesRead += numread;
			// Kilobytes here are thousands of bytes, truncated: 125,999 bytes gives 125.
			totalKbRead = totalBytesRead / 1000;

			// Posted after every chunk, so many checks can queue on the Handler's thread, and each
			// reads the latest totalKbRead rather than the value at posting time.
			testMediaBuffer();
		} while (true);

		// A stream shorter than 120 KB never satisfies the posted start check, so its player is
		// started here on the download thread once the data ends.
		if (totalKbRead < INTIAL_KB_BUFFER)
			startMediaPlayer();
		stream.close();
		out.close();
		fireDataFullyLoaded();
	}

	private void testMediaBuffer() {

		Runnable updater = new Runnable() {
			public void run() {
				if (mediaPlayer == null) {
					// Only create the MediaPlayer once we have the minimum
					// buffered data
					if (totalKbRead >= INTIAL_KB_BUFFER) {
						startMediaPlayer();
					}
				} else {
					// A swap is triggered when 1000 ms or less of the copied data remains
					// unplayed.
					if (mediaPlayer.getDuration()
							- mediaPlayer.getCurrentPosition() <= 1000) {
						transferBufferToMediaPlayer();
					}
				}
			}

		};
		handler.post(updater);
	}

	private void startMediaPlayer() {
		try {
			File bufferedFile = new File(context.getCacheDir(),
					"playingAD" + incerementCounter() + ".mp3");
			
			// copy the media file to another file and then play from that 
			// file so that the download can keep writing to the other file
			moveFile(downloadingMediaFile, bufferedFile);

			mediaPlayer = createMediaPlayer(bufferedFile);
			mediaPlayer.start();

		} catch (IOException e) {
			VSLogger.writeLog(TAG,"Error initializing the MediaPlayer");
			// media streaming error
			errorOccurred(36);
			return;
		} catch (IllegalStateException e) {
			VSLogger.writeLog(TAG,"Error starting the MediaPlayer");
			errorOccurred(36);
			return;
		}
	}

	// Alternates between the two playback buffer files
	private int incerementCounter() {
		counter++;
		if(counter >= 2)
			counter = 0;
		return counter;
	}
	private MediaPlayer createMediaPlayer(File mediaFile)
			throws IOException {
		MediaPlayer mPlayer = new MediaPlayer();
		mPlayer.setOnErrorListener(this);
		mPlayer.setOnCompletionListener(this);

		FileInputStream fis = new FileInputStream(mediaFile);
		// The data source is bound through the descriptor, so the stream can be closed before
		// prepare, which loads the file synchronously.
		mPlayer.setDataSource(fis.getFD());
		fis.close();
		mPlayer.prepare();
		return mPlayer;
	}

	private void transferBufferToMediaPlayer() {
		try {
			// Built from counter before it advances, so this names the file now playing, which is
			// deleted only after the new player has started.
			File oldBufferedFile = new File(context.getCacheDir(),
					"playingAD" + counter + ".mp3");
			File bufferedFile = new File(context.getCacheDir(),
					"playingAD" + incerementCounter() + ".mp3");
			bufferedFile.deleteOnExit();
			
			// copy the media file to another file and then play from that 
			// file so that the download can keep writing to the other file
			moveFile(downloadingMediaFile, bufferedFile);
			

			if (mediaPlayer != null) {
				// The position is read before the old player is released and then restored on the
				// new one, so playback continues from the same point over the larger file.
				int curPosition = mediaPlayer.getCurrentPosition();
				finializeMediaPlayer();
				mediaPlayer = createMediaPlayer(bufferedFile);
				mediaPlayer.seekTo(curPosition);
				mediaPlayer.start();

			}

			oldBufferedFile.delete();
		} catch (Exception e) {
			VSLogger.writeLog(TAG, "Error updating to newly loaded content");
			errorOccurred(36);
		}
	}

	private void fireDataFullyLoaded() {
		Runnable updater = new Runnable() {
			public void run() {
				// Setting the flag before the final transfer lets onCompletion release the player
				// and report completion when this complete copy ends.
				hasFinishedDownloading = true;
				transferBufferToMediaPlayer();
			}
		};
		handler.post(updater);
	}

	public void interrupt() {
		if (mediaPlayer != null)
			finializeMediaPlayer();
	}

	private void finializeMediaPlayer() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/**
	 * Copies the bytes and leaves the source file in place, overwriting any existing destination;
	 * a missing source throws IOException.
	 */
	public void moveFile(File fromLocation, File toLocation) throws IOException {
		if (!fromLocation.exists()) {
			throw new IOException("Old location does not exist when transferring "
					+ fromLocation.getPath()
					+ " to "
					+ toLocation.getPath());
		}
		BufferedInputStream reader = new BufferedInputStream(
				new FileInputStream(fromLocation));

		BufferedOutputStream writer = new BufferedOutputStream(
				new FileOutputStream(toLocation, false));
		try {
			byte[] buff = new byte[8192];
			int numChars;
			while ((numChars = reader.read(buff, 0, buff.length)) != -1) {
				writer.write(buff, 0, numChars);
			}
		} catch (IOException ex) {
			throw new IOException("IOException when transferring "
					+ fromLocation.getPath() + " to "
					+ toLocation.getPath());
		} finally {
			if (reader != null) {
				try {
					writer.close();
					reader.close();
				} catch (IOException ex) {
					throw new IOException("IOException when transferring "
							+ fromLocation.getPath()
							+ " to "
							+ toLocation.getPath());
				}
			}
		}
	}

	public void repeatLastAD() {
		try {
			File lastStreamedFile = new File(context.getCacheDir(), "lastStreamedAD.mp3");
			// Marked finished up front so that onCompletion releases the player and reports
			// completion at the end of the cached file.
			hasFinishedDownloading = true;
			mediaPlayer = createMediaPlayer(lastStreamedFile);
			mediaPlayer.start();
		} catch (IOException e) {
			VSLogger.writeLog(TAG,"Error initializing the MediaPlayer");
			fireMediaStreamError(36);
			return;
		} catch (IllegalStateException e) {
			VSLogger.writeLog(TAG,"Error starting the MediaPlayer");
			fireMediaStreamError(36);
			return;
		}
		
	}

	public boolean isLastADPresent() {
		File lastStreamedFile = new File(context.getCacheDir(), "lastStreamedAD.mp3");
		return lastStreamedFile.exists();
	}

	public boolean onError(MediaPlayer mp, int what, int extra) {
		VSLogger.writeLog(TAG, 
				"Error in MediaPlayer: (" + what + ") with extra (" + extra + ")");
		finializeMediaPlayer();
		fireMediaStreamError(36);
		return false;
	}

	public void onCompletion(MediaPlayer mp) {
		// A completion while the download is still running means the player hit the end of a
		// partial copy; it is kept for the next posted check or fireDataFullyLoaded to replace.
		if(hasFinishedDownloading) {
			VSLogger.writeLog(TAG, "Finished playing the AD");
			finializeMediaPlayer();
			if(mediaHandler != null)
				mediaHandler.onMediaStreamComplete();
		}
	}
	
	private void fireMediaStreamError(int errorCode) {
		if(mediaHandler != null)
			mediaHandler.onMediaStreamError(errorCode);
	}
	
	private void errorOccurred(int errorCode) {
		// startMediaPlayer and transferBufferToMediaPlayer also use this path, so their errors
		// reach fireMediaStreamError through the message queue even when they already run on the
		// Handler's thread.
		Message msg = Message.obtain();
		msg.what = errorCode;
		messageHandler.sendMessage(msg);
	}
	

}
