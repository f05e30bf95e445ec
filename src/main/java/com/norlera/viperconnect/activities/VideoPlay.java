/*
 * A fragment that plays a camera's video as a series of short clips. Each clip is decoded by EcopV
 * into frames and shown as a one-shot AnimationDrawable. For a live panel, the record button runs
 * StartVideo to open a server session, then GetVideo to fetch the clip list into mVideos, then
 * PollVideo for the clip at index videoCount. A TimerTask fires when the animation ends and starts
 * the next clip, refetches the list, or stops once a clip is flagged last. Without a panel ID, a
 * dialog reply sent to mHandler plays numbered asset clips through DemoPollVideo instead. Every
 * stop path cancels the tasks and nulls the timer, and this is what halts the chain.
 */
package com.norlera.viperconnect.activities;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.norlera.viperconnect.constants.DataCache;
import com.norlera.viperconnect.modelclass.PollForVideo;
import com.norlera.viperconnect.modelclass.Video;
import com.norlera.viperconnect.serverutils.ServerUtils;
import com.norlera.viperconnect.viperconnectutils.EcopV;
import com.norlera.viperconnect.viperconnectutils.FragmentHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.RejectedExecutionException;
import com.norlera.viperconnect.constants.DialogConstants;

/**
 * 
 * Screen for recording and viewing the video
 * 
 * 
 */

public class VideoPlay extends FragmentHelper implements View.OnClickListener {

	private ImageView mVideo;
	private Button startStopVideo;
	/**
	 * Frames decoded from the most recent clip; replaced for each clip.
	 */
	private ArrayList<Bitmap> bitmapVideo;
	/**
	 * Task references are kept so that the stop button, onPause and the error paths can cancel
	 * whichever task is in flight.
	 */
	private PollVideo mPollVideo;
	private GetVideo mGetVideo;
	private EndVideo mEndVideo;
	private StartVideo mStartVideo;
	private DemoPollVideo mDemoPollVideo;
	private String cameraName;
	private int cameraID;
	private Drawable video_loading, video_off;
	/**
	 * Copied by PollVideo from the current mVideos entry; when true, the timer callback returns to
	 * idle instead of advancing.
	 */
	private boolean isLast=false;
	/**
	 * Starts as an empty instance so the isRunning() calls in the stop paths have an object to
	 * query before any clip has played.
	 */
	private AnimationDrawable animation = new AnimationDrawable();

	/**
	 * Clip list written by GetVideo on its background thread, then read by PollVideo and by the
	 * timer callback.
	 */
	private ArrayList<PollForVideo> mVideos;
	/**
	 * Every stop path nulls this timer, and a clip schedules its successor only while it is
	 * non-null. Starting again recreates it.
	 */
	private Timer timer = new Timer();
	/**
	 * Index into mVideos in live mode, or the asset number in demo mode; it is reset to 0 whenever
	 * playback starts or stops.
	 */
	int videoCount = 0;
	/**
	 * Measured once after the first layout and used as the fixed size of the image view during
	 * playback.
	 */
	private int width, height;
	private ImageView videoIcon;
	private byte[] ecopvFile;

