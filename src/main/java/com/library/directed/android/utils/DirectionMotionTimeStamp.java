/*
 * Shows a vehicle's speed, compass heading and timestamp as two text lines over a translucent
 * black background, with an arrow image rotated to the heading. setSpeedandHeading drives
 * everything. It parses the speed with getSpeed and picks units from the stored preference. It
 * then lets getDirection both name the compass sector and set the rotated arrow.
 */
package com.library.directed.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.library.directed.android.R;

public class DirectionMotionTimeStamp extends LinearLayout {

  /**
   * %4.0f rounds to a whole number padded to four characters, so 65.7 prints as "  66".
   */
  private static final String SPEED_HEADING_FORMAT = "Speed: %4.0f %s, Heading: %s";
  private static final String TIMESTAMP_FORMAT = "Timestamp:%s";
  private TextView mSpeedAndHeadingText;
  private TextView mTimeStampText;
  private ImageView mHeadingDirectionView;

  public DirectionMotionTimeStamp(Context context, AttributeSet attrs) {
    super(context, attrs);
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View view = inflater.inflate(R.layout.direction_motion_timestamp, this, true);
    // Alpha 150 of 255 makes the black background partly see-through.
    view.setBackgroundColor(Color.argb(150, 0, 0, 0));
    mSpeedAndHeadingText = (TextView) view.findViewById(R.id.first_line);
    mTimeStampText = (TextView) view.findViewById(R.id.second_line);
    mHeadingDirectionView = (ImageView) view.findViewById(R.id.headingDirection);
  }

  public void setSpeedandHeading(String speed, String heading, String Timestamp) {
    String units;
    if (AppUtils.getAppUtilsObject().getUnitsPref(1).equals("mph")) {
      units = "mph";
    } else {
      units = "km/h";
    }
    float speedInt = getSpeed(speed);
    // A missing or unparsable speed is shown as 0 rather than -1.
    if (speedInt == -1)
      speedInt = 0;
    mSpeedAndHeadingText.setText(String.format(SPEED_HEADING_FORMAT, speedInt, units, getDirection(heading)));
    // A null or empty timestamp shows "N/A" without the label prefix.
    if (TextUtils.isEmpty(Timestamp)) {
      mTimeStampText.setText("N/A");
    } else {
      mTimeStampText.setText(String.format(TIMESTAMP_FORMAT, Timestamp));
    }
  }

  private String getDirection(String heading) {
    int heading_int = AppUtils.getAppUtilsObject().converToInt(heading);
    String heading_direction = "N/A";
    // Negative values from converToInt count as no heading: the label stays "N/A" and the arrow
    // points at 0 degrees. Otherwise eight 45-degree sectors are centred on the compass points,
    // with north spanning 338 through 22; for example 100 falls in 68..112 and gives "E". Values
    // above 359 match no sector and keep "N/A", while the arrow still turns by that angle.
    if (heading_int >= 0) {
      // direction calculation
      if ((heading_int >= 0 && heading_int <= 22) || (heading_int >= 338 && heading_int <= 359)) {
        heading_direction = "N";
      } else if (heading_int >= 23 && heading_int <= 67) {
        heading_direction = "NE";
      } else if (heading_int >= 68 && heading_int <= 112) {
        heading_direction = "E";
      } else if (heading_int >= 113 && heading_int <= 157) {
        heading_direction = "SE";
      } else if (heading_int >= 158 && heading_int <= 202) {
        heading_direction = "S";
      } else if (heading_int >= 203 && heading_int <= 247) {
        heading_direction = "SW";
      } else if (heading_int >= 248 && heading_int <= 292) {
        heading_direction = "W";
      } else if (heading_int >= 293 && heading_int <= 337) {
        heading_direction = "NW";
      }
      mHeadingDirectionView.setImageDrawable(setHeadingResource(heading_int));
    } else {
      mHeadingDirectionView.setImageDrawable(setHeadingResource(0.0));
    }
    return heading_direction;
  }

  private BitmapDrawable setHeadingResource(double angle) {
    // Decodes the arrow resource afresh on each call and rotates it clockwise by angle degrees;
    // createBitmap sizes the result to fit the rotated image.
    Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.heading_direction);
    int w = bmp.getWidth();
    int h = bmp.getHeight();
    Matrix mtx = new Matrix();
    mtx.postRotate((float) angle);
    Bitmap rotatedBMP = Bitmap.createBitmap(bmp, 0, 0, w, h, mtx, false);
    BitmapDrawable bmd = new BitmapDrawable(rotatedBMP);
    return bmd;
  }

  /**
   * returns the speed parsed from the text before the first space, or -1 if
   * it cannot be parsed
   * 
   * @param speed
   */
  private float getSpeed(String speed) {
    // Parsing "12.5 km/h" keeps only "12.5" before the first space and returns 12.5.
    Float speed_float = -1f;
    if (!TextUtils.isEmpty(speed)) {
      try {
        if (speed.contains(" ")) {
          speed_float = Float.valueOf(speed.substring(0, speed.indexOf(" ")));
        } else {
          speed_float = Float.valueOf(speed);
        }
      } catch (NumberFormatException e) {
        e.printStackTrace();
      } catch (IndexOutOfBoundsException e) {
        e.printStackTrace();
      }
    }
    return speed_float;
  }

}
