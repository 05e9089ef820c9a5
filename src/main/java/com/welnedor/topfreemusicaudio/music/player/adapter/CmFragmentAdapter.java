/*
 * Feeds a fixed list of fragments to a state-saving pager and tells the CmViewPager which fragment
 * belongs to each page as pages are created.
 */
package com.welnedor.topfreemusicaudio.music.player.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.welnedor.topfreemusicaudio.music.player.music.view.CmViewPager;

import java.util.List;

public class CmFragmentAdapter extends FragmentStatePagerAdapter {

    private List<Fragment> _fragments;
    private CmViewPager _mViewPager;

    public CmFragmentAdapter(FragmentManager fm, List<Fragment> fragments, CmViewPager pager) {
        super(fm);
        this._fragments = fragments;
        this._mViewPager = pager;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The pager is told about the fragment before the superclass creates or restores the page
        // for it.
        _mViewPager.setObjectForPosition(_fragments.get(position), position);
        return super.instantiateItem(container, position);
    }

    @Override
    public Fragment getItem(int position) {
        return _fragments.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        // A fragment no longer in the list gets POSITION_NONE and is removed on the next
        // notifyDataSetChanged. Any fragment still present keeps its page, even if its index has
        // changed.
        return _fragments.indexOf(object) == -1 ? POSITION_NONE : POSITION_UNCHANGED;
    }

    @Override
    public int getCount() {
        return _fragments == null ? 0 : _fragments.size();
    }
}
