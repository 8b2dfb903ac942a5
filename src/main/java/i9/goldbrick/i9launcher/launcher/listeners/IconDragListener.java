/*
 * Drag listener for whole icon pages, whose page object is the view's tag. It moves the selected
 * icon when the pointer reaches the empty area after the page's last occupied cell. On
 * ACTION_DRAG_LOCATION and ACTION_DROP, reorderOnDrag takes the icon off its source page, closes
 * the gap there, adds it at the end of this page and sets the static dragActive so later events
 * skip the move. On a drop, settleDrop then animates the icon into its cell or places it on the
 * dock. IconDropListener clears dragActive too, so both listeners share that flag.
 */
package i9.goldbrick.i9launcher.launcher.listeners;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.DragEvent;
import android.view.View;

import i9.goldbrick.i9launcher.MyApplication;
import i9.goldbrick.i9launcher.R;
import i9.goldbrick.i9launcher.launcher.FolderPage;
import i9.goldbrick.i9launcher.launcher.FolderLayout;
import i9.goldbrick.i9launcher.launcher.Home;
import i9.goldbrick.i9launcher.launcher.IconLayout;

public class IconDragListener implements View.OnDragListener{
    /**
     * Page padding from the screen info. reorderOnDrag sets it before its hit test, and settleDrop
     * reuses the stored value. It stays 0 until reorderOnDrag first gets that far.
     */
    int topOffset;
    /**
     * Set once reorderOnDrag has moved an icon. It is cleared on drag start, exit and end, after a
     * drop, and by IconDropListener when the drag enters an icon.
     */
    public static boolean dragActive = false;
    boolean dropPending = false;

