package cart;

/**
 * Told when the user removes a product from the cart.
 */
public interface CartProductListener {
    void removeProduct(String id);
}
