/*
 * ViewPager holding a map from page position to any object passed to setObjectForPosition. A
 * second call for the same position replaces the earlier object.
 */
package com.welnedor.topfreemusicaudio.music.player.music.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import java.util.HashMap;

/**
 * 主界面的ViewPager，记录每一页对应的Fragment。
 */
public class CmViewPager extends ViewPager {

    private HashMap<Integer, Object> mObjs = new HashMap<Integer, Object>();

    public CmViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setObjectForPosition(Object obj, int position) {
        mObjs.put(position, obj);
    }
}
