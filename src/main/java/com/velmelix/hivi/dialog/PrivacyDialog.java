/*
 * Shows a non-cancelable privacy dialog whose text gets two red clickable spans, and reports each
 * choice through one listener as an int: 0 for confirm, 1 for cancel, and 2 and 3 for the first
 * and last 《...》 spans. onCreateView inflates the binding and calls initPrivacyText, so the
 * binding exists before onResume sizes the window to 70% of the display width and centers it.
 * Confirm and cancel notify and then dismiss; link taps only notify.
 */
package com.velmelix.hivi.dialog;

import android.databinding.DataBindingUtil;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.velmelix.hivi.R;
import com.velmelix.hivi.binding.AbstractPrivacyDialogBinding;

public class PrivacyDialog extends DialogFragment implements View.OnClickListener {
    AbstractPrivacyDialogBinding binding;
    /**
     * Set through setListener; while it is null, every choice is dropped.
     */
    private OnPrivacyChoiceListener listener;

    private void initPrivacyText() {
        binding.confirmButton.setOnClickListener(this);
        binding.cancelButton.setOnClickListener(this);
        // Spans are computed from the layout's current text; if it holds only one 《...》 pair,
        // indexOf and lastIndexOf find the same range and both link spans cover it.
        final String text = binding.privacyContent.getText().toString();
        SpannableStringBuilder style = new SpannableStringBuilder(text);
        // LinkMovementMethod routes taps on the text to the ClickableSpan objects; without it the
        // link spans would not receive clicks.
        binding.privacyContent.setMovementMethod(LinkMovementMethod.getInstance());
        // The first and the last 《...》 pair become red, clickable links (choices 2 and 3)
        style.setSpan(new ForegroundColorSpan(Color.RED), text.indexOf("《") + 1, text.indexOf("》"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(new ForegroundColorSpan(Color.RED), text.lastIndexOf("《") + 1, text.lastIndexOf("》"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(new LinkClickSpan(2), text.indexOf("《") + 1, text.indexOf("》"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(new LinkClickSpan(3), text.lastIndexOf("《") + 1, text.lastIndexOf("》"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        binding.privacyContent.setText(style);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fully transparent window background, so only the layout's own background shows.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        binding = DataBindingUtil.inflate(inflater, R.layout.dialog_privacy, container, false);
        initPrivacyText();
        getDialog().getWindow().getAttributes().windowAnimations = R.style.dialogAnim;
        return binding.getRoot();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_rgb_confirm:
                if (listener != null) {
                    listener.onChoice(0);
                }
                break;
            case R.id.dialog_rgb_cancel:
                if (listener != null) {
                    listener.onChoice(1);
                }
                break;
            // Clicks from any other view return before dismiss, so only the two buttons close the
            // dialog.
            default:
                return;
        }
        dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        @SuppressWarnings("deprecation")
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        ViewGroup.LayoutParams layoutParams = binding.getRoot().getLayoutParams();
        // Example: on a 1000-pixel-wide display, the root gets (int)(1000 * 0.7f) = 700 pixels,
        // and the window gets the same width.
        layoutParams.width = (int) (display.getWidth() * 0.7f);
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        binding.dialogLayout.setLayoutParams(layoutParams);
        getDialog().getWindow().setLayout(layoutParams.width, ViewGroup.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams attributes = getDialog().getWindow().getAttributes();
        attributes.gravity = Gravity.CENTER;
        getDialog().getWindow().setAttributes(attributes);
        // Together these stop the back button and outside touches from closing the dialog, which
        // leaves the two buttons as the user's way to close it.
        setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
    }

    public void setListener(OnPrivacyChoiceListener onPrivacyChoiceListener) {
        this.listener = onPrivacyChoiceListener;
    }

    class LinkClickSpan extends ClickableSpan {
        /**
         * The choice code this span reports: 2 for the first 《...》 range, 3 for the last.
         */
        int position = 0;

        public LinkClickSpan(int pos) {
            this.position = pos;
        }

        @Override
        public void onClick(View widget) {
            if (listener != null) {
                listener.onChoice(this.position);
            }
        }
    }

    /**
     * Receives choice codes 0 to 3 from the buttons and the link spans.
     */
    public interface OnPrivacyChoiceListener {
        void onChoice(int i);
    }
}
