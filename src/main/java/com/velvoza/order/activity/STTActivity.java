/*
 * Records speech on one button and shows what comes back as text. The first press creates an
 * ExtraAudioRecorder and runs GoogleHelper.recordChat on a background thread. The next press calls
 * GoogleHelper.stopRecord and starts a SendFlacThread. The click listener and the recording thread
 * share the speak flag and the extAudioRecorder field. Because of that, stopping only works after
 * a start has assigned the recorder. Both background tasks get sttHandler, which puts results on
 * screen.
 */
package com.velvoza.order.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.velvoza.core.message.tts.ExtraAudioRecorder;
import com.velvoza.core.message.tts.GoogleHelper;
import com.velvoza.core.message.tts.SendFlacThread;
import com.velvoza.order.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class STTActivity extends Activity{
	private Button button;
	private TextView textView;
	private Boolean speak=false;
	private ExtraAudioRecorder extAudioRecorder;
	/**
	 * Created with the no-argument constructor while the activity is built on the main thread, so
	 * background threads can update textView through it.
	 */
	private Handler sttHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				String msgStr = (String)msg.obj;
				JSONTokener jsonTokener = new JSONTokener(msgStr);
				JSONObject jsonObject = null;
				String utterance = null;
				try {
					// Expects an object whose "hypotheses" array holds objects with an
					// "utterance"; only the first hypothesis is shown.
					jsonObject = (JSONObject)jsonTokener.nextValue();
					JSONArray hypotheses = jsonObject.getJSONArray("hypotheses");
					JSONObject jsonObject2 =(JSONObject) hypotheses.get(0);
					utterance = jsonObject2.getString("utterance");
					String id = jsonObject.getString("id");
					int i = jsonObject.getInt("status");
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(context, "google网络异常！", 3).show();
					break;
				}
				// A reply without a first hypothesis is reported above and leaves the text as it was.
				textView.setText(utterance);
				break;
			case 1:
				Toast.makeText(context, "google网络异常！", 3).show();
				break;
			}
		}
	};
	private Context context = this;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.speach_main);
		button=(Button) this.findViewById(R.id.button_speak);
		textView=(TextView) this.findViewById(R.id.text);
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// True while a recording is running.
				if (speak==true) {
					button.setText("开始");
					speak=false;

					GoogleHelper.stopRecord(extAudioRecorder);
					// The send thread starts only after stopRecord has returned.
					new Thread(new SendFlacThread(sttHandler)).start();
				}else{
					button.setText("识别");
					speak=true;
					extAudioRecorder = ExtraAudioRecorder.getInstanse(false);
					new Thread(new AudioRecorderThread()).start();
				}
				
			}
		});
	}
	class AudioRecorderThread implements Runnable{
		@Override
		public void run() {
			// Reads extAudioRecorder when the thread runs, so it uses the recorder assigned just
			// before start().
			GoogleHelper.recordChat(extAudioRecorder,sttHandler);
		}

	}
}
