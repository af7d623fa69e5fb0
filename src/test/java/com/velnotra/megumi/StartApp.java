/*
 * Launches the app and lets it run. It then draws the decor view into a bitmap after clearing
 * animations left on hidden views. It prints the visible texts and spoken lines and writes the
 * image as a PNG.
 */
package com.velnotra.megumi;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (README): runs the app in its host as the launcher would, lets it run for a few seconds, and
 * prints what the screen shows and what the character said; the screen goes to target/start-screen.png.
 * Run with `mvn -q test -Dtest=StartApp` (the default test run leaves it out).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestSupport {

	@Test
	public void start() throws Exception {
		VelnotraMegumiMainActivity a = launch();
		run(8000);

		View root = a.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size; ARGB_8888 keeps alpha.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		dropEndedAnimations(root);
		root.draw(new Canvas(shot));
		System.out.println("Screen shows: " + visibleTexts(a));
		System.out.println("Character said: " + spoken());
		File png = new File("target/start-screen.png");
		// mkdirs creates target when absent; its result is not checked, so a failure surfaces at
		// the FileOutputStream.
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality value 100 does not change the output.
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}

	/**
	 * Robolectric runs view animations without drawing them, so a hidden view keeps the animation it
	 * ended with and a software draw would still paint it; a device's draw pass has let it go by now.
	 */
	private static void dropEndedAnimations(View v) {
		// Only views that are not visible and still hold an animation are cleared; visible views
		// keep theirs.
		if (v.getVisibility() != View.VISIBLE && v.getAnimation() != null) {
			v.clearAnimation();
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				dropEndedAnimations(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
