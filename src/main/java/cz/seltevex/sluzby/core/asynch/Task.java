/*
 * Runs a caller-supplied function off the main thread through AsyncTask and reports to a
 * ServiceEventsListener. The listener gets Starting before the work, then Completed with an
 * OperationResult holding the function's value or the exception it threw. By default the Task is
 * its own listener, and its own two callbacks do nothing.
 */
package cz.seltevex.sluzby.core.asynch;

import android.os.AsyncTask;

public class Task implements ServiceEventsListener {

	ServiceEventsListener callback;
	
	public Task() {
		callback = this;
	}
	
	public Task(ServiceEventsListener callback)
	{
		this.callback = callback;
	}
	
	/**
	 * The callback field is read when each step runs, not when the task is created, so setCallback
	 * called before completion changes who receives Completed.
	 */
	public <T> void executeAsync(final Functions.IFunc<T> func)
	{
		new AsyncTask<Void, Void, OperationResult<T>>()
		{

			@Override
			protected void onPreExecute() {
				callback.Starting();
			}

			@Override
			protected OperationResult<T> doInBackground(Void... params) {
				OperationResult<T> result = new OperationResult<T>();
				try {
					result.Result = func.Func();
				} catch (Exception e) {
					e.printStackTrace();
					result.Exception = e;
				}
				return result;
			}
			
			@Override
			protected void onPostExecute(OperationResult<T> result) {
				callback.Completed(result);
			}
			
		}.execute();
	}

	public void setCallback(ServiceEventsListener callback) {
		this.callback = callback;
	}

	@Override
	public void Starting() {
		
	}

	@Override
	public void Completed(OperationResult result) {
		
	}
	
}
