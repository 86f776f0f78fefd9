/*
 * Records a voice memo from the microphone into a 3GP file, lets the user play it back, and stores
 * a diary entry for it on "done". onCreate creates a fresh backup id and derives the file path
 * from it before any button can be pressed, so every recorder and player in a session uses that
 * one path. The recording and recorded flags carry state between clicks. The record button toggles
 * between starting and stopping, play works only after a recording has been stopped, and done
 * stops any live recording before saving. onDestroy stops recording and frees the player, so media
 * resources are released even when the user leaves without pressing done.
 */
package com.sydalor.momentdiary.activities;

import android.app.Activity;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.util.AndroidRuntimeException;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.sydalor.momentdiary.MomentDiaryUtility;
import com.sydalor.momentdiary.R;
import com.sydalor.momentdiary.database.DatabaseHelper;
import com.sydalor.momentdiary.model.DiaryEntry;
import com.sydalor.momentdiary.pref.AppPreferences;
import com.sydalor.momentdiary.storage.PhotoStorage;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class RecordingActivity extends Activity implements View.OnClickListener
{
	/**
	 * Path of the memo file, fixed in onCreate; each new take writes to the same path.
	 */
	private String filePath;
	private String entryId;
	private MediaRecorder recorder;
	private MediaPlayer player;
	private Button recButton;
	private Button playButton;
	private Button doneButton;
	private TextView stateText;
	/**
	 * True only between recorder.start() and the matching stop, and every stop call is guarded by
	 * it.
	 */
	private boolean recording = false;
	/**
	 * Set once any recording has been stopped and never cleared, so later playback keeps reading
	 * the same file.
	 */
	private boolean recorded = false;
	
	/** Stops and frees the recorder if a recording is in progress. */
	private void stopRecording()
	{
		// Does nothing when no recording is running, so a call from done followed by one from
		// onDestroy stops the recorder only once.
		if (recording)
		{
			recorder.stop();
			recorder.release();
			recording = false;
			recorded  = true;
		}
	}
	
	/** 再生の準備 */
	private MediaPlayer preparePlayer()
	{
		try
		{
			MediaPlayer mediaPlayer = new MediaPlayer();
			mediaPlayer.setDataSource(filePath);
			// prepare() is synchronous, so the returned player can be started at once; any failure
			// is rethrown as an unchecked exception that onClick does not catch.
			mediaPlayer.prepare();
			return mediaPlayer;
		}
		catch (IllegalArgumentException e)
		{
			throw new AndroidRuntimeException(e);
		}
		catch (IllegalStateException e)
		{
			throw new AndroidRuntimeException(e);
		}
		catch (IOException e)
		{
			throw new AndroidRuntimeException(e);
		}
	}
	
	/* (非 Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View arg0) 
	{
		
		switch (arg0.getId())
		{
		
			// 録音
			case R.id.button_rec:
			{
				if (recording)
				{
					recButton.setBackgroundResource(R.drawable.rec);
					
					recorder.stop();
					recorder.reset();
					recorder.release();
					
					recording = false;
					recorded  = true;
					
					// A player prepared for an earlier take is released, so the next play press
					// prepares a fresh one that reads the newly written file.
					if (player != null)
					{
						player.release();
						player = null;
					}
					
					stateText.setText("Waiting");		
					
					Toast.makeText(RecordingActivity.this,
						"Recording is stopped", Toast.LENGTH_SHORT).show();					
				}
				else
				{
					recButton.setBackgroundResource(R.drawable.stop);
					
					// レコーダー準備、録音ファイル名設定
					recorder = new MediaRecorder();
			    	recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			    	recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			    	recorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
					
			    	recorder.setOutputFile(filePath);
			    	
					try
					{
						recorder.prepare();
					}
					catch (Exception e)
					{
						// If prepare fails, the recorder is released, the icon is restored and the
						// break leaves recording false, so the next press starts again from
						// scratch.
						e.printStackTrace();
						recorder.release();
						recButton.setBackgroundResource(R.drawable.rec);
						break;
					}
					
			    	recording = true;
			    	
					stateText.setText("Recording");
					
					Toast.makeText(RecordingActivity.this,
						"Recording is started", Toast.LENGTH_SHORT).show();
	
					// 録音の開始
					recorder.start();
				}
				break;
			}
			
			// 再生
			case R.id.button_play:
			{
				if (recorded)
				{
					if (player == null)
					{
						player = preparePlayer();
					}
					
					// Play toggles between pause while playing and start otherwise.
					if (player.isPlaying())
					{
						player.pause();
	
						stateText.setText("Waiting");
						
						playButton.setBackgroundResource(R.drawable.next);
					}
					else
					{
						player.start();
	
						stateText.setText("Playing");
						
						playButton.setBackgroundResource(R.drawable.stop);
					}
				}
				else
				{
					Toast.makeText(RecordingActivity.this, "no file", Toast.LENGTH_SHORT).show();
				}
				break;
			}
			
			case R.id.button_done_rec:
			{
				stopRecording();
				
				File file = new File(filePath);	
				
				DiaryEntry de = new DiaryEntry();
				de.setId(entryId);
				
				// Type 4 is set only when the memo file exists; otherwise the entry is inserted
				// with whatever type a new DiaryEntry holds.
				if (file.exists())
				{
					de.setType(4);
				}
				
				Calendar c = GregorianCalendar.getInstance();
				// Created and updated times get the same text, with a numeric zone offset such as
				// +0900 at the end.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
				String date = sdf.format(c.getTime());
				
				de.setCreatedAt(date);
				de.setUpdatedAt(date);
				
				DatabaseHelper dbHelper = DatabaseHelper.getInstance(this);
				dbHelper.insert(de);
				
				this.finish();
				
				break;
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.recording);
		
		// 背景色を設定
		AppPreferences pref = AppPreferences.getInstance(this);
		int headerColor = pref.getHeaderColor();
		int backgroundColor = pref.getBackgroundColor();
		float[] hsv = new float[3];
		Color.colorToHSV(backgroundColor, hsv);
		findViewById(R.id.header_rec).setBackgroundColor(headerColor);
		findViewById(R.id.footer_rec).setBackgroundColor(headerColor);
		findViewById(R.id.main_rec).setBackgroundColor(backgroundColor);

		// The memo is kept beside the diary pictures, named by its diary's backup id.
		entryId = MomentDiaryUtility.generateBackupID();
		// entryId is both the diary id and the file name, which links the stored entry to its memo
		// file.
		filePath = PhotoStorage.getFile(entryId, ".3gp").getPath();
		recButton = (Button)findViewById(R.id.button_rec);
		playButton = (Button)findViewById(R.id.button_play);
		doneButton = (Button)findViewById(R.id.button_done_rec);
		stateText = (TextView)findViewById(R.id.rec_state);
		
		recButton.setOnClickListener(this);
		playButton.setOnClickListener(this);
		doneButton.setOnClickListener(this);
	}
	
	@Override
	protected void onDestroy()
	{
		// An unfinished recording is stopped before the activity goes away, but no diary entry is
		// inserted for it.
		stopRecording();
		if (player != null)
		{
			player.release();
			player = null;
		}
		super.onDestroy();
	}
}
