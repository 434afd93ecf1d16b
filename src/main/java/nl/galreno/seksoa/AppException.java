package nl.galreno.seksoa;

/**
 * Unchecked wrapper for checked failures (URL, I/O, JSON and date parsing), so they can be thrown
 * from methods without a throws clause. The cause keeps its message and stack trace.
 */
public class AppException extends RuntimeException {

	private static final long serialVersionUID = -2387316480193164771L;

	public AppException(Throwable cause) {
		super(cause);
	}
}
