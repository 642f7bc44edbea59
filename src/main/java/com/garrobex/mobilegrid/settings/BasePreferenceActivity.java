package com.garrobex.mobilegrid.settings;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceFragmentCompat;

import com.garrobex.mobilegrid.R;

/**
 * A settings screen: a toolbar with the home (back) arrow above the screen's preference fragment,
 * which sits in android.R.id.content.
 */
public abstract class BasePreferenceActivity extends AppCompatActivity {
	public abstract PreferenceFragmentCompat getPreferenceFragment();

	/** Shows the toolbar and the screen's preference fragment. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A screen whose theme gives it an action bar keeps that one.
		if (getSupportActionBar() == null) {
			ViewGroup content = findViewById(android.R.id.content);
			// The toolbar goes into content's parent just before content, so it sits above the
			// fragment.
			ViewGroup frame = (ViewGroup) content.getParent();
			// attachToRoot is false, so frame only supplies layout params; addView places the
			// toolbar.
			Toolbar toolbar = (Toolbar) getLayoutInflater().inflate(R.layout.preference_toolbar, frame, false);
			frame.addView(toolbar, frame.indexOfChild(content));
			setSupportActionBar(toolbar);
		}
		// Never null here: it is either the theme's action bar or the toolbar just set.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Only on first creation. After recreation the fragment manager restores the fragment, and
		// replacing it would lose its state.
		if (savedInstanceState == null)
			getSupportFragmentManager().beginTransaction()
					.replace(android.R.id.content, getPreferenceFragment()).commitNow();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onToolbarHomePressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/** Toolbar home: leaves the screen as back does. */
	public void onToolbarHomePressed() {
		onBackPressed();
	}
}
