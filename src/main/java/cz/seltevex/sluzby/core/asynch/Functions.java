package cz.seltevex.sluzby.core.asynch;

public class Functions {

	/**
	 * Work for Task.executeAsync; it runs on a background thread.
	 */
	public interface IFunc<T> {
		T Func() throws Exception;
	}
}
