/*
 * Extends the preview screen ExampleShow into the live caller screen by wiring its Answer and
 * Ignore buttons; both end with finish, so the screen does not outlive a click.
 */
package tw.belrovo.FullScreenCallerPicture21;

import android.content.Context;
import android.os.Bundle;
import android.telecom.TelecomManager;
import android.view.View;

/**
 * The caller screen that OutgoingCallReceiver opens. It shows what ExampleShow previews; Answer
 * answers the ringing call and Ignore only closes the screen.
 */
public class ShowPicture extends ExampleShow
{
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// These lookups rely on super.onCreate having already set the layout that holds the
		// buttons.
		findViewById(R.id.answerButn).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				TelecomManager tm = (TelecomManager)getSystemService(Context.TELECOM_SERVICE);
				tm.acceptRingingCall();
				finish();
			}
		});

		findViewById(R.id.ignoreButn).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});
	}
}
