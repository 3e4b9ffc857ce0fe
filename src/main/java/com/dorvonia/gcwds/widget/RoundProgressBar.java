package com.dorvonia.gcwds.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.dorvonia.gcwds.R;

/**
 * 圆环进度条：圆环显示进度，中间显示内容文字(步数)，其下显示目标步数
 */
public class RoundProgressBar extends View {
	/** style: 空心圆环 */
	public static final int STROKE = 0;
	/** style: 实心扇形 */
	public static final int FILL = 1;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private int roundColor;
	private int roundProgressColor;
	private float roundWidth;
	private int textColor;
	private float textSize;
	private float detailSize;
	private int max;
	private boolean textIsDisplayable;
	private int style;
	private String content;
	private int finalSteps;
	private float progress = 0;

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		float density = getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar, defStyle, 0);
		roundColor = a.getColor(R.styleable.RoundProgressBar_roundColor, Color.LTGRAY);
		roundProgressColor = a.getColor(R.styleable.RoundProgressBar_roundProgressColor, Color.GREEN);
		roundWidth = a.getDimension(R.styleable.RoundProgressBar_roundWidth, 8 * density);
		content = a.getString(R.styleable.RoundProgressBar_content);
		finalSteps = a.getInt(R.styleable.RoundProgressBar_finalSteps, 0);
		textColor = a.getColor(R.styleable.RoundProgressBar_textColor, Color.DKGRAY);
		textSize = a.getDimension(R.styleable.RoundProgressBar_textSize, 36 * density);
		detailSize = a.getDimension(R.styleable.RoundProgressBar_detailSize, 14 * density);
		max = a.getInt(R.styleable.RoundProgressBar_max, 100);
		textIsDisplayable = a.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, true);
		style = a.getInt(R.styleable.RoundProgressBar_style, STROKE);
		a.recycle();
	}

	/** 中间的文字 */
	public void setContent(String content) {
		this.content = content;
		postInvalidate();
	}

	/** 进度，0到max(默认100)，超出时按两端处理 */
	public void setProgress(float progress) {
		this.progress = Math.max(0, Math.min(progress, max));
		postInvalidate();
	}

	/** 目标步数 */
	public void setFinalSteps(int finalSteps) {
		this.finalSteps = finalSteps;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float radius = Math.min(cx, cy) - roundWidth / 2;

		// 底环
		paint.setShader(null);
		paint.setColor(roundColor);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(roundWidth);
		canvas.drawCircle(cx, cy, radius, paint);

		// 进度
		paint.setColor(roundProgressColor);
		oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		float sweep = 360 * progress / max;
		if (style == FILL) {
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			canvas.drawArc(oval, -90, sweep, true, paint);
		} else {
			canvas.drawArc(oval, -90, sweep, false, paint);
		}

		if (textIsDisplayable) {
			paint.setStyle(Paint.Style.FILL);
			paint.setStrokeWidth(0);
			paint.setColor(textColor);
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setTextSize(textSize);
			if (content != null) {
				canvas.drawText(content, cx, cy + textSize / 3, paint);
			}
			paint.setTextSize(detailSize);
			canvas.drawText(getContext().getString(R.string.final_target) + " " + finalSteps, cx,
					cy + textSize / 3 + detailSize * 2, paint);
		}
	}
}
