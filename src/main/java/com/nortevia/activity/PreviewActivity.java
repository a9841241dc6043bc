/*
 * Shows an intro pager of three identical pages with register and login buttons that open the
 * matching screens. onCreate sets the adapter first and only then inflates and stores the three
 * page views. The list must hold three views before the pager asks for pages. The inner adapter
 * serves views straight from that shared list, using each view as its own page key.
 */
package com.nortevia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.nortevia.base.PubBaseActivity;
import com.nortevia.base.QHApplication;

import java.util.ArrayList;

public class PreviewActivity extends PubBaseActivity implements View.OnClickListener {

    private ViewPager mviewPager;

    private LayoutInflater inflater;
    
    /**
     * Holds the page views in display order; getCount and instantiateItem both depend on it having
     * exactly three entries.
     */
    ArrayList<View> previewBackgroundList = new ArrayList<View>();

    private PreviewPagerAdapter previewPageAdapter;

    private Button registerBtn;

    private Button loginBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this activity with the application object.
        QHApplication.application.addActivity(this);

        inflater = LayoutInflater.from(this);
        setContentView(R.layout.preview);
        // Sets up the pager and adapter before the page views exist; the list is filled at the end
        // of onCreate.
        back_viewPage();
        
        registerBtn = (Button) findViewById(R.id.bt_register);
        registerBtn.setOnClickListener(this);
        loginBtn = (Button) findViewById(R.id.bt_login);
        loginBtn.setOnClickListener(this);
        
        View preview1 = inflater.inflate(R.layout.preview_item, null);
        View preview2 = inflater.inflate(R.layout.preview_item, null);
        View preview3 = inflater.inflate(R.layout.preview_item, null);
        previewBackgroundList.add(preview1);
        previewBackgroundList.add(preview2);
        previewBackgroundList.add(preview3);


    }

    private void back_viewPage() {

        mviewPager = (ViewPager) findViewById(R.id.preview_background);
        mviewPager.setCurrentItem(0);// 设置要显示第几页

        previewPageAdapter = new PreviewPagerAdapter();
        mviewPager.setAdapter(previewPageAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_register:
                // The register and login screens are started on top of this one without finishing
                // it, so back returns here.
                Intent intentReg = new Intent(this, RegisterLocalActivity.class);
                startActivity(intentReg);
                break;
            case R.id.bt_login:
                Intent intentLogin = new Intent(this, LoginActivity.class);
                startActivity(intentLogin);
                break;
            default:
                break;
        }
    }

    
    class PreviewPagerAdapter extends PagerAdapter {

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself as the key, so identity comparison is
            // enough.
            return arg0 == arg1;
        }

        @Override
        public int getCount() {
            // Fixed at three to match the three views added in onCreate; changing one without the
            // other would index past the list or leave pages unused.
            return 3;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ViewGroup parent = (ViewGroup) container;
            // The same view objects are reused each time a page comes back into range, so they
            // must be detached in destroyItem before being added again.
            View view = previewBackgroundList.get(position);
            parent.addView(view);
            return view;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ViewPager parent = (ViewPager) container;
            // Removes the view from the pager but keeps it in previewBackgroundList for later
            // reuse.
            parent.removeView((View) object);
        }

    }


}
