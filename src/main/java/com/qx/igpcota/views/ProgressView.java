/*
 * Draws a circular progress indicator with a stroked outer ring and a second ring one stroke width
 * further in. A clockwise arc runs over the inner ring from twelve o'clock, with a filled dot at
 * its end and a centred label. Colours, bold text and stroke width are read once from
 * CircleProgressBar attributes in init. setmProgress sets mProgress and mAngle at once and clears
 * mText, while setAnimProgress lets a ValueAnimator write mAngle and mText on every frame. onDraw
 * only reads mAngle, and when mText is null or empty it fills it from mProgress, so a label set
 * through setmText stays until a progress setter clears it.
 */
package com.qx.igpcota.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.qx.igpcota.R;
import com.qx.igpcota.util.LogUtils;

public class ProgressView extends View {

    /**
     * Label drawn in the centre; null or empty means onDraw writes the percentage from mProgress
     * into it.
     */
    private String mText;
    private int mProgress = 0;//当前进度
    /**
     * Static and not final, so one value is shared by every instance; progress above it is clamped
     * to it.
     */
    private static int MAX_PROGRESS = 100;
    /**
     * Sweep in degrees, clockwise from twelve o'clock; progress 0 to 100 maps to 0 to 360.
     */
    private int mAngle;//进度条对应的角度
    private Paint mPaint;
    private Context mContext;
    private int outRoundColor;
    private int inRoundColor;
    private int progressBarColor;
    private boolean isBold;
    private int textColor;
    private int roundWidth;
    private int style;
    private float textSize;

