/*
 * RecyclerView adapter that lists compression choices. Each row shows the result size as width "x"
 * height plus a readable file size from AppUtils, and a tap reports the row position to the
 * OnclickPostion callback.
 */
package com.talnevo.photocompressor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talnevo.photocompressor.utils.AppUtils;

import java.util.ArrayList;

public class ChooseResolutionAdapter extends RecyclerView.Adapter<ChooseResolutionAdapter.ViewHolder> {
    /**
     * The list passed to the constructor is kept as given, not copied.
     */
    private ArrayList<VideoChooseActionActivity.CompressItem> arrayList;
    private Context context;
    private OnclickPostion onclickPostion;

    public interface OnclickPostion {
        void clickPostion(int position);
    }

    public ChooseResolutionAdapter(Context context, ArrayList<VideoChooseActionActivity.CompressItem> arrayList, OnclickPostion onclickPostion) {
        this.context = context;
        this.arrayList = arrayList;
        this.onclickPostion = onclickPostion;
    }

    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ViewHolder(LayoutInflater.from(this.context).inflate(R.layout.item_row_choose_resolution, viewGroup, false));
    }

    /**
     * For example, an item of 1280 by 720 is shown as "1280x720". The click listener is replaced
     * on each bind and reports the position captured at bind time.
     */
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        VideoChooseActionActivity.CompressItem model = this.arrayList.get(position);
        viewHolder.tvResolution.setText(model.resultWidth + "x" + model.resultHeight);
        viewHolder.tvMB.setText(AppUtils.getFileSizeDisplay(model.size));
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ChooseResolutionAdapter.this.onclickPostion.clickPostion(position);
            }
        });
    }

    public int getItemCount() {
        return this.arrayList.size();
    }

    /**
     * Holds the two text views looked up once, so binding does not search the layout again.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvMB;
        private TextView tvResolution;

        public ViewHolder(View view) {
            super(view);
            this.tvResolution = view.findViewById(R.id.tv_resolution);
            this.tvMB = view.findViewById(R.id.tv_mb);
        }
    }
}
