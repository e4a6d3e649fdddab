package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;

import java.util.ArrayList;

/**
 * The options of a single choice question. Choosing one stores its text as the answer of that
 * question in SurveyAdapter.answers and shows it as the chosen one.
 */
public class OptionsAdapter extends ArrayAdapter<String> {
    private final int position;

    public OptionsAdapter(Context context, int resource, ArrayList<String> options, int position) {
        super(context, resource, options);
        this.position = position;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        RadioButton option = (RadioButton) super.getView(index, convertView, parent);
        String text = getItem(index);
        option.setChecked(text.equals(SurveyAdapter.answers[position]));
        option.setOnClickListener(v -> {
            SurveyAdapter.answers[position] = text;
            notifyDataSetChanged();
        });
        return option;
    }
}
