/*
 * Follows the info list to the bundled venue page, triggers its image link through the page's
 * WebViewClient, and checks that a pinch on the full-screen image changes what is drawn. A second
 * test checks where LocalWebViewer loads a page from. corner renders the zoom view into a bitmap
 * and reads one pixel. touch builds multi-finger MotionEvents whose times grow by 20 ms per event
 * through the time field.
 */
package com.aldadex.actaorthopaedica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.ImageView;

import com.aldadex.general.ConferenceHomeActivity;
import com.aldadex.general.R;
import com.aldadex.general.fullScreenImage.FullScreenImage;
import com.aldadex.general.global.Global;
import com.aldadex.general.localWebViewer.LocalWebViewer;
import com.aldadex.general.zoomView.ZoomView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The bundled venue page from the info list, its image link and the zoomable full-screen image. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LocalWebTest {

	Global g = (Global) RuntimeEnvironment.getApplication();
	/**
	 * Event clock shared by the touches of a test; each call to touch adds 20, so the events stay
	 * in order.
	 */
	long time;

	WebView web() {
		return AppHost.current().findViewById(R.id.web_viewer_web_view);
	}

	@Test
	public void theImageLinkOfTheLocalPageOpensTheImageZoomable() throws Exception {
		AppHost.start();
		while (!(AppHost.current() instanceof ConferenceHomeActivity)) AppHost.waitFor(200);
		AppHost.tap(AppHost.find("Info"));
		AppHost.follow();
		AppHost.tap(AppHost.find("Venue guide"));
		AppHost.follow();
		// The page is loaded from the app's raw resources.
		assertEquals("file:///android_res/raw/venue_guide.html", shadowOf(web()).getLastLoadedUrl());

		// The client handles the image: scheme itself, returning true, and opens FullScreenImage
		// with the named picture.
		assertTrue(shadowOf(web()).getWebViewClient().shouldOverrideUrlLoading(web(), "image:map_floor1.png"));
		AppHost.waitFor(1000);
		assertTrue(AppHost.current() instanceof FullScreenImage);
		assertTrue(((ImageView) AppHost.current().findViewById(R.id.fullImage)).getDrawable() != null);

		// pinching out fills the screen's corner with the (letterboxed) image
		ZoomView zoom = AppHost.current().findViewById(R.id.zoom_view);
		// Pixel (2,2) is taken before zooming, where the letterboxed image leaves background, so a
		// change after the pinch shows the image has grown over it.
		int before = corner(zoom);
		float cx = zoom.getWidth() / 2f, cy = zoom.getHeight() / 2f;
		zoom.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, cx - 20, cy));
		// The second finger's down carries pointer index 1 in the action bits, with both fingers
		// starting 40 px apart around the centre.
		zoom.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - 20, cy, cx + 20, cy));
		// Ten moves spread the fingers to 40 + 2*d apart: 120 px at d=40, up to 840 px at d=400.
		for (int d = 40; d <= 400; d += 40) zoom.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, cx - 20 - d, cy, cx + 20 + d, cy));
		assertNotEquals(before, corner(zoom));
	}

	@Test
	public void aPageInStorageComesFirstAndAMissingOneLoadsNothing() throws Exception {
		AppHost.start();
		AppHost.waitFor(2000);
		AppHost.launch(new Intent(g, LocalWebViewer.class).putExtra(LocalWebViewer.URL, "abs/a201.html"));
		AppHost.follow();
		// A page under abs/ that exists in storage is loaded from its file path instead of
		// resources, and an unknown name loads no URL at all.
		assertEquals("file://" + g.getFile("a201.html").getAbsolutePath(), shadowOf(web()).getLastLoadedUrl());
		AppHost.launch(new Intent(g, LocalWebViewer.class).putExtra(LocalWebViewer.URL, "missing.html"));
		AppHost.follow();
		assertNull(shadowOf(web()).getLastLoadedUrl());
	}

	int corner(ZoomView v) {
		// Draws the view at its laid-out size into an ARGB_8888 bitmap; a zero width or height
		// makes createBitmap throw.
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b.getPixel(2, 2);
	}

	MotionEvent touch(int action, float... xy) {
		// Coordinates come in x,y pairs, so four floats give two pointers with ids 0 and 1, and an
		// odd trailing value is ignored.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		// Down time 0, meta and button state 0, precision 1 in x and y, and device, edge flags,
		// source and flags 0; only the event time advances, by 20 ms per call.
		return MotionEvent.obtain(0, time += 20, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}
}
