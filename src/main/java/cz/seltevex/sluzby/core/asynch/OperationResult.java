package cz.seltevex.sluzby.core.asynch;

/**
 * What a Task's function returned, or the exception it threw.
 */
public class OperationResult<T> {

	public T Result;

	public Exception Exception;
}
