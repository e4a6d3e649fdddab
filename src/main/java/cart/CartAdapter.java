/*
 * Binds a list of CartItem rows into RecyclerView rows: each view holder looks up its five child
 * views once, and binding fills their texts from the item at that position. Tapping a row's remove
 * button passes that item's product id to the CartProductListener. The adapter itself never
 * changes its list; that is left to the listener.
 */
package cart;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pridevio.gyroscopeinternational.R;

import java.util.ArrayList;

/**
 * The cart's rows: name, attribute, quantity and amount of each product, and a remove button
 * that hands the product id to the listener.
 */
public class CartAdapter extends RecyclerView.Adapter<CartAdapter.CartViewHolder> {
    private final Context context;
    private final ArrayList<CartItem> items;
    private final CartProductListener listener;

    public CartAdapter(Context context, ArrayList<CartItem> items, CartProductListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public CartViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because the RecyclerView attaches the row itself.
        return new CartViewHolder(LayoutInflater.from(context).inflate(R.layout.cart_item, parent, false));
    }

    @Override
    public void onBindViewHolder(CartViewHolder holder, int position) {
        CartItem item = items.get(position);
        holder.name.setText(item.getProductName());
        holder.attribute.setText(item.getAttribute());
        holder.quantity.setText("Qty: " + item.getQuantity());
        // The amount is shown as stored, after the rupee sign and a space, so "250" appears as "₹
        // 250".
        holder.amount.setText("\u20B9 " + item.getAmount());
        // The click listener is replaced on every bind, so a recycled row reports the product it
        // currently shows.
        holder.remove.setOnClickListener(v -> listener.removeProduct(item.getProductId()));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class CartViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView attribute;
        TextView quantity;
        TextView amount;
        Button remove;

        CartViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.product_name);
            attribute = view.findViewById(R.id.attribute);
            quantity = view.findViewById(R.id.quantity);
            amount = view.findViewById(R.id.amount);
            remove = view.findViewById(R.id.remove);
        }
    }
}