    public ProgressView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.mContext = context;
        init(attrs);
    }

    public ProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        init(attrs);
    }

    /**
     * Chains through the two-argument constructor to the three-argument one with defStyleAttr 0,
     * so every constructor ends in init; attrs is null on this path.
     */
    public ProgressView(Context context) {
        this(context, null);

    }

    public ProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void init(AttributeSet attrs) {
        mPaint = new Paint();
        TypedArray array = mContext.obtainStyledAttributes(attrs, R.styleable.CircleProgressBar);
        // 外圆的颜色
        outRoundColor = array.getColor(R.styleable.CircleProgressBar_outCircleColor, mContext.getResources().getColor(R.color.white));
        // 内圆的颜色
        inRoundColor = array.getColor(R.styleable.CircleProgressBar_inCircleColor, mContext.getResources().getColor(R.color.colorTextTertiary));
        // 进度条的颜色
        progressBarColor = array.getColor(R.styleable.CircleProgressBar_progressColor, mContext.getResources().getColor(R.color.main_blue));
        isBold = array.getBoolean(R.styleable.CircleProgressBar_textBold, false);
        textColor = array.getColor(R.styleable.CircleProgressBar_textColor, Color.BLACK);
        // Stroke width in pixels for both rings and the arc, and also the dot's radius; 20 px when
        // the attribute is absent.
        roundWidth = array.getDimensionPixelOffset(R.styleable.CircleProgressBar_lineWidth, 20);
        // Hands the TypedArray back to the system, so it must come after the last read.
        array.recycle();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //先画大圆
        int center = getWidth() / 2;
        // Both centre coordinates come from half the width; the height is not consulted. The
        // stroke is centred on the path, so subtracting half the stroke makes its outer edge meet
        // the view edge. For example, width 200 and roundWidth 20 give centre 100 and radius 90,
        // which paints the band from 80 to 100.
        int radius = center - roundWidth / 2;
        mPaint.setColor(outRoundColor);
        mPaint.setStrokeWidth(roundWidth);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setAntiAlias(true);
        canvas.drawCircle(center, center, radius, mPaint);

        //再画小圆
        mPaint.setColor(inRoundColor);
        // One stroke width smaller, so the inner ring sits just inside the outer one: radius 70
        // paints the band from 60 to 80 in the example above.
        radius = radius - roundWidth;
        canvas.drawCircle(center, center, radius, mPaint);

        //最后画进度条
        mPaint.setColor(progressBarColor);
        // The arc uses the inner ring's bounds and the same stroke, so it paints over the inner
        // ring.
        RectF oval = new RectF(center - radius, center - radius, center + radius, center + radius);
        // Start angle -90 is twelve o'clock, and a positive sweep goes clockwise.
        canvas.drawArc(oval, -90, mAngle, false, mPaint);

        //画一个点
        canvas.save();
        // Save and restore confine the translate and rotate to the dot; the FILL style set here
        // stays on for the text.
        mPaint.setStyle(Paint.Style.FILL);  //填充
        canvas.translate(center, center);
        // Rotating by mAngle - 90 turns the x axis toward the arc's end, so the next translate by
        // radius lands on it; mAngle 90 gives no rotation, which is three o'clock.
        canvas.rotate(mAngle-90);//旋转画布到进度末端
        canvas.translate(radius , 0);//移动画布 方便画圆的平移
        canvas.drawCircle(0, 0, roundWidth, mPaint);
        canvas.restore();

        // Moves the origin back to the centre after restore, so the text coordinates below are
        // relative to it.
        canvas.translate(center, center);//换到中心
        mPaint.setStrokeWidth(0);
        mPaint.setColor(textColor);
        if (isBold) {
            // Set only when isBold; otherwise the shared Paint keeps whatever typeface it already
            // has.
            mPaint.setTypeface(Typeface.DEFAULT_BOLD);
        }
        //画百分比
        if (TextUtils.isEmpty(mText)){
            // Written back into mText, so this percentage stays until setmProgress or setmText
            // changes it.
            mText = mProgress + "%";
        }
        // Integer division happens before widening to float: an inner radius of 70 gives a size of
        // 23.
        textSize = radius / 3;
        mPaint.setTextSize(textSize);
        float textWidth = mPaint.measureText(mText);
        // An x of minus half the measured width centres the text horizontally, and a baseline at
        // half the text size puts it roughly on the vertical centre.
        canvas.drawText(mText, -textWidth / 2, textSize / 2, mPaint);
    }

    public int getmProgress() {
        return mProgress;
    }

    /**
     * Values above MAX_PROGRESS become a full circle; otherwise the angle uses integer math, so 33
     * gives 33 * 360 / 100 = 118 degrees.
     */
    public void setmProgress(int progress) {
        if (progress > MAX_PROGRESS) {
            mProgress = MAX_PROGRESS;
            mAngle = 360;
        } else {
            mProgress = progress;
            mAngle = progress * 360 / MAX_PROGRESS;
        }
        // The label is drawn anew from the progress.
        mText = null;
        invalidate();
    }

    public String getmText() {
        return mText;
    }

    /**
     * Replaces the label until the next progress setter runs; null or empty shows the percentage
     * instead.
     */
    public void setmText(String mText) {
        this.mText = mText;
        invalidate();
    }


    /**
     * 设置进度，并以动画方式刷新界面
     */
    public void setAnimProgress(int progress) {
        // Only mProgress is set here; mAngle and mText change from the first animation frame on,
        // and every call restarts the sweep from 0.
        if (progress > MAX_PROGRESS) {
           mProgress = MAX_PROGRESS;
        } else {
            mProgress = progress;
        }
        // Counts from 0 to the stored progress over 3000 ms. Every frame overwrites mAngle and
        // mText, so the label follows the animation.
        ValueAnimator loadingAnimator = ValueAnimator.ofInt(0, mProgress);
        // Decelerates, so the count moves fast at first and slows toward the target.
        loadingAnimator.setInterpolator(new DecelerateInterpolator());
        loadingAnimator.setDuration(3000);
        loadingAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                //进度条增加
                int current = (int) animation.getAnimatedValue();
                LogUtils.e("fwc","current"+current);
                // A current value of 50 gives 50 * 360 / 100 = 180 degrees, a half circle.
                mAngle = current * 360 / MAX_PROGRESS;
                mText = current + "%";
                invalidate();
            }

        });
        loadingAnimator.start();
    }
}
