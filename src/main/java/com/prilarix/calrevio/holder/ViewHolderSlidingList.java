/*
 * Binds one sliding-menu row: initComponents finds the title, icon and row container in the
 * inflated view, and updateView copies a menu item's title and selection flag onto them.
 */
package com.prilarix.calrevio.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;
import com.prilarix.calrevio.model.SlidingMenuItem;
import com.prilarix.calrevio.ui.CustomTextView;
import com.calrevio.giggle.R;

public class ViewHolderSlidingList extends BaseViewHolder {
    public ImageView mIvIcon;
    private RelativeLayout mLlRow;
    private CustomTextView mTxtName;
    private View row;

    public ViewHolderSlidingList(View view, AQuery aq) {
        super(null, view);

    }

    @Override
    protected void initComponents(View view) {
        super.initComponents(view);

        row = view;
        mTxtName = (CustomTextView) row.findViewById(R.id.row_title);
        mIvIcon = (ImageView) row.findViewById(R.id.row_icon);
        mLlRow = (RelativeLayout) row.findViewById(R.id.ll_slide_menu_row);
    }

    public void updateView(SlidingMenuItem data) {
        mTxtName.setText(data.getTitle());
        // The same selection flag goes to both the title and the row container, so each can switch
        // to its selected look.
        mTxtName.setSelected(data.isSelected);
        mLlRow.setSelected(data.isSelected);

    }

}
