/*
 * Hosts ImageSetFragment in a single-container layout and shows an up arrow in the action bar that
 * behaves like Back.
 */
package cz.seltevex.sluzby.core.form;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import cz.seltevex.sluzby.core.R;

public class ImageSetActivity extends AppCompatActivity
{
	public static final String FIRM_LANGUAGE_URL_EXTRA = "FIMR_LANGUAGE_URL_EXTRA";
	public static final String FIRM_NAME_EXTRA = "FIMR_NAME_EXTRA";
	public static final String FIRM_ID_EXTRA = "FIRM_ID_EXTRA";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_fragment_wrapper);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Added only on first creation: after a configuration change the fragment manager restores
		// the fragment itself, and adding it again would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, ImageSetFragment.newInstance()).commit();
		}
	}

	@Override public boolean onOptionsItemSelected(MenuItem item)
	{
		// Up is handled as Back, and the call still falls through to super.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}

		return super.onOptionsItemSelected(item);
	}

}
