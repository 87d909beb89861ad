/*
 * Builds the map screen in onCreate: it reads the MapObject from the intent extras, looks up the
 * room through Global by the "room" id and the project name, loads the map image and paints the
 * room's dot onto a mutable copy. The room's x and y are fractions of the image size, so the dot
 * lands in the same place at any image resolution.
 */
package com.aldadex.general.mapView;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldadex.general.R;
import com.aldadex.general.global.Global;
import com.aldadex.general.objects.MapObject;
import com.aldadex.general.objects.MapRoomObject;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;

import java.io.File;

/**
 * Shows the map "map_object" with the room whose id is "room" marked by a dot. The map image is
 * the downloaded file of that name or else the bundled drawable.
 */
public class MapMain extends SlidingMenuActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_main);
		Global appState = (Global) getApplicationContext();

		MapObject mo = (MapObject) getIntent().getExtras().get("map_object");
		MapRoomObject room = appState.getMapRoomObjectFromId(getIntent().getExtras().getInt("room"), appState.getProjectName());
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setActionBarTitle(mo.getTitle());
		((TextView) findViewById(R.id.map_main_room_text)).setText(room.getName());

		File file = appState.getFile(mo.getImage(), appState.getProjectName());
		Bitmap map = file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath())
				: BitmapFactory.decodeResource(getResources(), appState.getResourceIDFromFile(mo.getImage()));
		// Decoded bitmaps are immutable by default, and a Canvas on an immutable bitmap throws, so
		// drawing needs this mutable copy.
		map = map.copy(Bitmap.Config.ARGB_8888, true);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.RED);
		// For x 0.25 and y 0.5 on an 800 by 600 image, the dot is centred at (200, 300) with
		// radius 800 / 20 = 40 pixels.
		new Canvas(map).drawCircle((float) (room.getX() * map.getWidth()), (float) (room.getY() * map.getHeight()), map.getWidth() / 20f, paint);
		((ImageView) findViewById(R.id.map_main_image)).setImageBitmap(map);
	}
}
