/*
 * Builds the settings screen from the config XML resource; PreferenceActivity saves each switch
 * under its key in the default shared preferences.
 */
package tw.belrovo.FullScreenCallerPicture21;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings screen. Its switches write the keys in the default shared preferences that
 * OutgoingCallReceiver and the caller screens read.
 */
public class Config extends PreferenceActivity
{
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.config);
	}
}
