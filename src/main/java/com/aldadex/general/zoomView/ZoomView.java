package com.aldadex.general.zoomView;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;

/**
 * A container whose content is zoomed by pinching, from its own size up to the max zoom, and
 * moved by dragging while zoomed. The content is drawn scaled; it takes no touches itself.
 */
public class ZoomView extends FrameLayout {

	private float maxZoom = 1f;
	private float zoom = 1f;
	private float panX, panY;
	private float lastX, lastY;
	private boolean skipMove;
	private final ScaleGestureDetector scaleDetector;

	public ZoomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float z = Math.max(1f, Math.min(maxZoom, zoom * detector.getScaleFactor()));
				// the point between the fingers stays where it is
				panX = detector.getFocusX() - (detector.getFocusX() - panX) * z / zoom;
				panY = detector.getFocusY() - (detector.getFocusY() - panY) * z / zoom;
				zoom = z;
				keepInside();
				return true;
			}
		});
	}

	public void setMaxZoom(float maxZoom) {
		this.maxZoom = maxZoom;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		scaleDetector.onTouchEvent(ev);
		if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && ev.getPointerCount() == 1 && !skipMove) {
			panX += ev.getX() - lastX;
			panY += ev.getY() - lastY;
			keepInside();
		}
		// after a finger is lifted the remaining one is taken up without a jump
		skipMove = ev.getActionMasked() == MotionEvent.ACTION_POINTER_UP;
		lastX = ev.getX();
		lastY = ev.getY();
		return true;
	}

	private void keepInside() {
		panX = Math.min(0, Math.max(getWidth() * (1 - zoom), panX));
		panY = Math.min(0, Math.max(getHeight() * (1 - zoom), panY));
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		canvas.save();
		canvas.translate(panX, panY);
		canvas.scale(zoom, zoom);
		super.dispatchDraw(canvas);
		canvas.restore();
	}
}
