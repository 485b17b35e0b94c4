/*
 * Feeds a list of CountryCode entries into a RecyclerView, one row per entry showing the name and
 * the code after a "+ " prefix. Each holder fills its row and connects a click on the row's click
 * view to the one listener set through setOnItemClickedListener. That listener receives the tapped
 * CountryCode. The list is read on every count and bind, so rows show whatever mData holds at that
 * moment.
 */
package com.torterio.android.treeknow.ui.register.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.ui.register.model.CountryCode;

import java.util.List;

public class CountryCodeAdapter extends RecyclerView.Adapter<CountryCodeAdapter.CountryCodeHolder> {

    private Context mContext;
    private List<CountryCode> mData;
    private OnItemClickedListener mOnItemClickedListener;

    public CountryCodeAdapter(Context context, List<CountryCode> data) {
        this.mContext = context;
        this.mData = data;
    }

    @NonNull
    @Override
    public CountryCodeHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflating with the parent but attachToRoot false lets the row take its layout params
        // from the RecyclerView and leaves attaching the row to the RecyclerView.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_country_code_list, viewGroup, false);
        return new CountryCodeHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CountryCodeHolder countryCodeHolder, int i) {
        CountryCode data = mData.get(i);
        countryCodeHolder.bindData(data);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Can be called before or after rows are bound, because the click handler reads this field at
     * click time; passing null makes clicks do nothing.
     */
    public void setOnItemClickedListener(OnItemClickedListener listener) {
        this.mOnItemClickedListener = listener;
    }

    public class CountryCodeHolder extends RecyclerView.ViewHolder {

        private View clickView;
        private TextView nameView;
        private TextView codeView;

        public CountryCodeHolder(@NonNull View itemView) {
            super(itemView);
            clickView = itemView.findViewById(R.id.item_country_code_list_click);
            nameView = itemView.findViewById(R.id.item_country_code_list_name);
            codeView = itemView.findViewById(R.id.item_country_code_list_code);
        }

        public void bindData(CountryCode countryCode) {
            nameView.setText(countryCode.name);
            // Example: a code of 44 is shown as "+ 44", with a space after the plus.
            codeView.setText("+ " + countryCode.code);
            // A new listener is set on every bind and replaces the one from the holder's previous
            // row, so a recycled row reports the entry it now shows.
            clickView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickedListener == null) {
                        return;
                    }
                    mOnItemClickedListener.onItemClicked(countryCode);
                }
            });
        }
    }

    public interface OnItemClickedListener{
        public void onItemClicked(CountryCode countryCode);
    }
}
