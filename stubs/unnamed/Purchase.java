// Stand-in for the in-app billing helper's Purchase: one owned product and its state (0 = purchased).
package unnamed;

public class Purchase {
    private final String sku;
    private final int purchaseState;

    Purchase(String sku, int purchaseState) {
        this.sku = sku;
        this.purchaseState = purchaseState;
    }

    public String getSku() { return sku; }

    public int getPurchaseState() { return purchaseState; }
}
