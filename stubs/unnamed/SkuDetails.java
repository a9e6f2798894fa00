// Stand-in for the in-app billing helper's SkuDetails: the store listing (price) of one product.
package unnamed;

public class SkuDetails {
    private final String sku;
    private final String price;

    SkuDetails(String sku, String price) {
        this.sku = sku;
        this.price = price;
    }

    public String getSku() { return sku; }

    public String getPrice() { return price; }
}
