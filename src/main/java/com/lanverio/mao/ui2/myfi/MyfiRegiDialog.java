package com.lanverio.mao.ui2.myfi;

import android.animation.LayoutTransition;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanverio.cleanwifi.R;

/**
 * Myfi Dialog가 보여질 때 editText 보이기 처리를 위해 안드로이드 16 버전 이상의 기기인지 파악
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public final class MyfiRegiDialog extends DialogFragment implements View.OnClickListener {

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // No parent is given because the view goes into the AlertDialog below.
        View v = this.getActivity().getLayoutInflater().inflate(R.layout.myfi_regi_dialog, null);

        TextView dialogTitle = (TextView)v.findViewById(R.id.dialog_title);
        dialogTitle.setText(R.string.myfi_dialog_title);

        animContainer = (LinearLayout)v.findViewById(R.id.aniView);
        homeView = (RelativeLayout)v.findViewById(R.id.myfiHomeSelectView);
        officeView = (RelativeLayout)v.findViewById(R.id.myfiOfficeSelectView);
        etcView = (RelativeLayout)v.findViewById(R.id.myfiEtcSelectView);
        homeView.setOnClickListener(this);
        officeView.setOnClickListener(this);
        etcView.setOnClickListener(this);
        homeCheck = (CheckBox)v.findViewById(R.id.myfiCheckBox1);
        officeCheck = (CheckBox)v.findViewById(R.id.myfiCheckBox2);
        etcCheck = (CheckBox)v.findViewById(R.id.myfiCheckBox3);
        etcText = (TextView)v.findViewById(R.id.myfiEtcTV);
        nameEdit = (EditText)v.findViewById(R.id.myfiNameET);
        nameEdit.addTextChangedListener(nameWatcher);

        // OK and cancel are views in the layout, not dialog buttons set on the builder.
        (okButton = v.findViewById(R.id.dialog_button_o)).setOnClickListener(new OkClickListener(this));
        v.findViewById(R.id.dialog_button_x).setOnClickListener(new DismissClickListener(this));

        AlertDialog.Builder ab = new AlertDialog.Builder(getActivity());
        ab.setView(v);

        // Stored with the OK view, which selectPlace enables; onStart runs after this, so both
        // fields are set by then.
        dialog = ab.create();
        return dialog;
    }

    /**
     * 다이얼로그 객체
     */
    AlertDialog  dialog;

    /**
     * OK view of the layout, enabled only while a place can be sent
     */
    View okButton;

    /**
     * TransitionListener
     */
    private LayoutTransition.TransitionListener transitionListener;

    /**
     * 선택하는 뷰들
     */
    private View homeView, officeView, etcView;

    /**
     * 뷰의 체크 박스들
     */
    private CheckBox homeCheck, officeCheck, etcCheck;

    /**
     * 사용자 지정
     */
    private TextView etcText;

    /**
     * 별명 작성 editText
     */
    EditText nameEdit;

    /**
     * 선택된 장소 id
     */
    int selectedPlace;

    /**
     * editText 백그라운드 리스너
     */
    private TextWatcher nameWatcher = new InputTextWatcher(this);

    /**
     * 입력
     */
    InputMethodManager inputMethodManager;

    /**
     * 입력된 ssid
     */
    String ssid;

    /**
     * 입력된 bssid
     */
    String bssid;

    /**
     * 콜백
     */
    MyfiAddListener callback;

    /**
     * 애니메이션 바뀌는 해당 뷰
     */
    private ViewGroup animContainer;

    /**
     * 키보드 보여야 하는지 체크해서 보여주거나 가림
     */
    final void updateKeyboard() {
        // Place 3 is the custom name: focus moves to nameEdit now and the keyboard is shown 100 ms
        // later.
        if(selectedPlace == 3) {
            new Handler().postDelayed(new ShowKeyboardRunnable(this), 100);
            nameEdit.requestFocus();
        } else {
            // inputMethodManager is set in onStart, so this must not run before it.
            inputMethodManager.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
        }
    }

    @Override
    public final void onStart() {
        super.onStart();

        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        // on Android 4.1+:  catch any animation end events and reset the keyboard if needed
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

            // define the listener
            transitionListener = new LayoutTransitionListener(this);

            // enable automatic animation on the appropriate container
            LayoutTransition transition = new LayoutTransition();
            // CHANGING animates the container's size when nameEdit and etcText swap visibility.
            transition.enableTransitionType(LayoutTransition.CHANGING);
            transition.addTransitionListener(transitionListener);
            animContainer.setLayoutTransition(transition);
        }

        // Default the place to "home"
        selectedPlace = 1;
        // Runs on every start, so the choice goes back to 1 and any typed name is cleared.
        selectPlace(selectedPlace);
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {

            case R.id.myfiHomeSelectView:
                selectPlace(1);
                break;

            case R.id.myfiOfficeSelectView:
                selectPlace(2);
                break;

            case R.id.myfiEtcSelectView:
                selectPlace(3);
                break;

        }
    }

    /**
     * 선택된 장소로 돌아감
     */
    private void selectPlace(int which) {
        // Places 1 and 2 enable OK, clear the typed name and swap nameEdit back for etcText; place
        // 3 disables OK and shows nameEdit. Other values change only selectedPlace.
        selectedPlace = which;
        switch (selectedPlace) {

            case 1:
                homeCheck.setChecked(true);
                officeCheck.setChecked(false);
                etcCheck.setChecked(false);
                okButton.setEnabled(true);

                nameEdit.setText("");
                if (nameEdit.getVisibility() == View.VISIBLE) {
                    etcText.setVisibility(View.VISIBLE);
                    nameEdit.setVisibility(View.GONE);
                }
                break;

            case 2:
                homeCheck.setChecked(false);
                officeCheck.setChecked(true);
                etcCheck.setChecked(false);
                okButton.setEnabled(true);

                nameEdit.setText("");
                if (nameEdit.getVisibility() == View.VISIBLE) {
                    etcText.setVisibility(View.VISIBLE);
                    nameEdit.setVisibility(View.GONE);
                }
                break;

            case 3:
                homeCheck.setChecked(false);
                officeCheck.setChecked(false);
                etcCheck.setChecked(true);
                okButton.setEnabled(false);

                nameEdit.setVisibility(View.VISIBLE);
                etcText.setVisibility(View.GONE);
                break;
        }

        // before Android 4.1 there is no layout transition, so update the keyboard right away
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            updateKeyboard();
        }
    }

    /**
     * myFiRegi view에 ssid, bssid 설정
     *
     * @param ssid 와이파이 이름
     * @param bssid 와이파이 MAC
     */
    public final void setNetwork(final String ssid, final String bssid) {
        this.ssid = ssid;
        this.bssid = bssid;
    }

    /**
     * 콜백 설정
     *
     * @param callback 콜백
     */
    public final void setCallback(MyfiAddListener callback) {
        this.callback = callback;
    }
}
