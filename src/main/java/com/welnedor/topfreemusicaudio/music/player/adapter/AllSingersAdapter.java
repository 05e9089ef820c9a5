/*
 * Binds a list of artists to rows that show the artist's name, song count and an initial letter.
 * The letter is shown only on the first row of its section, and the default icon is swapped for
 * album art looked up in the MediaStore. mPositions holds the starting row of each entry in
 * sections, and the section methods search it in both directions. Album art is queried on the
 * ThreadExecutorUtil pool, posted back through mHandler, and cached per position until setData
 * clears it. As a scroll listener it passes the first visible row to a HeadListView, which then
 * calls getHeaderState and configureHeader to draw the pinned letter header.
 */
package com.welnedor.topfreemusicaudio.music.player.adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.welnedor.topfreemusicaudio.music.player.Activity.MainActivity;
import com.welnedor.topfreemusicaudio.music.player.R;
import com.welnedor.topfreemusicaudio.music.player.entity.Artist;
import de.hdodenhof.circleimageview.CircleImageView;
import com.welnedor.topfreemusicaudio.music.player.music.view.HeadListView;
import com.welnedor.topfreemusicaudio.music.player.util.AlbumPicUtil;
import com.welnedor.topfreemusicaudio.music.player.util.SystemUtil;
import com.welnedor.topfreemusicaudio.music.player.util.ThreadExecutorUtil;

import java.lang.ref.SoftReference;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * 所有歌手列表的适配器
 */
