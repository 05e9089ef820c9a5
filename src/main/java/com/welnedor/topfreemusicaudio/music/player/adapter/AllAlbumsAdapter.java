/*
 * Adapts albums to a HeadListView with letter sections, a pinned header and lazily loaded cover
 * art. The caller supplies section labels and, in a parallel list, the first row index of each
 * section; those indexes must be ascending because section lookup uses a binary search. On the
 * first bind of a position the default icon is shown while a ThreadExecutorUtil worker loads the
 * art; the result is posted back through mHandler, checked against the row still showing that
 * album, and cached by position. Scroll callbacks forward the first visible row to the list, which
 * asks getHeaderState and configureHeader how to draw the pinned header.
 */
package com.welnedor.topfreemusicaudio.music.player.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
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
import com.welnedor.topfreemusicaudio.music.player.entity.Album;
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
 * 所有专辑列表适配器
 *
 */
public class AllAlbumsAdapter extends BaseAdapter implements AbsListView.OnScrollListener,SectionIndexer, HeadListView.HeaderAdapter {
    private Context context;
    private List<Album> albums;
    /**
     * Section labels; index i matches mPositions index i.
     */
    private List<String> sections;
    /**
     * First row of each section, ascending, e.g. [0, 3, 7].
     */
    private List<Integer> mPositions;
    /**
     * Default icon, tinted once with the theme color and shared by every row.
     */
    private Drawable mDrawable = null;
    /**
     * Soft references let the collector reclaim covers; a reclaimed one falls back to the default
     * icon and is not reloaded, because isInitImage stays true.
     */
    private SparseArray<SoftReference<Bitmap>> bitmaps;
    /**
     * Marks positions whose load has finished, so each position is fetched at most once, even if
     * the result was null; a load whose album has left that position or its row is dropped and
     * runs again on the next bind.
     */
    private SparseBooleanArray isInitImage;
    /**
     * Receives the position of the row whose content area was tapped.
     */
    private EqListAdapter.OnItemClickListener listener;

