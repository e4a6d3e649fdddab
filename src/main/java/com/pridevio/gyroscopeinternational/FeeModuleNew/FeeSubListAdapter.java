/*
 * Lists the individual fee items inside one term, showing each item's name with its due date, its
 * balance, the assigned and paid amounts, and a per-item pay button when the item allows it. A tap
 * on that button sends the item's balance, title, due date and fee detail id to the
 * SubFeePayListener set through setListener, which FeeListAdapter supplies from its Context.
 */
package com.pridevio.gyroscopeinternational.FeeModuleNew;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import com.pridevio.gyroscopeinternational.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import fees.FeeItem;

public class FeeSubListAdapter extends BaseAdapter {

    Context context;

    ArrayList < FeeItem > items;

    static {
        // Allow vector drawables to be loaded from resources on older platforms
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Keeps the given list reference without copying it.
     */
    public FeeSubListAdapter(Context con, ArrayList < FeeItem > list) {
        this.context = con;
        items = list;

    }

    /**
     * Must be set before a pay tap; if it is null the tap's NullPointerException is caught and
     * only logged.
     */
    SubFeePayListener listener;

    public void setListener(SubFeePayListener listener) {

        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the FeeItem.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SubFeeViewHolder holde = null;
        if (convertView == null) {
            holde = new SubFeeViewHolder();
            LayoutInflater layoutinflater = LayoutInflater.from(context);
            convertView = layoutinflater.inflate(R.layout.fee_sublist_item, parent, false);
            holde.feeNameView = convertView.findViewById(R.id.feeName);
            holde.amountView = convertView.findViewById(R.id.amount);

            holde.assignedView = convertView.findViewById(R.id.feeNameassigned);
            holde.paidView = convertView.findViewById(R.id.amountpaid);
            holde.payNowButton = convertView.findViewById(R.id.paynow_individual);

            convertView.setTag(holde);
        } else holde = (SubFeeViewHolder) convertView.getTag();

        // A new formatter is needed on each bind because applyPattern below changes it in place. A
        // due date in yyyy-MM-dd form is shown after the name as dd/MM/yyyy; any other shows the name alone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date;
        try {
            date = simpleDateFormat.parse(items.get(position).getTermDate());
            simpleDateFormat.applyPattern("dd/MM/yyyy");
            String dateString = simpleDateFormat.format(date);
            holde.feeNameView.setText(items.get(position).getTitle() + " ( " + dateString + " ) ");
        } catch (ParseException e) {
            e.printStackTrace();
            holde.feeNameView.setText(items.get(position).getTitle());
        }

        // The balance is parsed to an int before display, so 0500 shows as 500; a non-integer
        // string throws NumberFormatException, which is not caught here.
        holde.amountView.setText("\u20B9 " + Integer.parseInt(items.get(position).getBalance()));
        holde.assignedView.setText("Assigned : " + items.get(position).getActualFee());
        holde.paidView.setText("Paid : " + items.get(position).getPaidAmount());

        // Only the exact string show makes the button visible; any other value hides it.
        if (items.get(position).getItemVisibility().equals("show")) {
            holde.payNowButton.setVisibility(View.VISIBLE);
        } else {
            holde.payNowButton.setVisibility(View.GONE);
        }

        holde.payNowButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // The balance fills both amount arguments and the title fills both title and
                    // term, matching the shape of FeeListAdapter's callback.
                    listener.onFeePayRequested(position, items.get(position).getBalance(), items.get(position).getBalance(), items.get(position).getTitle(), items.get(position).getTitle(), items.get(position).getTermDate(), items.get(position).getFeeDtsId());
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("Exception", e.toString());
                }

            }
        });
        return convertView;
    }

    /**
     * Holds a row's views in its tag so recycled rows skip the lookups.
     */
    static class SubFeeViewHolder {

        TextView feeNameView;
        TextView amountView;
        TextView assignedView;
        TextView paidView;
        Button payNowButton;

    }

    public interface SubFeePayListener {

        void onFeePayRequested(int position, String amount, String amounts, String title, String term, String dueDate, String feeDtsIds);
    }
}
