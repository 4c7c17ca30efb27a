package billing;

/**
 * Stand-in for the app store's in-app billing service, which is not rebuilt here. Every purchase
 * answers unpaid; only a test's own call to setPaidForTest changes that.
 */
public class StoreBilling {

	public interface OnPurchaseFinishedListener {
		public void onPurchaseFinished(String sku, boolean paid);
	}

	private static boolean paid = false;

	public static void setPaidForTest(boolean value) {
		paid = value;
	}

	/**
	 * Answers the listener at once with the purchase result.
	 */
	public static void launchPurchaseFlow(String sku, OnPurchaseFinishedListener listener) {
		listener.onPurchaseFinished(sku, paid);
	}
}
