/*
 * Shows the introduction page, where each of the three FAQ links records a click event and opens
 * the same FAQ activity; the time spent on the page is recorded between onResume and onPause.
 */
package com.miui.milivetalk.ui;

import android.os.Bundle;
import android.view.View;

import com.miui.milivetalk.R;
import com.miui.milivetalk.analytics.MiStatHelper;
import com.miui.milivetalk.utils.LivetalkUtils;

import miui.app.Activity;

public class IntroductionActivity extends Activity implements View.OnClickListener
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.introduction_page);
        
        findViewById(R.id.intro_faq_link1).setOnClickListener(this);
        findViewById(R.id.intro_faq_link2).setOnClickListener(this);
        findViewById(R.id.intro_faq_link3).setOnClickListener(this);
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        
        MiStatHelper.recordPageStart(this, "introductionPage");
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
        
        MiStatHelper.recordPageEnd();
    }
    
    @Override
    public void onClick(View v)
    {
        MiStatHelper.recordCountEvent("categoryIntroduction", "clickFAQEntry");
        
        LivetalkUtils.startFAQActivity(this);
    }
}
