/*
 * Hosts the submissions screen, a ViewPager with PDF and image upload pages and matching action
 * bar tabs. Tabs and pages stay in step both ways: a tab tap moves the pager, and a swipe selects
 * the tab. The menu's action view opens HwRemarksActivity, and a return to this activity tells the
 * pager adapter its data may have changed.
 */
package com.pridevio.gyroscopeinternational.HomeWorkReply;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.pridevio.gyroscopeinternational.R;
import com.pridevio.gyroscopeinternational.ViewHwRemarks.HwRemarksActivity;

public class HwReplyTabAct extends AppCompatActivity implements ActionBar.TabListener {

	ViewPager pager;
	private ActionBar actionBar;
	HwReplyPagerAdapter pagerAdapter;
	/**
	 * Parallel arrays: index i gives tab i its title and icon, and their order must match the page
	 * order in HwReplyPagerAdapter.
	 */
	private String[] tabTitles = { " Pdf Uploads", " Image Uploads"};
	private int[] tabIcons = { R.drawable.pdf_icon,  R.drawable.photos};
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hw_reply);
		pager = findViewById(R.id.pager);
		// The theme must supply an action bar, since every later call uses it.
		actionBar = getSupportActionBar();

		ColorDrawable colorDrawable = new ColorDrawable(ContextCompat.getColor(HwReplyTabAct.this, R.color.ab_bg));
		actionBar.setBackgroundDrawable(colorDrawable);
		actionBar.setTitle("Submissions");
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayUseLogoEnabled(true);
		
		pagerAdapter = new HwReplyPagerAdapter(getSupportFragmentManager());
		pager.setAdapter(pagerAdapter);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
	
		for (int i = 0; i < tabTitles.length; i++) {
			actionBar.addTab(actionBar
					.newTab()
					.setText(tabTitles[i])
					.setIcon(tabIcons[i])
					.setTabListener(this));
		}

		// Keep the selected action bar tab in step with the swiped page
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int pos) {
				
				// Selecting the tab that is already selected calls onTabReselected, which does
				// nothing, so this does not loop back into the pager.
				actionBar.setSelectedNavigationItem(pos);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// Tab positions equal page positions because the tabs are added in page order.
		pager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onBackPressed() {
		// Ends the activity directly; the Up button also comes here.
		finish();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.view_item, menu);
		// The menu item's action view must be a LinearLayout; taps on it reach this listener
		// rather than onOptionsItemSelected.
		LinearLayout lay = (LinearLayout) menu.findItem(R.id.viewbtn).getActionView();
		lay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(HwReplyTabAct.this, HwRemarksActivity.class);
				startActivity(intent);
			}
		});

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Up is handled by finishing, but the superclass result is still returned.
		if (id == android.R.id.home) {
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Asks the pager to refresh when the user comes back, for example from the remarks screen.
		pagerAdapter.notifyDataSetChanged();
	}
}