public class AllSingersAdapter extends BaseAdapter implements
        AbsListView.OnScrollListener, SectionIndexer, HeadListView.HeaderAdapter {
    private List<Artist> artists = null;
    private List<String> sections = null;
    /**
     * Start row of each section, in the same order as sections; it must be sorted ascending
     * because getSectionForPosition binary-searches it.
     */
    private List<Integer> mPositions = null;
    private Context context = null;
    /**
     * One tinted icon shared by every row, coloured with MainActivity.selectColor as it was when
     * the adapter was built.
     */
    private Drawable mDrawable = null;
    private SparseBooleanArray isInitImage = null;
    /**
     * Album art cached by row position inside a SoftReference, so the garbage collector may
     * reclaim it. isInitImage marks positions whose query already found an album row; a result
     * whose artist has left that position or its row is dropped.
     */
    private SparseArray<SoftReference<Bitmap>> bitmaps = null;
    private Handler mHandler = new Handler();
    /**
     * Receives the row position when a row's content area is tapped.
     */
    private EqListAdapter.OnItemClickListener listener;

    public AllSingersAdapter(Context context, List<Artist> artists,
                             List<String> sections, List<Integer> positions) {
        this.context = context;
        this.artists = artists;
        this.sections = sections;
        mPositions = positions;
        bitmaps = new SparseArray<SoftReference<Bitmap>>();
        isInitImage = new SparseBooleanArray();
        // Tinting happens once here, so a later change to MainActivity.selectColor does not reach
        // this adapter's icon.
        mDrawable = SystemUtil.tintDrawable(context.getResources().getDrawable(R.drawable.all_singers_icon), ColorStateList.valueOf(MainActivity.selectColor));
    }

    public void setData(List<Artist> artists) {
        this.artists = artists;
        // Both caches are keyed by row position, so they must be cleared when the list changes or
        // old art would appear on the new artist at that row.
        bitmaps.clear();
        isInitImage.clear();
    }

    /**
     * Replaces the list and clears the caches before asking the list view to redraw.
     */
    public void notifyData(List<Artist> artists) {
        setData(artists);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return (this.artists == null) ? 0 : this.artists.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public void setOnItemClick(EqListAdapter.OnItemClickListener l) {
        listener = l;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.singer_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.singerName = (TextView) view.findViewById(R.id.singerName);
            viewHolder.songImage = (ImageView) view.findViewById(R.id.songImage);
            viewHolder.circleArtist = (CircleImageView) view.findViewById(R.id.circleArtist);
            viewHolder.musicCount = (TextView) view.findViewById(R.id.musicCount);
            viewHolder.letter = (TextView) view.findViewById(R.id.letter);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // Set on every bind so the captured position matches the row this recycled view now shows.
        view.findViewById(R.id.contentLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });
        final ImageView songImage = viewHolder.songImage;
        final ImageView circleImage = viewHolder.circleArtist;
        // The circle view's tag is the artist the row shows.
        final Artist artist = artists.get(position);
        circleImage.setTag(artist);
        viewHolder.singerName.setText(artists.get(position).getName());
        // The count and the "music" string are joined with no separator between them.
        viewHolder.musicCount.setText(artists.get(position).getNum() + MainActivity.rs.getString(R.string.music));
        viewHolder.letter.setText(artists.get(position).getSortLetters());
        // Reset to the default icon on each bind so a recycled view never keeps a previous
        // artist's image.
        viewHolder.songImage.setImageDrawable(mDrawable);

        int section = getSectionForPosition(position);
        // 如果当前位置等于该分类首字母的Position,则认为该位置为分类第一次出现的位置
        if (getPositionForSection(section) == position) {
            viewHolder.letter.setVisibility(View.VISIBLE);
            viewHolder.letter.setText(artists.get(position)
                    .getSortLetters());
        } else {
            viewHolder.letter.setVisibility(View.GONE);
        }

        // The query repeats until a row is found. With a null cursor or no matching album the flag
        // stays false, so the next bind of this position queries again. The default icon shows
        // until the query ends.
        if (!isInitImage.get(position)) {
            songImage.setVisibility(View.VISIBLE);
            circleImage.setVisibility(View.GONE);
            ThreadExecutorUtil.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    ContentResolver cr = context.getContentResolver();
                    // Runs on the executor thread, keeping the MediaStore query and the bitmap
                    // decode off the main thread.
                    Cursor cursor = cr.query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                            new String[]{MediaStore.Audio.AlbumColumns.ALBUM_ART},
                            "artist_id=? " + "and (" + MediaStore.Audio.AlbumColumns.ALBUM_ART + " != '' " +
                                    "or " + MediaStore.Audio.AlbumColumns.ALBUM_ART + " != null " + ")",
                            new String[]{String.valueOf(artist.getId())}, null);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            // Only the first matching album row is used, and its art path is
                            // decoded into a SoftReference.
                            final SoftReference<Bitmap> b = AlbumPicUtil.getSingleBitmap(cursor
                                    .getString(cursor
                                            .getColumnIndex(MediaStore.Audio.AlbumColumns.ALBUM_ART)));
                            //handler发送代码，尝试图片专辑图片
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Runs on the main thread before any cache is touched, so a
                                    // result that arrives after the list shrank, was replaced, or
                                    // after this view was rebound is thrown away.
                                    if (position >= getCount() || artists.get(position) != artist || circleImage.getTag() != artist) {
                                        return;
                                    }
                                    bitmaps.put(position, b);
                                    // The flag is set even when decoding gave no bitmap, so that
                                    // position shows the default icon and is not queried again
                                    // until setData.
                                    isInitImage.put(position, true);
                                    if (b != null && b.get() != null) {
                                        songImage.setVisibility(View.GONE);
                                        circleImage.setVisibility(View.VISIBLE);
                                        circleImage.setImageBitmap(b.get());
                                    } else {
                                        songImage.setVisibility(View.VISIBLE);
                                        circleImage.setVisibility(View.GONE);
                                    }
                                }
                            });
                        } else {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // A missing album only changes the icons when the view still
                                    // shows this artist; the caches are left alone.
                                    if (circleImage.getTag() != artist) {
                                        return;
                                    }
                                    songImage.setVisibility(View.VISIBLE);
                                    circleImage.setVisibility(View.GONE);
                                }
                            });
                        }
                        // The cursor is closed here because the posted runnables use only the
                        // decoded bitmap, never the cursor.
                        cursor.close();
                    } else {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (circleImage.getTag() != artist) {
                                    return;
                                }
                                songImage.setVisibility(View.VISIBLE);
                                circleImage.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            });
        } else {
            // If the garbage collector has cleared the cached bitmap, the flag stays true, so the
            // default icon shows and no new query runs until setData.
            if (bitmaps.get(position) != null && bitmaps.get(position).get() != null) {
                viewHolder.songImage.setVisibility(View.GONE);
                viewHolder.circleArtist.setVisibility(View.VISIBLE);
                viewHolder.circleArtist.setImageBitmap(bitmaps.get(position).get());
            } else {
                viewHolder.songImage.setVisibility(View.VISIBLE);
                viewHolder.circleArtist.setVisibility(View.GONE);
            }
        }
        return view;
    }

    /**
     * Holds the views found once at inflation and is stored as the row view's tag, so recycled
     * rows skip findViewById.
     */
    final static class ViewHolder {
        private TextView singerName;
        private TextView musicCount;
        private ImageView songImage;
        private CircleImageView circleArtist;
        private TextView letter;

    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Returns -1 for any index outside mPositions, which callers use to mean "no section".
        return sectionIndex >= 0 && sectionIndex < mPositions.size() ? mPositions
                .get(sectionIndex) : -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        if (position >= 0 && position < getCount()) {
            // Only rows that start a section give a non-negative index. Any other row gets a
            // negative result from the search and returns -1, not the section it belongs to.
            int index = Arrays.binarySearch(mPositions.toArray(), position);
            return index >= 0 ? index : -1;
        } else {
            return -1;
        }
    }

    public int getSectionForLetter(String letter) {
        int index = -1;
        // The section is upper-cased but the argument is not, so callers must pass an upper-case
        // letter. The first matching section wins.
        for (int i = 0, size = sections.size(); i < size; i++) {
            if (sections.get(i).toUpperCase(Locale.US).equals(letter)) {
                index = i;
                break;
            }
        }

        if (index >= 0) {
            // Turns the section index into its starting row; -1 is returned when no section
            // matches.
            index = getPositionForSection(index);
        }
        return index;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Called for every scroll event so the pinned header can follow the first visible row.
        if (view instanceof HeadListView) {
            ((HeadListView) view).configureHeaderView(firstVisibleItem);
        }

    }

    @Override
    public Object[] getSections() {
        // Copies sections into a new array on each call.
        return sections.toArray();
    }

    @Override
    public int getHeaderState(int position) {
        if (position >= 0 && position < getCount()) {
            // Pushed up when the next row starts a section.
            int section = getSectionForPosition(position + 1);
            int nextSecPosition = getPositionForSection(section);
            // Example with mPositions [0, 3, 7]: row 2 returns 2 because row 3 starts a section;
            // row 4 returns 1; the last row also returns 1, since the next position is out of
            // range.
            if (nextSecPosition != -1 && position == nextSecPosition - 1) {
                return 2;
            }
            return 1;
        }
        // A position outside the list gives 0.
        return 0;
    }

    @Override
    public void configureHeader(View header, int position, int alpha) {
        TextView lSectionHeader = (TextView) header.findViewById(R.id.letter);
        // Only the letter is set and alpha is not used. The position must be inside the list, or
        // artists.get throws.
        lSectionHeader.setText(artists.get(position).getSortLetters());
    }
}
