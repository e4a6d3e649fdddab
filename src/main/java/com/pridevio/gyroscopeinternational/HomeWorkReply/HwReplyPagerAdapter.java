/*
 * Supplies the two pages of the submissions pager, a PdfUploadsFragment first and an
 * ImageUploadsFragment second.
 */
package com.pridevio.gyroscopeinternational.HomeWorkReply;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import submissions.ImageUploadsFragment;
import submissions.PdfUploadsFragment;

class HwReplyPagerAdapter extends FragmentPagerAdapter {

	public HwReplyPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	
	@Override
	public int getCount() {
		// Must match the cases in getItem; any position other than 0 or 1 yields null.
		return 2;
	}
	
	
	@Override
	public Fragment getItem(int position) {

		Fragment fragment=null;
		switch(position)
		{
		case 0 : 
			fragment = new PdfUploadsFragment();
			break;
		

		case 1: 
			fragment = new ImageUploadsFragment();
			break;
			
		}
	
		return fragment;
	}


}
