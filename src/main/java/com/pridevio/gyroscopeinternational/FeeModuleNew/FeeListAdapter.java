/*
 * Shows each fee term as a list row with its balance, a selection check, a pay button, a nested
 * list of the term's fee items and a terms link. The caller owns the item list and the
 * selectedItems list and shares them with this adapter. A check tap rewrites the items' selected
 * flags and selectedItems, then writes their sum into totalView. Pay taps go to the FeePayListener
 * given through setPayListener, and taps in the nested list go to the Context, which must
 * implement FeeSubListAdapter.SubFeePayListener. The terms link reads school details from the
 * local SchoolParent database before opening a full-screen dialog.
 */
package com.pridevio.gyroscopeinternational.FeeModuleNew;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;

import com.pridevio.gyroscopeinternational.R;

import java.util.ArrayList;

import fees.FeeItem;

public class FeeListAdapter extends BaseAdapter {

    /**
     * dbPath is rebuilt from dbDir and dbFileName on each terms tap; dbDir is static and stays
     * empty until the first such tap fills it from the app's data directory.
     */
    String dbPath;
    private static String dbDir = "";
    private static String dbFileName = "SchoolParent";
    /**
     * Opened and closed within a single terms tap, so no connection is held between taps.
     */
    SQLiteDatabase dbConnection;

    Context context;

    /**
     * Terms in display order; the check logic depends on this order, since selecting a row also
     * selects every earlier payable row.
     */
    ArrayList < FeeItem > items;

    /**
     * Filled from the first database row on a terms tap; if the read fails they keep their
     * previous values, which start empty.
     */
    String schoolName = "", schoolId = "", studentId = "";

    /**
     * Same list object the caller passed in, so the caller sees the current selection; it is
     * cleared and refilled on every check tap.
     */
    ArrayList < FeeItem > selectedItems;
    TextView totalView;

