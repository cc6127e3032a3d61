/*
 * Shows a preview of the full-screen caller display from three extras, phoneNumber, name and
 * picturePath, as sent by the preview item of ContactList. Two default preferences hide the status
 * bar and the answer and ignore buttons; a non-empty picture path becomes the layout background,
 * and the name and the number with '-' removed are shown on half-transparent buttons.
 */
package tw.belrovo.FullScreenCallerPicture21;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

public class ExampleShow extends Activity
{
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
    
		/* Request for no title bar */  		
		requestWindowFeature( Window.FEATURE_NO_TITLE );
    
		setContentView( R.layout.picture );
    
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ExampleShow.this);
		
		if( settings.getBoolean("isHideSatusBar", false) ) 
		{
			/* Hide StatusBar */
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
								 WindowManager.LayoutParams.FLAG_FULLSCREEN );
		}
		
		Button answerButn = (Button) findViewById(R.id.answerButn);
		Button ignoreButn = (Button) findViewById(R.id.ignoreButn);
		
		// Alpha 100 of 255 leaves the button backgrounds about 39 percent opaque.
		answerButn.getBackground().setAlpha(100);
		ignoreButn.getBackground().setAlpha(100);
		
		if( settings.getBoolean("isHideVirtualKey", false) ) 
		{
			// INVISIBLE keeps their space in the layout, so the other views do not move.
			answerButn.setVisibility(View.INVISIBLE);
			ignoreButn.setVisibility(View.INVISIBLE);
		}
		
		// Get incoming phone number
		String phoneNumber = getIntent().getStringExtra("phoneNumber").replaceAll("-", "");
		String name = getIntent().getStringExtra("name");
		String picturePath = getIntent().getStringExtra("picturePath");
		
		// With an empty path the layout keeps its own background.
		if(!picturePath.equals(""))
		{
			/* Change Background Picture */
			RelativeLayout layout = (RelativeLayout)findViewById( R.id.layout );
			Drawable drawable = new BitmapDrawable(picturePath);
			layout.setBackgroundDrawable(drawable);
		}

		Button nameButn = (Button) findViewById(R.id.nameButn);
		nameButn.getBackground().setAlpha(100);
		Button numberButn = (Button) findViewById(R.id.numberButn);
		numberButn.getBackground().setAlpha(100);
		
		nameButn.setText(name);
		numberButn.setText(phoneNumber);
	}
}
