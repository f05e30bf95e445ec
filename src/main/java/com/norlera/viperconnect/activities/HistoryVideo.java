/*
 * Shows the recorded video for one camera as a chain of short clips. PollVideo fetches the clip
 * list from the server and downloads one clip's bytes. EcopV turns those bytes into bitmaps, which
 * play as a one-shot frame animation. A Timer set to the animation's length then starts PollVideo
 * for the next index, until the list ends or an entry is marked last. arrayCount, mVideos, timer
 * and mPollVideo are shared by the task, the timer callback and the click and pause handlers, and
 * a null timer means playback has stopped. The send button stops playback and asks for
 * confirmation; mHandler then runs SendVideoEmail.
 */
package com.norlera.viperconnect.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norlera.viperconnect.R;
import com.norlera.viperconnect.ViperHomeApplication;
import com.norlera.viperconnect.modelclass.PollForVideo;
import com.norlera.viperconnect.modelclass.SendVideo;
import com.norlera.viperconnect.serverutils.ServerUtils;
import com.norlera.viperconnect.viperconnectutils.EcopV;
import com.norlera.viperconnect.viperconnectutils.FragmentHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import com.norlera.viperconnect.constants.DialogConstants;

/**
 * To handle HistoryVideo related actions for fetching the HistoryVideo
 * associated with each camera and to send Email of the Video.
 * 
 */
public class HistoryVideo extends FragmentHelper implements View.OnClickListener {

