/*
 * Captures microphone audio as 16-bit mono PCM at 8000 Hz on its own thread and hands each chunk
 * read to the activity's native audio input until the thread is interrupted. The recorder is
 * static, so all instances share it. It is released and set to null after a stop, a failed
 * initialisation or an exception, so the next run builds a new one. init must be called before
 * start, because the permission check uses the activity.
 */
package com.nortevio;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import java.util.Arrays;

class AudioRecordThread extends Thread {
	static AudioRecord m_audioRecord;
	static final int frequency = 8000;
	static final int channelConfiguration = AudioFormat.CHANNEL_IN_MONO;
	static final int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
	private GameActivity m_myGameActivity = null;

	public void init(GameActivity activity) {
		m_myGameActivity = activity;
	}

	@Override
	public void run() {
		try {
			Log.i("myaudio", "start");
			if (m_audioRecord == null) {
				// Without the RECORD_AUDIO permission the thread ends quietly and no recorder is
				// created.
				if (ActivityCompat.checkSelfPermission(m_myGameActivity, Manifest.permission.RECORD_AUDIO) !=  PackageManager.PERMISSION_GRANTED) {
					return;
				}
				m_audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, frequency,
						channelConfiguration, audioEncoding,
						4096 + 704 );
			}
			if (m_audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
				m_audioRecord.release();
				m_audioRecord = null;
				return;
			}
			// The buffer holds 4096+704 = 4800 bytes, which is 2400 16-bit samples, or 0.3 s of
			// audio at 8000 Hz mono.
			byte[] audioBuffer = new byte[4096+704];
			m_audioRecord.startRecording();
			while (!this.isInterrupted()) {
				int datalen = m_audioRecord.read(
						audioBuffer,0,  4096+704  );
				// Only positive reads are forwarded, so error codes are skipped. The copy is
				// trimmed to datalen, so a short read passes only the bytes that were filled.
				if (datalen > 0)
					m_myGameActivity.APIInputAudioJNI(Arrays.copyOf(audioBuffer, datalen));
				Log.i("myaudio", "data len:" + datalen);
				Log.i("myaudio", "data buf size:" + audioBuffer.length);
			}
			Log.i("myaudio", "thread stop");
			try {
				m_audioRecord.stop();
				m_audioRecord.release();
				m_audioRecord = null;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} catch (Exception ex) {
			if (m_audioRecord != null)
				m_audioRecord.release();
			m_audioRecord = null;
			ex.printStackTrace();
		}
	}
}