    public AllAlbumsAdapter(Context context, List<Album> albums,List<String> sections,List<Integer> positions) {
        this.context = context;
        this.albums = albums;
        this.sections=sections;
        this.mPositions=positions;


        bitmaps = new SparseArray<SoftReference<Bitmap>>();
        isInitImage=new SparseBooleanArray();

        mDrawable = context.getResources().getDrawable(R.drawable.all_albums_icon);
        mDrawable= SystemUtil.tintDrawable(mDrawable, ColorStateList.valueOf(MainActivity.selectColor));
    }
    /**
     * Does not notify the list. The bitmap cache and isInitImage are keyed by position, so new data
     * clears them.
     */
    public  void setData(List<Album> data){
        this.albums = data;
        bitmaps.clear();
        isInitImage.clear();
    }
    /**
     * Replaces the data, drops the caches and redraws the list.
     */
    public void notifyData(List<Album> data){
        setData(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return (albums == null ? 0 : albums.size());
    }

    @Override
    public Object getItem(int position) {

        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public void setOnItemClickListener(EqListAdapter.OnItemClickListener onItemClickListener) {
        listener = onItemClickListener;
    }

    /**
     * Posts run on the thread that built the adapter, which is where views and caches are changed.
     */
    private Handler mHandler=new Handler();

    static class ViewHolder{
        TextView letter;
        private ImageView songImage;
        private TextView singerName;
        private TextView musicCount;
        private CircleImageView circleAlbum;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row reuses the views cached in its tag.
        View view = convertView;
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.album_item, parent,false);
            holder = new ViewHolder();
            holder.circleAlbum= (CircleImageView) view.findViewById(R.id.circleAlbum);
            holder.songImage = (ImageView) view.findViewById(R.id.songImage);
            holder.singerName = (TextView) view.findViewById(R.id.singerName);
            holder.musicCount = (TextView) view.findViewById(R.id.musicCount);
            holder.letter = (TextView) view.findViewById(R.id.letter);

            view.setTag(holder);
        }
        else{
            holder = (ViewHolder) view.getTag();
        }
        // Rebound on every bind so the click carries this bind's position, not the one the
        // recycled row last showed.
        view.findViewById(R.id.contentLayout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onItemClick(position);
            }
        });

        // Final copies so the posted runnable can reach this row's views. The circle view's tag is
        // the album the row shows.
        final ImageView songImage=holder.songImage;
        final ImageView circleImage=holder.circleAlbum;
        final Album album=albums.get(position);
        circleImage.setTag(album);

        holder.singerName.setText(albums.get(position).getName());
        holder.musicCount.setText(albums.get(position).getNum() + " music");
        holder.songImage.setImageDrawable(mDrawable);
        // Shows the letter only on a section's first row. With mPositions [0, 3, 7], row 3 gives
        // section 1, whose first row is 3, so it shows; row 4 gives -1, which maps to -1, not 4,
        // so it hides.
        int section = getSectionForPosition(position);
        if (getPositionForSection(section) == position) {
            holder.letter.setVisibility(View.VISIBLE);
            holder.letter.setText(albums.get(position).getSortLetters());
        } else {
            holder.letter.setVisibility(View.GONE);

        }


        // The first bind of a position shows the default icon and loads art on the executor, then
        // stores it and changes the view on the main thread. Later binds use the cache.
        if(!isInitImage.get(position)) {
            // Default icon first; the circle view stays hidden until a bitmap arrives.
            songImage.setVisibility(View.VISIBLE);
            circleImage.setVisibility(View.GONE);
            ThreadExecutorUtil.getInstance().execute(new Runnable() {
                @Override
                public void run() {

                    // Runs off the main thread; only the result is handed back.
                    final SoftReference<Bitmap> b = AlbumPicUtil.getAlbumBitmap(album.getId());
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Drops the result if the list shrank, the position now holds another
                            // album, or the row was recycled to another album; nothing is cached,
                            // so the next bind loads again.
                            if(position>=getCount()||albums.get(position)!=album||circleImage.getTag()!=album){
                                return;
                            }
                            bitmaps.put(position, b);
                            isInitImage.put(position, true);
                            // A null or already reclaimed bitmap leaves the default icon.
                            if(b!=null&&b.get()!=null){
                                songImage.setVisibility(View.GONE);
                                circleImage.setVisibility(View.VISIBLE);
                                circleImage.setImageBitmap(b.get());
                            }else {
                                songImage.setVisibility(View.VISIBLE);
                                circleImage.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            });
        }else {
            // Cached path with no background work.
            if(bitmaps.get(position)!=null&&bitmaps.get(position).get()!=null){
                songImage.setVisibility(View.GONE);
                circleImage.setVisibility(View.VISIBLE);
                circleImage.setImageBitmap(bitmaps.get(position).get());
            }else {
                songImage.setVisibility(View.VISIBLE);
                circleImage.setVisibility(View.GONE);
            }
        }
        return view;
    }

    @Override
    public int getPositionForSection(int position) {
        // Out-of-range section indexes, including -1, give -1.
        if(0<=position&&position<mPositions.size()){
            return mPositions.get(position);
        }else {
            return -1;
        }

    }

    @Override
    public int getSectionForPosition(int position) {
        // Rows outside 0..count-1 belong to no section.
        if (position < 0 || position >= getCount()) {
            return -1;
        }

        // Matches only exact section starts, so any row inside a section, e.g. 4 in [0, 3, 7],
        // returns -1, not its section.
        int index = Arrays.binarySearch(mPositions.toArray(), position);
        return index >= 0 ? index : -1;


    }

    /**
     *
     * @param letter 字母
     */
    public int getSectionForLetter(String letter) {

        // Returns the first row of the first section whose upper-cased label equals letter, or -1.
        // The letter itself is not upper-cased, so with labels ["a", "B"] only "A" finds section
        // 0.
        int count = sections.size();
        int index=-1;
        for(int i=0;i<count;i++){
            if (this.sections.get(i).toUpperCase(Locale.US).equals(letter)) {
                index = i;
                break;
            }
        }
        if(index>=0){
            return getPositionForSection(index);
        }
        return index;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Lets the list reposition its pinned header for the new top row.
        if (view instanceof HeadListView) {
            ((HeadListView) view)
                    .configureHeaderView(firstVisibleItem);
        }
    }

    // header states: 0 = gone, 1 = visible, 2 = pushed up
    @Override
    public int getHeaderState(int position) {
        // Rows outside the list hide the header.
        if(position<0||position>=getCount()){
            return 0;
        }
        // Pushed up when the next row starts a section.
        int section = getSectionForPosition(position+1);
        // Only a section start gives a section, so this is -1 unless row position+1 starts one.
        // With [0, 3, 7], row 2 returns 2 (pushed up), row 4 returns 1, and the last row returns
        // 1, since position+1 is past the end.
        int nextSectionPosition = getPositionForSection(section);
        if (nextSectionPosition != -1 && position == nextSectionPosition - 1) {
            return 2;
        }
        return 1;
    }

    @Override
    public void configureHeader(View header, int position, int alpha) {
        // The text comes from the album's own sort letters, not from sections.
        TextView lSectionHeader = (TextView)header.findViewById(R.id.letter);
        String title= albums.get(position).getSortLetters();
        lSectionHeader.setText(title);
    }

    @Override
    public Object[] getSections() {
        // Labels in section order, matching getPositionForSection indexes.
        return sections.toArray();
    }
}
