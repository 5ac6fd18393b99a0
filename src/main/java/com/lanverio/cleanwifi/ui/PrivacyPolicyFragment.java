package com.lanverio.cleanwifi.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanverio.cleanwifi.R;

/**
 * Privacy policy page: the title privacy_policy over the scrolling text privacy_policy_text.
 */
public final class PrivacyPolicyFragment extends Fragment {

    public PrivacyPolicyFragment() {
        super();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.page_text, container, false);
        ((TextView) v.findViewById(R.id.page_top_tv)).setText(R.string.privacy_policy);
        ((TextView) v.findViewById(R.id.page_text_tv)).setText(R.string.privacy_policy_text);
        return v;
    }
}
