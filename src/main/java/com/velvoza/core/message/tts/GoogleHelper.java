/*
 * Records speech to a WAV file and sends a FLAC file to a remote speech recognition service,
 * returning the service's text reply. recordChat deletes any earlier WAV at the fixed path under
 * sdcardPath, creates the directory if needed, and starts the recorder. stopRecord stops the
 * recorder and then releases it. post streams the file as the request body and reads back the
 * whole response. SHIBIE_END and SHIBIE_ERRO are the message codes that callers send to a Handler
 * once the reply arrives or the request fails.
 */
package com.velvoza.core.message.tts;

import android.os.Handler;

import com.velvoza.core.common.Constants;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class GoogleHelper {
	public final static int SHIBIE_END = 0;
	public final static int SHIBIE_ERRO = 1;
	public final static String sdcardPath = Constants.FILE_BASE_PATH;
	public final static String nameWav = "/GoogleTalk.wav";
	public final static String nameFlac = "/GoogleTalk.flac";

	/**
	 * Sends the file's bytes as a POST body declared as FLAC at 8000 Hz and returns every response
	 * line followed by "\n". Any I/O or HTTP failure is thrown to the caller.
	 */
	public static String post(String filePath) throws Exception {
		URL url = new URL("http://www.google.com/speech-api/v1/recognize?xjerr=1&client=chromium&lang=zh-CN&maxresults=1");
		HttpURLConnection url_con = (HttpURLConnection) url.openConnection();
		url_con.setDoOutput(true);
		url_con.setDoInput(true);
		url_con.setRequestMethod("POST");
		url_con.setRequestProperty("Content-Type", "audio/x-flac; rate=8000");
		DataOutputStream DOS = new DataOutputStream(url_con.getOutputStream());
		FileInputStream FIS = new FileInputStream(new File(filePath));
		byte[] bs = new byte[256];
		int i = FIS.read(bs);
		// read returns the byte count or -1 at end of file. Writing only i bytes keeps a short
		// final read from sending leftover bytes from the earlier, fuller buffer.
		while (i != -1) {
			DOS.write(bs, 0, i);
			i = FIS.read(bs);
		}
		DOS.flush();
		DOS.close();
		FIS.close();
		// The request body is closed before the response stream is opened, so the full audio has
		// been sent before the reply is read.
		InputStreamReader ISR = new InputStreamReader(url_con.getInputStream(), "utf-8");
		BufferedReader br = new BufferedReader(ISR);
		String temp;
		String ret = "";
		while ((temp = br.readLine()) != null)
			ret += temp + "\n";
		br.close();
		url_con.disconnect();
		return ret;
	}

	public static void recordChat(ExtraAudioRecorder extraAudioRecorder, Handler handler) {

		if (extraAudioRecorder != null) {
			File f = new File(sdcardPath);
			File fa = new File(sdcardPath + nameWav);
			if (fa.isFile()) {
				fa.delete();
			}
			// list() returns null when the path is not an existing directory, and mkdirs then
			// creates it and any missing parents.
			if (f.list() == null) {
				f.mkdirs();
			}
			// This output path must match the WAV path that SendFlacThread converts, so both use
			// sdcardPath + nameWav.
			extraAudioRecorder.setOutputFile(sdcardPath + nameWav);
			extraAudioRecorder.prepare();
			extraAudioRecorder.start(handler);
			System.err.println("stt录制开始");
		}
	}
	
	/**
	 * Does nothing for a null recorder.
	 */
	public static void stopRecord(ExtraAudioRecorder extraAudioRecorder) {
		if (extraAudioRecorder != null) {
			System.err.println("stt录制结束");
			extraAudioRecorder.stop();
			extraAudioRecorder.release();
		}
	}
}
