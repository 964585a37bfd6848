/*
 * The order matters: set up the activity, wait on the background executor, run what it posted to
 * the main looper, and only then draw the decor view. Drawing earlier would capture the screen
 * before loaded data reached its views. The launcher class is resolved from the manifest's launch
 * intent, so renaming the launcher activity needs no change here.
 */
package com.jaldara.gamehelper.classify;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.jaldara.gamehelper.lib.GlobalApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start under Robolectric, its host here (see README): boots the app as its manifest
 * declares it, opens the launcher activity through the launcher intent, and saves the screen to
 * target/classify-start.png. Not one of the suite's tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// asSubclass throws ClassCastException if the launch component is not an Activity.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		// get() blocks until this empty task has run, so work queued earlier on EXECUTOR is done
		// first if the executor runs its tasks in order.
		GlobalApplication.EXECUTOR.submit(new Runnable() {
			@Override
			public void run() {
			}
		}).get();
		// Runs the messages that the background work posted to the main thread, so their view
		// updates happen before the draw.
		shadowOf(Looper.getMainLooper()).idle();
		View screen = activity.getWindow().getDecorView();
		// createBitmap throws IllegalArgumentException if the decor view has not been laid out to
		// a nonzero size.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and FileOutputStream throws
		// FileNotFoundException if target does not exist there.
		File file = new File("target/classify-start.png").getAbsoluteFile();
		FileOutputStream out = new FileOutputStream(file);
		// PNG is lossless, so the quality value of 100 has no effect on the output.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screen saved to " + file);
	}
}
