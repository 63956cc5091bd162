/*
 * Shows a three-page swipeable intro with a row of three dot indicators. The page views are
 * inflated once into list and reused by the pager adapter, which also sets each page's image from
 * layoutImage by position. Page changes from swiping or from tapping a dot both pass through
 * onPageSelected, which calls pointSel to highlight the matching dot. Only the last page carries a
 * button, which opens GetHostActivity and closes this screen.
 */
package com.jaltanix.safety.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.evdenex.android.app.activity.R;
import com.jaltanix.safety.util.IntentUtils;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends Activity implements  View.OnClickListener {
   ViewPager viewPager;
    /**
     * Indexed by page position, so it needs one entry for each view in list; getCount uses
     * list.size(), and a fourth view would read past its end.
     */
    int [] layoutImage={R.drawable.page1,R.drawable.page2,R.drawable.page3};
  List<View> list;
  ImageView rb1,rb2,rb3;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_guide);
        rb1 = (ImageView) findViewById(R.id.rb1);
        rb2 = (ImageView) findViewById(R.id.rb2);
        rb3 = (ImageView) findViewById(R.id.rb3);
        viewPager = (ViewPager) findViewById(R.id.vp);
        
        list = new ArrayList<View>();
        View v1=getLayoutInflater().inflate(R.layout.item1, null);
        View v2=getLayoutInflater().inflate(R.layout.item1, null);
        View v3=getLayoutInflater().inflate(R.layout.item2, null);
        list.add(v1);
        list.add(v2);
        list.add(v3);
        rb1.setOnClickListener(this);
        rb2.setOnClickListener(this);
        rb3.setOnClickListener(this);
        // The page listener is attached only after this, so the first dot is set by hand to match
        // page 0.
        pointSel(1);
        viewPager.setAdapter(new MyAdapter());
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                // Pages are numbered from 0 while pointSel takes 1 to 3, so page n selects dot
                // n+1; swiping to page 2 calls pointSel(3).
                if(arg0==0){
                    pointSel(1);
                }else if(arg0==1){
                    pointSel(2);
                }else if(arg0==2){
                    pointSel(3);
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

    }
    /**
     * Takes a dot number from 1 to 3, gives that dot the selected background and the other two the
     * unselected one; any other number leaves all three unchanged.
     */
    @SuppressLint("NewApi") public void pointSel(int num){
        if(num==1){
            rb1.setBackground(getResources().getDrawable(R.drawable.point_selected));
            rb2.setBackground(getResources().getDrawable(R.drawable.point_no_selected));
            rb3.setBackground(getResources().getDrawable(R.drawable.point_no_selected));
        }else if(num==2){
            rb1.setBackground(getResources().getDrawable(R.drawable.point_no_selected));
            rb2.setBackground(getResources().getDrawable(R.drawable.point_selected));
            rb3.setBackground(getResources().getDrawable(R.drawable.point_no_selected));
        }else if(num==3){
            rb1.setBackground(getResources().getDrawable(R.drawable.point_no_selected));
            rb2.setBackground(getResources().getDrawable(R.drawable.point_no_selected));
            rb3.setBackground(getResources().getDrawable(R.drawable.point_selected));
        }
    }

    private class MyAdapter extends PagerAdapter{

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself as the key object, so an identity
            // comparison is enough.
            return arg0==arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Detaches the cached view but keeps it in list, so instantiateItem can add the same
            // instance back later; a view must be detached before it is added to a container
            // again.
            container.removeView(list.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            final View view = list.get(position);
            // Pages 0 and 1 use the item1 layout with only an image; page 2 uses item2, which also
            // holds the login button.
            if(position==0 || position==1){
                ImageView iv=(ImageView) view.findViewById(R.id.img);
                container.addView(view);
                iv.setImageResource(layoutImage[position]);
            }else{
                ImageView iv=(ImageView) view.findViewById(R.id.img);
                ImageView img_login=(ImageView) view.findViewById(R.id.img_login);
                img_login.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        IntentUtils.goNextPage(GuideActivity.this,GetHostActivity.class);
                        // Finishing the guide keeps the back button on the next screen from
                        // returning here.
                        GuideActivity.this.finish();
                    }
                });
                container.addView(view);
                iv.setImageResource(layoutImage[position]);
            }

            return view;
        }
        
    }

    @Override
    public void onClick(View v) {
        // When a dot moves the pager to a new page, onPageSelected updates the dots, so this
        // switch only needs to set the page.
        switch (v.getId()){
            case R.id.rb1:
                viewPager.setCurrentItem(0);
                break;
            case R.id.rb2:
                viewPager.setCurrentItem(1);
                break;
            case R.id.rb3:
                viewPager.setCurrentItem(2);
              
                break;

            default:
                break;
        }
    }





	
}
