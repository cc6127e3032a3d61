/*
 * Opens the app as the phone's launcher would, with one contact stored. It then prints every
 * visible text view of the screen, and of the hint dialog if that is showing, and draws the decor
 * view into a PNG under target. Native graphics mode is what makes that drawing produce real
 * pixels.
 */
package tw.belrovo.FullScreenCallerPicture21;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

/**
 * The start: with one contact stored, opens the launcher activity as the phone does, prints what
 * its screen shows and saves a picture of it to target/launch.png. Run with mvn -q test -Dtest=Launch.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch
{
	@Test
	public void start() throws Exception
	{
		Context context = RuntimeEnvironment.getApplication();
		ContactListTest.store("Alice", "5551234", "");
		// The activity is found from the manifest's launch intent rather than named, so the test
		// follows whichever activity the manifest marks as the launcher.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();

		View root = activity.getWindow().getDecorView();
		print(root);
		// The latest dialog is cast to AlertDialog, and it is printed only while it is still
		// showing.
		AlertDialog hint = (AlertDialog) ShadowDialog.getLatestDialog();
		if (hint != null && hint.isShowing())
			print(hint.getWindow().getDecorView());

		// The bitmap takes the decor view's laid-out size, which setup has already given it.
		Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		try (FileOutputStream out = new FileOutputStream("target/launch.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen saved to target/launch.png");
	}

	private static void print(View view)
	{
		if (view instanceof TextView && view.isShown())
		{
			TextView text = (TextView) view;
			// An empty text view prints its hint in parentheses, so empty edit fields still show
			// what they ask for.
			System.out.println(view.getClass().getSimpleName() + ": " + text.getText()
					+ (text.getText().length() == 0 ? "(" + text.getHint() + ")" : ""));
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
