package nt.cleanmydevice.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

/**
 * Static ring, thin inner circle, and a pulsing circle that grows and fades while started.
 */
public class PowerSavingClearingView extends View {
	
	private int width;
	private int height;
	
	private int Arcwidth = 5;
	private int maxWidth = 5;
	private int minWidth = 5;
	private int curWidth = 5;
	private int Arcwidth3 = 5;
	int mAlpha = 100;
	private int mColor = 0xFFFFFFFF;
	
	Context mContext = null;
	Handler mHandler; 
	boolean mIsStarted = false;
	
	private Paint mPaint = new Paint();
	
	private static final int MESSAGE_DRAW = 0;

	public PowerSavingClearingView(Context context) {
		super(context);
		mContext = context;
		init();
	}
	
	public PowerSavingClearingView(Context context, AttributeSet attrs){
		super(context,attrs,0);
		mContext = context;
		init();
		
	}

	private void init() {
		
		mPaint = new Paint();
		mPaint.setColor(mColor);
		mPaint.setAlpha(mAlpha);
		
		mHandler = new Handler(mContext.getMainLooper()) {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MESSAGE_DRAW:
					PowerSavingClearingView.this.invalidate();
					if (mIsStarted) {
						sendEmptyMessageDelayed(MESSAGE_DRAW, 10);
					}
					break;
				}
			}
		};
	}

	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		width = this.getWidth();
		height = this.getHeight();
		
		// For example, width 700 and tall enough gives Arcwidth 300, minWidth 400, maxWidth 500,
		// and stroke 17.
		Arcwidth = width / 7 * 3;
		minWidth = width / 7 * 4;
		maxWidth = width / 7 * 5;
		
		Arcwidth3 = width / 40;

		// When the view is too short, all sizes are recomputed from the height so the circles fit.
		if (maxWidth > height) {
			maxWidth = height - 3;
			minWidth = maxWidth - height / 7 - 3;
			Arcwidth = minWidth - Arcwidth3 - height / 7;
		}
		curWidth = minWidth;
	}

	protected void onDraw(Canvas canvas) {
		RectF oval = new RectF((width - Arcwidth) / 2, (height - Arcwidth) / 2, (width + Arcwidth) / 2,
				(height + Arcwidth) / 2);
		
		RectF oval3 = new RectF((width - minWidth) / 2, (height - minWidth) / 2, (width + minWidth) / 2,
				(height + minWidth) / 2);
		
		RectF oval4 = new RectF((width - curWidth) / 2, (height - curWidth) / 2, (width + curWidth) / 2,
				(height + curWidth) / 2);
		
		mPaint.setAntiAlias(true);
		mPaint.setStrokeWidth(Arcwidth3);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(mColor);
		
		mPaint.setAlpha(100);
		canvas.drawArc(oval, 0, 360, false, mPaint); // 填充圆环
		canvas.drawArc(oval, 0, 360, false, mPaint); // 绘制圆圈，重复绘制一次使效果更明显
		mPaint.setStrokeWidth(2);
		canvas.drawArc(oval3, 0, 360, false, mPaint);
		
		if (mIsStarted) {
			mPaint.setAlpha(mAlpha);
			canvas.drawArc(oval4, 0, 360, false, mPaint);
			// Grows 3 px per frame. Frames are requested about every 10 ms by the handler.
			curWidth += 3;
			if(curWidth > maxWidth){
				curWidth = minWidth;
			}
			// Alpha fades linearly from 100 at minWidth to 0 at maxWidth. For example, curWidth
			// 450 in 400..500 gives 50.
			mAlpha = 100 - 100 * (curWidth - minWidth) / (maxWidth - minWidth);
		}

		canvas.save();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Draws on a software layer instead of hardware.
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		// A loop stopped by a detach goes on when the view is back in a window.
		if (mIsStarted && !mHandler.hasMessages(MESSAGE_DRAW)) {
			mHandler.sendEmptyMessage(MESSAGE_DRAW);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Ends the redraw loop, so the handler does not keep the view once it leaves its window.
		mHandler.removeMessages(MESSAGE_DRAW);
		super.onDetachedFromWindow();
	}

	public void DoStart(){
		mIsStarted = true;
		// Starts the redraw loop, which re-posts itself while mIsStarted is true.
		mHandler.sendEmptyMessage(MESSAGE_DRAW);
	}
	
	public void DoStop(){
		// The loop ends at the next message. The pulse is not drawn on later frames.
		mIsStarted = false;
	}
}