	/**
	 * Receives the demo dialog's reply; only arg1 value 6 is acted on, and the choice is read from
	 * the bundle under the demo_camera key.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle bundle;
			switch (msg.arg1) {
			case 6:
				bundle = msg.getData();
				String data = bundle.getString(getString(R.string.demo_camera));
				if (data.equalsIgnoreCase(getString(R.string.ok))) {
					Bitmap videoImage = BitmapFactory.decodeResource(
							ViperHomeApplication.getAppContext().getResources(), R.drawable.videoscreen_loading);
					mVideo.setImageBitmap(videoImage);
					// Resetting to 0 makes the demo begin with asset "0.ECOPV".
					videoCount = 0;
					// The timer may have been nulled by an earlier stop; without it, DemoPollVideo
					// would never schedule the following clip.
					if (timer == null)
						timer = new Timer();
					mDemoPollVideo = new DemoPollVideo();
					mDemoPollVideo.execute(videoCount);
				} else if (!TextUtils.isEmpty(data)
						&& data.equalsIgnoreCase(getString(R.string.learn_more))) {
					// The learn-more choice opens a web view on the learn_more_url string instead
					// of playing the demo.
					ViperConnectWebView webView = new ViperConnectWebView();
					Bundle webviewBundle = new Bundle();
					webviewBundle.putString(getString(R.string.learn_more),
							getString(R.string.learn_more_url));
					webviewBundle.putString(getString(R.string.learn_more_title),
							getString(R.string.learn_more));
					webView.setArguments(webviewBundle);
					add(webView);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.video, container, false);
		mVideo = (ImageView) mView.findViewById(R.id.videoimage);
		startStopVideo = (Button) mView.findViewById(R.id.startstopbutton);
		startStopVideo.setOnClickListener(this);
		startStopVideo.setText(getString(R.string.record));
		// The fragment needs arguments that carry the camera id and name; the id is sent in both
		// the start and end session calls.
		cameraID = getArguments().getInt(getString(R.string.camera_id));
		cameraName = getArguments().getString(getString(R.string.camera_name));
		video_off = getResources().getDrawable(R.drawable.video_page_off);
		video_loading = getResources().getDrawable(
				R.drawable.videoscreen_loading);
		if (!TextUtils.isEmpty(cameraName))
			((BaseActivity) getActivity()).headerChange(cameraName, View.GONE,
					View.GONE, -1);
		((BaseActivity) getActivity()).navigationVisibility(View.VISIBLE);
		((BaseActivity) getActivity()).toogelNavigation(R.id.video);
		videoIcon = (ImageView) mView.findViewById(R.id.videoicon);
		ViewTreeObserver view = mVideo.getViewTreeObserver();
		// The view has no size until it is laid out, so width and height are read in the first
		// global-layout pass. The listener is then removed, so it runs only once.
		view.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() 
		{
			public void onGlobalLayout() {
				width = mVideo.getWidth();
				height = mVideo.getHeight();
				mView.findViewById(R.id.videoimage).getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
		});
		return mView;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Start or stop the video
		case R.id.startstopbutton:
			// The button label doubles as the state: the record label means idle, and any other
			// label means a start or playback is in progress.
			if (startStopVideo.getText().toString()
					.equals(getString(R.string.record))) {
				// An empty panel ID means there is no live panel, so the dialog offers the demo
				// and its reply is routed to mHandler.
				if (!TextUtils.isEmpty(DataCache.panelID)) {
					if (timer == null)
						timer = new Timer();
					mVideo.setImageDrawable(video_off);
					mStartVideo = new StartVideo();
					mStartVideo.execute();

				} else {
					shodialog(DialogConstants.DEMO_VIDEO_DIALOG_WITH_OK, mHandler,
							getString(R.string.video_dialog_demo), "");
				}
			} else {
				// Stopping cancels both tasks and the timer, so no pending timer task can start
				// another clip after the user stops.
				if (mPollVideo != null)
					mPollVideo.cancel(true);
				if (mGetVideo != null)
					mGetVideo.cancel(true);
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
				if (animation.isRunning())
					animation.stop();
				videoCount = 0;
				videoIcon.setVisibility(View.GONE);
				mVideo.setImageDrawable(video_off);
				startStopVideo.setText(getString(R.string.record));

				// demo mode has no session to end
				if (!TextUtils.isEmpty(DataCache.panelID)) {
					mEndVideo = new EndVideo();
					mEndVideo.execute();
				}

			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mPollVideo != null)
			mPollVideo.cancel(true);
		if (mGetVideo != null)
			mGetVideo.cancel(true);
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (animation.isRunning())
			animation.stop();
	}

	/* Background services for start video */
	private class StartVideo extends AsyncTask<Video, Video, Video> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mVideo.setImageDrawable(video_loading);
			startStopVideo.setText(getString(R.string.recording));

		}

		@Override
		protected Video doInBackground(Video... params) {
			// When offline or after a caught exception, this freshly built Video is returned
			// unchanged, and its responseCode then selects the branch in onPostExecute.
			Video mVideo = new Video();
			try {
				if (ViperHomeApplication.getNetworkStatus())
					mVideo = ServerUtils.getInstance(
							ViperHomeApplication.getAppContext()).StartVideo(
							cameraID, getUserDetails());
				else
					shodialog(DialogConstants.GENERAL_DIALOG_WITH_OK, null, getString(R.string.offline_message), "");

			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return mVideo;
		}

		@Override
		protected void onPostExecute(Video result) {
			super.onPostExecute(result);
			// A responseCode of 0 counts as success, and result.value is saved as videoSessionID,
			// which GetVideo reads back.
			if (result.responseCode == 0) {
				writeSharedPrefValue("videoSessionID", result.value,
						dataTypes.StringValue);
				videoCount = 0;
				mGetVideo = new GetVideo();
				mGetVideo.execute();
			} else {
				// On failure the error is reported and the screen is reset exactly as the stop
				// button would reset it.
				ErrorHandling(result.responseCode);
				if (animation.isRunning())
					animation.stop();
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
				if (mGetVideo != null)
					mGetVideo.cancel(true);
				if (mPollVideo != null)
					mPollVideo.cancel(true);
				videoCount = 0;
				videoIcon.setVisibility(View.GONE);
				mVideo.setImageDrawable(video_off);
				startStopVideo.setText(getString(R.string.record));
			}
		}

	}

	/* Background services to get the video */
	private class GetVideo extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			mVideos = ServerUtils
					.getInstance(ViperHomeApplication.getAppContext())
					.PollVideo(
							(String) getSharedPrefValue("videoSessionID",
									dataTypes.StringValue), getUserDetails());

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// A non-empty list starts playback at index 0. An empty or null list is requested
			// again straight away while the network is up, so this repeats until clips arrive.
			if (mVideos != null && mVideos.size() > 0) {
				videoCount = 0;
				mPollVideo = new PollVideo();
				mPollVideo.execute(videoCount);
			} else {
				videoCount = 0;
				if (ViperHomeApplication.getNetworkStatus()) {
					mGetVideo = new GetVideo();
					mGetVideo.execute();
				} else {
					shodialog(DialogConstants.GENERAL_DIALOG_WITH_OK, null, getString(R.string.offline_message), "");
					if (timer != null) {
						timer.cancel();
						timer = null;
					}
					if (mPollVideo != null)
						mPollVideo.cancel(true);
					if(mGetVideo != null)
					mGetVideo.cancel(true);
					videoIcon.setVisibility(View.GONE);
					mVideo.setImageDrawable(video_off);
				}
			}
		}
	}

	/* Background services to get the video */
	private class PollVideo extends AsyncTask<Integer, Void, byte[]> {

		@Override
		protected byte[] doInBackground(Integer... params) {
			InputStream input = null;
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			// If the index is out of range, an empty array is returned, onPostExecute ignores it,
			// and no timer is scheduled.
			if (mVideos != null && mVideos.size() > 0 && videoCount < mVideos.size()) {
				String ecopvURL = mVideos.get(videoCount).url;
				isLast=mVideos.get(videoCount).isLast;
				try {
					// The stream is copied in 4096-byte chunks until read stops returning a
					// positive count.
					byte data[] = new byte[4096];
					int lenght;
					URL url = new URL(ecopvURL);
					input = url.openStream();
					while ((lenght = input.read(data)) > 0) {
						output.write(data, 0, lenght);
					}
				} catch (IOException e) {
					e.printStackTrace();
					// Null tells onPostExecute to skip this clip, which ends the chain.
					return null;
				} finally {
					if (input != null) {
						try {
							input.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				ecopvFile = output.toByteArray();
			}
			return output.toByteArray();
		}

		@Override
		protected void onPostExecute(byte[] result) {
			super.onPostExecute(result);
			// isAdded() ensures the fragment is still attached, because getResources() and the
			// views are used below.
			if (result != null && result.length > 0 && isAdded()) {
				bitmapVideo = EcopV.getInstance().getImages(result);
				if (bitmapVideo != null && bitmapVideo.size() > 0) {
					animation = new AnimationDrawable();
					Drawable frame;
					long totalDuration = 0;
					for (int i = 0; i < bitmapVideo.size(); i++) {
						frame = new BitmapDrawable(getResources(),
								bitmapVideo.get(i));
						// Each frame lasts 300 ms and totalDuration adds them up, so a 10-frame
						// clip gives 3000 ms and the timer fires as the one-shot animation
						// finishes.
						animation.addFrame(frame, 300);
						totalDuration = totalDuration + animation.getDuration(i);
					}
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
							width, height);
					layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
					mVideo.setAdjustViewBounds(true);
					mVideo.setLayoutParams(layoutParams);
					mVideo.setScaleType(ImageView.ScaleType.FIT_XY);
					videoIcon.setVisibility(View.VISIBLE);
					animation.setOneShot(true);
					mVideo.setImageDrawable(animation);
					animation.start();
					TimerTask timerTask = new TimerTask() {
						@Override
						public void run() {
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// videoCount is the clip that just played: PollVideo reads the
									// field, so it is moved on to the next URL in mVideos first.
									if (++videoCount < mVideos.size() && !isLast) {
										try {
										mPollVideo = new PollVideo();
										mPollVideo
												.execute(videoCount);
										}catch (RejectedExecutionException e) {
											e.printStackTrace();
											if (animation.isRunning())
												animation.stop();
											if (timer != null) {
												timer.cancel();
												timer = null;
											}
										
											if (mPollVideo != null)
												mPollVideo.cancel(true);
											videoCount = 0;
											videoIcon.setVisibility(View.GONE);
											mVideo.setImageDrawable(video_off);
											startStopVideo.setText(getString(R.string.record));	
											
										}
									} else if(isLast){
										if (mPollVideo != null)
											mPollVideo.cancel(true);
										if (timer != null) {
											timer.cancel();
											timer = null;
										}
										if (animation.isRunning())
											animation.stop();
										videoIcon.setVisibility(View.GONE);
										videoCount = 0;
										mVideo.setImageDrawable(video_off);
										startStopVideo.setText(getString(R.string.record));
									}else if (videoCount >= mVideos.size() && !isLast) {
										try {
											videoCount = 0;
											mGetVideo = new GetVideo();
											mGetVideo.execute();
		
										}catch (RejectedExecutionException e) {
											e.printStackTrace();
											if (animation.isRunning())
												animation.stop();
											if (timer != null) {
												timer.cancel();
												timer = null;
											}
										
											if (mPollVideo != null)
												mPollVideo.cancel(true);
											videoCount = 0;
											videoIcon.setVisibility(View.GONE);
											mVideo.setImageDrawable(video_off);
											startStopVideo.setText(getString(R.string.record));
											
										}
									}
								}
							});
						}
					};
					// If a stop has already nulled the timer, nothing is scheduled and the chain
					// ends after this clip.
					if (timer != null)
						timer.schedule(timerTask, totalDuration);
				}
			}
		}

	}

	/* Background services to end the video */
	private class EndVideo extends AsyncTask<Video, Video, Video> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			startStopVideo.setText(getString(R.string.record));
		}

		@Override
		protected Video doInBackground(Video... params) {
			Video mVideo = new Video();
			try {
				if (ViperHomeApplication.getNetworkStatus())
					mVideo = ServerUtils.getInstance(
							ViperHomeApplication.getAppContext()).EndVideo(
							cameraID, getUserDetails());

				else
					shodialog(DialogConstants.GENERAL_DIALOG_WITH_OK, null, getString(R.string.offline_message), "");
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return mVideo;
		}

		@Override
		protected void onPostExecute(Video result) {
			super.onPostExecute(result);
			if (result.responseCode != 0) {
				ErrorHandling(result.responseCode);
			}
		}
	}

	
	/* Background services for demo video */
	private class DemoPollVideo extends AsyncTask<Integer, Void, byte[]> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			startStopVideo.setText(getString(R.string.recording));
			// The loading image is shown only before the first clip, so later clips replace the
			// previous animation without a flash.
			if (videoCount == 0)
				mVideo.setImageDrawable(video_loading);
		}

		@Override
		protected byte[] doInBackground(Integer... params) {
			InputStream input;
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			int lenght = 0;
			try {
				// The asset name is built from the index, so index 3 opens "3.ECOPV".
				input = ViperHomeApplication.getAppContext().getAssets()
						.open(params[0] + ".ECOPV");
				int size = input.available();
				byte[] buffer = new byte[size];
				while ((lenght = input.read(buffer)) > 0) {
					output.write(buffer, 0, lenght);
				}
				lenght = input.read(buffer);
				input.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return output.toByteArray();
		}

		@Override
		protected void onPostExecute(byte[] result) {
			super.onPostExecute(result);
			bitmapVideo = EcopV.getInstance().getImages(result);
			if (bitmapVideo.size() > 0) {
				animation = new AnimationDrawable();
				Drawable frame;
				long totalDuration = 0;
				for (int i = 0; i < bitmapVideo.size(); i++) {
					frame = new BitmapDrawable(getResources(),
							bitmapVideo.get(i));
					animation.addFrame(frame, 300);
					totalDuration = totalDuration + animation.getDuration(i);
				}
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
						width, height);
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				mVideo.setAdjustViewBounds(true);
				mVideo.setLayoutParams(layoutParams);
				mVideo.setScaleType(ImageView.ScaleType.FIT_XY);
				videoIcon.setVisibility(View.VISIBLE);
				animation.setOneShot(true);
				mVideo.setImageDrawable(animation);
				animation.start();
				TimerTask timerTask = new TimerTask() {
					@Override
					public void run() {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Ten demo clips play, indices 0 to 9: after clip 9 the increment
								// gives 10 and the screen returns to idle.
								if (++videoCount < 10) {

									mDemoPollVideo = new DemoPollVideo();
									mDemoPollVideo.execute(videoCount);

								} else {
									videoIcon.setVisibility(View.GONE);
									videoCount = 0;
									mVideo.setImageDrawable(video_off);
									startStopVideo.setText(getString(R.string.record));
								}
							}
						});
					}
				};
				// This uses the same timer rule as live playback, so a stop during the demo
				// prevents the next clip from starting.
				if (timer != null)
					timer.schedule(timerTask, totalDuration);
			}
		}

	}
}
