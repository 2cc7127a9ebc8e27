/*
 * Records the microphone with AudioRecord (8000 Hz, mono, 16-bit PCM) on a worker thread and
 * writes it as a WAV file to the output path. Use: getInstanse, setOutputFile, prepare,
 * start(handler), then stop and release. stop waits for the worker, so the WAV file is complete
 * when stop returns. A failure is only reported by sending SHIBIE_ERRO (1) to the handler given
 * to start; no method throws.
 */
package com.velvoza.core.message.tts;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.io.RandomAccessFile;

public class ExtraAudioRecorder {

	private static final String TAG = "ExtraAudioRecorder";
	private static final int SAMPLE_RATE = 8000;
	private static final int CHANNELS = 1;
	private static final int BITS = 16;
	private static final int HEADER_SIZE = 44;

	private String outputFile;
	private AudioRecord audioRecord;
	private int bufferSize;
	private Thread worker;
	private volatile boolean recording;
	// stop 已调用，之后的 start 不再录音
	private boolean stopped;

	/**
	 * 只支持不压缩的 WAV 录音，参数被忽略
	 */
	public static ExtraAudioRecorder getInstanse(boolean compressed) {
		return new ExtraAudioRecorder();
	}

	public void setOutputFile(String outputFile) {
		this.outputFile = outputFile;
	}

	public synchronized void prepare() {
		try {
			bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT);
			if (bufferSize <= 0) {
				bufferSize = SAMPLE_RATE * 2;
			}
			audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
					AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
		} catch (Exception e) {
			Log.e(TAG, "prepare failed", e);
			audioRecord = null;
		}
	}

	public synchronized void start(final Handler handler) {
		if (stopped || worker != null) {
			return;
		}
		if (outputFile == null || audioRecord == null
				|| audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
			sendError(handler);
			return;
		}
		try {
			audioRecord.startRecording();
		} catch (Exception e) {
			Log.e(TAG, "startRecording failed", e);
			sendError(handler);
			return;
		}
		recording = true;
		final AudioRecord record = audioRecord;
		worker = new Thread(new Runnable() {
			@Override
			public void run() {
				if (!writeWav(record)) {
					sendError(handler);
				}
			}
		});
		worker.start();
	}

	/**
	 * 停止录音，等待文件写完
	 */
	public void stop() {
		Thread t;
		synchronized (this) {
			stopped = true;
			recording = false;
			t = worker;
		}
		if (t != null) {
			try {
				t.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	public void release() {
		stop();
		synchronized (this) {
			if (audioRecord != null) {
				audioRecord.release();
				audioRecord = null;
			}
		}
	}

	/**
	 * 录音并写入 WAV 文件，失败返回 false
	 */
	private boolean writeWav(AudioRecord record) {
		RandomAccessFile out = null;
		boolean ok = true;
		try {
			out = new RandomAccessFile(outputFile, "rw");
			out.setLength(0);
			// 先占位，录完后写入真实长度
			out.write(new byte[HEADER_SIZE]);
			byte[] buffer = new byte[bufferSize];
			long dataSize = 0;
			while (recording) {
				int n = record.read(buffer, 0, buffer.length);
				if (n < 0) {
					ok = false;
					break;
				}
				out.write(buffer, 0, n);
				dataSize += n;
			}
			out.seek(0);
			out.write(wavHeader(dataSize));
		} catch (Exception e) {
			Log.e(TAG, "recording failed", e);
			ok = false;
		} finally {
			try {
				record.stop();
			} catch (Exception e) {
				Log.e(TAG, "stop failed", e);
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					ok = false;
				}
			}
		}
		return ok;
	}

	/**
	 * 44 字节的 PCM WAV 头（小端）
	 */
	private static byte[] wavHeader(long dataSize) {
		int byteRate = SAMPLE_RATE * CHANNELS * BITS / 8;
		byte[] h = new byte[HEADER_SIZE];
		putText(h, 0, "RIFF");
		putInt(h, 4, (int) (36 + dataSize));
		putText(h, 8, "WAVE");
		putText(h, 12, "fmt ");
		putInt(h, 16, 16);
		putShort(h, 20, 1); // PCM
		putShort(h, 22, CHANNELS);
		putInt(h, 24, SAMPLE_RATE);
		putInt(h, 28, byteRate);
		putShort(h, 32, CHANNELS * BITS / 8);
		putShort(h, 34, BITS);
		putText(h, 36, "data");
		putInt(h, 40, (int) dataSize);
		return h;
	}

	private static void putText(byte[] b, int off, String s) {
		for (int i = 0; i < s.length(); i++) {
			b[off + i] = (byte) s.charAt(i);
		}
	}

	private static void putInt(byte[] b, int off, int v) {
		b[off] = (byte) v;
		b[off + 1] = (byte) (v >> 8);
		b[off + 2] = (byte) (v >> 16);
		b[off + 3] = (byte) (v >> 24);
	}

	private static void putShort(byte[] b, int off, int v) {
		b[off] = (byte) v;
		b[off + 1] = (byte) (v >> 8);
	}

	private static void sendError(Handler handler) {
		if (handler != null) {
			handler.sendEmptyMessage(GoogleHelper.SHIBIE_ERRO);
		}
	}
}
