package com.prilarix.calrevio.holder;

import android.content.Context;
import android.view.View;

/**
 * Base of the list row holders: keeps the context and has the subclass find its child views as
 * soon as it is built. Holders pass themselves to setOnClickListener, so this is the click
 * listener of their views.
 */
public class BaseViewHolder implements View.OnClickListener {

    protected Context mContext;

    /**
     * Calls initComponents(row), so subclasses find their views here; fields that a subclass
     * assigns in its own constructor are not set yet at that point.
     *
     * @param context context of the screen; every holder passes null, so the row's own context
     *                is used then. Rows are inflated with the screen's inflater, which makes that
     *                context the Activity that holders such as ViewHolderAlerts cast it to.
     * @param row     the row view
     */
    public BaseViewHolder(Context context, View row) {
        mContext = context != null ? context : row.getContext();
        initComponents(row);
    }

    /**
     * Finds the child views of the row; subclasses override it and call super first.
     */
    protected void initComponents(View row) {
    }

    /**
     * Subclasses handle their own views and then call super; a plain row does nothing on a tap.
     */
    @Override
    public void onClick(View v) {
    }
}