    static {
        // Allow vector drawables to be loaded from resources on older platforms
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Stores references to both lists and the total view without copying them, so changes made by
     * either side are seen by the other.
     */
    public FeeListAdapter(Context con, ArrayList < FeeItem > list,ArrayList < FeeItem > selectedItems,TextView totalView) {
        this.context = con;
        items = list;
        this.selectedItems = selectedItems;
        this.totalView = totalView;

    }

    /**
     * Must be set before a PAY NOW tap; if it is null the tap's NullPointerException is caught and
     * only logged.
     */
    FeePayListener payListener;
    public void setPayListener(FeePayListener listener) {
        this.payListener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the FeeItem, so getItem yields an Integer.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        FeeViewHolder holde = null;
        if (convertView == null) {
            holde = new FeeViewHolder();
            LayoutInflater layoutinflater = LayoutInflater.from(context);
            convertView = layoutinflater.inflate(R.layout.fee_listitem_cust, parent, false);
            holde.termView = convertView.findViewById(R.id.term);
            holde.amountView = convertView.findViewById(R.id.amount);
            holde.statusView = convertView.findViewById(R.id.status);
            holde.totalAmountView = convertView.findViewById(R.id.total_amount);
            holde.tandcView = convertView.findViewById(R.id.tandc);
            holde.balanceView = convertView.findViewById(R.id.balance);
            holde.payNowButton = convertView.findViewById(R.id.paynow);
            holde.feeInfoList = convertView.findViewById(R.id.feeInfo);
            holde.checkBox=convertView.findViewById(R.id.checkbox_meat);
            convertView.setTag(holde);
        } else holde = (FeeViewHolder) convertView.getTag();

        // Only terms with a positive total balance can be checked; a zero or negative balance
        // hides the check.
        String num = items.get(position).getTotalBalance();
        if (Integer.parseInt(num) > 0)
        {
            holde.checkBox.setVisibility(View.VISIBLE);
        }
        else
        {
            holde.checkBox.setVisibility(View.GONE);
        }
        // The check is a TextView whose background drawable shows its state; getSelected must not
        // return null, and only the exact string yes counts as checked.
        if (items.get(position).getSelected().equals("yes")) {

            holde.checkBox.setBackground(ContextCompat.getDrawable(context, R.drawable.check));
        }
        else {

            holde.checkBox.setBackground(ContextCompat.getDrawable(context, R.drawable.uncheck));
        }

        // Selecting a term selects every payable term up to it and shows their total
        holde.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Old flags are reset on every item only when selectedItems holds something, and
                // the selection is then rebuilt from scratch.
                if (!selectedItems.isEmpty()) {
                    for (int p = 0; p < items.size(); p++) {
                        items.get(p).setSelected("no");
                    }
                }


                selectedItems.clear();

                // Selects each row from the first up to the tapped one that has a positive
                // balance. Example: balances 500, 0 and 300 with row 2 tapped select rows 0 and 2,
                // for a total of 800.
                for (int i = 0; i <= position ; i++) {

                    String num = items.get(i).getTotalBalance();
                    if (Integer.parseInt(num) > 0) {

                            items.get(i).setSelected("yes");
                            selectedItems.add(items.get(i));
                    }
                }

                // The total text is written inside the loop, so it changes only when at least one
                // term is selected; the tapped row always counts, because its check is shown only
                // for a positive balance.
                int total = 0;
                for (int q = 0; q <selectedItems.size() ; q++) {
                    total = total + Integer.parseInt(selectedItems.get(q).getTotalBalance());
                    // Redraws the rows so each check picks up its new yes or no drawable.
                    notifyDataSetChanged();
                    totalView.setText("Total: Rs." + total);
                }

            }
        });

        holde.termView.setText(items.get(position).getTitle());
        holde.totalAmountView.setText("\u20B9 " + items.get(position).getTotalBalance());

        holde.balanceView.setText("\u20B9 " + items.get(position).getPendingBalance());
        // The pending balance is set, but the view is always hidden.
        holde.balanceView.setVisibility(View.GONE);
        // Group visibility is applied first; the gateway and status checks below can then hide the
        // button or set its label and colour.
        if (items.get(position).getGroupVisibility().equals("hide"))
            holde.payNowButton.setVisibility(View.GONE);
        else
            holde.payNowButton.setVisibility(View.VISIBLE);

        // Status "2" marks a term as payable. With payment disabled, the button stays only for
        // such terms. It reads PAY NOW for them and PAID for the rest.
        if (items.get(position).getGatewayEnabled().equals("No") && !(items.get(position).getPaymentStatus().equals("2"))) {
            holde.payNowButton.setVisibility(View.GONE);
        } else if (items.get(position).getPaymentStatus().equals("2")) {
            holde.payNowButton.setText("PAY NOW");
            holde.payNowButton.setBackgroundColor(Color.parseColor("#ffc300"));
        } else {
            holde.payNowButton.setText("PAID");
            holde.payNowButton.setBackgroundColor(Color.parseColor("#777777"));
        }


        // A new nested adapter is built on every bind so the inner list shows this term's sub
        // items; the cast throws ClassCastException when the Context does not implement
        // SubFeePayListener.
        FeeSubListAdapter subList = new FeeSubListAdapter(context, items.get(position).getSubItems());
        subList.setListener((FeeSubListAdapter.SubFeePayListener) context);

        holde.feeInfoList.setAdapter(subList);

        holde.tandcView.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("Range")
            @Override
            public void onClick(View view) {

                Cursor cursor = null;
                try {
                    // Gives the path dataDir/databases/SchoolParent, rebuilt on each tap.
                    dbDir = context.getApplicationInfo().dataDir
                            + "/databases/";
                    dbPath = dbDir+dbFileName;
                    dbConnection = SQLiteDatabase.openOrCreateDatabase(dbPath,null);


                    cursor = dbConnection.rawQuery("select school_name,school_id,student_id,gcm_id from SchoolParent", null);
                    Log.e("schol name",DatabaseUtils.dumpCursorToString(cursor));
                    // Only the first row is read; on an empty table getString throws, and the
                    // catch logs it and keeps the earlier school values.
                    cursor.moveToFirst();
                    schoolName = cursor.getString(cursor.getColumnIndex("school_name"));
                    schoolId = cursor.getString(cursor.getColumnIndex("school_id"));
                    studentId = cursor.getString(cursor.getColumnIndex("student_id"));
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Cursor and connection are closed whether or not the read succeeded, so each
                    // tap opens a fresh connection.
                    if (cursor != null) {
                        cursor.close();
                    }
                    if (dbConnection != null) {
                        dbConnection.close();
                    }
                }



                // The dialog is built after the database read, so the school name, which may still
                // be empty, appears in the first term.
                final Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.activity_terms__condicctions);


                Button accept = dialog.findViewById(R.id.accept);
                TextView descc = dialog.findViewById(R.id.descc);

                descc.setText("1." + schoolName + " will not store any of your Bank credentials / Card details, " +
                        "the system will redirect you to concerned Bank pages only to" +
                        " complete your transaction.\n\n" +
                        "2. There is No refund(s) / No Cancellations / No charge backs" +
                        " are allowed for the transactions done through this channel.\n\n"+
                        "3. In case of any dispute regarding the payments, you are requested to contact school administrator.\n\n" +
                        "4. Transaction fees charged would be borne by cardholder for any payment.\n\n"+
                        "5.Transaction fees charged would not be refunded/ reversed for any refund or reversal and chargeback of any transaction.\n");
                accept.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        dialog.dismiss();

                    }
                });

                // The window is sized to fill the screen with a white background before it is
                // shown.
                Window window = dialog.getWindow();
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                window.setGravity(Gravity.CENTER);
                window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                dialog.show();
            }
        });

        // A final copy is needed because holde is reassigned above and so cannot be captured by
        // the listener.
        final FeeViewHolder boundHolder = holde;
        holde.payNowButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // The label set above from the payment status serves as the test: only PAY NOW
                    // forwards the pending balance, balances, title twice, term date and fee
                    // detail ids to payListener, and any other label shows a no-dues toast.
                    if(boundHolder.payNowButton.getText().toString().equals("PAY NOW"))
                    payListener.onFeePayRequested(position, items.get(position).getPendingBalance(), items.get(position).getBalances(), items.get(position).getTitle(), items.get(position).getTitle(), items.get(position).getTermDate(), items.get(position).getFeeDtsIds());
                    else
                        Toast.makeText(context, "You don't have any  dues", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("Exception", e.toString());
                }

            }
        });


        return convertView;
    }

    /**
     * Caches a row's views in its tag so recycled rows skip findViewById.
     */
    static class FeeViewHolder {

        TextView termView;
        TextView amountView;
        TextView statusView;
        TextView totalAmountView;
        TextView tandcView;
        Button payNowButton;
        TextView balanceView;
        ListView feeInfoList;
        TextView checkBox;
    }

    /**
     * Callback for a term-level payment request; this adapter passes the title as both title and
     * term.
     */
    public interface FeePayListener {

        void onFeePayRequested(int position, String amount, String amounts, String title, String term, String dueDate, String feeDtsIds);
    }
}
