/*
 * Draws a ring or arc seek bar and turns touches on it into progress values. The constructor reads
 * the styled attributes and normalises the angles into mStartAngle and mTotalDegrees.
 * onSizeChanged builds mCircleRect around the origin, and onDraw moves the canvas to the view
 * centre before drawing the track, the progress arc and the pointer. onTouchEvent converts each
 * touch into centre-relative coordinates, checks it with isOnRing, maps it to a value with
 * progressAt and hands it to applyProgress, which clamps, stores, redraws and notifies.
 * mUserIsMovingPointer ties a drag together from the touch down to stopMoving.
 */
package com.norlera.viperconnect.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.norlera.viperconnect.R;

/**
 * Seek bar drawn as a ring (or an arc of one, from start_angle to end_angle, in degrees clockwise
 * from three o'clock). Progress runs from 0 to max along the arc and a round pointer marks it.
 * Touching the ring moves the pointer to the touched angle and reports the new progress with
 * fromUser true; lifting the finger reports onStopProgress. setProgress reports with fromUser
 * false. A disabled bar ignores touches. Attributes come from R.styleable.CircularSeekBar.
 */
public class SeekBarCustomCircular extends View {

    /**
     * Receives progress changes. onStopProgress comes once the user lets go of the pointer.
     */
    public interface OnCircleSeekBarChangeListener {
        void onProgressChanged(SeekBarCustomCircular circularSeekBar, int progress, boolean fromUser);

        void onStopProgress(SeekBarCustomCircular seekBar);
    }

    /**
     * Equal start and end angles mean a full ring; 270 degrees clockwise from three o'clock is
     * twelve o'clock.
     */
    private static final float DEFAULT_START_ANGLE = 270f;
    private static final float DEFAULT_END_ANGLE = 270f;
    private static final int DEFAULT_MAX = 100;
    private static final float DEFAULT_STROKE_WIDTH_DP = 5f;
    private static final float DEFAULT_POINTER_RADIUS_DP = 7f;
    private static final float DEFAULT_HALO_WIDTH_DP = 6f;
    private static final float DEFAULT_HALO_BORDER_WIDTH_DP = 2f;
    /**
     * Used for both radii only when use_custom_radii is set.
     */
    private static final float DEFAULT_CUSTOM_RADIUS_DP = 30f;
    /** Extra room around the ring that still counts as touching it. */
    private static final float TOUCH_TOLERANCE_DP = 16f;

    private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mHaloPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mHaloBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Bounds of the ring around the origin, set in onSizeChanged; right and bottom double as the x
     * and y radii.
     */
    private final RectF mCircleRect = new RectF();

    private int mProgress;
    private int mMax;
    private float mStartAngle;
    /**
     * Length of the track in degrees, greater than 0 and at most 360; 360 means a closed ring.
     */
    private float mTotalDegrees;
    private boolean mMaintainEqualCircle;
    private boolean mMoveOutsideCircle;
    private boolean mUseCustomRadii;
    private float mCircleXRadius;
    private float mCircleYRadius;
    private float mCircleStrokeWidth;
    private float mPointerRadius;
    private float mPointerHaloWidth;
    private float mPointerHaloBorderWidth;
    /**
     * Alpha of the halo colour as configured, restored whenever no drag is running.
     */
    private int mPointerHaloAlpha;
    private int mPointerAlphaOnTouch;
    private float mTouchTolerance;

    /**
     * True from a touch down on the ring until stopMoving; while false, moves and lifts are not
     * handled.
     */
    private boolean mUserIsMovingPointer = false;
    private OnCircleSeekBarChangeListener mListener;

