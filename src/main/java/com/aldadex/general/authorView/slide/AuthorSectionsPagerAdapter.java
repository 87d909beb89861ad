package com.aldadex.general.authorView.slide;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.aldadex.general.R;
import com.aldadex.general.authorView.slideFragments.AuthorEventsFragment;
import com.aldadex.general.authorView.slideFragments.AuthorGeneralFragment;
import com.aldadex.general.noteView.NoteViewFragment;
import com.aldadex.general.objects.NameObject;

import java.util.ArrayList;

/**
 * One fragment per tab of AuthorSlideView. Position i shows the page whose AuthorSlideView.PAGE_*
 * code is at pages[i]. The general and events pages read the author from the activity's intent.
 */
public class AuthorSectionsPagerAdapter extends FragmentPagerAdapter {

	private NameObject no;
	private ArrayList<Integer> pages;
	private Context context;

	public AuthorSectionsPagerAdapter(FragmentManager fm, NameObject no, ArrayList<Integer> pages, Context context, AuthorSlideView authorSlideView) {
		super(fm);
		this.no = no;
		this.pages = pages;
		this.context = context;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;

		switch(pages.get(position)) {

		case AuthorSlideView.PAGE_GENERAL:
			fragment = new AuthorGeneralFragment();
			break;

		case AuthorSlideView.PAGE_EVENTS:
			fragment = new AuthorEventsFragment();
			break;

		case AuthorSlideView.PAGE_NOTE:
			fragment = new NoteViewFragment();
			Bundle args = new Bundle();
			args.putSerializable("no", no);
			fragment.setArguments(args);
			break;
		}

		return fragment;
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {

		CharSequence title = "";

		switch(pages.get(position)) {

		case AuthorSlideView.PAGE_GENERAL:
			title = context.getText(R.string.slide_abstract_general);
			break;

		case AuthorSlideView.PAGE_EVENTS:
			title = context.getText(R.string.slide_abstract_events);
			break;

		case AuthorSlideView.PAGE_NOTE:
			title = context.getText(R.string.slide_abstract_note);
			break;
		}

		return title;
	}
}
