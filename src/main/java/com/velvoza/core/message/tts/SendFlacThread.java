/*
 * Runs off the calling thread to turn the recorded WAV at the fixed path into FLAC, post it
 * through GoogleHelper.post and report to the handler. The handler gets SHIBIE_END with the reply
 * text, or SHIBIE_ERRO when encoding or posting throws anything.
 */
package com.velvoza.core.message.tts;

import android.os.Handler;
import android.os.Message;

import java.io.File;

public class SendFlacThread implements Runnable {
	
	private final String nameWav = GoogleHelper.sdcardPath + GoogleHelper.nameWav;
	private final String nameFlac = GoogleHelper.sdcardPath + GoogleHelper.nameFlac;
	private Handler handler;

	public SendFlacThread(Handler handler) {
		this.handler = handler;
	}

	public void run() {
		try {
			WavToJFlac wavToJFlac = new WavToJFlac();
			File fileIn = new File(nameWav);
			File fileOut = new File(nameFlac);
			wavToJFlac.encode(fileIn, fileOut);
			String fanHui = GoogleHelper.post(nameFlac);
			// With a null handler the work still runs, but the result is dropped.
			if (handler != null) {
				Message m = handler.obtainMessage(GoogleHelper.SHIBIE_END, fanHui);
				handler.sendMessage(m);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (handler != null) {
				handler.sendEmptyMessage(GoogleHelper.SHIBIE_ERRO);
			}
		}
	}
}