    /**
     * Returns false when the icon was moved or the page is a folder page that accepts no drops,
     * and true otherwise. onDrag ignores the value.
     */
    private boolean reorderOnDrag(View view, DragEvent event) {
        boolean result = false;

        IconLayout iconLayout = MyApplication.getInstance().home.getSelectedIcon();
        final FolderPage fragment = (FolderPage)view.getTag();

        // While a folder is open, only a folder page takes the icon here.
        if (MyApplication.getInstance().home.folderOpen && !fragment.isFolderPage()) {
            result = true;
        } else {
            // If the page refuses icon drags, the open folder is closed and the dragged icon's
            // label is shown again before any placement.
            if (!fragment.canDragIcons()) {
                MyApplication.getInstance().home.openFolderIcon.getIconFragment().closeFolder(false);
                iconLayout.findViewById(R.id.label).setVisibility(View.VISIBLE);
            }

            if (!fragment.isFolderPage() || fragment.acceptsDrops()) {
                int columnCount = fragment.getColumnCount();
                // Slot of the dragged icon on this page, or -1 when it lives on another page. It
                // is reset below for moves between pages.
                int indexOfDragged = fragment.indexOfIcon(iconLayout);
                FolderPage sourcePage = iconLayout.getIconFragment();

                // An icon dragged out of a folder page that accepts drops is never pulled into a
                // different page that is not a folder page.
                if (sourcePage.isFolderPage() && sourcePage.acceptsDrops() && sourcePage != fragment && !fragment.isFolderPage()) {
                    fragment.closeFolder(false);
                    result = true;
                } else {
                    topOffset = Home.getScreenInfo().getPadding(false);
                    // x and y are the top-left of the last occupied cell, in integer maths before
                    // the float conversion. Example: 7 apps, columnCount 4, width 400 gives index
                    // 6, column 6 % 4 = 2, so x = topOffset + 200. On an empty page, size - 1 is
                    // -1, which gives column -1 and row 0.
                    float x = (topOffset + (fragment.getApplications().size() - 1) % columnCount * fragment.getFragmentWidth() / columnCount);
                    float y = topOffset + (fragment.getApplications().size() - 1) / columnCount * fragment.getFragmentHeight() / columnCount;

                    // A pointer above the last occupied row, or inside the last occupied cell, is
                    // over existing icons, and IconDropListener handles those. Only the empty tail
                    // of the page triggers a move.
                    if (event.getY() < y) {
                        result = true;
                    } else if (event.getX() < (x + fragment.getFragmentWidth() / columnCount) && event.getY() < y + (fragment.getFragmentHeight() / columnCount)) {
                        result = true;
                    } else {
                        // Move between pages: the icon is removed from its source, the source
                        // shifts from its end back to the old index to close the gap, the new page
                        // number is recorded and the icon gets a fresh IconDropListener.
                        if (fragment != sourcePage) {
                            int indexOfReference = sourcePage.indexOfIcon(iconLayout);
                            sourcePage.removeIcon(iconLayout, false, true);
                            sourcePage.shiftIcons(sourcePage.getApplications().size(), indexOfReference);
                            iconLayout.appItem.page = fragment.getFragmentIndex();
                            iconLayout.setOnDragListener(new IconDropListener());
                            // The shift below starts from the end of the target page, clamped to 0
                            // when the page is empty.
                            indexOfDragged = fragment.getApplications().size() - 1;

                            if (indexOfDragged < 0) {
                                indexOfDragged = 0;
                            }

                            // Once the icon has left a folder page, the open folder layout is told
                            // to remove itself if it is empty.
                            if (sourcePage.isFolderPage()) {
                                MyApplication.getInstance().home.openFolderLayout.removeIfEmpty();
                            }
                        } else {
                            // On the same page the icon is removed and re-added at the end, so it
                            // moves to the last slot.
                            fragment.removeIcon(iconLayout, false, false);
                        }

                        // The insertion index is the page size after the removal, that is, the end
                        // of the page.
                        int indexOfReference = fragment.getApplications().size();

                        if (fragment != sourcePage) {
                            if (!fragment.isHomePage() && !fragment.isFolderPage()) {
                                // A quarter of the screen width is one column. A drop in the
                                // leftmost column of the dock inserts at the front.
                                int iconWidth = Home.getScreenInfo().getPageWidth() / 4;

                                if (event.getX() < iconWidth) {
                                    indexOfReference = 0;
                                }
                            }

                            // Adds between pages pass true as the last flag and adds on the same
                            // page pass false, matching the removeIcon calls above.
                            fragment.addIcon(iconLayout, indexOfReference, false, true);

                            // A folder icon that moved to another page has its FolderLayout marked
                            // as animating.
                            if (iconLayout.isFolder()) {
                                ((FolderLayout)iconLayout.iconContainer.getChildAt(0)).animating = true;
                            }
                        } else {
                            fragment.addIcon(iconLayout, indexOfReference, false, false);
                        }

                        // Shifts icons between the insertion slot and the dragged icon's old slot.
                        // dragActive then blocks repeat moves until an exit, end or drop clears
                        // it.
                        fragment.shiftIcons(indexOfReference, indexOfDragged);
                        dragActive = true;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Repeats the last-cell test with the stored topOffset and returns early for drops over
     * occupied cells. Otherwise the target is the top-left of the last occupied cell.
     */
    public boolean settleDrop(View view, DragEvent event){
        FolderPage fragment = (FolderPage)view.getTag();
        int columnCount = fragment.getColumnCount();
        IconLayout iconLayout = MyApplication.getInstance().home.getSelectedIcon();

        float x = (topOffset + (fragment.getApplications().size() - 1) % columnCount * fragment.getFragmentWidth() / columnCount);
        float y = topOffset + (fragment.getApplications().size() - 1) / columnCount * fragment.getFragmentHeight() / columnCount;
        float targetX;
        float targetY;

        if (event.getY() < y) {
            return true;
        } else if (event.getX() < (x + fragment.getFragmentWidth() / columnCount) && event.getY() < (y + fragment.getFragmentHeight() / columnCount)) {
            return true;
        } else {
            // targetX and targetY use the same formula as x and y above.
            targetX = topOffset + (fragment.getApplications().size() - 1) % columnCount * fragment.getFragmentWidth() / columnCount;
            targetY = topOffset + (fragment.getApplications().size() - 1) / columnCount * fragment.getFragmentHeight() / columnCount;
        }

        if (fragment.isDock()) {
            int iconWidth = Home.getScreenInfo().getPageWidth() / 4;
            // The dock centres its icons in a single row
            int dockOffset = iconWidth * 4 - (fragment.getApplications().size() * iconWidth);
            // Example: 3 dock icons with iconWidth 100 give dockOffset 400 - 300 = 100, so the
            // icon at index 2 goes to 50 + 200 = 250. If the icon is not on the dock, indexOf
            // returns -1.
            targetX = dockOffset / 2 + fragment.getApplications().indexOf(MyApplication.getInstance().home.getSelectedIcon()) * iconWidth;

            FolderPage sourcePage = iconLayout.getIconFragment();
            int indexOfReference = fragment.getApplications().size();

            // An icon from another page goes onto the dock with no animation. It is inserted at
            // the front when dropped in the first quarter of the width, and at the end otherwise.
            if (fragment != sourcePage) {
                int indexOfDragged = sourcePage.indexOfIcon(iconLayout);
                int indexOnPage = fragment.indexOfIcon(iconLayout);
                sourcePage.removeIcon(iconLayout, false, true);
                sourcePage.shiftIcons(sourcePage.getApplications().size(), indexOfDragged);
                iconLayout.setOnDragListener(new IconDropListener());

                if (event.getX() < iconWidth) {
                    indexOfReference = 0;
                }

                fragment.addIcon(iconLayout, indexOfReference, false, true);
                fragment.shiftIcons(indexOfReference, indexOnPage);
                return true;
            } else {
                // A dock drop from the same page animates to the top row, y 0.
                targetY = 0.0f;
            }
        } else {
            // On a normal page, an icon from another page is moved to the end with no animation.
            // dragToIndex is its slot on this page before the move, clamped to 0 when it was not
            // there.
            FolderPage fromFragment = iconLayout.getIconFragment();
            int toIndex = fragment.getApplications().size();

            if (fragment != fromFragment) {
                int dragFromIndex = fromFragment.indexOfIcon(iconLayout);
                int dragToIndex = fragment.indexOfIcon(iconLayout);
                fromFragment.removeIcon(iconLayout, false, true);
                fromFragment.shiftIcons(fromFragment.getApplications().size(), dragFromIndex);
                iconLayout.setOnDragListener(new IconDropListener());

                if (dragToIndex < 0) {
                    dragToIndex = 0;
                }

                fragment.addIcon(iconLayout, toIndex, false, true);
                fragment.shiftIcons(toIndex, dragToIndex);

                if (fromFragment.isFolderPage()) {
                    MyApplication.getInstance().home.openFolderLayout.removeIfEmpty();
                }
                return true;
            }
        }

        // The icon starts at the drop point, slides to the target cell in 175 ms and resumes its
        // edit animation.
        iconLayout.setX(event.getX());
        iconLayout.setY(event.getY());
        ObjectAnimator anim1 = ObjectAnimator.ofFloat(iconLayout, "x", targetX);
        ObjectAnimator anim2 = ObjectAnimator.ofFloat(iconLayout, "y", targetY);
        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(anim1, anim2);
        animSet.setDuration(175);
        animSet.addListener(new Animator.AnimatorListener() {
            @Override public void onAnimationStart(Animator animation) {}
            @Override public void onAnimationRepeat(Animator animation) {}
            @Override public void onAnimationEnd(Animator animation) {}
            @Override public void onAnimationCancel(Animator animation) {}
        });
        animSet.start();
        iconLayout.startEditAnimation();

        return true;
    }

    /**
     * A page that accepts no drops refuses the drag. While a folder icon is dragged, pages that
     * are not home pages take the events but do nothing.
     */
    @Override
    public boolean onDrag(View view, DragEvent event) {
        boolean result = true;
        FolderPage fragment = (FolderPage)view.getTag();

        // Returning false here on ACTION_DRAG_STARTED stops further events for this drag on a page
        // that accepts no drops.
        if (!fragment.acceptsDrops()) {
            result = false;
        } else if (MyApplication.getInstance().home.getSelectedIcon().isFolder() && !fragment.isHomePage()) {
            result = true;
        } else {
            switch (event.getAction()) {
                case DragEvent.ACTION_DRAG_STARTED:
                    dragActive = false;
                    break;
                case DragEvent.ACTION_DRAG_EXITED:
                    dragActive = false;
                    break;
                // If the icon was not already moved, the drop runs reorderOnDrag first, so
                // settleDrop finds the icon on this page.
                case DragEvent.ACTION_DROP:
                    if (!dragActive) {
                        this.reorderOnDrag(view, event);
                    }

                    settleDrop(view, event);
                    dragActive = false;
                    break;
                case DragEvent.ACTION_DRAG_ENDED:
                    dragActive = false;
                    break;
                // The icon moves at most once while dragActive stays set.
                case DragEvent.ACTION_DRAG_LOCATION:
                    if (!dragActive) {
                        this.reorderOnDrag(view, event);
                    }
            }
        }

        return result;
    }
}
