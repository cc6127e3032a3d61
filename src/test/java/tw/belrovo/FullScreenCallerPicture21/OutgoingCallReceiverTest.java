/*
 * Sends the phone's call broadcasts and checks which caller screens the receiver opens. callState
 * sets the TelephonyManager state before broadcasting the change, and dial sends the outgoing-call
 * broadcast, then goes off hook. shown polls for the next started activity, because the screen can
 * open after the broadcast returns. Two rows are stored: Alice with a picture, and a nameless
 * 5550000.
 */
package tw.belrovo.FullScreenCallerPicture21;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The phone's call broadcasts reaching the receiver through the manifest. */
@RunWith(RobolectricTestRunner.class)
public class OutgoingCallReceiverTest
{
	private final Application phone = RuntimeEnvironment.getApplication();
	private SharedPreferences settings;

	@Before
	public void storeContacts()
	{
		shadowOf(phone).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		settings = PreferenceManager.getDefaultSharedPreferences(phone);
		ContactListTest.store("Alice", "5551234", "/sdcard/CallerPicture/5551234.caller");
		// A stored number with an empty name, which must never open a screen.
		ContactListTest.store("", "5550000", "");
	}

	private void callState(int state, String incomingNumber)
	{
		// The broadcast carries no state extra, so the state is set on TelephonyManager first.
		shadowOf(phone.getSystemService(TelephonyManager.class)).setCallState(state);
		phone.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra("incoming_number", incomingNumber));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void dial(String number)
	{
		phone.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number));
		shadowOf(Looper.getMainLooper()).idle();
		// After the outgoing-call broadcast the call goes off hook, as on a real phone.
		callState(TelephonyManager.CALL_STATE_OFFHOOK, null);
	}

	private void ring(String number)
	{
		callState(TelephonyManager.CALL_STATE_RINGING, number);
	}

	/** The caller screen opened since the last call, waiting up to the given time for it; or null. */
	private Intent shown(long millis) throws InterruptedException
	{
		Intent intent = shadowOf(phone).getNextStartedActivity();
		// Waits in 10 ms steps until the given time is used up; with 300 ms, a screen that opens
		// later than that would be missed.
		for (long waited = 0; intent == null && waited < millis; waited += 10)
		{
			Thread.sleep(10);
			intent = shadowOf(phone).getNextStartedActivity();
		}
		return intent;
	}

	private void assertShown(String number) throws InterruptedException
	{
		Intent intent = shown(3000);
		assertNotNull(intent);
		assertEquals(ShowPicture.class.getName(), intent.getComponent().getClassName());
		assertEquals("Alice", intent.getStringExtra("name"));
		assertEquals(number, intent.getStringExtra("phoneNumber"));
		assertEquals("/sdcard/CallerPicture/5551234.caller", intent.getStringExtra("picturePath"));
	}

	private void assertNothingShown() throws InterruptedException
	{
		assertNull(shown(300));
	}

	@Test
	public void aRingingStoredNumberShowsItsPicture() throws Exception
	{
		ring("5551234");
		assertShown("5551234");
	}

	@Test
	public void offHookAfterDiallingAStoredNumberShowsItsPicture() throws Exception
	{
		dial("5551234");
		assertShown("5551234");
	}

	@Test
	public void theSwitchesStopOnlyTheirCalls() throws Exception
	{
		settings.edit().putBoolean("isOpened", false).commit();
		ring("5551234");
		// Each case ends with idle so that the next ring or dial starts from a finished call.
		callState(TelephonyManager.CALL_STATE_IDLE, null);
		dial("5551234");
		// With isOpened false, neither the incoming nor the outgoing call shows a screen.
		assertNothingShown();

		settings.edit().putBoolean("isOpened", true).putBoolean("IncomingCall", false).commit();
		ring("5551234");
		assertNothingShown();
		callState(TelephonyManager.CALL_STATE_IDLE, null);
		dial("5551234");
		assertShown("5551234");

		settings.edit().putBoolean("IncomingCall", true).putBoolean("OutgoingCall", false).commit();
		callState(TelephonyManager.CALL_STATE_IDLE, null);
		dial("5551234");
		assertNothingShown();
		ring("5551234");
		assertShown("5551234");
	}

	@Test
	public void anAnsweredRingShowsNoSecondScreenUntilIdle() throws Exception
	{
		dial("5551234");
		assertShown("5551234");
		callState(TelephonyManager.CALL_STATE_IDLE, null);

		ring("5551234");
		assertShown("5551234");
		// Going off hook after a ring that already showed the screen must not open a second one;
		// only idle resets this.
		callState(TelephonyManager.CALL_STATE_OFFHOOK, null);
		assertNothingShown();

		callState(TelephonyManager.CALL_STATE_IDLE, null);
		dial("5551234");
		assertShown("5551234");
	}

	@Test
	public void onlyAStoredNumberWithANameShowsAndDashesAreIgnored() throws Exception
	{
		// A null number, a stored number without a name and an unstored number all show nothing; a
		// dialled 555-1234 matches the stored 5551234, while the intent keeps the number as
		// dialled.
		ring(null);
		assertNothingShown();
		ring("5550000");
		assertNothingShown();
		callState(TelephonyManager.CALL_STATE_IDLE, null);
		dial("5559999");
		assertNothingShown();

		dial("555-1234");
		assertShown("555-1234");
	}
}
