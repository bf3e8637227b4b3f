/*
 * Shows the flat MenuList rows from the activity as two kinds of row: section headers and food
 * items. getItemViewType picks the kind from isSection, onCreateViewHolder inflates the matching
 * layout, and onBindViewHolder fills in the text. For item rows, it also attaches a tap handler
 * that opens a dialog with the item's image, loaded by Glide from a path relative to
 * WEB_SERVER_URL_ROOT. When the item has no image path, the dialog shows a no-preview text
 * instead. Views are inflated and bound through a weakly held Context, while the dialog uses the
 * strong one.
 */
package com.eg.app.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.eg.app.R;
import com.eg.app.common.Config;
import com.eg.app.domain.MenuList;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class MenuListSectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    // Define recyclerview's views type.
    public final static int SECTION_VIEW = 0;
    public final static int CONTENT_VIEW = 1;
    /**
     * Holds the caller's list itself, not a copy, so rows the caller appends are what getItemCount
     * and binding see.
     */
    private ArrayList<MenuList> menuList;
    /**
     * Overwritten on every item bind; the tap handler reads the image path from its captured
     * menuItem, not from this field.
     */
    String imageUrl;
    /**
     * Checked in onBindViewHolder, which does nothing once the Context is gone; the tap handler
     * uses mContext instead.
     */
    WeakReference<Context> mContextWeakReference;
    Context mContext;


    public static class SectionViewHolder extends RecyclerView.ViewHolder {
        final TextView sectionTitle;

        public SectionViewHolder(View view) {
            super(view);
            sectionTitle = view.findViewById(R.id.menuSectionTitleText);
        }
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        final TextView menuItemText;
        public ItemViewHolder(View view, Context context) {
            super(view);
            menuItemText = view.findViewById(R.id.menuItemText);
        }
    }

    public MenuListSectionAdapter(ArrayList<MenuList> menuList, Context context) {
        this.menuList = menuList;
        this.mContextWeakReference = new WeakReference<>(context);
        this.mContext = context;
    }

    @Override
    public int getItemViewType(int position) {
        // The type comes straight from the row at that position. For example, row 0 is the
        // "BreakFast" header, so it returns SECTION_VIEW.
        boolean isSection = menuList.get(position).isSection();
        return (isSection) ? SECTION_VIEW : CONTENT_VIEW;
    }
    @Override
    public int getItemCount() {
        return menuList.size();
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = mContextWeakReference.get();
        RecyclerView.ViewHolder viewHolder;

        if(viewType == SECTION_VIEW) {
            // Passing false inflates with the parent's layout params without attaching the view,
            // since RecyclerView adds the row itself.
            viewHolder = new SectionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.section_row_layout, parent, false));
        } else {
            viewHolder = new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.menu_item_row_layout, parent, false), context);
        }
        return viewHolder;

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        Context context = mContextWeakReference.get();
        // When the Context has been cleared, a recycled holder keeps whatever text and listener it
        // showed before.
        if(context == null) { return; }

        if (getItemViewType(position) == SECTION_VIEW) {
            SectionViewHolder sectionViewHolder =(SectionViewHolder) holder;
            final MenuList menuSection = menuList.get(position);
            sectionViewHolder.sectionTitle.setText(menuSection.getMenuName());

            Log.d("Adapter", "Here in Title section");
        }else {
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            final MenuList menuItem = menuList.get(position);
            // capitalize upper-cases only the first character, so "pancakes" becomes "Pancakes"
            // and the rest is left as is.
            itemViewHolder.menuItemText.setText(StringUtils.capitalize(menuItem.getMenuName()));

            imageUrl = menuItem.getMenuNameImage();
            // The listener is replaced on every bind, so a recycled holder always opens the item
            // now at its position.
            itemViewHolder.menuItemText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LayoutInflater layoutInflaterAndroid = LayoutInflater.from(mContext);
                    View alertView = layoutInflaterAndroid.inflate(R.layout.alert_layout, null);

                    ImageView imageView = alertView.findViewById(R.id.menuItemTextImage);
                    TextView textView = alertView.findViewById(R.id.noPreviewImage);

                    // isEmpty treats null and "" alike, so both fall through to the no-preview
                    // branch.
                    if (!TextUtils.isEmpty(menuItem.getMenuNameImage())) {

                        Log.d("Adapter", "Here in menuItemTextImage+menuItemTextImage"+ menuItem.getMenuNameImage());

                        // The full URL is the server root followed by the item's relative image
                        // path.
                        Glide.with(mContext).load(Config.WEB_SERVER_URL_ROOT + menuItem.getMenuNameImage()).into(imageView);
                    }else {
                        // With no image path, the image view is removed from layout and the
                        // no-preview text is shown in its place.
                        imageView.setVisibility(View.GONE);
                        textView.setVisibility(View.VISIBLE);
                    }

                    AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
                    alertDialog.setView(alertView);
                    alertDialog.show();
                }
            });
            Log.d("Adapter", "Here in menu item section");
        }
    }
}