    public SeekBarCustomCircular(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircularSeekBar);
        mMax = a.getInt(R.styleable.CircularSeekBar_max, DEFAULT_MAX);
        // A max of 0 or less falls back to 100, since onDraw divides by mMax.
        if (mMax <= 0) {
            mMax = DEFAULT_MAX;
        }
        mProgress = Math.max(0, Math.min(mMax, a.getInt(R.styleable.CircularSeekBar_progress, 0)));
        mMaintainEqualCircle = a.getBoolean(R.styleable.CircularSeekBar_maintain_equal_circle, true);
        mMoveOutsideCircle = a.getBoolean(R.styleable.CircularSeekBar_move_outside_circle, false);
        mUseCustomRadii = a.getBoolean(R.styleable.CircularSeekBar_use_custom_radii, false);
        mCircleXRadius = a.getDimension(R.styleable.CircularSeekBar_circle_x_radius, dp(DEFAULT_CUSTOM_RADIUS_DP));
        mCircleYRadius = a.getDimension(R.styleable.CircularSeekBar_circle_y_radius, dp(DEFAULT_CUSTOM_RADIUS_DP));
        mCircleStrokeWidth = a.getDimension(R.styleable.CircularSeekBar_circle_stroke_width,
                dp(DEFAULT_STROKE_WIDTH_DP));
        mPointerRadius = a.getDimension(R.styleable.CircularSeekBar_pointer_radius, dp(DEFAULT_POINTER_RADIUS_DP));
        mPointerHaloWidth = a.getDimension(R.styleable.CircularSeekBar_pointer_halo_width,
                dp(DEFAULT_HALO_WIDTH_DP));
        mPointerHaloBorderWidth = a.getDimension(R.styleable.CircularSeekBar_pointer_halo_border_width,
                dp(DEFAULT_HALO_BORDER_WIDTH_DP));
        int circleColor = a.getColor(R.styleable.CircularSeekBar_circle_color, Color.DKGRAY);
        int progressColor = a.getColor(R.styleable.CircularSeekBar_circle_progress_color,
                Color.argb(235, 74, 138, 255));
        int pointerColor = a.getColor(R.styleable.CircularSeekBar_pointer_color, Color.argb(235, 74, 138, 255));
        int haloColor = a.getColor(R.styleable.CircularSeekBar_pointer_halo_color, Color.argb(135, 74, 138, 255));
        mPointerAlphaOnTouch = a.getInt(R.styleable.CircularSeekBar_pointer_alpha_ontouch, 100);
        float startAngle = a.getFloat(R.styleable.CircularSeekBar_start_angle, DEFAULT_START_ANGLE);
        float endAngle = a.getFloat(R.styleable.CircularSeekBar_end_angle, DEFAULT_END_ANGLE);
        a.recycle();

        // Angles are brought into [0, 360); for example −90 becomes 270.
        mStartAngle = ((startAngle % 360f) + 360f) % 360f;
        float end = ((endAngle % 360f) + 360f) % 360f;
        // Example: start 135 and end 45 give (360 + 45 − 135) % 360 = 270 degrees, leaving a 90
        // degree gap at the bottom.
        mTotalDegrees = (360f + end - mStartAngle) % 360f;
        // Equal angles give 0 here, which is read as a full ring.
        if (mTotalDegrees <= 0f) {
            mTotalDegrees = 360f;
        }
        mTouchTolerance = dp(TOUCH_TOLERANCE_DP);

        mCirclePaint.setStyle(Paint.Style.STROKE);
        mCirclePaint.setStrokeCap(Paint.Cap.ROUND);
        mCirclePaint.setStrokeWidth(mCircleStrokeWidth);
        mCirclePaint.setColor(circleColor);
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
        mProgressPaint.setStrokeWidth(mCircleStrokeWidth);
        mProgressPaint.setColor(progressColor);
        mPointerPaint.setStyle(Paint.Style.FILL);
        mPointerPaint.setColor(pointerColor);
        mHaloPaint.setStyle(Paint.Style.FILL);
        mHaloPaint.setColor(haloColor);
        // The halo's own alpha is saved before onDraw starts overwriting it.
        mPointerHaloAlpha = mHaloPaint.getAlpha();
        mHaloBorderPaint.setStyle(Paint.Style.STROKE);
        mHaloBorderPaint.setStrokeWidth(mPointerHaloBorderWidth);
        mHaloBorderPaint.setColor(haloColor);
        // The halo border keeps the halo hue but is fully opaque.
        mHaloBorderPaint.setAlpha(255);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setCircleSeekBarChangeListener(OnCircleSeekBarChangeListener listener) {
        mListener = listener;
    }

    /**
     * Sets the progress, kept within 0..max. A change is reported with fromUser false.
     */
    public void setProgress(int progress) {
        applyProgress(progress, false);
    }

