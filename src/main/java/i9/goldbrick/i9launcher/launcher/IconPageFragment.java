/*
 * Shows one launcher page as a grid of app icons: a home-screen page with 4 columns, or a page
 * inside a folder with 3. Icons live in the icons list, whose order is the slot order. Slot p maps
 * to row p / columnCount and column p % columnCount, and the pixel position is the padding plus
 * the column or row times the cell size. onCreateView builds the container and edge spacers, and
 * its first layout pass triggers ensureLoaded, which queues one AddIconTask per stored AppItem.
 * Icon moves either snap through reindexIcons or slide through chained shift animations.
 * openFolder zooms the container onto a folder icon, closeFolder reverses the zoom, and both
 * update the open-folder fields on app.home.
 */
package i9.goldbrick.i9launcher.launcher;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.text.InputType;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.viewpagerindicator.CustomViewPager;

import i9.goldbrick.i9launcher.MyApplication;
import i9.goldbrick.i9launcher.R;
import i9.goldbrick.i9launcher.launcher.listeners.EdgeScrollListener;
import i9.goldbrick.i9launcher.launcher.listeners.IconClickListener;
import i9.goldbrick.i9launcher.launcher.listeners.IconDragListener;
import i9.goldbrick.i9launcher.launcher.listeners.IconDropListener;
import i9.goldbrick.i9launcher.launcher.listeners.IconLongClickListener;
import i9.goldbrick.i9launcher.launcher.listeners.IconTouchListener;
import i9.goldbrick.i9launcher.layout.AppItem;
import i9.goldbrick.i9launcher.layout.Page;

import java.util.ArrayList;
import java.util.List;

public final class IconPageFragment extends Fragment implements FolderPage {
	/**
	 * Set by onCreateContextMenu to the package of the pressed icon, or null if none matched, and
	 * read by onContextItemSelected. Being static, it is shared by every page, and the menu built
	 * last decides it.
	 */
	private static String pendingUninstallPackage = null;
    public static int fragmentCounter = 0;
    /**
     * The list index is the slot: after reindexIcons, icons.get(i).appItem.positionInPage is i.
     * getApplications hands out this same list.
     */
    public ArrayList<IconLayout> icons;
    /**
     * Items waiting to become icons. loadAppsAsync turns each entry into an icon, in list order.
     */
    public ArrayList<AppItem> appInfos;
    /**
     * This page's index in its pager. It is written into each icon's appItem.page and compared
     * with the home pager's current item to decide when to load.
     */
    public int fragmentIndex;
    public RelativeLayout container;
    public View leftSpacer, rightSpacer;
    public LayoutInflater inflater;
    public CustomViewPager pager;
    public int fragmentWidth, fragmentHeight;
    /**
     * Set by computeLayout to 4 or 3. It must be set before any slot is turned into a row and
     * column, since those steps divide by it.
     */
    private int columnCount;
    public TextView titleLabel;
    public FolderNameField titleEditor;
    public boolean isFolder;
    /**
     * loaded makes ensureLoaded and loadAppsAsync queue the apps only once.
     */
    public boolean loaded, ready, hasPendingLayout;
    /**
     * acceptsDrops returns this flag.
     */
    private boolean labelsVisible = true;
    private MyApplication app;
    /**
     * Selects 3 columns instead of 4, the folder edge width for the spacers, and immediate loading
     * after layout.
     */
    public boolean folderMode = false;
    /**
     * When set before loading, loadAppsAsync inserts this icon at slot 0 and then clears it.
     */
    IconLayout pendingIcon = null;
    /**
     * Guards openFolder and closeFolder so each runs only from the matching state. The two fields
     * below record the folder being shown.
     */
    public boolean folderOpened = false;
    public FolderLayout openFolderPager = null;
    public IconLayout openFolderIcon = null;
    /**
     * Set in onAttach. It is used to create the spacer views and to load ad icons.
     */
    Context appContext;

    /**
     * Title editor shown in an open folder during edit mode. Returning false from onDragEvent
     * means the editor declines every drag, so dragged icons pass over it instead of being dropped
     * in as text.
     */
    public class FolderNameField extends EditText {
        public FolderNameField(Context context) {
            super(context);
        }

        @Override
        public boolean onDragEvent(DragEvent event) {
            return false;
        }
    }

    /**
     * The lists exist from construction, so addAppInfo and the icon methods work even before
     * onCreate runs.
     */
    public IconPageFragment() {
        this.icons = new ArrayList<IconLayout>();
        this.appInfos = new ArrayList<AppItem>();
    }

    public static IconPageFragment newInstance() {
        return new IconPageFragment();
    }

    /**
     * Only queues the item. Nothing appears until loadAppsAsync runs, and a null list is replaced
     * with a new empty one.
     */
    public void addAppInfo(AppItem appItem) {
        if (this.appInfos == null) {
            this.appInfos = new ArrayList<AppItem>();
        }
        this.appInfos.add(appItem);
    }

