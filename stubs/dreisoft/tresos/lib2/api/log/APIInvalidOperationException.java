// Stand-in for the host's data-model API (not the host's code): the error a call on the API raises.
package dreisoft.tresos.lib2.api.log;

/**
 * Raised when an operation of the data-model API cannot be carried out.
 */
public class APIInvalidOperationException extends Exception {
	private static final long serialVersionUID = 1L;

	public APIInvalidOperationException(String message) {
		super(message);
	}
}
