/*
 * Runs an app's activity under Robolectric with a StartpopupsActivity popup and prints the popup's
 * view tree once it is ready. App creates the popup in onCreate and forwards each lifecycle
 * callback to it. The test builds the activity, then polls print with a null indent, which prints
 * nothing and only reports whether a picture is still missing. Once the dialog exists and every
 * ImageView has a drawable, print runs again with an indent and writes the tree.
 */
package com.zaltaro.qsbk;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The start (see README): an app's activity under Robolectric; prints what the popup shows. */
public class StartExample extends KitCase {
	/** The app's part: create the popup and forward the lifecycle to it. */
	public static class App extends Activity {
		StartpopupsActivity popup;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			popup = new StartpopupsActivity(this);
			// The popup type comes from the system property "popup", for example -Dpopup=5, and
			// defaults to 1.
			popup.popupType = Integer.getInteger("popup", 1);
			popup.onCreate(savedInstanceState);
		}

		@Override
		protected void onStart() {
			super.onStart();
			popup.onStart();
		}

		@Override
		protected void onStop() {
			// Stop and destroy reach the popup before super, the reverse of create and start.
			popup.onStop();
			super.onStop();
		}

		@Override
		protected void onDestroy() {
			popup.onDestroy();
			super.onDestroy();
		}
	}

	@Test
	public void start() throws Exception {
		// setup() takes the activity through create, start and resume, so the popup is created and
		// started here.
		Robolectric.buildActivity(App.class).setup();
		waitFor(() -> ShadowDialog.getLatestDialog() != null && !print(ShadowDialog.getLatestDialog().getWindow().getDecorView(), null));
		System.out.println("The popup shows:");
		print(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "");
	}

	/** Prints the view tree when indent is given; tells whether a picture is still loading. */
	static boolean print(View view, String indent) {
		String what = view.getClass().getSimpleName();
		// An ImageView with no drawable counts as loading and is printed without a picture width.
		boolean loading = view instanceof ImageView && ((ImageView) view).getDrawable() == null;
		if (view instanceof TextView) {
			what += " \"" + ((TextView) view).getText() + "\"";
		} else if (view instanceof ImageView && !loading) {
			what += " picture " + ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap().getWidth() + " wide";
		} else if (view instanceof AdapterView) {
			what += " of " + ((AdapterView<?>) view).getCount() + " ads";
		}
		if (indent != null) {
			System.out.println(indent + what);
		}
		// The loop runs only for a ViewGroup. The OR makes the result true if any descendant
		// picture is still loading. Each level adds two spaces of indent, and a null indent stays
		// null.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			loading |= print(((ViewGroup) view).getChildAt(i), indent == null ? null : indent + "  ");
		}
		return loading;
	}
}