	private ProgressDialog progressDialog;
	private Button sendVideo;
	private int width;
	private int height;
	private AnimationDrawable animation;
	private Drawable video_off;
	private Drawable video_loading;
	/**
	 * Set to null whenever playback is stopped, so the null checks below mean "still playing". A
	 * java.util.Timer cannot schedule again after cancel(), which is why a new one is created on
	 * each restart.
	 */
	private Timer timer = new Timer();
	private byte[] ecopvFile;
	private PollVideo mPollVideo;
	private SendVideoEmail mSendVideoEmail;
	private boolean videoState = false;
	private boolean isLast = false;
	private ArrayList<PollForVideo> mVideos = new ArrayList<PollForVideo>();
	private String cameraID;
	private String cameraName;
	private ImageView videoIcon;
	/**
	 * Index into mVideos of the clip PollVideo downloads next. A value of 0 also makes PollVideo
	 * fetch a new list from the server.
	 */
	int arrayCount = 0;
	private ImageView mVideo;
	private ArrayList<Bitmap> bitmapVideo;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.historyvideo, container, false);
		mVideo = (ImageView) mView.findViewById(R.id.videoimage);
		mVideo.setOnClickListener(this);
		sendVideo = (Button) mView.findViewById(R.id.sendVideo);
		sendVideo.setOnClickListener(this);
		video_off = getResources().getDrawable(R.drawable.videoscreen_off);
		video_loading = getResources().getDrawable(
				R.drawable.videoscreen_loading);
		((BaseActivity) getActivity())
				.toogelNavigation(R.id.history);
		cameraID = getArguments().getString(getString(R.string.camera_id));
		cameraName = getArguments().getString(getString(R.string.camera_name));
		if (!TextUtils.isEmpty(cameraName)) {
			((BaseActivity) getActivity()).headerChange(cameraName, View.GONE,View.GONE,-1);
		}
		videoIcon = (ImageView) mView.findViewById(R.id.videoicon);
		// Any earlier timer is cancelled and replaced, because a cancelled Timer rejects new
		// tasks.
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer("videoTimer", false);
		animation = new AnimationDrawable();
		ViewTreeObserver viewTreeObserver = mVideo.getViewTreeObserver();
		// Records the image view's size after layout, for the layout params set when a clip starts
		// playing. Until that first layout both fields keep their default 0.
		viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				width = mVideo.getWidth();
				height = mVideo.getHeight();
				// The listener removes itself, so the size comes only from the first layout pass.
				mView.findViewById(R.id.videoimage).getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});
		// Without a camera ID no polling starts, and the view keeps the image from its layout.
		if (!TextUtils.isEmpty(cameraID)) {
			mVideo.setImageDrawable(video_loading);
			if (ViperHomeApplication.getNetworkStatus() == true) {
				mPollVideo = new PollVideo();
				mPollVideo.execute();
			} else {
				shodialog(DialogConstants.GENERAL_DIALOG_WITH_OK, null,
						getString(R.string.offline_message),"");
			}
		}
		return mView;
	}

	/**
	 * Handling the click based on the id
	 */
	@Override
	public void onClick(View view) {
		// Sending first stops playback: it clears the timer, cancels the running download and
		// shows the "off" image. The confirmation dialog returns its answer through mHandler.
		if (view.getId() == R.id.sendVideo) {
			if (timer != null) {
				videoIcon.setVisibility(View.GONE);
				timer.cancel();
				timer = null;
				mVideo.setImageDrawable(video_off);
			}
			if (mPollVideo != null) {
				mPollVideo.cancel(true);
			}
			shodialog(DialogConstants.SEND_VIDEO_DIALOG_WITH_OK, mHandler,
					getString(R.string.send_video_dialog),"");
		} else if (view.getId() == R.id.videoimage) {
			// Tapping the image restarts playback from the first clip, and PollVideo fetches a new
			// list.
			if (videoState == false) {
				arrayCount = 0;
				if (timer != null) {
					timer.cancel();
				}
				if (mPollVideo != null) {
					mPollVideo.cancel(true);
				}
				// A new Timer is needed here because the old one was cancelled just above.
				timer = new Timer();
				mVideo.setImageDrawable(video_loading);
				if (ViperHomeApplication.getNetworkStatus() == true) {
					mPollVideo = new PollVideo();
					mPollVideo.execute();
				} else {
					shodialog(DialogConstants.GENERAL_DIALOG_WITH_OK, null,
							getString(R.string.offline_message),"");
				}
			}
		}
	}

	/**
	 * To initiate an AsyncTask to send an Email in background
	 * 
	 */
	private class SendVideoEmail extends AsyncTask<String, SendVideo, SendVideo> {

		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.loading));

		}

		@Override
		protected SendVideo doInBackground(String... params) {
			// If the server call throws IllegalArgumentException, this empty object is returned in
			// place of a server result.
			SendVideo sendVideo = new SendVideo();
			try {
				sendVideo = ServerUtils.getInstance(ViperHomeApplication.getAppContext()).
						SendVideo(cameraID, getUserDetails(), getString(R.string.email_body),
								getString(R.string.attachmentname),(String) getSharedPrefValue("username",dataTypes.StringValue),getString(R.string.email_subject));
			} catch (IllegalArgumentException v) {
				v.printStackTrace();
			}
			return sendVideo;
		}

		protected void onPostExecute(SendVideo result) {
			super.onPostExecute(result);
			// A responseCode of 0 means the mail was sent, and any other code goes to
			// ErrorHandling. A null result shows no dialog, but the progress dialog is still
			// dismissed.
			if (result != null && result.responseCode == 0) {
				shodialog(DialogConstants.GENERAL_DIALOG_WITH_OK, null,getString(R.string.video_sent),"");
			} else if (result != null) {
				ErrorHandling(result.responseCode);
			}
			progressDialog.dismiss();
			videoState = false;
		}

	}

	/**
	 * To initiate an AsyncTask to get Videos for a particular camera in background
	 * */
	private class PollVideo extends	AsyncTask<Integer, Void, byte[]> {
		protected void onPreExecute() {
			super.onPreExecute();
			// The loading image is shown only before the first clip; later clips replace the
			// previous animation directly.
			if (arrayCount == 0) {
				mVideo.setImageDrawable(video_loading);
			}
		}

		@Override
		protected byte[] doInBackground(Integer... useridarray) {
			try {
				// The list is fetched only when starting at index 0, and later clips reuse the
				// stored mVideos.
				if (arrayCount == 0) {
					mVideos = ServerUtils.getInstance(ViperHomeApplication.getAppContext()).PollVideo(cameraID,getUserDetails());
				}
			} catch (IllegalArgumentException v) {
				v.printStackTrace();
			}
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			String ecopvURL = null;
			if (mVideos != null && mVideos.size() > 0) {
				ecopvURL = mVideos.get(arrayCount).url;
				// This entry's isLast flag is read later by the timer callback to end the chain.
				isLast = mVideos.get(arrayCount).isLast;
				InputStream inputstream = null;
				try {
					int bytesRead;
					byte[] byteChunk = new byte[4096];
					URL url = new URL(ecopvURL);
					inputstream = url.openStream(); 
					// Bytes are copied in chunks of up to 4096 until read() returns -1 at the end
					// of the stream.
					while ((bytesRead = inputstream.read(byteChunk)) > 0) {
						outputStream.write(byteChunk, 0, bytesRead);
					}
				} catch (IOException e) {
					e.printStackTrace();
					// On a download error the task returns null, so onPostExecute schedules no
					// timer and the chain stops at this clip.
					return null;
				} finally {
					if (inputstream != null) {
						try {
							inputstream.close();
						} catch (IOException ioe) {
							ioe.printStackTrace();
						}
					}
				}
				ecopvFile = outputStream.toByteArray();
			} else {
				// An empty or null list resets the index and retries. The new task is posted to
				// the view so that it is started from the main thread. Retries repeat while the
				// network is up; offline, playback is stopped and the "off" image is shown.
				arrayCount = 0;
				mView.post(new Runnable() {
					@Override
					public void run() {
						if (ViperHomeApplication.getNetworkStatus() == true) {
							mPollVideo = new PollVideo();
							mPollVideo.execute();
						} else {
							shodialog(DialogConstants.GENERAL_DIALOG_WITH_OK, null,getString(R.string.offline_message),"");
							if (timer != null) {
								timer.cancel();
								timer = null;
							}
							if (mPollVideo != null) {
								mPollVideo.cancel(true);
							}
							videoState = false;
							videoIcon.setVisibility(View.GONE);
							mVideo.setImageDrawable(video_off);
						}
					}
				});
			}
			// In the retry branch the stream is empty, so onPostExecute skips it because of its
			// length check.
			return outputStream.toByteArray();
		}

		protected void onPostExecute(byte[] result) {
			super.onPostExecute(result);
			// isAdded() is checked because the code below uses the fragment's resources and its
			// activity.
			if (result != null && result.length > 0 && isAdded()) {
				bitmapVideo = EcopV.getInstance().getImages(result);
				if (bitmapVideo !=null && bitmapVideo.size() > 0) {
					{
						animation = new AnimationDrawable();
						long duration = 0;
						Drawable frame;
						for (int i = 0; i < bitmapVideo.size(); i++) {
							frame = new BitmapDrawable(
									HistoryVideo.this.getResources(),
									bitmapVideo.get(i));
							// Every frame lasts 300 ms, so duration is the frame count times 300.
							// For example, 12 frames give 3600 ms, which becomes the delay before
							// the next clip.
							animation.addFrame(frame, 300);
							duration = duration	+ animation.getDuration(i);
						}
						// Sizes the view to the measured size, and FIT_XY stretches each frame to
						// fill it.
						RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(width, height);
						param.addRule(RelativeLayout.ALIGN_PARENT_TOP);
						param.addRule(RelativeLayout.CENTER_IN_PARENT);
						mVideo.setAdjustViewBounds(true);
						mVideo.setLayoutParams(param);
						mVideo.setScaleType(ImageView.ScaleType.FIT_XY);
						videoIcon.setVisibility(View.VISIBLE);
						// One-shot playback stops on the last frame instead of looping while the
						// next clip downloads.
						animation.setOneShot(true);
						mVideo.setImageDrawable(animation);
						animation.start();
						TimerTask myTimerTask = new TimerTask() {
							@Override
							public void run() {
								// TimerTask runs on the timer's own thread, so the UI changes and
								// the new AsyncTask are moved to the UI thread.
								getActivity().runOnUiThread(
										new Runnable() {
											@Override
											public void run() {
												// execute(arrayCount++) increments the field before
												// the task runs, so doInBackground reads the new
												// index; the argument itself is not used. With 3
												// clips: index 0 gives 1 < 3, so clip 1 downloads.
												// At index 2, 3 < 3 is false, so playback stops.
												if (arrayCount + 1 < mVideos.size()	&& isLast != true) {
													mPollVideo = new PollVideo();
													mPollVideo.execute(arrayCount++);
												} else {
													// At the end of the list, or on an entry marked
													// last, everything stops and the index returns to 0
													// for the next tap.
													if (mPollVideo != null) {
														mPollVideo.cancel(true);
													}
													if (timer != null) {
														timer.cancel();
														timer = null;
													}
													if (animation	.isRunning()) {
														animation.stop();
													}
													videoIcon.setVisibility(View.GONE);
													arrayCount = 0;
													mVideo.setImageDrawable(video_off);
												}
											}
										});
							}
						};
						// The timer is null if playback was stopped during this download, and then
						// no next clip is scheduled.
						if (timer != null) {
							timer.schedule(myTimerTask, duration);
						}
					}
				}
			} 
		}
	}

	/**
	 * To handle the onPause by stoping the timer and animation on pause
	 */
	public void onPause() {
		super.onPause();
		// Pausing stops the timer, the download and the animation; nothing here restarts them on
		// resume.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (mPollVideo != null) {
			mPollVideo.cancel(true);
		}
		// animation is never null here, because onCreateView always creates one.
		if (animation.isRunning()) {
			animation.stop();
		}
	}
	
	/**
	 * To handle the handler calls based on the postion obtained from the dialog fired based on the message obtained from the handler
	 */
	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			String status;
			switch (msg.arg1) {
			// arg1 7 carries the send-video dialog's answer. The mail is sent only when the
			// bundle's video entry equals the OK string, ignoring case.
			case 7:
				status = bundle.getString(getString(R.string.video));
				if (!TextUtils.isEmpty(status) && status.equalsIgnoreCase(getString(R.string.ok))) {
					mSendVideoEmail = new SendVideoEmail();
					mSendVideoEmail.execute();
				}
				break;
			}
		}
	};
}
