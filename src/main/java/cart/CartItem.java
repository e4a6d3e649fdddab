/*
 * Plain holder for one cart row. The adapter reads the name, attribute, quantity, amount and
 * product id; the row id, attribute id and image URL are only set here.
 */
package cart;

/**
 * One row of the student's cart.
 */
public class CartItem {
    /**
     * The row's id is a long, unlike the other ids, which are text.
     */
    private long id;
    private String attribute;
    private String productAttributeId;
    private String productId;
    private String productName;
    /**
     * Amount and quantity are kept as text and shown unchanged, so any number formatting must be
     * done before they are set.
     */
    private String amount;
    private String imageUrl;
    private String quantity;

    public void setId(long id) {
        this.id = id;
    }

    public String getAttribute() {
        return attribute;
    }

    public void setAttribute(String attribute) {
        this.attribute = attribute;
    }

    public void setProductAttributeId(String productAttributeId) {
        this.productAttributeId = productAttributeId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }
}
