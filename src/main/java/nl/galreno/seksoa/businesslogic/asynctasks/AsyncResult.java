package nl.galreno.seksoa.businesslogic.asynctasks;

/**
 * Outcome of a loader: its data and, when it failed, the exception. Both start as null, and a
 * failed result may carry data as well (for example a Failed status).
 */
public class AsyncResult<T> {

	private T data;
	private Exception exception;

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}

	public Exception getException() {
		return exception;
	}

	public void setException(Exception exception) {
		this.exception = exception;
	}
}
