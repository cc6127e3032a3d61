/*
 * Drives the launcher activity ContactList under Robolectric through what a user does: listing,
 * adding, importing from the phone's contacts, picking pictures, deleting, previewing and the
 * menu. Helpers write and read the ContactDB table directly and turn list rows into short strings,
 * so each test compares whole states. A fake Contacts provider feeds the import and records every
 * cursor it hands out, so a test can check they were all closed.
 */
package tw.belrovo.FullScreenCallerPicture21;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** What the user does from the launcher activity. */
@RunWith(RobolectricTestRunner.class)
public class ContactListTest
{
	/** The phone's Contacts provider: contacts {_id, display_name} and phones {contact_id, data1}. */
	public static class PhoneContacts extends ContentProvider
	{
		/**
		 * Set by each import test before the import runs; rows are {id, name} and {contact id,
		 * number}.
		 */
		static Object[][] contacts, phones;
		/**
		 * Every cursor handed out, kept so a test can check that the import closed them all.
		 */
		static List<Cursor> cursors = new ArrayList<>();

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order)
		{
			boolean isContacts = uri.equals(ContactsContract.Contacts.CONTENT_URI);
			MatrixCursor cursor = new MatrixCursor(isContacts ? new String[] {"_id", "display_name"} : new String[] {"contact_id", "data1"});
			// Phone rows are filtered by matching the selection text exactly, so this works only
			// while the import asks with the form contact_id = <id>; for example, contact 7 gets
			// both of its numbers.
			for (Object[] row : isContacts ? contacts : phones)
				if (isContacts || selection.equals(ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + row[0]))
					cursor.addRow(row);
			cursors.add(cursor);
			return cursor;
		}

		public boolean onCreate() { return true; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	static void store(String name, String number, String picturePath)
	{
		ContactDB contactDB = new ContactDB(RuntimeEnvironment.getApplication());
		contactDB.insert("", name, number, picturePath, "");
		contactDB.close();
	}

	/** Each stored row as "name number picturePath", ordered by name. */
	static String stored()
	{
		ContactDB contactDB = new ContactDB(RuntimeEnvironment.getApplication());
		Cursor cursor = contactDB.select();
		StringBuilder rows = new StringBuilder();
		while (cursor.moveToNext())
			rows.append(cursor.getString(2) + " " + cursor.getString(3) + " " + cursor.getString(4) + ";");
		cursor.close();
		contactDB.close();
		return rows.toString();
	}

	/** Each listed row as "title text icon". */
	static String listed(ContactList activity)
	{
		ListAdapter adapter = list(activity).getAdapter();
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++)
		{
			Map<?, ?> row = (Map<?, ?>) adapter.getItem(i);
			int icon = (Integer) row.get("ItemImage");
			// Icons are named by the two drawables the list uses, and any other id is printed as a
			// number, so an unexpected icon shows up in the failing string.
			rows.append(row.get("ItemTitle") + " " + row.get("ItemText") + " " + (icon == R.drawable.a ? "a" : icon == R.drawable.androidsmallicon ? "androidsmallicon" : icon) + ";");
		}
		return rows.toString();
	}

	static ListView list(Activity activity)
	{
		return (ListView) activity.findViewById(R.id.myListView);
	}

	static ContactList open()
	{
		return Robolectric.buildActivity(ContactList.class).setup().get();
	}

