package com.lanverio.cleanwifi.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanverio.cleanwifi.R;

/**
 * Open source notices page: the title open_source over the scrolling text open_source_text.
 */
public final class OpensourceFragment extends Fragment {

    public OpensourceFragment() {
        super();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.page_text, container, false);
        ((TextView) v.findViewById(R.id.page_top_tv)).setText(R.string.open_source);
        ((TextView) v.findViewById(R.id.page_text_tv)).setText(R.string.open_source_text);
        return v;
    }
}
