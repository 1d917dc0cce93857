/*
 * Background task whose work step returns 0 and whose completion step ignores the value it
 * receives.
 */
package cz.seltevex.sluzby.core.asynch;

import android.os.AsyncTask;

public class InitGcmTask extends AsyncTask<Void, Void, Long> {

	@Override
	protected Long doInBackground(Void... arg0) {
		return 0L;
	}

	@Override
	protected void onPostExecute(Long result) {

	}


}
