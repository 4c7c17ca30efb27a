package com.belrorio.simalert;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric as a tap on the launcher icon would, and prints what its
 * screen shows. Not part of the test run: see README.md.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		System.out.println("Started " + launch.getComponent().getClassName());
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).create().start().resume().visible().get();
		print(activity.getWindow().getDecorView());
	}

	private static void print(View view) {
		if(view instanceof EditText) {
			EditText field = (EditText) view;
			System.out.println("[" + field.getHint() + ": " + field.getText() + "]");
		} else if(view instanceof TextView) {
			System.out.println(((TextView) view).getText());
		} else if(view instanceof ViewGroup) {
			for(int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
		}
	}
}
