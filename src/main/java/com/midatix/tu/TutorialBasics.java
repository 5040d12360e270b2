/*
 * Builds the help screen in code: one TextView holding the tutorial string, inside a ScrollView so
 * long text can scroll.
 */
package com.midatix.tu;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.midatix.filechooser.R;

/**
 * The help screen: a short text on how to use the file list, the full text and the speed reader.
 */
public class TutorialBasics extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.tutorial_title);
        TextView text = new TextView(this);
        text.setText(R.string.tutorial_text);
        // This size is in sp; the padding below is in pixels.
        text.setTextSize(16);
        text.setPadding(24, 24, 24, 24);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(text);
        setContentView(scroll);
    }
}