    /**
     * Adds one icon at the end of an already loaded page. computeLayout runs first so columnCount
     * is valid for the slot math. addIcon with pos -1 appends without reindexing, and reindexIcons
     * then settles any slots that differ.
     */
    public void addApp(AppItem appItem) {
        computeLayout();
        IconLayout view = createIcon(appItem);
        addIcon(view, -1, false, true);
        positionIcon(view);
        view.setOnTouchListener(new IconTouchListener());
        reindexIcons();
        // In edit mode the new icon starts the edit animation like the others, and its badge is
        // placed and then hidden.
        if (app.editMode) {
            view.startEditAnimation();
            view.positionBadge();
            view.hideBadge();
        }
    }

    /**
     * Two modes. With dest null, the icon with src's package shrinks away on this page and the
     * icons after it slide back. With dest set, the folder icon with dest's package is found on
     * this page, and the call is passed to that folder's page numbered src.page. Only the first
     * matching icon is handled.
     */
    public void dropApp(AppItem src, AppItem dest) {
        if (dest == null) {
            for (int i = 0; i < icons.size(); i++) {
                if (icons.get(i).appItem.packageName.equals(src.packageName)) {
                    // Copied to a final local so the animation callback can remove the same slot
                    // when the shrink ends.
                    final int index = i;
                    ObjectAnimator scaleX = ObjectAnimator.ofFloat(icons.get(i), "scaleX", 0.0f);
                    ObjectAnimator scaleY = ObjectAnimator.ofFloat(icons.get(i), "scaleY", 0.0f);
                    AnimatorSet set = new AnimatorSet();
                    set.playTogether(scaleX, scaleY);
                    set.setDuration(200);
                    set.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Removed without reindexing, because shiftIcons below rewrites the
                            // slots of the icons that move.
                            removeIcon(icons.get(index), false, true);
                            if (icons.size() > 0) {
                                // shiftIcons(index - 1, last) runs a backward chain from the last
                                // icon down to slot index. Example: removing slot 2 of 6 icons
                                // leaves 5, and shiftIcons(1, 4) slides the icons at 4, 3 and 2.
                                shiftIcons(index - 1, icons.size() - 1);
                            } else {
                                ((IconLayout) MyApplication.getInstance().home.openFolderLayout.getParent()
                                        .getParent().getParent()).getIconFragment().closeFolder(true);
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }
                    });
                    set.start();
                    return;
                }
            }
        } else {
            for (int i = 0; i < icons.size(); i++) {
                if (icons.get(i).appItem.packageName.equals(dest.packageName)) {
                    FolderLayout folder = (FolderLayout) ((ViewGroup) icons.get(i).findViewById(
                            R.id.icon_container)).getChildAt(0);
                    // A folder's pages are held in its adapter's fragments list, indexed by the
                    // item's page number.
                    IconPageFragment fragment = folder.adapter.fragments.get(src.page);
                    fragment.dropApp(src, null);
                    break;
                }
            }
        }
    }

    @Override
    public void addIcon(IconLayout icon, int pos, Boolean reindex, boolean addToParent) {
        // The badge and drop listener are set here only in edit mode.
        if (MyApplication.getInstance().editMode) {
            icon.positionBadge();
            icon.setOnDragListener(new IconDropListener());
        }
        if (pos >= 0) {
            if (pos > icons.size())
                pos = icons.size();
            icons.add(pos, icon);
            icon.appItem.positionInPage = pos;
        } else {
            icons.add(icon);
            icon.appItem.positionInPage = icons.size() - 1;
        }
        // Only when addToParent is set does the icon get attached to this container, sized to one
        // cell and tied to this fragment.
        if (addToParent) {
            icon.setIconFragment(this);
            container.addView(icon);
            icon.setSize(Home.getScreenInfo().getCellWidth(), Home.getScreenInfo().getCellHeight());
            icon.fragmentManager = getFragmentManager();
        }
        icon.appItem.page = fragmentIndex;
        icon.row = icon.appItem.positionInPage / columnCount;
        icon.column = icon.appItem.positionInPage % columnCount;
        positionIcon(icon);
        if (reindex) {
            reindexIcons();
        }
    }

    @Override
    public void removeIcon(IconLayout icon, Boolean reindex, boolean removeFromParent) {
        icons.remove(icon);
        if (removeFromParent) {
            container.removeView(icon);
            icon.setIconFragment(null);
            icon.setOnDragListener(null);
        }
        if (reindex)
            reindexIcons();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The page starts unloaded. app is set here, and addApp, startIconDrag and openFolder all
        // read it later.
        this.loaded = false;
        this.ready = false;
        this.hasPendingLayout = false;
        this.app = (MyApplication) getActivity().getApplication();
        this.isFolder = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.pager = (CustomViewPager) container;
        this.container = new RelativeLayout(container.getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Clipping is off on both the pager and the container, so icons parked past the right edge
        // and the folder zoom can still draw outside the bounds.
        this.pager.setClipChildren(false);
        this.container.setLayoutParams(layoutParams);
        this.container.setClipChildren(false);
        this.inflater = inflater;
        addSpacers();
        this.container.setOnDragListener(new IconDragListener());
        // Tagging the container with this fragment lets drag listeners on it find the page.
        this.container.setTag(this);
        ViewTreeObserver vto = this.container.getViewTreeObserver();
        if (vto.isAlive()) {
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Handler h = new Handler();
                    final Runnable r = new Runnable() {
                        public void run() {
                            ensureLoaded();
                        }
                    };
                    // The current home page, and any folder page, loads as soon as it is laid out.
                    // Other pages load 500 ms later.
                    if (Home.pager.getCurrentItem() == fragmentIndex && !folderMode) {
                        ensureLoaded();
                    } else if (folderMode) {
                        ensureLoaded();
                    } else {
                        h.postDelayed(r, 500);
                    }
                    // The listener removes itself after its first pass, so the load is scheduled
                    // only once.
                    IconPageFragment.this.container.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            });
        }
        this.titleLabel = new TextView(container.getContext());
        this.titleEditor = new FolderNameField(container.getContext());
        // Placeholder text; openFolder replaces it with the folder title. The title views are
        // attached only when a folder opens.
        this.titleLabel.setText("thisisfolder" + this.fragmentIndex);
        this.titleLabel.setTextColor(Color.WHITE);
        this.titleLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 42.0f);
        this.titleEditor.setText("thisisfolder" + this.fragmentIndex);
        this.titleEditor.setTextColor(Color.WHITE);
        this.titleEditor.setTextSize(TypedValue.COMPLEX_UNIT_SP, 42.0f);
        RelativeLayout.LayoutParams rlparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlparams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        this.titleEditor.setGravity(Gravity.CENTER_HORIZONTAL);
        this.titleLabel.setGravity(Gravity.CENTER_HORIZONTAL);
        rlparams.setMargins(0, 10, 0, 0);
        this.titleLabel.setLayoutParams(rlparams);
        this.titleEditor.setLayoutParams(rlparams);
        this.titleEditor.setSelectAllOnFocus(true);
        // Folder names are limited to 11 characters.
        this.titleEditor.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        this.titleEditor.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        this.titleEditor.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Turning focusability off and on again drops focus from the editor when the
                // keyboard action fires. Returning false leaves the action to the default
                // handling.
                v.setFocusable(false);
                v.setFocusableInTouchMode(false);
                v.setFocusable(true);
                v.setFocusableInTouchMode(true);
                return false;
            }
        });
        this.titleEditor.setSingleLine(true);
        this.titleEditor.onDragEvent(null);
        return this.container;
    }

    /**
     * Runs at most once per page. Icons are added by async tasks, so when packageChanged is set,
     * the reindex and badge refresh here cover only the icons already in the list.
     */
    public void ensureLoaded() {
        if (!this.loaded) {
            loadAppsAsync();
            if (Home.packageChanged) {
                reindexIcons();
                refreshIconStates();
            }
            this.loaded = true;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    /**
     * Queues one task per stored item on AsyncTask.SERIAL_EXECUTOR, which runs them one at a time
     * in submission order. The resulting icons are therefore appended in appInfos order.
     * pendingIcon is inserted at slot 0 right away, before any task result is posted back, so the
     * loaded icons come after it.
     */
    public void loadAppsAsync() {
        if (!this.loaded) {
            computeLayout();
            for (int i = 0; i < this.appInfos.size(); i++) {
                AppItem appInfo = this.appInfos.get(i);
                new AddIconTask(this.appContext).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new AppItem[]{appInfo});
            }
            if (pendingIcon != null) {
                addIcon(pendingIcon, 0, false, true);
                pendingIcon = null;
            }
            this.loaded = true;
        }
    }

    public void computeLayout() {
        int gutter = Home.getScreenInfo().getPadding(false);
        // columnCount is set first because getColumnCount returns it, and the folder width and
        // height below depend on it.
        this.columnCount = folderMode ? 3 : 4;
        // A folder page is exactly 3 cells wide. A home page is the screen width minus the padding
        // on both sides, so a 1080 px screen with 40 px padding gives 1000 px. Either is as high as
        // its rows.
        this.fragmentWidth = folderMode ? Home.getScreenInfo().getCellWidth() * getColumnCount() : Home.getScreenInfo().getPageWidth() - (gutter * 2);
        // The column count also serves as the row count, so a home page is 4 cells high and a
        // folder page 3. With 250 px cells that is 1000 px and 750 px.
        this.fragmentHeight = Home.getScreenInfo().getCellHeight() * getColumnCount();
    }

    /**
     * Inflates one icon with the pager only as the source of layout params; it is not attached. It
     * is bound to the item, and its click, long-click and drop listeners and its context menu are
     * set up. The caller attaches it.
     */
    public IconLayout createIcon(AppItem appItem) {
        // Each folder created raises the counter that createFolder uses to number new folders.
        if (appItem.type == AppItem.TYPE_FOLDER)
            app.home.folderCounter++;
        IconLayout view = (IconLayout) this.inflater.inflate(R.layout.applicationnew, this.pager, false);
        view.setSize(Home.getScreenInfo().getCellWidth(), Home.getScreenInfo().getCellHeight());
        view.setIconFragment(this);
        view.fragmentManager = getFragmentManager();
        view.bind(appItem);
        view.setOnLongClickListener(new IconLongClickListener(this));
        view.setOnClickListener(new IconClickListener(this));
        view.setOnDragListener(new IconDropListener());
        registerForContextMenu(view);
        return view;
    }

    @Override
    public boolean isFolderPage() {
        return folderMode;
    }

    /**
     * Makes each icon's slot equal to its list index. Only icons whose slot changes get a new row
     * and column and are snapped into place without animation. Example: removing slot 1 of 4 icons
     * turns the old slots 2 and 3 into 1 and 2.
     */
    public void reindexIcons() {
        int i = 0;
        for (int j = 0; j < this.icons.size(); j++, i++) {
            IconLayout icon = this.icons.get(j);
            if (icon.appItem.positionInPage != i) {
                icon.appItem.positionInPage = i;
                icon.row = icon.appItem.positionInPage / columnCount;
                icon.column = icon.appItem.positionInPage % columnCount;
                // An icon that moves is always made visible again.
                icon.setVisibility(View.VISIBLE);
                positionIcon(icon);
            }
        }
    }

    @Override
    public void shiftIcons(int emptyPos, int pos) {
        // An index past the end does nothing. For example, after the last icon is removed, nothing
        // is left to shift.
        if (pos <= icons.size() - 1) {
            final IconLayout icon = this.icons.get(pos);
            icon.appItem.positionInPage = pos;
            icon.row = icon.appItem.positionInPage / columnCount;
            icon.column = icon.appItem.positionInPage % columnCount;
            if (pos < emptyPos) {
                animateShiftForward(icon, icon.row, icon.column, emptyPos, pos);
            } else {
                animateShiftBackward(icon, icon.row, icon.column, pos, emptyPos);
            }
        }
    }

    /**
     * Slides one icon to its grid cell in 125 ms and, while index < target - 1 and a next icon
     * exists, schedules the same step for index + 1. The chain therefore ends at target - 1.
     */
    private void animateShiftForward(View v, int row, int column, final int target, final int index) {
        IconLayout icon = (IconLayout) v;
        int gutter = Home.getScreenInfo().getPadding(false);
        int newX = gutter + (icon.iconWidth * column), newY = gutter + (icon.iconHeight * row);
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(v, "x", newX);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(v, "y", newY);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animator1, animator2);
        set.setDuration(125);
        Handler h = new Handler();
        final Runnable r = new Runnable() {
            public void run() {
                IconLayout nextIcon = icons.get(index + 1);
                nextIcon.appItem.positionInPage = index + 1;
                nextIcon.row = nextIcon.appItem.positionInPage / columnCount;
                nextIcon.column = nextIcon.appItem.positionInPage % columnCount;
                animateShiftForward(nextIcon, nextIcon.row, nextIcon.column, target, index + 1);
            }
        };
        // the next icon follows quickly on the same row, a bit later when it wraps to a new row
        if (index + 1 < icons.size()) {
            if (index < target - 1 && icons.get(index + 1).row == icons.get(index).row) {
                h.postDelayed(r, 10);
            } else {
                if (index < target - 1) {
                    h.postDelayed(r, 70);
                }
            }
        }
        set.start();
    }

    /**
     * Same slide as the forward chain, walking down the list. An icon whose row is past 3 is
     * parked off the right edge instead. Example: 4 columns, fragmentHeight 1000 and slot 17 give
     * row 4, x = fragmentWidth + 30 and y = padding + 750.
     */
    private void animateShiftBackward(View v, int row, int column, final int index, final int target) {
        IconLayout icon = (IconLayout) v;
        int gutter = Home.getScreenInfo().getPadding(false);
        int newX = gutter + (icon.iconWidth * column), newY = gutter + (icon.iconHeight * row);
        if (row > 3) {
            newX = fragmentWidth + 30;
            newY = gutter + (((row - 1) * fragmentHeight) / columnCount);
        }
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(v, "x", newX);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(v, "y", newY);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animator1, animator2);
        set.setDuration(125);
        Handler h = new Handler();
        final Runnable r = new Runnable() {
            public void run() {
                IconLayout nextIcon = icons.get(index - 1);
                nextIcon.appItem.positionInPage = index - 1;
                nextIcon.row = nextIcon.appItem.positionInPage / columnCount;
                nextIcon.column = nextIcon.appItem.positionInPage % columnCount;
                animateShiftBackward(nextIcon, nextIcon.row, nextIcon.column, index - 1, target);
            }
        };
        // The chain continues only while the next index is above target, so the icon at target
        // itself is not moved.
        if (index - 1 > target) {
            if (icons.get(index - 1).row == icons.get(index).row) {
                h.postDelayed(r, 10);
            } else {
                h.postDelayed(r, 70);
            }
        }
        set.start();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        appContext = activity.getApplicationContext();
    }

    @Override
    public int indexOfIcon(IconLayout icon) {
        int pos = -1;
        for (int i = 0; i < icons.size(); i++) {
            if (icons.get(i) == icon) {
                pos = i;
                break;
            }
        }
        return pos;
    }

    /**
     * Snaps the icon to its cell without animation. Example: padding 20 and cells of 250 x 300 put
     * row 1, column 2 at x 520, y 320.
     */
    public void positionIcon(IconLayout icon) {
        int gutter = Home.getScreenInfo().getPadding(false);
        int newX = gutter + (icon.column * icon.iconWidth),
                newY = gutter + (icon.row * icon.iconHeight);
        icon.setX(newX);
        icon.setY(newY);
    }

    @Override
    public void startIconDrag(IconLayout icon) {
        if (app.editMode) {
            if (this.isFolderPage() && !this.canDragIcons()) {
                // inside a closed folder the whole folder icon is dragged
                icon = (IconLayout) ((IconPageFragment) icon.getIconFragment()).pager.getParent().getParent().getParent().getParent();
            }
            icon.startEditAnimation();
            ClipData data = ClipData.newPlainText("", "");
            View.DragShadowBuilder shadow = new View.DragShadowBuilder(icon);
            MyApplication.getInstance().home.setSelectedIcon(icon);
            icon.startDrag(data, shadow, icon, 0);
            icon.getInnerWrapper().setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Adds two full-height edge strips, one on the left and one aligned right, with their width
     * chosen by getEdgeWidth(folderMode). Both share one EdgeScrollListener aimed at this page, so
     * dragging an icon onto either edge reaches it. The container must already exist.
     */
    public void addSpacers() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(Home.getScreenInfo().getEdgeWidth(folderMode), RelativeLayout.LayoutParams.MATCH_PARENT);
        this.leftSpacer = new View(this.appContext);
        this.leftSpacer.setLayoutParams(layoutParams);
        this.container.addView(this.leftSpacer);
        EdgeScrollListener scrollListener = new EdgeScrollListener();
        scrollListener.setTarget(this);
        this.leftSpacer.setOnDragListener(scrollListener);
        layoutParams = new RelativeLayout.LayoutParams(Home.getScreenInfo().getEdgeWidth(folderMode), RelativeLayout.LayoutParams.MATCH_PARENT);
        this.rightSpacer = new View(this.appContext);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        this.rightSpacer.setLayoutParams(layoutParams);
        this.container.addView(this.rightSpacer);
        this.rightSpacer.setOnDragListener(scrollListener);
    }

    /**
     * Restarts the edit animation on every icon.
     */
    public void refreshIcons() {
        for (int i = 0; i < this.icons.size(); i++) {
            IconLayout icon = this.icons.get(i);
            icon.startEditAnimation();
        }
    }

    /**
     * Opens a folder by zooming this page's container onto the folder icon. folderOpened makes
     * repeated calls do nothing until closeFolder resets it.
     */
    @Override
    public void openFolder(IconLayout icon) {
        if (!folderOpened) {
            folderOpened = true;
            int iconPos = icons.indexOf(icon);
            // hide the icon one row above the opened folder
            int index = iconPos - 4;
            if (index >= 0) {
                IconLayout oldIcon = icons.get(index);
                oldIcon.setVisibility(View.GONE);
            }
            MyApplication.getInstance().home.folderOpen = true;
            MyApplication.getInstance().home.openFolderIcon = icon;
            final TextView label = (TextView) icon.findViewById(R.id.label);
            // The folder icon's icon_container holds the folder's FolderLayout as its first child.
            openFolderPager = (FolderLayout) ((ViewGroup) icon.findViewById(R.id.icon_container)).getChildAt(0);
            openFolderIcon = icon;
            MyApplication.getInstance().home.openFolderLayout = openFolderPager;
            // Hides the label of the first app on the folder's first page, so the folder must hold
            // at least one app.
            IconLayout firstApp = openFolderPager.adapter.fragments.get(0).getApplications().get(0);
            TextView firstAppLabel = (TextView) firstApp.findViewById(R.id.label);
            firstAppLabel.setVisibility(View.GONE);
            int columnWidth = fragmentWidth / columnCount;
            // The zoom is the inverse of the folder's mini scale, so a folder drawn at scale 0.25
            // zooms the page by 4.
            float scaleX = 1.0f / openFolderPager.getScaleX(), scaleY = 1.0f / openFolderPager.getScaleY();
            float targetX = (columnWidth / 2) + icon.getX(),
                    targetY = icon.getY() + (icon.iconHeight - icon.contentHeight - icon.findViewById(R.id.label).getMeasuredHeight());
            // The title height is the editor's text size plus its vertical padding plus 30 px. It
            // is divided by the scale because it is applied before the zoom.
            int titleHeight = (int) ((titleEditor.getTextSize() + titleEditor.getPaddingTop() + titleEditor.getPaddingBottom()) + 30);
            targetY = targetY - (titleHeight / scaleY);
            final FolderLayout pagerObject = openFolderPager;
            container.setPivotX(0.0f);
            container.setPivotY(0.0f);
            // With the pivot at the top left, x moves the icon's column centre to mid-screen.
            // Example: scale 4, column 250 and icon x 500 give a centre of 625, and a 1000 px
            // container gives x = -2500 + 500 = -2000.
            targetX = ((-targetX) * scaleX) + (container.getWidth() / 2);
            ObjectAnimator animator1 = ObjectAnimator.ofFloat(this.container, "x", targetX);
            ObjectAnimator animator2 = ObjectAnimator.ofFloat(this.container, "y", -targetY * scaleY);
            ObjectAnimator animator3 = ObjectAnimator.ofFloat(this.container, "scaleX", scaleX);
            ObjectAnimator animator4 = ObjectAnimator.ofFloat(this.container, "scaleY", scaleY);
            AnimatorSet set = new AnimatorSet();
            set.playTogether(animator1, animator2, animator3, animator4);
            set.setDuration(325);
            set.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The title is added only when the big folder container is empty, so the title
                    // is never added twice. The editor is used in edit mode, and the plain label
                    // otherwise.
                    if (Home.bigFolderContainer.getChildCount() <= 0) {
                        View d;
                        if (!app.editMode) {
                            d = titleLabel;
                            Home.bigFolderContainer.addView(titleLabel);
                        } else {
                            d = titleEditor;
                            Home.bigFolderContainer.addView(titleEditor);
                        }
                        ObjectAnimator fade = ObjectAnimator.ofFloat(d, "alpha", 0.0f, 1.0f);
                        fade.setDuration(2000);
                        AnimatorSet fadeSet = new AnimatorSet();
                        fadeSet.play(fade);
                        fadeSet.setDuration(625);
                        fadeSet.start();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }
            });
            // The folder's own label is hidden while the folder is open.
            label.setVisibility(View.INVISIBLE);
            pagerObject.setCornerRadiusSmall();
            // Enabling paging lets the user swipe between the folder's pages and lets canDragIcons
            // return true on them.
            pagerObject.pager.pagingEnabled = true;
            set.start();
            titleLabel.setText(icon.appItem.title);
            titleEditor.setText(icon.appItem.title);
            pagerObject.setEditMode(true);
            // In edit mode, the spare new home page is discarded and the folder starts its drag
            // state with this icon.
            if (app.editMode) {
                app.home.discardNewPage(true);
                pagerObject.onIconDragStart(icon);
            }
            app.home.enterFolderMode();
        }
    }

    @Override
    public void closeFolder(final boolean remove) {
        if (folderOpened && this.openFolderPager != null) {
            folderOpened = false;
            MyApplication.getInstance().home.folderOpen = false;
            int iconPos = icons.indexOf(openFolderIcon);
            // Shows again the icon one row above the folder, using the same slot - 4 rule as
            // openFolder.
            int index = iconPos - 4;
            if (index >= 0) {
                IconLayout oldIcon = icons.get(index);
                oldIcon.setVisibility(View.VISIBLE);
            }
            ObjectAnimator animator1 = ObjectAnimator.ofFloat(this.container, "x", 0f);
            ObjectAnimator animator2 = ObjectAnimator.ofFloat(this.container, "y", 0f);
            ObjectAnimator animator3 = ObjectAnimator.ofFloat(this.container, "scaleX", 1f);
            ObjectAnimator animator4 = ObjectAnimator.ofFloat(this.container, "scaleY", 1f);
            final FolderLayout pagerObject = this.openFolderPager;
            AnimatorSet set = new AnimatorSet();
            set.playTogether(animator1, animator2, animator3, animator4);
            set.setDuration(325);
            set.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    openFolderPager.setCornerRadiusLarge();
                    // The folder goes back to its first page, so the closed icon shows that page.
                    openFolderPager.pager.setCurrentItem(0, true);
                    if (remove) {
                        removeIconAnimated(openFolderIcon);
                    } else {
                        openFolderIcon.innerWrapper.setVisibility(View.VISIBLE);
                        openFolderPager = null;
                    }
                    Home.bigFolderContainer.removeAllViews();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }
            });
            // The folder icon's label is reached through the folder pager's grandparent.
            TextView label = (TextView) ((View) openFolderPager.getParent().getParent()).findViewById(R.id.label);
            // An empty editor keeps the old title. Otherwise the typed text becomes both the label
            // and the item's title.
            if (titleEditor.getText().length() > 0) {
                titleEditor.clearComposingText();
                label.setText(titleEditor.getText());
                openFolderIcon.appItem.title = label.getText().toString();
            }
            label.setVisibility(View.VISIBLE);
            pagerObject.pager.pagingEnabled = false;
            pagerObject.indicator.setVisibility(View.VISIBLE);
            pagerObject.setEditMode(false);
            if (app.editMode) {
                pagerObject.onIconDragEnd();
                app.home.addNewPage(null, true);
            }
            app.home.exitFolderMode();
            Home.bigFolderContainer.removeAllViews();
            set.start();
        }
    }

    /**
     * Shrinks the icon to nothing over 225 ms, then removes it and closes the gap it leaves.
     * openFolderLayout is cleared first, so other code stops treating this icon's folder as the
     * open one.
     */
    public void removeIconAnimated(final IconLayout icon) {
        MyApplication.getInstance().home.openFolderLayout = null;
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(icon, "scaleX", 0.0f);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(icon, "scaleY", 0.0f);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animator1, animator2);
        set.setDuration(225);
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                int index = icons.indexOf(icon);

                icons.remove(icon);
                container.removeView(icon);
                icon.setIconFragment(null);
                icon.setOnDragListener(null);
                // Forward chain from the freed slot to the end. Example: a folder at slot 2 of 6
                // icons leaves 5, and shiftIcons(5, 2) slides slots 2, 3 and 4.
                shiftIcons(icons.size(), index);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        set.start();
    }

    /**
     * Hides every badge and, in edit mode, places each one again.
     */
    public void refreshIconStates() {
        for (int i = 0; i < this.icons.size(); i++) {
            IconLayout icon = this.icons.get(i);
            icon.hideBadge();
            if (app.editMode) {
                icon.positionBadge();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedState) {
        super.onSaveInstanceState(savedState);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle("Application");
        menu.add(0, v.getId(), 0, "Uninstall");
        boolean pkg = false;
        for (int i = 0; i < icons.size(); i++) {
            if (icons.get(i).getPackageName().equals(v.getTag(R.string.view_package))) {
                pendingUninstallPackage = icons.get(i).getPackageName();
                pkg = true;
                break;
            }
        }
        if (pkg == false) {
            pendingUninstallPackage = null;
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        if (pendingUninstallPackage != null) {
            // ACTION_DELETE with a package: URI asks the system to uninstall that package. The
            // selection is reported as handled even when no package was matched.
            startActivity(new Intent("android.intent.action.DELETE", Uri.fromParts("package", pendingUninstallPackage, null)));
        }
        return true;
    }

    @Override
    public List<IconLayout> getApplications() {
        return this.icons;
    }

    @Override
    public int getFragmentIndex() {
        return this.fragmentIndex;
    }

    @Override
    public int getFragmentWidth() {
        return this.fragmentWidth;
    }

    @Override
    public int getFragmentHeight() {
        return this.fragmentHeight;
    }

    @Override
    public boolean hasRoom() {
        return true;
    }

    @Override
    public boolean isHomePage() {
        return !this.folderMode;
    }

    @Override
    public IconLayout createFolder(ArrayList<IconLayout> folderAdd) {
        for (IconLayout icon : folderAdd) {
            if (icon.isFolder()) {
                return icon;
            }
        }
        Page page = new Page();
        AppItem folderItem = new AppItem();
        folderItem.type = AppItem.TYPE_FOLDER;
        // The id and title come from folderCounter, for example "Folder 3".
        folderItem.id = app.home.folderCounter;
        folderItem.title = "Folder " + app.home.folderCounter;
        folderItem.page = this.fragmentIndex;
        folderItem.children.add(page);
        folderItem.intent = "none";
        folderItem.className = "none";
        folderItem.icon = "none";
        folderItem.positionInPage = folderAdd.get(0).appItem.positionInPage;
        // A random number is appended, giving the folder its own packageName, because dropApp and
        // other lookups match icons by package.
        folderItem.packageName = folderItem.title + Math.random();
        
        // The second icon's old slot is read before the loop renumbers the selected icons.
        // shiftIcons later closes the gap from that slot.
        int index = folderAdd.get(1).appItem.positionInPage, i = 0;
        for (IconLayout icon : folderAdd) {
            icon.appItem.positionInPage = i++;
            icon.appItem.page = 0;
            page.apps.add(icon.appItem);
            // Home-page icons leave without a reindex, since the shift below closes the gap. Icons
            // from a folder page reindex that page, and the open folder is removed if it is now
            // empty.
            if (!icon.getIconFragment().isFolderPage()) {
                icon.getIconFragment().removeIcon(icon, false, true);
                continue;
            }
            icon.getIconFragment().removeIcon(icon, true, true);
            if (MyApplication.getInstance().home.openFolderLayout != null) {
                MyApplication.getInstance().home.openFolderLayout.removeIfEmpty();
            }
        }
        
        // createIcon raises folderCounter for a folder item, so the next folder gets the next
        // number.
        IconLayout folder = createIcon(folderItem);
        folder.setOnTouchListener(new IconTouchListener());
        addIcon(folder, folderItem.positionInPage, false, true);
        // Example: with icons at slots 1 and 5 on an 8-icon page, 6 icons remain and the folder
        // inserted at 1 makes 7. shiftIcons(7, 5) then slides list entries 5 and 6, while entries
        // 2 to 4 already match their slots.
        shiftIcons(icons.size(), index);
        folder.hideBadge();
        return folder;
    }

    @Override
    public int getColumnCount() {
        return this.columnCount;
    }

	@Override
	public boolean canDragIcons() {
		// Home pages are always active. Folder pages follow the flag on their pager, which
		// openFolder sets and closeFolder clears.
		return !this.isFolderPage() || this.pager.pagingEnabled;
	}

	@Override
	public boolean acceptsDrops() {
		return this.labelsVisible;
	}

	@Override
	public boolean isDock() {
		return false;
	}

    /**
     * One task per item. Its result is delivered to onPostExecute on the main thread, which passes
     * it to showIcon.
     */
    private class AddIconTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            return createIconInBackground((AppItem[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            showIcon((IconLayout) result);
        }

        public AddIconTask(Context context) {
        }

        /**
         * Runs on the task's worker thread and builds the icon. Appending it, fixing its slot,
         * attaching and positioning wait for showIcon on the main thread, the only one that
         * changes the icon list.
         */
        protected IconLayout createIconInBackground(AppItem... appItems) {
            AppItem appItem = appItems[0];
            IconLayout icon = createIcon(appItem);
            icon.setIconFragment(IconPageFragment.this);
            icon.setSize(Home.getScreenInfo().getCellWidth(), Home.getScreenInfo().getCellHeight());
            icon.appItem.page = fragmentIndex;
            return icon;
        }

        protected void showIcon(IconLayout icon) {
            super.onPostExecute(icon);
            // Appends at the end with slot equal to the new size minus 1, so the fourth icon gets
            // slot 3, which is row 0, column 3.
            icons.add(icon);
            icon.appItem.positionInPage = icons.size() - 1;
            icon.row = icon.appItem.positionInPage / columnCount;
            icon.column = icon.appItem.positionInPage % columnCount;
            container.addView(icon);
            // Any exception thrown while preparing the ad icon is caught, so positioning and the
            // touch listener below still run.
            try {
                // dynamic ad icons get the launcher's icon mask applied
                if (icon.appItem.intent.equals("dynamicad")) {
                    int iconWidth = icon.iconWidth;
                    int iconHeight = icon.iconHeight;
                    // The mask size is the smallest of the launcher icon dimension, the icon width
                    // and the icon height. For example, 192, 250 and 300 give 192.
                    int size = (int) Math.min(getResources().getDimension(R.dimen.launcher_app_icon_width),
                            Math.min(iconWidth, iconHeight));
                    Bitmap mask = BitmapFactory.decodeResource(getResources(), R.drawable.icon_mask);
                    Bitmap scaledMask;
                    // A mask that already has the right size is used as is. Otherwise a scaled
                    // copy is made and the decoded original is recycled.
                    if (size == mask.getWidth() && size == mask.getHeight()) {
                        scaledMask = mask;
                    } else {
                        scaledMask = Bitmap.createScaledBitmap(mask, size, size, true);
                        mask.recycle();
                    }
                    ((AppIconView) ((ViewGroup) icon.findViewById(R.id.icon_container)).getChildAt(0))
                            .loadAd(appContext, size, size, scaledMask);
                }
            } catch (Exception e) {
            }
            // Positioning comes after attaching, at the cell computed from the new slot.
            positionIcon(icon);
            icon.setOnTouchListener(new IconTouchListener());
            if (MyApplication.getInstance().editMode) {
                icon.hideBadge();
                icon.positionBadge();
            }
        }
    }
}
