/*
 * Shows the dock's apps as a row of four equal slots and acts as the FolderPage for the dock in
 * drag and drop. reload clears the views, inflates one IconLayout per app of the saved layout's
 * first dock entry, attaches its listeners, and then lays the icons out. The icons list is the
 * single order that placement uses: layoutIcons, addIcon and removeIcon all turn list indexes into
 * x positions centered across the four slots. Drags start only while the application is in edit
 * mode, which startEditMode and stopEditMode show and hide on the icons.
 */
package i9.goldbrick.i9launcher.launcher;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.ClipData;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import i9.goldbrick.i9launcher.MyApplication;
import i9.goldbrick.i9launcher.R;
import i9.goldbrick.i9launcher.launcher.listeners.IconClickListener;
import i9.goldbrick.i9launcher.launcher.listeners.IconDragListener;
import i9.goldbrick.i9launcher.launcher.listeners.IconDropListener;
import i9.goldbrick.i9launcher.launcher.listeners.IconLongClickListener;
import i9.goldbrick.i9launcher.launcher.listeners.IconTouchListener;
import i9.goldbrick.i9launcher.layout.AppItem;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 
 * Layout for the docked icons
 *
 */
public class DockLayout extends RelativeLayout implements FolderPage {

    public boolean dragEnabled = true;
    private boolean canDragIcons = true;
    public boolean animating = true;
    /**
     * Dock icons in display order. An icon's index here is its slot, so every change to this list
     * needs a layoutIcons call or an explicit setX to move the views.
     */
    private List<IconLayout> icons;
    /**
     * Slot width set by buildIcons and used for every x position.
     */
    private int iconWidth;
    public ArrayList<AppItem> appItems = new ArrayList<AppItem>();
    private int iconHeight;

    public DockLayout(Context context) {
        super(context);
    }

    public DockLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DockLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Rebuilds the dock icons and lays them out
     */
    public void reload() {
    	
    	// Views are cleared first because buildIcons adds a fresh view for every app. Skipping
    	// this would leave the old icons on screen under the new ones.
    	removeAllViews();
        buildIcons(0, 0);
        layoutIcons();
    }

