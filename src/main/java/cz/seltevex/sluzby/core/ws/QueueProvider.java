/*
 * Loads grouped choice data for form items on two background threads. insertItem adds items that
 * have a groups URL to a synchronized list, and the input thread moves them every 50 ms into a
 * bounded blocking queue. The output thread handles the queue head: for a URL it has already
 * requested, it loads the groups from the PrefManager cache; otherwise it requests them
 * synchronously. In both cases the groups are set on the UI thread. Once the list and the queue
 * are both empty after an item, both threads stop, and items inserted afterwards are not moved on.
 */
package cz.seltevex.sluzby.core.ws;

import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.GsonBuilder;

import cz.seltevex.sluzby.core.PrefManager;
import cz.seltevex.sluzby.core.form.SmartGroupedChoiceFormItem;
import cz.seltevex.sluzby.core.model.GroupedChoiceGroups;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class QueueProvider {

	private InputQueue inputQueue;
	private OutputQueue outputQueue;
	private Thread inputThread;
	private Thread outputThread;
	/**
	 * Read and written only on the output thread. A URL is added after its request, even a failed
	 * one, so later items with the same URL go to the cache.
	 */
	private ArrayList<String> downloadedUrls = new ArrayList<String>();

	private WeakReference<FragmentActivity> activityWeakReference;

	public QueueProvider(WeakReference<FragmentActivity> activityWeakReference) {
		this.activityWeakReference = activityWeakReference;
		// offer does not block, so an item moved while all 1024 slots are full is not queued.
		BlockingQueue queue = new ArrayBlockingQueue(1024);
		this.inputQueue = new InputQueue(queue);
		this.inputThread = new Thread(this.inputQueue);
		this.inputThread.start();
		this.outputQueue = new OutputQueue(queue);
		this.outputThread = new Thread(this.outputQueue);
		this.outputThread.start();
	}

	/**
	 * Also called from the output thread itself. Each terminate clears its running flag and
	 * interrupts its thread.
	 */
	public void stopQueue() {
		try {
			this.inputQueue.terminate();
			System.out.println("Stopping input thread...");
			this.outputQueue.terminate();
			System.out.println("Stopping output thread...");
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public void insertItem(final SmartGroupedChoiceFormItem item) {
		if (item == null) {
			return;
		}
		this.inputQueue.insertItem(item);
	}

	private class InputQueue implements Runnable {

		// Filled on the UI thread and emptied on the input thread.
		public List<SmartGroupedChoiceFormItem> items = Collections.synchronizedList(new ArrayList<SmartGroupedChoiceFormItem>());
		private BlockingQueue queue;
		public volatile boolean running = true;

		public InputQueue(BlockingQueue queue) {
			this.queue = queue;
		}

		public void insertItem(SmartGroupedChoiceFormItem item) {
			// Items without a groups URL are never queued.
			if (item.getGroupsUrl() == null) {
				return;
			}
			this.items.add(item);
		}

		@Override
		public void run() {
			while (this.running) {
				try {
					// Moved under the list's lock, so the output thread never sees an item in neither
					// place.
					synchronized (this.items) {
						if (this.items.size() > 0) {
							SmartGroupedChoiceFormItem item = this.items.remove(0);
							Log.d("From list", item.toString());
							this.queue.offer(item);
						}
					}
					// The sleep happens outside the lock, so insertItem is not held up. An
					// interrupt from terminate wakes the sleep, and the loop then sees running is
					// false.
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		public void terminate() throws InterruptedException {
			running = false;
			inputThread.interrupt();
		}
	}

	private class OutputQueue implements Runnable {

		private BlockingQueue queue;
		public volatile boolean running = true;

		public OutputQueue(BlockingQueue queue) {
			this.queue = queue;
		}

		@Override
		public void run() {

			while (this.running) {
				// The head is peeked rather than taken, so it still counts in queue.size() until
				// it has been handled.
				if (this.queue.peek() != null) {
					final SmartGroupedChoiceFormItem item = (SmartGroupedChoiceFormItem) this.queue
							.peek();

					if (downloadedUrls.contains(item.getGroupsUrl())) {
						// A destroyed activity leaves the item as it is.
						final FragmentActivity activity = activityWeakReference != null ? activityWeakReference.get() : null;
						if (activity != null) {
							// fetchItemFromCache runs later on the UI thread, after this loop has
							// already moved on.
							activity.runOnUiThread(
									new Runnable() {

										@Override
										public void run() {
											fetchItemFromCache(item);
										}
									});
						}
					} else {
						// makeRequestSync blocks the output thread until the response arrives, so
						// items are fetched one at a time.
						RestClient restClient = new SluzbyRestClient();
						final RestResponse result = restClient.makeRequestSync(
								item.getGroupsUrl(), null, RestClient.RequestType.GET,
								null, null, GroupedChoiceGroups.class);

						downloadedUrls.add(item.getGroupsUrl());

						final FragmentActivity activity = activityWeakReference != null ? activityWeakReference.get() : null;
						if (activity != null) {
							activity.runOnUiThread(
									new Runnable() {

										@Override
										public void run() {
											// A failed request has no result; the item keeps its groups.
											if (result.getResult() != null) item.setGroups(((GroupedChoiceGroups) result
													.getResult()).groups);
											System.out.println("Downloaded: "
													+ item.getGroupsUrl());
										}
									});
						}

					}
					// The head is removed only after it has been handled, so a size of zero in the
					// check below means every queued item is done.
					this.queue.remove();
					// stop process if queue and input list have been processed; the list is read
					// first, as an item leaves it only once it is in the queue
					if (inputQueue.items.isEmpty() && this.queue.size() == 0) {
						stopQueue();
					}
				}
			}
		}

		public void terminate() throws InterruptedException {
			running = false;
			outputThread.interrupt();
		}

	}
	
	/**
	 * A missing or empty cache entry leaves the item's groups unchanged. A stored entry is parsed
	 * with Gson as GroupedChoiceGroups.
	 */
	private void fetchItemFromCache(SmartGroupedChoiceFormItem item) {
		String cached = PrefManager.getCache(item.getGroupsUrl());
		if (!TextUtils.isEmpty(cached)) {
			item.setGroups(new GsonBuilder().create()
					.fromJson(cached, GroupedChoiceGroups.class).groups);
			System.out.println("From cache: " + item.getGroupsUrl());
		}
	}

}
