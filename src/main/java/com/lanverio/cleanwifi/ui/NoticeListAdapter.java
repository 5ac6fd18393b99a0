/*
 * Adapter for an expandable list of PostItem notices. Each group is one notice with exactly one
 * child, a WebView that renders the notice's HTML content. Group rows show the title, the first
 * ten characters of createdAt, and a trailing badge when the notice id is in newNoticeIds. That
 * array is taken from UiPrefs.takeSyncedIds in the constructor and again on each
 * notifyDataSetChanged, so badges refresh whenever the data is reported changed.
 */
package com.lanverio.cleanwifi.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.lanverio.cleanwifi.R;
import com.lanverio.mao.log.Logger;
import com.lanverio.mao.ui2.UiPrefs;
import com.lanverio.mao.ui2.model.PostItem;

import java.util.ArrayList;

final class NoticeListAdapter extends BaseExpandableListAdapter {

    final AnnouncementFragment fragment;

    /**
     * Raw list expected to hold PostItem elements; each accessor casts, so any other element type
     * fails at runtime.
     */
    ArrayList notices;
    LayoutInflater inflater;
    int[] newNoticeIds;

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // A group's single child maps to the group's notice itself.
        return notices.get(groupPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // In practice always 0, because getChildrenCount returns 1.
        return childPosition;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        View view;
        if (convertView == null) {
            view = inflater.inflate(R.layout.notice_list_item_child, parent, false);
            Logger.logDebug("PROJX", fragment.tag, "new child");
        } else {
            // A reused WebView has its in-memory cache cleared, with disk files kept, before new
            // content is loaded.
            view = convertView;
            ((WebView) view).clearCache(false);
        }

        // The child layout's root must be a WebView, as this cast assumes; the clients and the
        // javaObject bridge are installed again on every bind.
        WebView webView = (WebView) view;
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewUrlClient(fragment));
        webView.setWebChromeClient(new ConsoleLogChromeClient(fragment));
        fragment.getActivity();
        webView.addJavascriptInterface(new ParentHolder(fragment), "javaObject");
        // The notice content is loaded as UTF-8 HTML with a fixed base URL and no history URL.
        webView.loadDataWithBaseURL("promote.vendor.example", ((PostItem) notices.get(groupPosition)).content, "text/html", "UTF-8", null);

        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return ((PostItem) notices.get(groupPosition)).title;
    }

    @Override
    public int getGroupCount() {
        return notices.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return ((PostItem) notices.get(groupPosition)).id;
    }

    @SuppressLint("NewApi")
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.notice_list_item_group, parent, false);
        }

        TextView textView = (TextView) view.findViewById(R.id.textView1);
        Drawable drawable = null;

        // createdAt must have at least ten characters, or substring throws; the title is placed
        // inside the markup as it is.
        textView.setText(
                Html.fromHtml("<font color='#000000'>" + ((PostItem) notices.get(groupPosition)).title + "</font>" +
                        "&nbsp&nbsp" +
                        "<font color='#3f455d'>" +
                        "<small>" + ((PostItem) notices.get(groupPosition)).createdAt.substring(0, 10) + "</small>" +
                        "</font>"));

        boolean isNew = false;
        // The id passes through getGroupId's long and back to int, and the scan over newNoticeIds
        // stops at the first match.
        int groupId = (int) getGroupId(groupPosition);
        for (int id : newNoticeIds) {
            if (id == groupId) {
                isNew = true;
                break;
            }
        }
        if (isNew) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                drawable = fragment.getActivity().getResources().getDrawable(R.drawable.ic_new_circlecap, null);
            } else {
                drawable = fragment.getActivity().getResources().getDrawable(R.drawable.ic_new_circlecap);
            }
            // setCompoundDrawables draws nothing unless bounds are set, so the intrinsic size is
            // applied first.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            textView.setCompoundDrawables(null, null, drawable, null);
        } else {
            // Recycled rows may still carry a badge from another notice, so it is cleared
            // explicitly.
            textView.setCompoundDrawables(null, null, null, null);
        }
        // Expanded groups get the light blue background and collapsed ones a transparent
        // background.
        if (isExpanded) {
            view.setBackgroundResource(R.color.blue_light_200);
        } else {
            view.setBackgroundResource(R.color.transparent);
        }

        return view;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        super.onGroupCollapsed(groupPosition);
    }

    @Override
    public void notifyDataSetChanged() {
        // Refreshed before notifying, so group views rebuilt by the notification see the current
        // new ids.
        newNoticeIds = UiPrefs.takeSyncedIds();
        super.notifyDataSetChanged();
    }

    public NoticeListAdapter(AnnouncementFragment fragment, Context context, ArrayList notices) {
        this.fragment = fragment;
        this.notices = notices;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        newNoticeIds = UiPrefs.takeSyncedIds();
    }
}
