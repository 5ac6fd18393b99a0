/*
 * Shows one page of the first-run guide, choosing its layout, buttons and picture from a page
 * index from 0 to 3. The view is built in onCreateView, and the locale folder for the pictures is
 * picked there too. onStart then loads the page picture from assets on an ImageLoaderThread.
 * onStop cancels that load and drops the picture, so only started pages hold bitmaps. Pages 0 to 2
 * carry a skip button, handled by SkipClickListener. Page 3 carries a start button and the
 * agreement text, handled by StartClickListener and AgreementClickListener, all of which reach
 * back through the activity field.
 */
package com.lanverio.cleanwifi;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanverio.mao.log.Logger;
import com.lanverio.mao.ui2.util.TextCleaner;

public final class GuidePageFragment extends Fragment {

    /**
     * Used when the framework recreates the page; onAttach takes the activity and the page index
     * back from the arguments.
     */
    public GuidePageFragment() {
    }

    /**
     * Keeps the index in the arguments bundle as well as the field, so a page rebuilt by the
     * framework through the empty constructor can read it back in onAttach.
     */
    public GuidePageFragment(StartingGuideActivity activity, int pageIndex) {
        this.activity = activity;
        this.pageIndex = pageIndex;
        Bundle arguments = new Bundle();
        arguments.putInt("pageIndex", pageIndex);
        setArguments(arguments);
    }

    /**
     * Host activity: the click listeners use its context, pager and finish(), and the image loader
     * uses it for assets and the log tag.
     */
    StartingGuideActivity activity;

    private ImageView guideImage;

    private int pageIndex = 0;

    private View actionButton;
    private TextView agreementText;

    private View.OnClickListener skipClickListener = new SkipClickListener(this);
    private View.OnClickListener startClickListener = new StartClickListener(this);
    private View.OnClickListener agreementClickListener = new AgreementClickListener(this);

    /**
     * Asset folder chosen per view creation and read by onStart, so onCreateView must run before
     * onStart builds a path.
     */
    private String localeDir;

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a StartingGuideActivity; any other host fails this cast.
        activity = (StartingGuideActivity) context;
        // Needs the "pageIndex" argument written by the two-argument constructor; without an
        // arguments bundle this call has nothing to read.
        pageIndex = getArguments().getInt("pageIndex");
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        // For example, on a Korean setup, page 1 later loads "guides/ko/starting_guide_2.png".
        // Otherwise it loads "guides/default/starting_guide_2.png".
        if (TextCleaner.isKorean()) {
            localeDir = "ko";
        } else {
            localeDir = "default";
        }
        switch (pageIndex) {
            // An index outside 0 to 3 falls back to the first page's layout. The second switch and
            // onStart then attach no button and load no picture for it.
            default:
            case 0:
                view = inflater.inflate(R.layout.page_guide1, container, false);
                break;
            case 1:
                view = inflater.inflate(R.layout.page_guide2, container, false);
                break;
            case 2:
                view = inflater.inflate(R.layout.page_guide3, container, false);
                break;
            case 3:
                view = inflater.inflate(R.layout.page_guide4, container, false);
                break;
        }

        // Only the last page gets the start button and the tappable agreement text. The agreement
        // string is parsed as HTML before it is shown.
        switch (pageIndex) {
            case 3:
                actionButton = view.findViewById(R.id.start_bt);
                actionButton.setOnClickListener(startClickListener);
                agreementText = (TextView) view.findViewById(R.id.start_button_with_agreement);
                agreementText.setText(Html.fromHtml(getString(R.string.click_start_button_with_agreement)));
                agreementText.setOnClickListener(agreementClickListener);
                break;
            case 0:
            case 1:
            case 2:
                actionButton = view.findViewById(R.id.skip_bt);
                actionButton.setOnClickListener(skipClickListener);
                break;

            default:
                break;
        }
        guideImage = (ImageView) view.findViewById(R.id.starting_guide_iv);

        // The picture view starts hidden, and no bitmap is loaded until onStart.
        guideImage.setVisibility(View.INVISIBLE);
        return view;
    }

    @Override
    public final void onStart() {
        // Runs on every start, so a page that onStop emptied gets its picture loaded again.
        switch (pageIndex) {
            case 0:
                loadImage("guides/" + localeDir + "/starting_guide_1.png");
                break;
            case 1:
                loadImage("guides/" + localeDir + "/starting_guide_2.png");
                break;
            case 2:
                loadImage("guides/" + localeDir + "/starting_guide_3.png");
                break;
            case 3:
                loadImage("guides/" + localeDir + "/starting_guide_4.png");
                break;
            default:
                break;
        }
        super.onStart();
    }

    /**
     * cancel() only clears the running flag of any previous loader. That thread may still finish
     * decoding, but it no longer posts its bitmap, so only the newest loader updates guideImage.
     */
    private void loadImage(String imagePath) {
        if (imageLoader != null && imageLoader.running) {
            imageLoader.cancel();
        }

        imageLoader = new ImageLoaderThread(activity, guideImage, imagePath);
        imageLoader.start();
    }

    private ImageLoaderThread imageLoader;

    @Override
    public final void onStop() {
        if (imageLoader != null && imageLoader.running) {
            imageLoader.cancel();
        }
        // Setting resource 0 removes the decoded bitmap from the view while the page is stopped.
        // onStart loads it again.
        if (guideImage != null && guideImage.getDrawable() != null) {
            guideImage.setImageResource(0);
            Logger.logDebug("PROJX", activity.TAG, "remove image " + pageIndex);
        }

        super.onStop();
    }

    @Override
    public final void onDetach() {
        // Unhooks the skip or start listener. The agreement text keeps its listener.
        if (actionButton != null) {
            actionButton.setOnClickListener(null);
        }
        super.onDetach();
    }


}