    /**
     * Inflates one icon per app of the saved dock and attaches the listeners
     */
    private void buildIcons(int x, int y) {
        // The dock is split into four equal slots, the same limit that hasRoom and getColumnCount
        // use.
        iconWidth = Home.getScreenInfo().getPageWidth() / 4;
        // Icons take 90% of the dock height resource, e.g. a 100 px dock gives 90 px icons.
        iconHeight = (int) (getResources().getDimension(R.dimen.dock_height) * 0.9);
        setClipChildren(false);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // appItems now refers to the saved dock's own app list.
        appItems = MyApplication.getInstance().getLayout().dock.get(0).apps;
        List<AppItem> items = appItems;
        icons = new LinkedList<>();
        int size = items.size();
        for (int index = 0; index < size; index++) {
            // Inflated without attaching, so the view can be sized and bound before addView places
            // it.
            IconLayout layout = (IconLayout) inflater.inflate(R.layout.applicationnew, this, false);
            layout.iconWidth = iconWidth;
            layout.iconHeight = iconHeight;
            // The image content is a square of the screen's icon width inside the wider slot.
            layout.contentWidth = layout.contentHeight = Home.getScreenInfo().getIconWidth();
            layout.setIconFragment(this);
            // bind builds the content from the sizes and host set just above, so those assignments
            // must come first.
            layout.bind(items.get(index));
            addView(layout);
            icons.add(layout);
            layout.setOnLongClickListener(new IconLongClickListener(this));
            layout.setOnClickListener(new IconClickListener(null));
            layout.setOnDragListener(new IconDropListener());
            layout.setOnTouchListener(new IconTouchListener());
        }
        // Touches on empty dock space are always consumed. When icon dragging is off and a folder
        // is open, a touch closes that folder.
        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (!DockLayout.this.canDragIcons() && MyApplication.getInstance().home.folderOpen) {
                    MyApplication.getInstance().home.openFolderIcon.getIconFragment().closeFolder(false);
                }
                return true;
            }
        });
        setTag(this);
        setOnDragListener(new IconDragListener());
    }

    /**
     * Moves the icons to their places, centered horizontally in the dock
     */
    public void layoutIcons() {
        // The row is centered: with a 1080 px page, iconWidth is 270, and three icons give offset
        // (1080 - 810) / 2 = 135 and x values 135, 405 and 675. Four icons give offset 0.
        int offset = (iconWidth * 4 - iconWidth * icons.size()) / 2;
        for (int index = 0; index < icons.size(); index++) {
            // Y is reset at once, while x animates over 225 ms from wherever the icon is now, so
            // icons slide sideways into their slots.
            icons.get(index).setY(0.0F);
            ObjectAnimator animator = ObjectAnimator.ofFloat(icons.get(index), "x", iconWidth * index + offset);
            AnimatorSet set = new AnimatorSet();
            set.play(animator);
            set.setDuration(225L);
            set.start();
        }
    }

    /**
     * Starts the edit animation and shows the delete badges of all icons
     */
    public void startEditMode(IconLayout layout) {
        for (int index = 0; index < icons.size(); index++) {
            IconLayout icon = icons.get(index);
            // Each icon starts its edit animation, shows its delete badge and gets a fresh touch
            // listener.
            icon.startEditAnimation();
            icon.positionBadge();
            icon.setOnTouchListener(new IconTouchListener());
        }
    }

    /**
     * Hides the delete badges and shows all icons again
     */
    public void stopEditMode() {
        for (int index = 0; index < icons.size(); index++) {
            IconLayout layout = icons.get(index);
            layout.hideBadge();
            // Icons hidden while they were dragged become visible again here.
            layout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void startIconDrag(IconLayout layout) {
        // Outside edit mode the call does nothing.
        if (MyApplication.getInstance().editMode) {
            layout.hideBadge();
            ClipData data = ClipData.newPlainText("", "");
            View.DragShadowBuilder builder = new View.DragShadowBuilder(layout);
            // The icon is marked selected before the drag begins. It is also passed as the drag's
            // local state, so drop listeners can reach it from the drag event. The clip data is
            // only empty text.
            MyApplication.getInstance().home.setSelectedIcon(layout);
            layout.startDrag(data, builder, layout, 0);
        }
    }

    @Override
    public int indexOfIcon(IconLayout layout) {
        // Matches by identity, not equals, and returns -1 when the icon isn't in the dock.
        for (int index = 0; index < icons.size(); index++) {
            if (icons.get(index) == layout) {
                return index;
            }
        }
        return -1;
    }

    @Override
    public List<IconLayout> getApplications() {
        // The live list is returned, not a copy, so a caller that edits it changes the dock's
        // order directly.
        return icons;
    }

    @Override
    public int getFragmentIndex() {
        return -1;
    }

    @Override
    public int getFragmentWidth() {
        return getWidth();
    }

    @Override
    public int getFragmentHeight() {
        return getHeight();
    }

    public RelativeLayout getContainer() {
        return this;
    }

    @Override
    public void shiftIcons(int emptyPos, int pos) {
        // The dock keeps no gaps between icons, so rather than moving icons between the two
        // positions it lays out the whole row again from the list order.
        layoutIcons();
    }

    @Override
    public void removeIcon(IconLayout layout, Boolean reindex, boolean removeFromParent) {
        // Regardless of the flags, the view is detached, dropped from the list and unlinked from
        // this host, and the remaining icons slide together.
        removeView(layout);
        icons.remove(layout);
        layout.setIconFragment(null);
        layoutIcons();
    }

    @Override
    public void addIcon(IconLayout layout, int position, Boolean reindex, boolean addToParent) {
        // position must lie between 0 and the current size, or List.add throws
        // IndexOutOfBoundsException.
        icons.add(position, layout);
        // The x uses the new count, so the icon appears in its final slot. With iconWidth 270, two
        // icons already present and position 1: offset (1080 - 810) / 2 = 135, so x = 135 + 270 =
        // 405. Other icons keep their x until layoutIcons runs.
        layout.setX((iconWidth * 4 - iconWidth * icons.size()) / 2 + iconWidth * position);
        // In edit mode the incoming icon is resized to the dock's slot size and its badge is
        // repositioned for that size.
        if (MyApplication.getInstance().editMode) {
            layout.iconWidth = iconWidth;
            layout.iconHeight = iconHeight;
            layout.setLayoutParams(new RelativeLayout.LayoutParams(layout.iconWidth, layout.iconHeight));
            layout.positionBadge();
            layout.setIconFragment(this);
        }
        addView(layout);
        layout.setIconFragment(this);
    }

    @Override
    public void openFolder(IconLayout layout) {}

    @Override
    public void closeFolder(boolean remove) {}

    @Override
    public boolean hasRoom() {
        // Room remains only while fewer than four icons are docked, matching the four columns
        // reported below.
        return icons.size() < 4;
    }

    @Override
    public boolean isHomePage() {
        return false;
    }

    @Override
    public IconLayout createFolder(ArrayList<IconLayout> list) {
        return null;
    }

    @Override
    public boolean isFolderPage() {
        return false;
    }

    @Override
    public int getColumnCount() {
        return 4;
    }

    @Override
    public boolean acceptsDrops() {
        return true;
    }

    @Override
    public boolean canDragIcons() {
        return canDragIcons;
    }

    public void setCanDragIcons(boolean canDragIcons) {
        this.canDragIcons = canDragIcons;
    }

    @Override
    public boolean isDock() {
        return true;
    }

    @Override
    public boolean isVisible() {
        return getVisibility() == View.VISIBLE;
    }

    /**
     * Shrinks the icon of the given app away and removes it from the dock
     */
    public void removeApp(AppItem appItem) {
        int index = 0;
        while (index < icons.size()) {
            // Icons are matched by package name. Only the first match is removed, and nothing
            // happens if none matches.
            if (!icons.get(index).appItem.packageName.equals(appItem.packageName)) {
                index++;
                continue;
            }
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(icons.get(index), "scaleX", 0.0F);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(icons.get(index), "scaleY", 0.0F);
            AnimatorSet set = new AnimatorSet();
            set.playTogether(scaleX, scaleY);
            // Both scales shrink to zero together over 200 ms. The icon stays in the list and on
            // screen until the animation ends.
            set.setDuration(200L);
            // The icon itself is kept, so it is the one removed when the animation ends even if the
            // icons list changes in the 200 ms the animation runs.
            final IconLayout removedIcon = icons.get(index);
            set.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {}

                @Override
                public void onAnimationRepeat(Animator animator) {}

                @Override
                public void onAnimationEnd(Animator animator) {
                    DockLayout.this.removeIcon(removedIcon, false, true);
                    DockLayout.this.layoutIcons();
                }

                @Override
                public void onAnimationCancel(Animator animator) {}
            });
            set.start();
            break;
        }
    }
}
