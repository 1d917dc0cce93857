package cz.seltevex.sluzby.core.asynch;

/**
 * Receives a Task's start and its result, both on the main thread.
 */
public interface ServiceEventsListener {

	void Starting();

	void Completed(OperationResult result);
}
