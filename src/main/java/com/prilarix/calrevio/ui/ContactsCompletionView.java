package com.prilarix.calrevio.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calrevio.giggle.R;
import com.prilarix.calrevio.model.UserContact;
import com.tokenautocomplete.TokenCompleteTextView;

/**
 * Recipient field of the compose screen. Every token is a UserContact taken from the contact
 * list and is drawn as a chip with the contact's username.
 */
public class ContactsCompletionView extends TokenCompleteTextView<Object> {

    public ContactsCompletionView(Context context) {
        super(context);
    }

    public ContactsCompletionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Builds the chip for a UserContact token. The chip's background changes when the token is
     * selected, which is the first tap of the Select click style; a second tap removes it.
     */
    @Override
    protected View getViewForObject(Object object) {
        TextView view = (TextView) LayoutInflater.from(getContext()).inflate(
                R.layout.contacts_completion_view_token, (ViewGroup) getParent(), false);
        view.setText(((UserContact) object).getUsername());
        return view;
    }

    /**
     * Called when typed text is completed while no contact in the adapter matches it. Only
     * contacts from the list may become tokens, so no token is made and the text stays as typed.
     */
    @Override
    protected Object defaultObject(String completionText) {
        return null;
    }
}
