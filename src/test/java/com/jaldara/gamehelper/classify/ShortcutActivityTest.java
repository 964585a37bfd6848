/*
 * Drives the category shortcut screen with the shortcut intents that the scan broadcasts: each
 * test installs fake packages, runs the scan, and then starts the activity with the intent found
 * for one category's shortcut. The tests check three things: the grid lists only the games
 * installed when it opens, tapping a cell launches that game and records an event, and an id that
 * matches no category shows the error view instead of the loading view.
 */
package com.jaldara.gamehelper.classify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ShortcutActivityTest extends AppTestCase {

	@Test
	public void shortcutShowsItsCategorysInstalledApps() throws Exception {
		install("com.king.candycrushsaga", "Candy Crush");
		install("com.rovio.angrybirds", "Angry Birds");
		scan();
		// The package is removed after the scan, so the activity must check what is installed when
		// it opens rather than reuse what the scan saw.
		shadowOf(pm).deletePackage("com.rovio.angrybirds");

		// shortcut() only finds intents that a scan has broadcast, so scan() has to run before
		// this call, or the helper throws AssertionError.
		ShortcutActivity activity = start(ShortcutActivity.class, shortcut("Puzzle"));

		assertEquals("Puzzle", text(activity, R.id.mzw_gh_classify_shortcut_title));
		GridView grid = (GridView) activity.findViewById(R.id.mzw_gh_classify_shortcut_list);
		assertTrue(grid.isShown());
		assertEquals(1, grid.getAdapter().getCount());
		View cell = grid.getAdapter().getView(0, null, grid);
		assertEquals("Candy Crush", text(cell, R.id.mzw_item_title));
		// The icon has to be a real bitmap, not an empty view or some other kind of drawable.
		assertTrue(((ImageView) cell.findViewById(R.id.mzw_item_icon)).getDrawable() instanceof BitmapDrawable);
		// The string has the form the MobclickAgent stub logs: the event id, then its values in
		// key order.
		assertTrue(events().contains("shortcut_open {category=Puzzle}"));

		activity.findViewById(R.id.mzw_gh_dialog_close).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void tappingAGameOpensIt() throws Exception {
		install("com.king.candycrushsaga", "Candy Crush");
		scan();
		ShortcutActivity activity = start(ShortcutActivity.class, shortcut("Puzzle"));

		GridView grid = (GridView) activity.findViewById(R.id.mzw_gh_classify_shortcut_list);
		// Position 0 is the only cell, and the row id passed is 0.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);

		// Robolectric holds each intent started on the application, and this call takes the next
		// one.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(new ComponentName("com.king.candycrushsaga", "com.king.candycrushsaga.Main"),
				started.getComponent());
		// The values are again in key order, so category comes first and versionCode comes last.
		assertTrue(events().contains(
				"game_open {category=Puzzle, package=com.king.candycrushsaga, title=Candy Crush, versionCode=7}"));
	}

	@Test
	public void anUnknownCategoryShowsTheErrorView() {
		// No scan runs in this test, and the intent carries only the id 9999, so no category can
		// match it.
		ShortcutActivity activity = start(ShortcutActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ShortcutActivity.class).putExtra("id", 9999));

		assertTrue(shown(activity, R.id.mzw_gh_classify_shortcut_error));
		assertFalse(shown(activity, R.id.mzw_gh_classify_shortcut_loading));
	}

	/**
	 * The intent of the home-screen shortcut that the scan placed for the category.
	 */
	private static Intent shortcut(String category) {
		// Goes through the broadcasts in order and returns the first whose label matches; a later
		// shortcut with the same name is never reached.
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (category.equals(intent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME))) {
				// The extra is the intent the launcher would fire when the shortcut is tapped, so
				// starting the activity with it follows the same path as a tap from the home
				// screen.
				return intent.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
			}
		}
		throw new AssertionError("no shortcut for " + category);
	}
}