	/** Long-presses a row and picks an item of its menu: 0 Delete, 1 Preview. */
	static void chooseFromRowMenu(ContactList activity, int row, int item)
	{
		ListView listView = list(activity);
		// getChildAt finds only rows that were laid out, which setup has done; the menu is the
		// latest alert dialog that the long press opened.
		assertTrue(listView.getChildAt(row).performLongClick());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		// Runs the work the click posted to the main looper before the test looks at the database.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void openShowsStoredContactsByNameAndTheHintOnFirstRunOnly()
	{
		store("Bob", "222", "/sdcard/CallerPicture/222.caller");
		store("Alice", "111", "");

		ContactList activity = open();
		// Rows come back sorted by name, not by insertion order; a row without a picture path gets
		// icon a, and one with a path gets androidsmallicon.
		assertEquals("Alice 111 a;Bob 222 androidsmallicon;", listed(activity));
		assertEquals(activity.getString(R.string.contact_list_msg), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		// Clearing the recorded dialogs lets the second open prove that the hint is not shown
		// again once it has been seen.
		ShadowAlertDialog.reset();
		open();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void addStoresAndListsTheContactOnlyWithNameAndMobile()
	{
		ContactList activity = open();
		EditText name = (EditText) activity.findViewById(R.id.nameEdit);
		EditText number = (EditText) activity.findViewById(R.id.numberEdit);
		View add = activity.findViewById(R.id.addContactButn);

		name.setText("Alice");
		add.performClick();
		// With only the name filled in, the click shows this toast and stores nothing.
		assertEquals("Name and Mobile must be inserted.", ShadowToast.getTextOfLatestToast());
		assertEquals("", stored());

		number.setText("5551234");
		add.performClick();
		assertEquals("Alice 5551234 ;", stored());
		assertEquals("Alice 5551234 a;", listed(activity));
		assertEquals("", name.getText().toString());
		assertEquals("", number.getText().toString());
	}

	/** Clicks Import and waits, with the progress dialog showing, until the import is done. */
	static void importContacts(ContactList activity) throws InterruptedException
	{
		// The fake provider is registered under the contacts authority so that the import's
		// queries reach it.
		Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
		activity.findViewById(R.id.selectContactButn).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog);
		// The import runs off the main thread; polling every 10 ms for up to 500 rounds, about 5
		// seconds, while idling the main looper lets its result land and the dialog close.
		for (int i = 0; i < 500 && progress.isShowing(); i++)
		{
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(progress.isShowing());
	}

	@Test
	public void importStoresEveryNumberOfTheContactWithoutDashes() throws Exception
	{
		PhoneContacts.contacts = new Object[][] {{7, "Alice"}};
		PhoneContacts.phones = new Object[][] {{7, "555-1234"}, {7, "555-9999"}};
		ContactList activity = open();

		importContacts(activity);
		// Both numbers of contact 7 are stored as separate rows under the same name, with the
		// dashes stripped: 555-1234 becomes 5551234.
		assertEquals("Alice 5551234 ;Alice 5559999 ;", stored());
		assertEquals("Alice 5551234 a;Alice 5559999 a;", listed(activity));
		// Every cursor the provider handed out, for contacts and for phones, must be closed after
		// the import.
		for (Cursor cursor : PhoneContacts.cursors)
			assertTrue(cursor.isClosed());
	}

	@Test
	public void importRenamesAStoredNumberKeepingItsPictureAndSkipsContactsWithoutName() throws Exception
	{
		store("Old", "777", "/sdcard/CallerPicture/777.caller");
		// Contact 1 has no name, so its number 111 is not stored; contact 2's number 777 is
		// already stored under the name Old.
		PhoneContacts.contacts = new Object[][] {{1, null}, {2, "Carol"}};
		PhoneContacts.phones = new Object[][] {{1, "111"}, {2, "777"}};
		ContactList activity = open();

		importContacts(activity);
		// Row 777 takes Carol's name but keeps its picture path, so it stays one row and its icon
		// stays androidsmallicon.
		assertEquals("Carol 777 /sdcard/CallerPicture/777.caller;", stored());
		assertEquals("Carol 777 androidsmallicon;", listed(activity));
	}

	@Test
	public void tappingARowGivesItThePictureThatThePickerWrites()
	{
		store("Alice", "111", "");
		store("Bob", "222", "");
		ContactList activity = open();
		ListView listView = list(activity);
		File output = new File(Environment.getExternalStorageDirectory(), "CallerPicture/222.caller");

		// The same row is tapped twice: the cancelled result must leave the database as it was,
		// which the first assertion of the second round checks, and only the OK result stores the
		// output path.
		for (int result : new int[] {Activity.RESULT_CANCELED, Activity.RESULT_OK})
		{
			assertEquals("Alice 111 ;Bob 222 ;", stored());
			listView.performItemClick(listView.getChildAt(1), 1, 1);
			Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
			assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
			assertEquals("image/*", picker.getType());
			assertEquals("true", picker.getStringExtra("crop"));
			// The crop output asked for is twice the display's width and height.
			assertEquals(activity.getResources().getDisplayMetrics().widthPixels * 2, picker.getIntExtra("outputX", 0));
			assertEquals(activity.getResources().getDisplayMetrics().heightPixels * 2, picker.getIntExtra("outputY", 0));
			// The picker is told to write straight to CallerPicture/<number>.caller under external
			// storage, and that directory must exist before the picker starts.
			assertEquals(Uri.fromFile(output), picker.getParcelableExtra("output"));
			assertTrue(output.getParentFile().isDirectory());
			shadowOf(activity).receiveResult(picker, result, new Intent());
		}
		// The result intent is empty, so the stored path comes from the file the picker was told
		// to write.
		assertEquals("Alice 111 ;Bob 222 " + output.getPath() + ";", stored());
		assertEquals("Alice 111 a;Bob 222 androidsmallicon;", listed(activity));
	}

	@Test
	public void deleteRemovesOnlyThatContact()
	{
		store("Alice", "111", "");
		store("Bob", "222", "");
		store("Carol", "333", "");
		ContactList activity = open();

		// Row 1 of the list sorted by name is Bob, and item 0 is Delete.
		chooseFromRowMenu(activity, 1, 0);
		assertEquals("Alice 111 ;Carol 333 ;", stored());
		assertEquals("Alice 111 a;Carol 333 a;", listed(activity));
	}

	@Test
	public void previewShowsTheRowOnTheCallerScreenWithItsSettings() throws Exception
	{
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "222.caller");
		try (FileOutputStream out = new FileOutputStream(picture))
		{
			// A real 4 by 4 PNG, so that the preview can decode the file into a BitmapDrawable.
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		store("Alice", "111", "");
		store("Bob", "222", picture.getPath());
		// Both hide switches are on, and the preview must honour them by going fullscreen.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
			.putBoolean("isHideSatusBar", true).putBoolean("isHideVirtualKey", true).commit();
		ContactList activity = open();

		chooseFromRowMenu(activity, 1, 1);
		Intent preview = shadowOf(activity).getNextStartedActivity();
		assertEquals(ExampleShow.class.getName(), preview.getComponent().getClassName());
		ExampleShow screen = Robolectric.buildActivity(ExampleShow.class, preview).setup().get();
		assertEquals("Bob", CallerScreenTest.text(screen, R.id.nameButn));
		assertEquals("222", CallerScreenTest.text(screen, R.id.numberButn));
		assertTrue(screen.findViewById(R.id.layout).getBackground() instanceof BitmapDrawable);
		assertNotEquals(0, screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Invisible rather than gone, so the layout keeps the space the buttons take.
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.answerButn).getVisibility());
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.ignoreButn).getVisibility());
	}

	@Test
	public void settingOpensConfigWhoseSwitchesWriteTheKeysTheirReadersRead()
	{
		ContactList activity = open();
		// Menu item 0 is Setting and item 1 is More apps.
		shadowOf(activity).clickMenuItem(0);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Config.class.getName(), intent.getComponent().getClassName());

		Config config = Robolectric.buildActivity(Config.class, intent).setup().get();
		ListView switches = config.getListView();
		// Clicking every row once toggles each switch; the sorted map then shows all five keys,
		// with the three call switches now false and the two hide switches now true.
		for (int i = 0; i < switches.getCount(); i++)
			switches.performItemClick(switches.getChildAt(i), i, i);
		assertEquals("{IncomingCall=false, OutgoingCall=false, isHideSatusBar=true, isHideVirtualKey=true, isOpened=false}",
			new TreeMap<>(PreferenceManager.getDefaultSharedPreferences(config).getAll()).toString());
	}

	@Test
	public void moreAppsAsksTheStore()
	{
		ContactList activity = open();
		shadowOf(activity).clickMenuItem(1);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse("market://search?q=pub:ExampleDev"), intent.getData());
	}
}