    /**
     * Sets the top of the range (values of 0 or less are ignored). A progress above it is lowered
     * to it and reported with fromUser false.
     */
    public void setMax(int max) {
        if (max <= 0) {
            return;
        }
        mMax = max;
        if (mProgress > mMax) {
            // Lowering the progress goes through applyProgress so the listener hears of it;
            // otherwise only the drawing changes, since the arc length depends on max.
            applyProgress(mMax, false);
        } else {
            invalidate();
        }
    }

    private void applyProgress(int progress, boolean fromUser) {
        // The listener is told only when the stored value changes, so repeated touches on the same
        // value report it once.
        int value = Math.max(0, Math.min(mMax, progress));
        if (value != mProgress) {
            mProgress = value;
            invalidate();
            if (mListener != null) {
                mListener.onProgressChanged(this, mProgress, fromUser);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        // Square of the smaller side, so the default ring stays round.
        if (mMaintainEqualCircle) {
            int min = Math.min(width, height);
            setMeasuredDimension(min, min);
        } else {
            setMeasuredDimension(width, height);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float xRadius;
        float yRadius;
        // Custom radii ignore the view size and padding.
        if (mUseCustomRadii) {
            xRadius = mCircleXRadius;
            yRadius = mCircleYRadius;
        } else {
            // Leave room for the pointer and its halo, or half the stroke, whichever is wider.
            float inset = Math.max(mCircleStrokeWidth / 2f, mPointerRadius + mPointerHaloWidth
                    + mPointerHaloBorderWidth);
            // Example at density 1 with the defaults: the inset is max(2.5, 7 + 6 + 2) = 15, so a
            // 200 px view without padding gets radius 85.
            xRadius = (w - getPaddingLeft() - getPaddingRight()) / 2f - inset;
            yRadius = (h - getPaddingTop() - getPaddingBottom()) / 2f - inset;
            if (mMaintainEqualCircle) {
                xRadius = Math.min(xRadius, yRadius);
                yRadius = xRadius;
            }
        }
        // A view too small for the inset gets a zero radius instead of an inverted rectangle.
        xRadius = Math.max(0f, xRadius);
        yRadius = Math.max(0f, yRadius);
        // Centred on the origin because onDraw, isOnRing and progressAt all work relative to the
        // view centre.
        mCircleRect.set(-xRadius, -yRadius, xRadius, yRadius);
    }

    private float centerX() {
        return getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
    }

    private float centerY() {
        return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        canvas.translate(centerX(), centerY());

        // Float arithmetic, as mTotalDegrees is a float. Example: full ring, progress 25 of 100
        // gives 90 degrees.
        float progressDegrees = mTotalDegrees * mProgress / mMax;
        canvas.drawArc(mCircleRect, mStartAngle, mTotalDegrees, false, mCirclePaint);
        if (progressDegrees > 0f) {
            canvas.drawArc(mCircleRect, mStartAngle, progressDegrees, false, mProgressPaint);
        }

        // The pointer sits at the end of the progress arc; in the example above, 270 + 90 = 360
        // degrees puts it at three o'clock.
        double pointerAngle = Math.toRadians(mStartAngle + progressDegrees);
        float pointerX = (float) (mCircleRect.right * Math.cos(pointerAngle));
        // Point on an ellipse with radii right and bottom, which is a circle when both are equal.
        float pointerY = (float) (mCircleRect.bottom * Math.sin(pointerAngle));
        // The halo uses the on-touch alpha only during a drag.
        mHaloPaint.setAlpha(mUserIsMovingPointer ? mPointerAlphaOnTouch : mPointerHaloAlpha);
        canvas.drawCircle(pointerX, pointerY, mPointerRadius + mPointerHaloWidth, mHaloPaint);
        if (mPointerHaloBorderWidth > 0f) {
            canvas.drawCircle(pointerX, pointerY, mPointerRadius + mPointerHaloWidth
                    + mPointerHaloBorderWidth / 2f, mHaloBorderPaint);
        }
        canvas.drawCircle(pointerX, pointerY, mPointerRadius, mPointerPaint);

        canvas.restore();
    }

    /** True when the point (relative to the centre) lies on the ring, give or take the tolerance. */
    private boolean isOnRing(float x, float y) {
        float xRadius = mCircleRect.right;
        float yRadius = mCircleRect.bottom;
        double distance = Math.sqrt(x * x + y * y);
        double angle = Math.atan2(y, x);
        // Radius of the (possibly elliptic) ring in the direction of the touch.
        double ringRadius;
        if (xRadius == yRadius) {
            ringRadius = xRadius;
        } else {
            double a = yRadius * Math.cos(angle);
            double b = xRadius * Math.sin(angle);
            double denominator = Math.sqrt(a * a + b * b);
            // Polar radius of an ellipse with semi-axes xRadius and yRadius at the touch angle;
            // the zero check covers a collapsed ring.
            ringRadius = denominator == 0 ? 0 : (xRadius * yRadius) / denominator;
        }
        // Example with the defaults at density 1: max(2.5, 13) + 16 = 29 px on either side of the
        // ring counts as a hit.
        float band = Math.max(mCircleStrokeWidth / 2f, mPointerRadius + mPointerHaloWidth) + mTouchTolerance;
        return Math.abs(distance - ringRadius) <= band;
    }

    /** Progress for a touch at the point (relative to the centre). */
    private int progressAt(float x, float y, boolean moving) {
        // atan2 on screen coordinates, where y grows downward, measures clockwise from three
        // o'clock as drawArc does, in −180..180.
        double touchAngle = Math.toDegrees(Math.atan2(y, x));
        // Brought into [0, 360), counted from the start angle.
        double fromStart = ((touchAngle - mStartAngle) % 360d + 360d) % 360d;
        if (fromStart > mTotalDegrees) {
            // In the gap of an open arc: go to the nearer end.
            double gapMiddle = mTotalDegrees + (360d - mTotalDegrees) / 2d;
            // Example: start 135, total 270, so the gap runs 270..360 with middle 315; a touch 300
            // degrees from the start goes to max, one at 330 to 0.
            fromStart = fromStart < gapMiddle ? mTotalDegrees : 0d;
        }
        // Example: 90 of 360 degrees with max 100 gives 25.
        int progress = (int) Math.round(fromStart / mTotalDegrees * mMax);
        // Only drags apply this; a touch down may jump anywhere. Example with max 100: holding 90
        // and touching at 5 gives 100, holding 10 and touching at 95 gives 0. The quarter bounds
        // use int division.
        if (moving && mTotalDegrees >= 360f) {
            // On a full ring, dragging past the start point stops at the end instead of jumping
            // from max to 0 or back.
            if (mProgress > mMax * 3 / 4 && progress < mMax / 4) {
                progress = mMax;
            } else if (mProgress < mMax / 4 && progress > mMax * 3 / 4) {
                progress = 0;
            }
        }
        return progress;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // A disabled bar leaves the event to the default View handling.
            return super.onTouchEvent(event);
        }
        // Coordinates relative to the centre, matching mCircleRect.
        float x = event.getX() - centerX();
        float y = event.getY() - centerY();

        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            if (!isOnRing(x, y)) {
                // Refusing a down off the ring means the rest of that gesture is not delivered
                // here.
                return false;
            }
            mUserIsMovingPointer = true;
            if (getParent() != null) {
                // Keeps a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            // A down jumps straight to the touched value, without the wrap guard.
            applyProgress(progressAt(x, y, false), true);
            // Redraws even when the value did not change, so the halo switches to its on-touch
            // alpha.
            invalidate();
            return true;
        case MotionEvent.ACTION_MOVE:
            if (!mUserIsMovingPointer) {
                return false;
            }
            if (!mMoveOutsideCircle && !isOnRing(x, y)) {
                // Leaving the ring ends the drag and reports onStopProgress; later moves of the
                // same gesture are ignored.
                stopMoving();
                return true;
            }
            applyProgress(progressAt(x, y, true), true);
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (!mUserIsMovingPointer) {
                return false;
            }
            stopMoving();
            return true;
        default:
            // Other actions are consumed only during a drag.
            return mUserIsMovingPointer;
        }
    }

    private void stopMoving() {
        mUserIsMovingPointer = false;
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(false);
        }
        // Redraw so the halo returns to its normal alpha.
        invalidate();
        if (mListener != null) {
            mListener.onStopProgress(this);
        }
    }
}
