/*
 * Holds a Context fixed at construction and a TextView that can be set or replaced later through
 * setTextView.
 */
package com.belnenex.emedia.tvremote;

import android.content.Context;
import android.widget.TextView;

public final class TextViewHolder {
    private TextView textView;
    private final Context context;

    public TextViewHolder(final Context context) {
        this.context = context;
    }

    public void setTextView(final TextView textView) {
        this.textView = textView;
    }
    
}
