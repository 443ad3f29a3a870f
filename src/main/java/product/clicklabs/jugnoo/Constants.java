package product.clicklabs.jugnoo;

/**
 * Fixed values the server and the app agree on.
 */
public class Constants {

	/** The state of the user's verification documents, as the server's doc_status. */
	public enum DocStatuses {
		NOT_UPLOADED(0),
		REJECTED(3);

		private final int status;

		DocStatuses(int status) {
			this.status = status;
		}

		public int getStatus() {
			return status;
		}
	}
}
