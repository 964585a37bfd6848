/*
 * Drives the classify screen through its visible paths: scanning, stopping, reloading, moving
 * apps, collapsing the header, the menu and the analytics events. Each test installs packages,
 * opens the screen with start or scan, and checks the header text, the list groups, stored rows,
 * launcher shortcut broadcasts or logged events. The expected groups rest on the category each
 * package name maps to, such as Puzzle with id 2 and Social with id 101. Uncategorised comes first
 * in the list, and a newly made group goes last.
 */
package com.jaldara.gamehelper.classify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Menu;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.jaldara.gamehelper.classify.adapter.ItemAdapter;
import com.jaldara.gamehelper.classify.domain.AppItem;
import com.jaldara.gamehelper.lib.GlobalApplication;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UpdateResponse;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class ClassifyActivityTest extends AppTestCase {

	@Test
	public void firstStartShowsTheUnscannedPrompt() {
		// In a fresh run no scan is saved, so the screen stays on its unscanned prompt with only
		// the start button.
		ClassifyActivity activity = start(ClassifyActivity.class, null);

		assertEquals(activity.getString(R.string.mzw_gh_classify_tag_unscan_text),
				text(activity, R.id.mzw_gh_common_tag_text));
		assertEquals("Start scan", text(activity, R.id.mzw_gh_common_tag_start_btn));
		assertTrue(shown(activity, R.id.mzw_gh_common_tag_start_btn));
		assertFalse(shown(activity, R.id.mzw_gh_common_tag_stop_btn));
		assertNull(activity.findViewById(R.id.mzw_gh_classify_img));
		// The title is set from getTitleId in AbstractSpaceActivity.onCreate.
		assertEquals("App Classify", activity.getTitle());
	}

	@Test
	public void scanSortsInstalledAppsIntoCategories() throws Exception {
		// A Puzzle game, a Social app and an app that matches no category.
		install("com.king.candycrushsaga", "Candy Crush");
		install("com.whatsapp", "WhatsApp");
		install("org.example.notes", "Notes");

		ClassifyActivity activity = scan();

		// A finished scan sets this flag, which later starts use to load the saved groups instead
		// of showing the prompt.
		assertTrue(GlobalApplication.getPreferences().getBoolean("classify_scaned", false));
		// The app itself is installed too, and is in no category.
		assertEquals(Arrays.asList("Uncategorised (2)", "Puzzle (1)", "Social (1)"), groups(activity));
		// 4 is the three packages installed here plus the app itself. 3 counts Uncategorised,
		// Puzzle and Social, so the uncategorised group counts as a category.
		assertEquals("Installed apps: 4\nCategories: 3", text(activity, R.id.mzw_gh_common_tag_text));
		assertTrue(text(activity, R.id.mzw_gh_classify_tips).startsWith("4 apps installed"));
		assertTrue(shown(activity, R.id.mzw_gh_common_tag_restart_btn));
		// Puzzle is cateId 2; an app in no category is stored with -1001.
		assertEquals(2, storedItem(activity, "com.king.candycrushsaga").getCategoryId());
		assertEquals(-1001, storedItem(activity, "org.example.notes").getCategoryId());

		List<String> shortcuts = new ArrayList<String>();
		// Each broadcast asks the launcher for a shortcut: one per real category and none for
		// Uncategorised. Its open intent carries the category id in the "id" extra.
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", intent.getAction());
			Intent open = intent.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
			shortcuts.add(intent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME) + " " + open.getIntExtra("id", 0));
		}
		assertEquals(Arrays.asList("Puzzle 2", "Social 101"), shortcuts);

		ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.mzw_gh_classify_scan_list);
		// Group 1 is Puzzle, whose only child is the Puzzle game.
		View row = adapter(activity).getChildView(1, 0, true, null, list);
		assertEquals("Candy Crush", text(row, R.id.mzw_item_title));
		// 3.00 kB comes from the 3000-byte file that install writes.
		assertEquals("Size: 3.00 kB", text(row, R.id.mzw_item_size));
		assertEquals("Installed on: phone", text(row, R.id.mzw_item_location));
		// The icon loads on the executor and is posted back, so it appears only after this settle.
		settle();
		assertTrue(((ImageView) row.findViewById(R.id.mzw_item_icon)).getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void stopBringsBackWhatWasShownBefore() throws Exception {
		install("com.whatsapp", "WhatsApp");
		ClassifyActivity activity = start(ClassifyActivity.class, null);
		// The held executor keeps the scan from running, so the screen is still scanning when stop
		// is clicked.
		CountDownLatch latch = holdExecutor();
		activity.findViewById(R.id.mzw_gh_common_tag_start_btn).performClick();
		// The progress bar shows only with the stop button, during a scan.
		assertTrue(shown(activity, R.id.mzw_gh_common_tag_progress));
		activity.findViewById(R.id.mzw_gh_common_tag_stop_btn).performClick();
		// Releasing the latch lets the stopped task run; the screen must still end on the
		// unscanned prompt.
		latch.countDown();
		settle();
		assertTrue(shown(activity, R.id.mzw_gh_common_tag_start_btn));
		assertEquals(activity.getString(R.string.mzw_gh_classify_tag_unscan_text),
				text(activity, R.id.mzw_gh_common_tag_text));
		// A stopped scan does not set the scanned flag.
		assertFalse(GlobalApplication.getPreferences().getBoolean("classify_scaned", false));
		// A stopped scan is nothing to fall back on.
		latch = holdExecutor();
		// A second start and stop after a stopped scan must also land on the prompt.
		activity.findViewById(R.id.mzw_gh_common_tag_start_btn).performClick();
		activity.findViewById(R.id.mzw_gh_common_tag_stop_btn).performClick();
		latch.countDown();
		settle();
		assertTrue(shown(activity, R.id.mzw_gh_common_tag_start_btn));

		// A full scan, run before the Puzzle game is installed, gives the groups to fall back on.
		click(activity, R.id.mzw_gh_common_tag_start_btn);
		install("com.king.candycrushsaga", "Candy Crush");
		latch = holdExecutor();
		// A restart that is stopped before it runs keeps the earlier result, so the game installed
		// since then is not listed.
		activity.findViewById(R.id.mzw_gh_common_tag_restart_btn).performClick();
		activity.findViewById(R.id.mzw_gh_common_tag_stop_btn).performClick();
		latch.countDown();
		settle();
		assertEquals(Arrays.asList("Uncategorised (1)", "Social (1)"), groups(activity));
		assertTrue(shown(activity, R.id.mzw_gh_common_tag_restart_btn));
	}

	@Test
	public void stoppingTheFirstLoadBringsBackTheUnscannedPrompt() throws Exception {
		install("com.whatsapp", "WhatsApp");
		// Because a scan has finished, the new screen starts by loading the saved groups.
		scan();
		CountDownLatch latch = holdExecutor();
		// create, not start: the load waits behind the latch, and meanwhile the header shows the
		// stop button.
		ClassifyActivity activity = create(ClassifyActivity.class, null);
		activity.findViewById(R.id.mzw_gh_common_tag_stop_btn).performClick();
		latch.countDown();
		settle();

		// Stopping that load leaves no groups, so the header falls back to the prompt even though
		// a scan was saved.
		assertTrue(shown(activity, R.id.mzw_gh_common_tag_start_btn));
		assertEquals(activity.getString(R.string.mzw_gh_classify_tag_unscan_text),
				text(activity, R.id.mzw_gh_common_tag_text));
	}

	@Test
	public void reopeningReloadsSavedGroupsOfInstalledApps() throws Exception {
		install("com.king.candycrushsaga", "Candy Crush");
		install("com.rovio.angrybirds", "Angry Birds");
		install("com.whatsapp", "WhatsApp");
		scan();
		// Removed after the scan, so their rows stay stored but the reload leaves them out.
		shadowOf(pm).deletePackage("com.rovio.angrybirds");
		shadowOf(pm).deletePackage("com.whatsapp");

		ClassifyActivity activity = start(ClassifyActivity.class, null);

		// Groups emptied by the removals are not shown; the app itself stays uncategorised.
		assertEquals(Arrays.asList("Uncategorised (1)", "Puzzle (1)"), groups(activity));
		ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.mzw_gh_classify_scan_list);
		assertEquals("Candy Crush", text(adapter(activity).getChildView(1, 0, true, null, list), R.id.mzw_item_title));
		assertTrue(shown(activity, R.id.mzw_gh_common_tag_restart_btn));
	}

	@Test
	public void rescanFindsNewlyInstalledApps() throws Exception {
		// Scanned before the install, so only the restart can find the new game.
		ClassifyActivity activity = scan();
		install("com.imangi.templerun2", "Temple Run 2");
		// The launcher answers that it holds a shortcut of every title asked for.
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(new BaseCursor() {
			@Override
			public int getCount() {
				return 1;
			}

			@Override
			public void close() {
			}
		});

		// The cursor makes the launcher report an existing Action shortcut, so the restart removes
		// it before adding it again.
		click(activity, R.id.mzw_gh_common_tag_restart_btn);

		// The app itself is uncategorised; the new game goes to Action.
		assertEquals(Arrays.asList("Uncategorised (1)", "Action (1)"), groups(activity));
		List<String> shortcuts = new ArrayList<String>();
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			shortcuts.add(intent.getAction() + " " + intent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		}
		assertEquals(Arrays.asList("com.android.launcher.action.UNINSTALL_SHORTCUT Action",
				"com.android.launcher.action.INSTALL_SHORTCUT Action"), shortcuts);
	}

	@Test
	public void movingAnAppToAnotherCategory() throws Exception {
		install("com.king.candycrushsaga", "Candy Crush");
		install("com.whatsapp", "WhatsApp");
		ClassifyActivity activity = scan();
		// Cleared so only the move's broadcasts are read below.
		shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();

		// Group 1 is Puzzle, which holds the Puzzle game.
		Dialog dialog = openMoveDialog(activity, 1);
		// The dialog opens on the tab that holds the app's current category, here the game tab,
		// with Puzzle checked.
		assertTrue(dialog.findViewById(R.id.mzw_gh_classify_gameCategories).isSelected());
		assertEquals(Arrays.asList("Action", "[Puzzle]", "Racing", "Strategy"), categoryRows(dialog));
		dialog.findViewById(R.id.mzw_gh_classify_appCategories).performClick();
		// The app tab lists the type-1 categories; none is checked, since Puzzle is not among
		// them.
		assertEquals(Arrays.asList("Social", "Tools", "Media"), categoryRows(dialog));
		dialog.findViewById(R.id.mzw_gh_classify_gameCategories).performClick();
		// Position 2 of the game tab is Racing. A pick only moves the check, and nothing is saved
		// before confirm.
		pickCategory(dialog, 2);
		assertEquals(Arrays.asList("Action", "Puzzle", "[Racing]", "Strategy"), categoryRows(dialog));
		dialog.findViewById(R.id.mzw_gh_classify_confirm).performClick();
		// Runs the queued save, but not what it posts back to the main thread.
		finishBackgroundWork();
		// The shown groups change on the main thread only, not while the save runs behind.
		assertEquals(Arrays.asList("Uncategorised (1)", "Puzzle (1)", "Social (1)"), groups(activity));
		settle();

		assertFalse(dialog.isShowing());
		// 1002 is the wait dialog shown during the save; it and the move dialog both close once
		// the save ends.
		assertFalse(shadowOf(activity).getDialogById(1002).isShowing());
		// Racing is cateId 3.
		assertEquals(3, storedItem(activity, "com.king.candycrushsaga").getCategoryId());
		// Puzzle lost its only app and is dropped; the new Racing group is added at the end.
		assertEquals(Arrays.asList("Uncategorised (1)", "Social (1)", "Racing (1)"), groups(activity));
		// The move asks the launcher for a shortcut to the new category.
		Intent shortcut = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals("Racing", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));

		// Back into the group that the move emptied and took off the list.
		dialog = openMoveDialog(activity, 2);
		// Position 1 is Puzzle, so the game goes back and Puzzle returns as a new group at the
		// end.
		pickCategory(dialog, 1);
		dialog.findViewById(R.id.mzw_gh_classify_confirm).performClick();
		settle();
		assertEquals(Arrays.asList("Uncategorised (1)", "Social (1)", "Puzzle (1)"), groups(activity));
	}

	@Test
	public void aMoveThatCannotBeSavedClosesTheWaitDialogAndSaysSo() throws Exception {
		install("com.king.candycrushsaga", "Candy Crush");
		ClassifyActivity activity = scan();
		// With the table gone, the save fails in the background.
		activity.getHelper().getDao(AppItem.class).executeRaw("drop table gamehelper_appitem");

		Dialog dialog = openMoveDialog(activity, 1);
		pickCategory(dialog, 2);
		dialog.findViewById(R.id.mzw_gh_classify_confirm).performClick();
		settle();

		// The failure still closes the wait dialog and shows the error toast.
		assertFalse(shadowOf(activity).getDialogById(1002).isShowing());
		assertEquals(activity.getString(R.string.mzw_gh_classify_hm_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void scanAndMoveReportTheirEvents() throws Exception {
		install("com.king.candycrushsaga", "Candy Crush");
		install("org.example.notes", "Notes");
		ClassifyActivity activity = scan();
		Dialog dialog = openMoveDialog(activity, 1);
		pickCategory(dialog, 2);
		dialog.findViewById(R.id.mzw_gh_classify_confirm).performClick();
		settle();

		List<String> events = events();
		// events keeps log order, so the screen's open event comes first and the scan's timing
		// second.
		assertEquals("open {module=applicationcategory}", events.get(0));
		// categories=2 counts Uncategorised and Puzzle; the time varies and is not checked.
		assertTrue(events.get(1).startsWith("category_time {categories=2, time="));
		// Uncategorised holds Notes and the app itself.
		assertTrue(events.contains("category_app_count {category=Uncategorised, count=2}"));
		assertTrue(events.contains("category_app_count {category=Puzzle, count=1}"));
		// Carries the version 7 and "1.7" that install gives every package.
		assertTrue(events.contains("no_category_app {package=org.example.notes, title=Notes, versionCode=7, versionName=1.7}"));
		// The move reports both the new and the previous category.
		assertTrue(events.contains("user_category_app {category=Racing, package=com.king.candycrushsaga, "
				+ "previousCategory=Puzzle, title=Candy Crush, versionCode=7, versionName=1.7}"));
	}

	@Test
	public void collapseHidesTheHeaderAndTheHandleBringsItBack() {
		ClassifyActivity activity = start(ClassifyActivity.class, null);
		// Before a scan, collapsing hides the header and shows the unscanned handle.
		click(activity, R.id.mzw_gh_common_collapse);
		assertFalse(shown(activity, R.id.mzw_gh_classify_tag));
		assertTrue(shown(activity, R.id.mzw_gh_classify_unscan_expand));
		click(activity, R.id.mzw_gh_classify_unscan_expand);
		assertTrue(shown(activity, R.id.mzw_gh_classify_tag));

		// After a scan, collapsing also hides the space view and shows a different handle.
		click(activity, R.id.mzw_gh_common_tag_start_btn);
		click(activity, R.id.mzw_gh_common_collapse);
		assertFalse(shown(activity, R.id.mzw_gh_classify_tag));
		assertFalse(shown(activity, R.id.mzw_gh_common_space));
		assertTrue(shown(activity, R.id.mzw_gh_classify_expand));
		click(activity, R.id.mzw_gh_classify_expand);
		assertTrue(shown(activity, R.id.mzw_gh_classify_tag));
		assertTrue(shown(activity, R.id.mzw_gh_common_collapse));
		// The handle shows the header again without putting the screen into its expanded state.
		assertFalse(activity.isExpanded());
	}

	@Test
	public void touchScrollHidesTheHeaderAndTheThirdRestAtTheTopBringsItBack() {
		ClassifyActivity activity = scan();
		ItemAdapter adapter = adapter(activity);
		AbsListView list = (AbsListView) activity.findViewById(R.id.mzw_gh_classify_scan_list);

		// Calls the adapter's scroll listener directly instead of scrolling the list.
		adapter.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		assertFalse(shown(activity, R.id.mzw_gh_classify_tag));
		// Two idle reports after the touch scroll are not enough; the header returns on the third.
		adapter.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		adapter.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertFalse(shown(activity, R.id.mzw_gh_classify_tag));
		adapter.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertTrue(shown(activity, R.id.mzw_gh_classify_tag));
		// With the header back, its handle hides.
		assertFalse(shown(activity, R.id.mzw_gh_classify_expand));
	}

	@Test
	public void feedbackMenuOpensTheFeedbackScreen() {
		ClassifyActivity activity = start(ClassifyActivity.class, null);
		Menu menu = shadowOf(activity).getOptionsMenu();
		// Two items: feedback with id 0 and the update check with id 1.
		assertEquals(2, menu.size());

		activity.onOptionsItemSelected(menu.findItem(0));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// The dialog's view is the text box the user writes in.
		EditText text = (EditText) shadowOf(dialog).getView();
		text.setText("Nice app");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Sending runs in the background, so settle before reading the log.
		settle();
		// The sent text is logged under the feedback service's tag.
		assertEquals("Nice app", ShadowLog.getLogsForTag("UMFeedbackService").get(0).msg);
	}

	@Test
	public void checkForUpdatesAnswersThroughTheListener() {
		ClassifyActivity activity = start(ClassifyActivity.class, null);
		Menu menu = shadowOf(activity).getOptionsMenu();

		activity.onOptionsItemSelected(menu.findItem(1));
		// This toast shows at once; the answer comes after the background check.
		assertEquals("Checking for updates…", ShadowToast.getTextOfLatestToast());
		settle();
		assertEquals("You have the newest version.", ShadowToast.getTextOfLatestToast());
		// There is no newer release, so no dialog appears.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// The newer release is set only for this check, and the finally clears it so later tests
		// see none.
		UmengUpdateAgent.setLatestRelease(new UpdateResponse(2, "2.0", "Faster scans"));
		try {
			activity.onOptionsItemSelected(menu.findItem(1));
			settle();
		} finally {
			UmengUpdateAgent.setLatestRelease(null);
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// The dialog's title names the new version.
		assertEquals("New version 2.0", shadowOf(dialog).getTitle().toString());
	}

	@Test
	public void confirmingTheCurrentCategoryOrNothingSavesNothing() throws Exception {
		install("com.imangi.templerun2", "Temple Run 2");
		ClassifyActivity activity = scan();
		shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();

		// The app itself is uncategorised: its category is in neither tab, so nothing is picked.
		Dialog dialog = openMoveDialog(activity, 0);
		// The app itself is in neither tab, so the game tab opens with nothing checked.
		assertEquals(Arrays.asList("Action", "Puzzle", "Racing", "Strategy"), categoryRows(dialog));
		// Confirming with nothing checked saves nothing.
		dialog.findViewById(R.id.mzw_gh_classify_confirm).performClick();
		settle();
		dialog = openMoveDialog(activity, 1);
		// The game is in Action, which opens checked; confirming it unchanged saves nothing.
		assertEquals(Arrays.asList("[Action]", "Puzzle", "Racing", "Strategy"), categoryRows(dialog));
		dialog.findViewById(R.id.mzw_gh_classify_confirm).performClick();
		settle();
		dialog = openMoveDialog(activity, 1);
		// Puzzle is picked, then cancel drops the pick.
		pickCategory(dialog, 1);
		dialog.findViewById(R.id.mzw_gh_classify_cancel).performClick();
		settle();

		assertFalse(dialog.isShowing());
		// None of the three closings moved the game, so it stays in Action with id 1.
		assertEquals(Arrays.asList("Uncategorised (1)", "Action (1)"), groups(activity));
		assertEquals(1, storedItem(activity, "com.imangi.templerun2").getCategoryId());
		// No closing sent a shortcut broadcast.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
	}

	@Test
	public void movingIntoAnExistingGroupKeepsTheGroupThatIsLeft() throws Exception {
		install("com.imangi.templerun2", "Temple Run 2");
		install("com.kiloo.subwaysurf", "Subway Surfers");
		install("com.king.candycrushsaga", "Candy Crush");
		ClassifyActivity activity = scan();
		// Action holds two games, and the move takes one of them out.
		assertEquals(Arrays.asList("Uncategorised (1)", "Action (2)", "Puzzle (1)"), groups(activity));

		// Child 0 of Action is the game whose stored id is checked below.
		Dialog dialog = openMoveDialog(activity, 1);
		pickCategory(dialog, 1);
		dialog.findViewById(R.id.mzw_gh_classify_confirm).performClick();
		settle();

		// Action keeps its place with one app left, and Puzzle grows to 2 without moving.
		assertEquals(Arrays.asList("Uncategorised (1)", "Action (1)", "Puzzle (2)"), groups(activity));
		assertEquals(2, storedItem(activity, "com.imangi.templerun2").getCategoryId());
	}

	@Test
	public void scanLeavesOutSystemAppsAndDropsAnEmptyUncategorisedGroup() throws Exception {
		// Marks the app itself as a system app, so the scan skips it.
		shadowOf(pm).getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
				.applicationInfo.flags |= android.content.pm.ApplicationInfo.FLAG_SYSTEM;
		install("com.spotify.music", "Spotify");

		ClassifyActivity activity = scan();

		// With the app itself skipped, no app is uncategorised and that group is not shown.
		assertEquals(Arrays.asList("Media (1)"), groups(activity));
		// Skipped apps get no row.
		assertNull(storedItem(activity, RuntimeEnvironment.getApplication().getPackageName()));
	}

	/**
	 * Taps the operation button of the group's first app, which opens the move dialog.
	 */
	private Dialog openMoveDialog(ClassifyActivity activity, int group) {
		// Robolectric prepares a dialog only when it creates it; Android prepares it on every show.
		activity.removeDialog(1001);
		ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.mzw_gh_classify_scan_list);
		// A fresh row from getChildView with no convertView has an operation button that works
		// like the shown one.
		adapter(activity).getChildView(group, 0, true, null, list)
				.findViewById(R.id.mzw_gh_classify_item_operation).performClick();
		// Settles any work the click started before the dialog is read.
		settle();
		// 1001 is the move dialog's id.
		Dialog dialog = shadowOf(activity).getDialogById(1001);
		assertTrue(dialog.isShowing());
		return dialog;
	}

	private static void pickCategory(Dialog dialog, int position) {
		ListView list = (ListView) dialog.findViewById(R.id.mzw_gh_classify_dialog_list);
		// Clicks through the list's item listener with a fresh row view for that position and an
		// id of 0.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
	}

	/**
	 * The dialog's category rows, the checked one in brackets.
	 */
	private static List<String> categoryRows(Dialog dialog) {
		ListView list = (ListView) dialog.findViewById(R.id.mzw_gh_classify_dialog_list);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			String title = text(row, R.id.mzw_gh_classify_category_text);
			// The checked state is read from each row's own checkbox.
			rows.add(((CheckBox) row.findViewById(R.id.mzw_gh_classify_category_checkbox)).isChecked()
					? "[" + title + "]" : title);
		}
		return rows;
	}
}
