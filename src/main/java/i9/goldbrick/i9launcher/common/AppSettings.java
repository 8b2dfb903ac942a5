package i9.goldbrick.i9launcher.common;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.viewpagerindicator.PageIndicator;

import i9.goldbrick.i9launcher.launcher.IconPageFragment;

import java.util.ArrayList;

/**
 * The pages of the home pager, or of one folder's pager: one IconPageFragment per page, in order.
 */
public class AppSettings extends FragmentPagerAdapter {

	public ArrayList<IconPageFragment> fragments = new ArrayList<IconPageFragment>();
	public int mode;
	private final FragmentManager fm;
	private final ViewPager pager;
	private final PageIndicator indicator;
	private final boolean folder;

	/** Home pages: the adapter sets itself on the pager. */
	public AppSettings(FragmentActivity activity, ViewPager pager, PageIndicator indicator) {
		this(activity.getSupportFragmentManager(), pager, indicator, false);
		pager.setAdapter(this);
	}

	/** Folder pages: the caller fills the pages, then sets the adapter on its pager. */
	public AppSettings(FragmentManager fm, ViewPager pager, PageIndicator indicator, boolean folder) {
		super(fm);
		this.fm = fm;
		this.pager = pager;
		this.indicator = indicator;
		this.folder = folder;
	}

	@Override
	public IconPageFragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public int getItemPosition(Object object) {
		int index = fragments.indexOf(object);
		return index < 0 ? POSITION_NONE : index;
	}

	/**
	 * Returns page i, making the missing pages up to it. A page added to a pager that is already
	 * laid out gets its view at once, so icons can be added to it right away.
	 */
	public IconPageFragment getPage(int index) {
		if (index < fragments.size()) {
			return fragments.get(index);
		}
		while (fragments.size() <= index) {
			IconPageFragment page = new IconPageFragment();
			page.fragmentIndex = fragments.size();
			page.folderMode = folder;
			fragments.add(page);
		}
		notifyDataSetChanged();
		if (pager.getAdapter() == this && pager.getWidth() > 0) {
			pager.measure(View.MeasureSpec.makeMeasureSpec(pager.getWidth(), View.MeasureSpec.EXACTLY),
			    View.MeasureSpec.makeMeasureSpec(pager.getHeight(), View.MeasureSpec.EXACTLY));
		}
		return fragments.get(index);
	}

	public void addPage(IconPageFragment page) {
		page.folderMode = folder;
		fragments.add(page);
		notifyDataSetChanged();
	}

	public void removePage(int index) {
		detach(fragments.remove(index));
		notifyDataSetChanged();
	}

	public void clearPages() {
		for (IconPageFragment page : fragments) {
			detach(page);
		}
		fragments.clear();
		notifyDataSetChanged();
	}

	/** Takes the page out of the fragment manager, so a later page at its position is not mistaken for it. */
	private void detach(IconPageFragment page) {
		if (page.isAdded()) {
			FragmentTransaction transaction = fm.beginTransaction();
			transaction.remove(page);
			transaction.commitAllowingStateLoss();
			fm.executePendingTransactions();
		}
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		if (indicator != null) {
			indicator.notifyDataSetChanged();
		}
	}
}
