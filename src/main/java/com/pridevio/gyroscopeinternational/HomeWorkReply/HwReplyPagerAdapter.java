package com.pridevio.gyroscopeinternational.HomeWorkReply;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.b0_2;

import submissions.ImageUploadsFragment;
import submissions.PdfUploadsFragment;

class HwReplyPagerAdapter extends b0_2 {

	public HwReplyPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	
	@Override
	public int d() {
		// Two pages, matching the two cases below and the two tabs. Any other position gives null.
		return 2;
	}
	
	
	@Override
	public Fragment t(int position) {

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
