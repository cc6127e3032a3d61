/*
 * Checks ShowPicture under Robolectric: a shadow TelecomManager counts answer requests in a static
 * counter, open builds the screen from the extras the receiver sends, and text reads a button's
 * label.
 */
package tw.belrovo.FullScreenCallerPicture21;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.telecom.TelecomManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelecomManager;

/** The caller screen that the receiver opens, and the rules it shares with the preview. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CallerScreenTest.AnsweringTelecomManager.class)
public class CallerScreenTest
{
	/** The phone's telephony, counting the calls it is asked to answer. */
	@Implements(TelecomManager.class)
	public static class AnsweringTelecomManager extends ShadowTelecomManager
	{
		/**
		 * Static so that the shadow behind the screen's TelecomManager and the test share one
		 * count; it is not reset between tests, so a test that checks it must zero it first.
		 */
		static int answered;

		@Implementation
		protected void acceptRingingCall()
		{
			answered++;
		}
	}

	static String text(Activity activity, int id)
	{
		return ((Button) activity.findViewById(id)).getText().toString();
	}

	/** Opens ShowPicture with the extras that OutgoingCallReceiver gives it. */
	static ShowPicture open(String picturePath)
	{
		Intent intent = new Intent().putExtra("phoneNumber", "555-1234").putExtra("name", "Alice").putExtra("picturePath", picturePath);
		return Robolectric.buildActivity(ShowPicture.class, intent).setup().get();
	}

	@Test
	public void answerAnswersTheRingingCallAndIgnoreOnlyCloses()
	{
		AnsweringTelecomManager.answered = 0;
		ShowPicture screen = open("");
		assertEquals("Alice", text(screen, R.id.nameButn));
		// The number extra is given as 555-1234, so the screen shows it with the dash removed.
		assertEquals("5551234", text(screen, R.id.numberButn));

		screen.findViewById(R.id.answerButn).performClick();
		assertEquals(1, AnsweringTelecomManager.answered);
		assertTrue(screen.isFinishing());

		screen = open("");
		screen.findViewById(R.id.ignoreButn).performClick();
		// Still 1: Ignore closes the screen without asking to answer.
		assertEquals(1, AnsweringTelecomManager.answered);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void withoutPictureOrSettingsTheLayoutKeepsItsOwnBackgroundAndShowsEverything()
	{
		ShowPicture screen = open("");
		// With an empty picture path the layout keeps a ColorDrawable background instead of a
		// picture, and with no settings written the fullscreen flag stays clear.
		assertTrue(screen.findViewById(R.id.layout).getBackground() instanceof ColorDrawable);
		assertEquals(0, screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.answerButn).getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.ignoreButn).getVisibility());
	}
}
