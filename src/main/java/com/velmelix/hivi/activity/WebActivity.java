/*
 * Shows a web page under a title bar. It inflates activity_web through data binding and puts the
 * "title" extra in the bar's centre text. The bar's left icon finishes the activity, and the "url"
 * extra is loaded into the WebView. Both extras come from the starting Intent.
 */
package com.velmelix.hivi.activity;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.velmelix.hivi.R;
import com.velmelix.hivi.binding.AbstractWebBinding;

/**
 * Shows the page given by the "url" extra under a title bar holding the "title" extra. The title
 * bar's left icon closes the screen.
 */
public class WebActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AbstractWebBinding binding = DataBindingUtil.setContentView(this, R.layout.activity_web);
        binding.titleLayout.centerText.setText(getIntent().getStringExtra("title"));
        binding.titleLayout.leftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        binding.webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
