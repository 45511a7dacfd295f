/*
 * Binds a list of RecyleBean rows into ly_slider_item views. Each row shows its icon, its text, a
 * right icon picked by bSelect, and a formatted size. The list is held by reference, so the caller
 * changes the beans and then notifies the adapter. A click only reports the position; the caller
 * decides what it changes.
 */
package com.sydelio.camera.view.adapter;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sydelio.camera.R;
import com.sydelio.camera.view.bean.RecyleBean;

import java.util.List;

/**
 * Slider menu rows: icon, text, the right icon for the selection and the size where one is set.
 */
public class SliderMenuAdapter extends RecyclerView.Adapter<SliderMenuAdapter.ViewHolder> {

    public interface OnItemClickListener {
        public void OnItemClick(int position);
    }

    private final Context mContext;
    private final List<RecyleBean> mBeans;
    private final OnItemClickListener mListener;

    public SliderMenuAdapter(Context context, List<RecyleBean> beans, OnItemClickListener listener) {
        mContext = context;
        mBeans = beans;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.ly_slider_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        RecyleBean bean = mBeans.get(position);
        holder.imgIcon.setImageResource(bean.imgId);
        holder.tvName.setText(bean.stringID);
        // For example, a bean with bSelect true shows imgRightSelId, otherwise imgRightId.
        holder.imgRight.setImageResource(bean.bSelect ? bean.imgRightSelId : bean.imgRightId);
        // The text is always set, even to "", because holders are recycled. A row without a size
        // (the default -1) must not keep the previous row's size.
        holder.tvSize.setText(bean.size < 0 ? "" : Formatter.formatFileSize(mContext, bean.size));
        // The position is read when the click happens, not when the row was bound, so it stays
        // right after inserts or moves. It is -1 if the row is being removed.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.OnItemClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mBeans.size();
    }

    /**
     * Looks up the four child views once per holder, so binding doesn't search the layout every
     * time.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView imgIcon;
        final TextView tvName;
        final TextView tvSize;
        final ImageView imgRight;

        ViewHolder(View itemView) {
            super(itemView);
            imgIcon = itemView.findViewById(R.id.imgSliderIcon);
            tvName = itemView.findViewById(R.id.tvSliderName);
            tvSize = itemView.findViewById(R.id.tvSliderSize);
            imgRight = itemView.findViewById(R.id.imgSliderRight);
        }
    }
}
