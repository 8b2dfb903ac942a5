/*
 * Shows a folder's contents as a pager of icon pages with a dot indicator; swiping is turned off,
 * so pages change only through scrollBy. The view is sized for a 3 by 3 cell grid plus margins and
 * then scaled down to the size of the icon it opens from. The pager and adapter are built the
 * first time the view is attached, so setFragmentManager has to be called before that, and the
 * stored pages are copied into adapter pages at that point. Drag start and end switch the app-wide
 * edit mode on and off and refresh every page.
 */
package i9.goldbrick.i9launcher.launcher;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.CustomViewPager;

import i9.goldbrick.i9launcher.MyApplication;
import i9.goldbrick.i9launcher.R;
import i9.goldbrick.i9launcher.common.AppSettings;
import i9.goldbrick.i9launcher.common.AppStateManager;
import i9.goldbrick.i9launcher.layout.Page;

import java.util.ArrayList;
import java.util.List;

public class FolderLayout extends RelativeLayout
{

	public android.support.v4.app.FragmentManager fm;

	public CustomViewPager pager;
	public CirclePageIndicator indicator;
	public AppSettings adapter;

	public static IconPageFragment activeFolder;

	public boolean built = false;

	public boolean animating = false;

	public static boolean initialized;

	public boolean folderEmpty = false;

	/**
	 * Shared counter that gives each folder's pager its own view id, starting at 101.
	 */
	static int nextViewId = 101;

	// Instance variables
	private ArrayList<Page> pageItems = new ArrayList<Page>();

	// Constructor
	public FolderLayout(Context context, int cellX, int cellY, int initialWidth, int initialHeight)
	{
		super(context);

		int padding = (int) getResources().getDimension(R.dimen.launcher_container_margin);
		// The full size is three cells plus a margin on each side, e.g. cells of 80 and a margin
		// of 10 give 260.
		setLayoutParams(new LinearLayout.LayoutParams(Home.getScreenInfo().getCellWidth() * 3 + padding * 2, Home.getScreenInfo().getCellHeight() * 3 + padding * 2));
		setPivotX(0);
		setPivotY(0);

		// A pivot at 0,0 and these scale factors make the full-size layout appear at the opening
		// icon's size, e.g. 65 / 260 = 0.25.
		setScaleX((float) initialWidth / getLayoutParams().width);
		setScaleY((float) initialHeight / getLayoutParams().height);

		// mutate() gives this folder its own state, so its corner radius changes no other folder.
		setBackgroundDrawable(context.getResources().getDrawable(R.drawable.folder).mutate());
		activeFolder = null;
		initialized = true;
	}

	// Constructor
	public FolderLayout(Context context, int cellX, int cellY, int initialWidth, int initialHeight, ArrayList<Page> pages)
	{
		// A null page list keeps the empty default, so buildViews adds no apps.
		this(context, cellX, cellY, initialWidth, initialHeight);
		if (pages != null)
			this.pageItems = pages;
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		// Building only once keeps a re-attached folder from getting a second pager and indicator.
		if (!built)
		{
			buildViews();
			built = true;
		}
	}

	public void buildViews()
	{
		pager = new CustomViewPager(getContext());
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		int padding = (int) getResources().getDimension(R.dimen.launcher_container_margin);
		// Only 10% of the margin goes above the pager and the rest goes below, leaving space for
		// the bottom indicator, e.g. a margin of 20 gives 2 above and 18 below.
		params.topMargin = (int) (padding * 0.1);
		params.bottomMargin = padding - params.topMargin;
		params.leftMargin = 0;
		params.rightMargin = 0;
		pager.setLayoutParams(params);
		pager.setId(nextViewId++);
		pager.pagingEnabled = false;

		adapter = new AppSettings(fm, pager, indicator, true);
		adapter.mode = 1;

		indicator = new CirclePageIndicator(getContext());
		LayoutParams pagerIndicatorParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		pagerIndicatorParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		indicator.setLayoutParams(pagerIndicatorParams);
		// params is the object already set on the pager, so this rule still applies to it.
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);

		addView(pager);
		addView(indicator);

		// Each stored page's apps are copied, in order, into the adapter page with the same index.
		for (int i = 0; i < pageItems.size(); i++)
		{
			Page page = pageItems.get(i);
			IconPageFragment pageFragment = adapter.getPage(i);
			for (int k = 0; k < page.apps.size(); k++)
			{
				pageFragment.addAppInfo(page.apps.get(k));
			}
		}

		pager.setCurrentItem(0);
		pager.invalidate();

		pager.setAdapter(adapter);

		indicator.setViewPager(pager);

		// A high offscreen limit keeps the page fragments alive, so edit-mode and drag refreshes
		// reach their icons.
		pager.setOffscreenPageLimit(100);

		setCornerRadiusLarge();
	}

	public void setEditMode(Boolean val)
	{
		// Shows the labels on every icon of every page when val is true, and hides them otherwise.
		ArrayList<IconPageFragment> fragments = adapter.fragments;
		for (int i = 0; i < fragments.size(); i++)
		{
			List<IconLayout> apps = fragments.get(i).getApplications();
			for (int j = 0; j < apps.size(); j++)
			{
				apps.get(j).setLabelVisible(val);
			}
		}
	}

	public void setCornerRadiusSmall()
	{
		((GradientDrawable) getBackground()).setCornerRadius(getLayoutParams().width / 7);
	}

	public void setCornerRadiusLarge()
	{
		((GradientDrawable) getBackground()).setCornerRadius(getLayoutParams().width * 0.22f);
	}

	public void setFragmentManager(android.support.v4.app.FragmentManager fm)
	{
		this.fm = fm;
	}

	/**
	 * Turns the app-wide edit mode on while a drag is active; onIconDragEnd turns it off and saves
	 * state.
	 */
	public void onIconDragStart(IconLayout icon)
	{
		MyApplication.getInstance().editMode = true;
		// Starting a drag rebuilds and then restyles each page, while ending one only restyles
		// them before state is saved.
		for (int i = 0; i < adapter.getCount(); i++)
		{
			adapter.fragments.get(i).refreshIcons();
			adapter.fragments.get(i).refreshIconStates();
		}
	}

	public void onIconDragEnd()
	{
		MyApplication.getInstance().editMode = false;
		for (int i = 0; i < adapter.getCount(); i++)
		{
			adapter.fragments.get(i).refreshIconStates();
		}
		AppStateManager.getInstance().save();
	}

	public void scrollBy(int direction)
	{
		int newPage = pager.getCurrentItem() + direction;
		// Steps that fall outside 0 to count-1 of this folder's pages are ignored.
		if (newPage >= 0 && newPage < adapter.getCount())
			pager.setCurrentItem(pager.getCurrentItem() + direction, true);
	}

	public void removeIfEmpty()
	{
		// With no open folder nothing is removed. Only the first page is checked, and a null
		// icon list counts as not empty. The host IconLayout is the view three parents above
		// openFolderLayout.
		if (MyApplication.getInstance().home.openFolderLayout == null)
			return;
		// Throws if the adapter has no pages, since the first page is read without checking.
		List<IconLayout> icons = adapter.fragments.get(0).getApplications();
		if (icons != null && icons.size() == 0)
		{
			folderEmpty = true;
		}
		else
			folderEmpty = false;
		if (folderEmpty)
		{
			((IconLayout) MyApplication.getInstance().home.openFolderLayout.getParent().getParent().getParent()).removeFromHost();
		}
	}
}
