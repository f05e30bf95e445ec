/*
 * Overlays turn indicators on a live camera preview to guide the user toward a parked position.
 * Each orientation-sensor event stores its readings in mValues. calculateAngle combines the
 * difference between SmartPark's parked and current coordinates with the azimuth, and
 * onSensorChanged maps the result onto the left arrow, right arrow and centre image. The listener
 * is registered in onResume and removed in onPause. Two buttons open dialogs with the recent
 * parked picture or with the notes from the intent, and CustomCameraView holds the camera while
 * its surface exists.
 */
package com.library.directed.android.carfinder;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.library.directed.android.R;
import com.library.directed.android.utils.Helper;

import java.io.IOException;

/**
 * Directs the user from the current location to the parked location over a
 * camera preview. Implements SensorEventListener to show whether the user has
 * to turn right or left or go straight.
 * 
 */
public class AugmentedFeature extends Activity implements SensorEventListener,
        View.OnClickListener {

    private SensorManager mRealityToolManager;
    private ImageView rightArrowView;
    private ImageView leftArrowView;
    private ImageView snakeEyeView;
    /**
     * Latest orientation readings; index 0 is the azimuth in degrees that calculateAngle
     * subtracts.
     */
    private float[] mValues;
    /**
     * Picture view inflated in onClick just before showDialog(0), which places it in dialog 0.
     */
    private View mView;
    /**
     * Notes text read from the intent in onClick and shown by dialog 1.
     */
    private String mNotes;

    /**
     * Id 0 builds the picture dialog around mView, and id 1 inflates the notes layout with mNotes.
     * Any other id returns null.
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog dialog = null;
        AlertDialog.Builder builder;
        View CustomDialogue = null;
        TextView Message;
        Button Okay;
        switch (id) {
            case 0:
                dialog = new AlertDialog.Builder(this)
                        .setMessage("Pic")
                        .setView(mView)
                        .setPositiveButton("Ok",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        dismissDialog(id);
                                    }
                                }).create();
                break;
            case 1:
                LayoutInflater inflater = LayoutInflater
                        .from(this.getApplicationContext());

                CustomDialogue = inflater.inflate(R.layout.notes_dialog, null);
                Message = (TextView) CustomDialogue.findViewById(R.id.TextView01);
                Okay = (Button) CustomDialogue.findViewById(R.id.Button01);
                Message.setText(mNotes);
                Okay.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        dismissDialog(id);
                    }
                });
                builder = new AlertDialog.Builder(this);
                dialog = builder.setView(CustomDialogue).create();
                break;
        }
        return dialog;

    }

    @Override
    public void onAccuracyChanged(Sensor arg0, int arg1) {
    }

    @Override
    protected void onPause() {
        // mRealityToolManager is assigned in onResume, which the lifecycle runs before every
        // onPause.
        mRealityToolManager.unregisterListener(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering the orientation sensor to get the azimuth, pitch and roll
        mRealityToolManager = (SensorManager)getSystemService(SENSOR_SERVICE);
        mRealityToolManager.registerListener(this,
                mRealityToolManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
                SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * Returns the bearing to the parked spot measured against the current azimuth. For example,
     * parked up and to the left (dLat 1, dLon -1): atan(-1) is -45, the first branch makes it 135,
     * negation gives -135, and with azimuth 0 the result is -135 - 0 - 90 = -225.
     */
    private double calculateAngle() {
        // With current location as center
        double parkedlatitude = SmartPark.mLatitude;
        double parkedlongitude = SmartPark.mLongitude;
        double currentLatitude = SmartPark.mCurrentLoction.getLatitude();
        double currentLongitude = SmartPark.mCurrentLoction.getLongitude();
        double differenceLatitude = parkedlatitude - currentLatitude;
        double differenceLongitude = parkedlongitude - currentLongitude;
        // A zero longitude difference divides to plus or minus infinity, so atan gives ±90. When
        // both differences are zero the result is NaN, which fails every later comparison.
        double radian = Math.atan(differenceLatitude / differenceLongitude);
        double degree = Math.toDegrees(radian);
        // There are 4 quadrants to check where parked location can be with which
        // angle is calculated.
        // 1st quadrant
        // check for longitude (X) is less than 0 and latitude(Y) (D1) > 0
        // (getting angle lies between 90 - 180)
        if (differenceLongitude < 0 && differenceLatitude > 0) {
            degree = 180.00 + degree;
        }

        // 2nd quadrant
        // check for longitude (X) is less than 0 and latitude(Y) (D1) < 0
        // (getting angle lies between 180 - 270)
        else if (differenceLongitude < 0 && differenceLatitude < 0) {
            degree = degree + 180.00;
        }
        // 3rd quadrant
        // check for longitude (X) is Greater than 0 and latitude(Y) (D1) < 0
        // (getting angle lies between 270 - 360)
        else if (differenceLongitude > 0 && differenceLatitude < 0) {
            degree = 360.00 + degree;
        }

        // Note: We don't need to check for the 4th quadrant as the angles will
        // lie inside of 0 - 90

        // Adding negative in front of the angle as when we rotate in clockwise
        // (y)values decrease
        // and angles are to be calculated in anticlockwise
        // direction from X axis.
        degree = -degree;

        // Rotations of the axis with respect to magnetic field for a handset
        double diffDegree = degree - mValues[0] - 90;
        // The result is not bounded; onSensorChanged folds it into 0 to 360.
        return diffDegree;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Any exception thrown while computing or drawing is swallowed, leaving the indicators as
        // they were for that event.
        try {
            mValues = event.values;

            double angleOfRotation = calculateAngle();
            // Folds the angle into [0, 360). The sign is dropped first, so -20 and 20 both give 20
            // + 270 = 290. The earlier -225 gives 225 + 270 = 495, and 495 mod 360 is 135.
            angleOfRotation = (Math.abs(angleOfRotation % 360) + 360 - 90) % 360;

            // Bands: (20, 90] lights the left arrow, (270, 340] the right arrow, and within 20 of
            // 0 the yellow centre image. The remaining (90, 270], including NaN, lights nothing,
            // so 135 and 290 select "none" and "right".
            if (angleOfRotation > 20 && angleOfRotation <= 90) {
                leftArrowView.setBackgroundResource(R.drawable.arrow_left_enabled);
                rightArrowView.setBackgroundResource(R.drawable.arrow_right_disabled);
                snakeEyeView.setBackgroundResource(R.drawable.snake_white);
            } else if ((angleOfRotation > 340 && angleOfRotation <= 360)
                    || (angleOfRotation >= 0 && angleOfRotation <= 20)) {
                leftArrowView.setBackgroundResource(R.drawable.arrow_left_disabled);
                rightArrowView.setBackgroundResource(R.drawable.arrow_right_disabled);
                snakeEyeView.setBackgroundResource(R.drawable.snake_yellow);
            } else if (angleOfRotation > 270 && angleOfRotation <= 340) {
                leftArrowView.setBackgroundResource(R.drawable.arrow_left_disabled);
                rightArrowView.setBackgroundResource(R.drawable.arrow_right_enabled);
                snakeEyeView.setBackgroundResource(R.drawable.snake_white);
            } else {
                leftArrowView.setBackgroundResource(R.drawable.arrow_left_disabled);
                rightArrowView.setBackgroundResource(R.drawable.arrow_right_disabled);
                snakeEyeView.setBackgroundResource(R.drawable.snake_white);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.custom_camera);
        // Locks the screen to landscape, so the orientation readings always come from the same
        // device posture.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // The preview view is added into LinearLayout02 of the layout, and the indicator images
        // are looked up after it.
        CustomCameraView mCameraView = new CustomCameraView(
                getApplicationContext());
        LinearLayout llCamera = (LinearLayout) findViewById(R.id.LinearLayout02);
        llCamera.addView(mCameraView);
        rightArrowView = (ImageView) findViewById(R.id.ImageView01);
        leftArrowView = (ImageView) findViewById(R.id.ImageView02);
        snakeEyeView = (ImageView) findViewById(R.id.ImageView03);
        ImageButton btnPhotos = (ImageButton) findViewById(R.id.Button07);
        ImageButton btnNotes = (ImageButton) findViewById(R.id.Button08);
        btnPhotos.setOnClickListener(this);
        btnNotes.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The action is chosen by the button's tag ("photo" or "notes"), not its id; any other tag
        // does nothing.
        String clickedOn = v.getTag().toString();
        if (clickedOn.equals("photo")) {
        	Bitmap sThumbnail = Helper.getInstance(getApplicationContext()).getRecentParkedPicture(getApplicationContext());
            if (sThumbnail != null) {
                LayoutInflater layoutInflator = LayoutInflater.from(this.getApplicationContext());
                mView = layoutInflator.inflate(R.layout.view_pic, null);
                ImageView imageView = (ImageView) mView.findViewById(R.id.ImageView01);
                imageView.setImageBitmap(sThumbnail);
                // mView is set before showDialog so that onCreateDialog can embed it in dialog 0.
                showDialog(0);
            } else {
                Toast.makeText(getApplicationContext(), "No Pic", Toast.LENGTH_SHORT).show();
            }
        } else if (clickedOn.equals("notes")) {
            // Notes come only from the launching intent; a missing extra shows a "No Notes" toast
            // instead of the dialog.
            mNotes = getIntent().getStringExtra("notes");
            if (mNotes != null) {
                showDialog(1);
            } else {
                Toast.makeText(getApplicationContext(), "No Notes", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Surface that shows the camera preview; the holder callbacks open, start, stop and release
     * the camera.
     */
    public class CustomCameraView extends SurfaceView implements SurfaceHolder.Callback {

        Camera cam_device;
        SurfaceHolder holder;

        public CustomCameraView(Context context) {
            super(context);
            holder = getHolder();
            // The push-buffer type is what older Android versions need for a camera preview
            // surface.
            holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            holder.addCallback(this);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width,
                int height) {
            if (cam_device == null) {
                return;
            }
            cam_device.startPreview();
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // The camera opens when the surface appears, and the preview starts later in
            // surfaceChanged.
            cam_device = Camera.open();
            try {
                cam_device.setPreviewDisplay(this.holder);
            } catch (IOException exception) {
                // If the preview cannot be bound, the camera is released and set to null so that
                // surfaceChanged and surfaceDestroyed skip it.
                cam_device.release();
                cam_device = null;
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            if (cam_device == null) {
                return;
            }
            // The preview is stopped before the camera is released, so other apps can open the
            // camera after this surface is gone.
            cam_device.stopPreview();
            cam_device.release();
            cam_device = null;
        }
    }

    public class CustomLinear extends LinearLayout {
        public CustomLinear(Context context) {
            super(context);
        }
    }

}
