package com.pridevio.gyroscopeinternational.Products;

import static com.pridevio.gyroscopeinternational.AppTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pridevio.gyroscopeinternational.AppTestSupport;
import com.pridevio.gyroscopeinternational.R;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import server.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class CartActivityTest {
    private SchoolServer server;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.signIn();
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private CartActivity openCart() throws InterruptedException {
        CartActivity activity = Robolectric.buildActivity(CartActivity.class).setup().get();
        TextView total = activity.findViewById(R.id.total_amount_tv);
        idleUntil(() -> total.getText().length() > 0);
        return activity;
    }

    @Test
    public void listsTheStudentsCartWithItsTotal() throws Exception {
        CartActivity activity = openCart();
        assertEquals("1090", ((TextView) activity.findViewById(R.id.total_amount_tv)).getText().toString());
        RecyclerView rows = activity.findViewById(R.id.cart_recycle);
        assertEquals(2, rows.getAdapter().getItemCount());
        View first = rows.getChildAt(0);
        assertEquals("School Uniform", ((TextView) first.findViewById(R.id.product_name)).getText().toString());
        assertEquals("Size M", ((TextView) first.findViewById(R.id.attribute)).getText().toString());
        assertEquals("Qty: 2", ((TextView) rows.getChildAt(1).findViewById(R.id.quantity)).getText().toString());
    }

    @Test
    public void emptyCartSaysSoAndOkayCloses() throws Exception {
        server.data.put("cart_products", new JSONArray());
        CartActivity activity = Robolectric.buildActivity(CartActivity.class).setup().get();
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Your Cart is Empty", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(activity::isFinishing);
    }
}
