/*
 * Builds the app's header bar from the app_header layout and offers setters for its header image,
 * text, menu icon, thumbnail and Bluetooth button. Tapping the thumbnail advances the selected
 * car. onClick disables the thumbnail and starts a worker thread that moves the "true" flag to the
 * next entry of ViperApplication.cars, stores it and sends two broadcasts. The worker posts
 * messages to mHandler so the thumbnail's enabled state is changed on the handler's thread. The
 * thumbnail starts disabled, so taps do nothing until thumbImageEnable(true) is called.
 */
package com.library.directed.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.library.directed.android.R;
import com.library.directed.android.ViperApplication;
import com.library.directed.android.modelclass.Cars;

public class AppHeader extends RelativeLayout implements View.OnClickListener {

  /**
   * Bound to the looper of the thread that constructs the view; message 1 disables and message 2
   * re-enables the thumbnail, so the worker thread never changes it directly.
   */
  Handler mHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
      case 1:
        thumbImageEnable(false);
        AppUtils.writeLog("###11111: " + mThumbImage.isEnabled());
        postInvalidate();
        break;
      case 2:
        thumbImageEnable(true);
        postInvalidate();
        break;
      default:
        break;
      }
    }
  };

  private ImageView mHeader;
  private ImageView mThumbImage;
  private ImageView mMenu;
  private ImageView mBluetoothAdd;
  private TextView mTextView;

  public AppHeader(Context context, AttributeSet attrs) {
    super(context, attrs);
    LayoutInflater inflater = (LayoutInflater) ViperApplication.sAppContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    inflater.inflate(R.layout.app_header, this, true);
    mHeader = ((ImageView) findViewById(R.id.header));
    mTextView = ((TextView) findViewById(R.id.HeaderText));
    mThumbImage = ((ImageView) findViewById(R.id.thumbimage));
    mBluetoothAdd = ((ImageView) findViewById(R.id.bluetoothadd));
    mMenu = ((ImageView) findViewById(R.id.menu));
    mMenu.setOnClickListener(this);
    mThumbImage.setEnabled(false);

    mThumbImage.setOnClickListener(this);
    mBluetoothAdd.setOnClickListener(this);
  }

  public void changeHeaderBackground(Context context, int id) {
    setBackgroundDrawable(context.getResources().getDrawable(id));
  }

  public void setImageHeader(int id) {
    mHeader.setBackgroundResource(id);
  }

  public void setMenuImageHeader(int id) {
    mMenu.setVisibility(VISIBLE);
    mMenu.setImageResource(id);
  }

  public void setImageSource(int id) {
    mHeader.setImageResource(id);
  }

  public void setBluetoothVisiblity(int visiblity) {
    // The thumbnail is hidden on every call, whatever visibility the Bluetooth button is given.
    mThumbImage.setVisibility(View.GONE);
    mBluetoothAdd.setVisibility(visiblity);
  }

  public void changeHeaderVisibility(boolean change) {
    if (change) {
      // INVISIBLE keeps the header's layout space, unlike GONE.
      mHeader.setVisibility(INVISIBLE);
    } else {
      mHeader.setVisibility(VISIBLE);
    }
  }

  public void setHeaderText(String headerText) {
    mTextView.setText(headerText);
  }

  public void setThumbImage() {
    Bitmap bitmapimage = Helper.getInstance(ViperApplication.sAppContext).selectimage();
    mThumbImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    // Bounds are adjusted only when either side is at least 60 pixels: an 80x40 bitmap qualifies,
    // a 50x50 one does not.
    if (bitmapimage != null && (bitmapimage.getHeight() >= 60 || bitmapimage.getWidth() >= 60)) {
      mThumbImage.setAdjustViewBounds(true);
    }
    if (bitmapimage != null) {
      mThumbImage.setImageBitmap(bitmapimage);
    } else {
      mThumbImage.setImageBitmap(null);
    }
  }

  public void resetThumbImage() {
    mThumbImage.setImageBitmap(null);
  }

  @Deprecated
  public void thumbImageEnable(boolean isEnable) {
    mThumbImage.setEnabled(isEnable);
  }

  @Override
  public synchronized void onClick(View v) {
    if (v.getId() == R.id.thumbimage) {
      Thread changeVechileImage = new Thread(new Runnable() {
        @Override
        public void run() {
          int RESET_FLAG = 0;
          AppUtils.writeLog("###Cleicked slkcslkd kjasdfjkl sdjklf: " + mThumbImage.isEnabled());
          mHandler.sendEmptyMessage(1);
          // With no car list the thread stops here without sending message 2, so the thumbnail
          // stays disabled.
          if (ViperApplication.cars == null)
            return;
          int size = ViperApplication.cars.size();
          // Only the first car flagged "true" is moved; if none is, no flag changes but both
          // broadcasts are still sent.
          for (int i = 0; i < size; i++) {
            Cars car = ViperApplication.cars.get(i);
            if (car.flag.equals("true")) {
              car.flag = "false";
              // select the next car, wrapping around to the first one
              RESET_FLAG = i + 1;
              // Wraps past the end: with three cars and index 2 selected, (2 + 1) % 3 selects
              // index 0.
              RESET_FLAG = RESET_FLAG % size;
              car = ViperApplication.cars.get(RESET_FLAG);
              car.flag = "true";

              AppUtils.getAppUtilsObject().insertflag(car);
              break;
            }
          }
          AppUtils.writeLog("broadcast Appheader");
          AppUtils.getAppUtilsObject().sendLoginBroadCast("com.package.IMAGE_CHANGE");
          AppUtils.writeLog("broadcast Appheader2");
          AppUtils.getAppUtilsObject().sendLoginBroadCast("com.package.NOTIFY_CARS");
          mHandler.sendEmptyMessage(2);
        }
      });
      // The check and the disable both run on the click thread, so a second tap while the worker
      // runs starts nothing, and the unstarted Thread object is just dropped.
      if (mThumbImage.isEnabled()) {
        mThumbImage.setEnabled(false);
        changeVechileImage.start();
      }
    }
  }
}
