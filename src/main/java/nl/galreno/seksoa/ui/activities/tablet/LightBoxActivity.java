/*
 * Full-screen pager of media items that arrive through the intent as the "mediaItems" parcelable
 * array, together with the id to open from "selectedMediaItemId". It opens at the matching item
 * and keeps a paging indicator in step with page changes. It finishes when the close button or the
 * background layout is clicked. Each page is a freshly built MediaItemView with video playback and
 * full-size display enabled.
 */
package nl.galreno.seksoa.ui.activities.tablet;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import nl.galreno.seksoa.R;
import nl.galreno.seksoa.businesslogic.models.MediaItem;
import nl.galreno.seksoa.ui.controls.MediaItemView;
import nl.galreno.seksoa.ui.controls.PagingIndicator;
import nl.galreno.seksoa.ui.drawables.LightBoxCloseDrawable;

import roboguice.activity.RoboFragmentActivity;
import roboguice.inject.InjectView;

public class LightBoxActivity extends RoboFragmentActivity {
  @InjectView(R.id.activity_lightbox_layout) private ViewGroup layout;
  @InjectView(R.id.activity_lightbox_button_close) private ImageView closeButton;
  @InjectView(R.id.activity_lightbox_viewpager) private ViewPager viewPager;
  @InjectView(R.id.activity_lightbox_pagingindicator) private PagingIndicator pagingIndicator;
  
  /**
   * Filled from the intent in onCreate before the adapter is attached; the adapter reads its
   * length and entries directly.
   */
  private MediaItem[] mediaItems;
  
  /**
   * One listener is shared by the close button and the background layout; both finish the
   * activity.
   */
  private View.OnClickListener closeClickListener = new View.OnClickListener() {
    
    @Override
    public void onClick(final View v) {
      finish();
    }
  };
  
  /*
   * (non-Javadoc)
   * @see roboguice.activity.RoboFragmentActivity#onCreate(android.os.Bundle)
   */
  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_lightbox);
    
    closeButton.setImageDrawable(new LightBoxCloseDrawable());
    closeButton.setOnClickListener(closeClickListener);
    
    // A missing extra gives 0. If no item has the wanted id, selectedIndex stays 0 and the first
    // item opens.
    int selectedMediaItemId = getIntent().getIntExtra("selectedMediaItemId", 0);
    int selectedIndex = 0;
    
    // The intent must carry the "mediaItems" extra, because a missing extra returns null here and
    // the length read below would fail.
    Parcelable [] parcelables = getIntent().getParcelableArrayExtra("mediaItems");
    mediaItems = new MediaItem[parcelables.length];
    for (int i = 0; i < parcelables.length; i++) {
      mediaItems[i] = (MediaItem)parcelables[i];
      // The loop does not stop at the first match, so with duplicate ids the last matching item is
      // selected.
      if (mediaItems[i].getId() == selectedMediaItemId) {
        selectedIndex = i;
      }
    }
    
    // Setup the paging indicator
    if (mediaItems.length > 1) {
      // With more than one item there is one indicator per item, and the selected one starts
      // highlighted. For example, 4 items with selectedIndex 2 show four indicators with the third
      // highlighted. A single item hides the indicator with GONE.
      pagingIndicator.setNumberOfIndicators(mediaItems.length);
      pagingIndicator.setIndicatorColor(0xFF999999);
      pagingIndicator.setSelectedIndicatorColor(0xFFFFFFFF);
      pagingIndicator.setSelectedIndicatorIndex(selectedIndex);
      pagingIndicator.setVisibility(View.VISIBLE);
    }
    else {
      pagingIndicator.setVisibility(View.GONE);
    }
    
    viewPager.setAdapter(new LightBoxPagerAdapter());
    // Passing false opens the chosen item directly, without scrolling past the earlier pages.
    viewPager.setCurrentItem(selectedIndex, false);
    viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      
      @Override
      public void onPageSelected(int position) {
        pagingIndicator.setSelectedIndicatorIndex(position);
      }
      
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
      
      @Override
      public void onPageScrollStateChanged(int state) {}
    });
    
    // Clicks reach the layout only when no child view consumes them, so a click on the background
    // closes the lightbox as well.
    layout.setOnClickListener(closeClickListener);
  }
  
  /**
   * Media item pager adapter.
   */
  private class LightBoxPagerAdapter extends PagerAdapter {
    /*
     * (non-Javadoc)
     * @see android.support.v4.view.PagerAdapter#getCount()
     */
    @Override
    public int getCount() {
      return mediaItems.length;
    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.view.PagerAdapter
     * #isViewFromObject(android.view.View, java.lang.Object)
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
      // instantiateItem returns the view itself as the page object, so identity comparison is
      // enough.
      return view == (MediaItemView)object;
    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.view.PagerAdapter
     * #instantiateItem(android.view.ViewGroup, int)
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      // Create new media item view
      MediaItemView mediaItemView = new MediaItemView(LightBoxActivity.this, null);
      // A new view is built for every page the pager asks for; views are not reused.
      mediaItemView.setPlayVideoEnabled(true);
      mediaItemView.setFullSizeEnabled(true);
      mediaItemView.setMediaItem(mediaItems[position]);

      // Add to the pager view
      container.addView(mediaItemView);

      return mediaItemView;
    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.view.PagerAdapter#destroyItem(android.view.ViewGroup, int, java.lang.Object)
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      View v = (View) object;
      container.removeView(v);
    }
  }
}
