/*
 * Handles taps on a MyFi list row's buttons, delivered through ViewPairListener with the row's
 * root view, the tapped child and the row position. The register button opens a shared
 * registration dialog for the row's network. The remove button switches the row to a dark confirm
 * state and reverts the row opened before it. Confirm deletes by SSID, notifies the service,
 * reports analytics, rebuilds the list and queues a scan, while cancel restores the row's normal
 * look.
 */
package com.lanverio.mao.ui2.myfi;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanverio.cleanwifi.R;
import com.lanverio.mao.agent.tunnel.web.XBroadcast;
import com.lanverio.mao.log.Logger;
import com.lanverio.mao.report.AnalyticsReporter;
import com.lanverio.cleanwifi.EventLogger;

final class ItemActionListener implements ViewPairListener {
    final MyfiFragment fragment;

    ItemActionListener(MyfiFragment fragment) { this.fragment = fragment; }

    @Override
    public final void onViewsPaired(View baseView, View v, int position) {
        // Every sub-view is looked up from the row root rather than the tapped view, so each case
        // can restyle the whole row.
        RelativeLayout removeBtn = (RelativeLayout) baseView.findViewById(R.id.myfiRemoveBtn);
        LinearLayout mainView = (LinearLayout) baseView.findViewById(R.id.myfiItemView);
        LinearLayout confirmView = (LinearLayout) baseView.findViewById(R.id.myfiRemoveConfirmView);
        TextView current1TV = (TextView) baseView.findViewById(R.id.myfiCurrent1TV);
        TextView current2TV = (TextView) baseView.findViewById(R.id.myfiCurrent2TV);

        switch (v.getId()) {
            case R.id.myfiRegiBtn: {
                // This is MyFi! Add this WiFi to MyFi.
                MyfiWifiGroup group = fragment.adapter.getGroup(position);
                // The dialog is created once and kept on the fragment; later taps reuse it and
                // only change the target network.
                if (fragment.regiDialog == null) {
                    fragment.regiDialog = new MyfiRegiDialog();
                    fragment.regiDialog.setCallback(fragment);
                }// end of [if]
                fragment.regiDialog.setNetwork(group.getSsid(), group.getBssid());

                fragment.regiDialog.show(fragment.getActivity().getSupportFragmentManager(),
                        "RegiDialog");
                break;
            }// end of [case R.id.myfiRegiBtn]

            case R.id.myfiRemoveBtn: {
                // close other menu.
                fragment.itemHolders[1] = fragment.itemHolders[0];
                // itemHolders acts as a two-slot history: slot 0 becomes this row and slot 1 holds
                // the row opened before it, so that earlier row can be put back to normal.
                fragment.itemHolders[0] = new ItemViewHolder(fragment, baseView);

                // Only a different row is reverted; tapping remove again on the same row leaves it
                // in confirm mode.
                if (fragment.itemHolders[1] != null
                        && fragment.itemHolders[1].view != baseView) {
                    View old = fragment.itemHolders[1].view;
                    RelativeLayout oldBtn = (RelativeLayout) old.findViewById(R.id.myfiRemoveBtn);
                    // A hidden remove button means the old row still shows its confirm view, so
                    // its colours and buttons are reset.
                    if (oldBtn.getVisibility() != View.VISIBLE) {
                        LinearLayout oldMain = (LinearLayout) old.findViewById(R.id.myfiItemView);
                        LinearLayout oldConfirm = (LinearLayout) old
                                .findViewById(R.id.myfiRemoveConfirmView);
                        oldMain.setBackgroundColor(fragment.getResources().getColor(
                                R.color.white_50));
                        oldBtn.setVisibility(View.VISIBLE);
                        oldConfirm.setVisibility(View.GONE);
                        TextView oldCurrent1TV = (TextView) old.findViewById(R.id.myfiCurrent1TV);
                        TextView oldCurrent2TV = (TextView) old.findViewById(R.id.myfiCurrent2TV);
                        oldCurrent1TV
                                .setTextColor(fragment.getResources().getColor(R.color.text_main));
                        oldCurrent2TV.setTextColor(fragment.getResources().getColor(R.color.text_sub));
                    }
                }// end of [if]

                mainView.setBackgroundColor(fragment.getResources().getColor(R.color.gray_dark));
                current1TV.setTextColor(fragment.getResources().getColor(R.color.white));
                current2TV.setTextColor(fragment.getResources().getColor(R.color.white_50));
                confirmView.setVisibility(View.VISIBLE);
                removeBtn.setVisibility(View.GONE);
                break;
            }// end of [case R.id.myfiRemoveBtn]

            case R.id.myfiRemoveConfirmBtn: {
                // The SSID to delete is read from the row's second text line, not from the
                // adapter, so that text must hold the plain SSID.
                String ssid = current2TV.getText().toString();
                int records = fragment.myfiStore.deleteBySsid(ssid);

                XBroadcast.sendServiceIntent(fragment.getActivity(), fragment.logTag, "X_ANSCONFIG");
                Logger.logDebug("PROJX", fragment.logTag,
                        "removed MyFi : " + records);

                // send user button log data.
                EventLogger.getInstance(fragment.getActivity());
                AnalyticsReporter.addUbReport(EventLogger.myFiRelease(ssid).toMap());

                // The list is rebuilt at once from the store, and the queued scan's results
                // broadcast later triggers another delayed refresh through WifiStateReceiver.
                fragment.refreshListData();

                fragment.taskQueue.post(new LoggedScanTask(fragment));
                break;
            }// end of [case R.id.myfiRemoveConfirmBtn]

            case R.id.myfiRemoveCancelBtn: {
                // Row 0 is the current-connection row and goes back to white; other rows get
                // white_50, the same background a reverted row receives.
                if (position == 0) {
                    mainView.setBackgroundColor(fragment.getResources().getColor(R.color.white));
                } else {
                    mainView.setBackgroundColor(fragment.getResources().getColor(R.color.white_50));
                }// end of if else
                current1TV.setTextColor(fragment.getResources().getColor(R.color.text_main));
                current2TV.setTextColor(fragment.getResources().getColor(R.color.text_sub));
                removeBtn.setVisibility(View.VISIBLE);
                confirmView.setVisibility(View.GONE);
                break;
            }// end of [case R.id.myfiRemoveCancelBtn]

            default:
                // nop
                break;

        }// end of switch
    }

} // end of class [ItemActionListener]
