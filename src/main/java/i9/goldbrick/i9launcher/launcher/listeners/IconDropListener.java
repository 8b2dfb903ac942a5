/*
 * Drag listener set on each icon: it reorders icons while another icon hovers over this one and
 * groups icons on a drop. Over an icon's edge zones, the dragged icon is moved next to it, across
 * pages if needed. Over the centre zone of a non-folder page, a faint drop-target background
 * appears. A drop with that hint showing adds the dragged icon to a folder target, or, on a home
 * page, makes a new folder from both icons. When the drag ends, any page holding more than 16
 * icons pushes the extra icons onto the following pages.
 */
package i9.goldbrick.i9launcher.launcher.listeners;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;

import i9.goldbrick.i9launcher.MyApplication;
import i9.goldbrick.i9launcher.R;
import i9.goldbrick.i9launcher.layout.AppItem;
import i9.goldbrick.i9launcher.launcher.FolderLayout;
import i9.goldbrick.i9launcher.launcher.FolderPage;
import i9.goldbrick.i9launcher.launcher.Home;
import i9.goldbrick.i9launcher.launcher.IconLayout;
import i9.goldbrick.i9launcher.launcher.IconPageFragment;

import java.util.ArrayList;

public class IconDropListener implements View.OnDragListener{
    /**
     * True after an edge move, until the pointer reaches the centre zone, exits, enters again or
     * drops. It stops the icon from moving again on every location event.
     */
    private boolean blockHover = false;
    /**
     * Set when the centre-zone background is drawn. onDrop reads it to choose between grouping and
     * a plain drop.
     */
    private boolean showingHint = false;

    @Override
    public boolean onDrag(View view, DragEvent event) {
        boolean result = true;

        // With darkTheme set, every event is accepted and nothing is done.
        if (MyApplication.getInstance().darkTheme) {
            result = true;
        } else if (!((IconLayout)view).getIconFragment().acceptsDrops()) {
            result = false;
        } else {
            switch (event.getAction()) {
                case DragEvent.ACTION_DRAG_STARTED:
                    hideOwnIcon(view, event);
                    break;
                case DragEvent.ACTION_DRAG_ENTERED:
                    onDragEntered(view, event);
                    break;
                case DragEvent.ACTION_DRAG_EXITED:
                    onDragExited(view, event);
                    break;
                case DragEvent.ACTION_DROP:
                    onDrop(view, event);
                    break;
                case DragEvent.ACTION_DRAG_ENDED:
                    onDragEnded(view, event);
                    break;
                case DragEvent.ACTION_DRAG_LOCATION:
                    onDragLocation(view, event);
                    break;
            }
        }

        return result;
    }

    /**
     * Each entry allows a new edge move and clears IconDragListener.dragActive, so a page listener
     * can move the icon again.
     */
    private void onDragEntered(View view, DragEvent event) {
        blockHover = false;
        IconDragListener.dragActive = false;
    }

    /**
     * Runs on each icon that listens to the drag. The dragged icon is shown again and, unless it
     * sits on a folder page that accepts no drops, its edit animation and badge are restored.
     */
    private void onDragEnded(View view, DragEvent event) {
        IconLayout dragIcon = MyApplication.getInstance().home.getSelectedIcon();
        dragIcon.getInnerWrapper().setVisibility(View.VISIBLE);

        if (dragIcon.getIconFragment() != null && !(dragIcon.getIconFragment().isFolderPage() && !dragIcon.getIconFragment().acceptsDrops())) {
            dragIcon.startEditAnimation();
            dragIcon.positionBadge();
        }

        view.setBackgroundDrawable(null);
        final FolderPage fragment = dragIcon.getIconFragment();

        // Only a page with more than 16 icons schedules the overflow pass, 100 ms later.
        if (fragment != null && fragment.getApplications().size() > 16) {
            int delay = 100;
            new Handler().postDelayed(new Runnable() {
                MyApplication app = MyApplication.getInstance();
                int index = fragment.getFragmentIndex();
                IconPageFragment current = (IconPageFragment)fragment;

                @Override
                public void run() {
                    // Push icons beyond the page capacity onto the following pages
                    while(current.icons.size() > 16) {
                        // The icon at index 16 moves to the front of the next page, which can then
                        // overflow in turn. Example: 17 icons on page 2 send one icon to page 3 at
                        // index 0, and if page 3 then holds 17, the loop goes on to page 4.
                        IconLayout iconLayout = current.icons.get(16);
                        iconLayout.setOnDragListener(null);
                        current.removeIcon(iconLayout, true, true);
                        index++;
                        IconPageFragment nextFragment = app.pageAdapter.fragments.get(index);
                        nextFragment.addIcon(iconLayout, 0, true, true);
                        nextFragment.refreshIconStates();
                        current = nextFragment;
                    }

                    return;
                }
            }, delay);
        }
    }

    /**
     * At drag start, the dragged icon's own view hides its inner wrapper, leaving an empty slot
     * while the drag shadow moves.
     */
    private void hideOwnIcon(View view, DragEvent event) {
        IconLayout iconLayout = MyApplication.getInstance().home.getSelectedIcon();

        if (view == iconLayout) {
            iconLayout.getInnerWrapper().clearAnimation();
            iconLayout.getInnerWrapper().setVisibility(View.INVISIBLE);
        }
    }

    private void onDragLocation(View view, DragEvent event) {
        IconLayout dragIcon = MyApplication.getInstance().home.getSelectedIcon();
        IconLayout dropIcon = (IconLayout)view;
        FolderPage fragment = dropIcon.getIconFragment();

        // A page that refuses icon drags closes the open folder and shows the dragged icon's label
        // again.
        if (!fragment.canDragIcons()) {
            MyApplication.getInstance().home.openFolderIcon.getIconFragment().closeFolder(false);
            dragIcon.findViewById(R.id.label).setVisibility(View.VISIBLE);
        }

        // Nothing moves right after an edge move, over the dragged icon itself, or when no icon is
        // selected.
        if (!blockHover && view != dragIcon && dragIcon != null) {
            FolderPage dropPage = dropIcon.getIconFragment();
            // A dragged folder is only reordered over home pages.
            if (dragIcon.isFolder() && !dropPage.isHomePage()) {
                return;
            }

            // An icon from a folder page over another page only reveals its label once
            // the pointer is below the icon area. It is never reordered there.
            if (dragIcon.getIconFragment().isFolderPage() && dragIcon.getIconFragment().acceptsDrops() && dragIcon.getIconFragment() != dropIcon.getIconFragment()) {
                if (event.getY() > dragIcon.iconHeight - dragIcon.findViewById(R.id.label).getMeasuredHeight()) {
                    dropIcon.getIconFragment().closeFolder(false);
                    dragIcon.findViewById(R.id.label).setVisibility(View.VISIBLE);
                }
                return;
            } else if (!dropPage.hasRoom() && dragIcon.getIconFragment().hasRoom()) {
                return;
            }

            // indexOfDrag holds the slot of the icon under the pointer, and indexOfHover the
            // dragged icon's slot on this page, or -1 when it is elsewhere.
            int indexOfDrag = dropPage.indexOfIcon(dropIcon);
            int indexOfHover = dropPage.indexOfIcon(dragIcon);
            int fromDragOnIndex = dragIcon.getIconFragment().indexOfIcon(dragIcon);

            if (indexOfDrag == -1) {
                return;
            }

            // A dragged icon from another page counts as slot 20, so the difference checks below
            // treat it as coming after the target.
            if (indexOfHover == -1) {
                indexOfHover = 20;
            }

            // fromDragOnIndex is kept at 1 or more because the shift below uses fromDragOnIndex -
            // 1.
            if (fromDragOnIndex < 1) {
                fromDragOnIndex = 1;
            }

            int columnCount = dropPage.getColumnCount();
            // The edge zones are iconWidth / columnCount wide. Example: iconWidth 200 with
            // columnCount 4 gives 50 px on each side.
            if (!blockHover && (event.getX() <= dragIcon.iconWidth / columnCount || event.getX() >= view.getWidth() - dragIcon.iconWidth / columnCount)) {
                // No move happens in the right-hand band when the dragged icon already sits just
                // after the target.
                if (!(event.getX() >= (view.getWidth() - ((dropPage.getFragmentWidth() / columnCount) - Home.getScreenInfo().getIconWidth()) * 2)) || indexOfDrag + 1 != indexOfHover) {
                    // The left edge with the dragged icon earlier on the page inserts before the
                    // target, clamped at 0. The right edge with the dragged icon later inserts
                    // after it. Example: dragged icon at slot 5 over the right edge of slot 2
                    // gives insertion slot 3.
                    if (event.getX() <= dragIcon.iconWidth / columnCount && (indexOfHover - indexOfDrag) < 0) {
                        indexOfDrag--;

                        if (indexOfDrag < 0) {
                            indexOfDrag = 0;
                        }
                    }

                    if ((indexOfHover - indexOfDrag) > 0 && event.getX() >= view.getWidth() - dragIcon.iconWidth / columnCount) {
                        indexOfDrag++;
                    }

                    FolderPage dragPage = dragIcon.getIconFragment();

                    // Move between pages: the icon is removed from its old page, which shifts from
                    // its end down to fromDragOnIndex - 1. The new page is recorded, the icon gets
                    // a fresh listener and is treated as sitting at the end of this page.
                    if (dropPage != dragPage) {
                        dragPage.removeIcon(dragIcon, false, true);
                        int indexOfReference = dragPage.getApplications().size();
                        dragPage.shiftIcons(indexOfReference, fromDragOnIndex - 1);
                        dragIcon.appItem.page = dropPage.getFragmentIndex();
                        indexOfHover = dropPage.getApplications().size();
                        dragIcon.setOnDragListener(new IconDropListener());

                        if (dragPage.isFolderPage()) {
                            MyApplication.getInstance().home.openFolderLayout.removeIfEmpty();
                        }
                    } else {
                        dragPage.removeIcon(dragIcon, false, false);
                    }

                    // The insertion slot is clamped to the last index after the removal.
                    if (indexOfDrag >= dropPage.getApplications().size()) {
                        indexOfDrag = dropPage.getApplications().size() - 1;
                    }

                    if (dropPage != dragPage) {
                        dropPage.addIcon(dragIcon, indexOfDrag, false, true);

                        if (dragIcon.isFolder()) {
                            ((FolderLayout)dragIcon.iconContainer.getChildAt(0)).animating = true;
                        }
                    } else {
                        dropPage.addIcon(dragIcon, indexOfDrag, false, false);
                    }

                    // Shifts icons between the insertion slot and the dragged icon's old slot,
                    // then blocks edge moves until blockHover is cleared.
                    dropPage.shiftIcons(indexOfDrag, indexOfHover);
                    blockHover = true;
                }
            } else {
                // The centre zone shows no hint on folder pages or while a folder is being
                // dragged.
                blockHover = false;

                if (dropPage.isFolderPage() || dragIcon.isFolder()) {
                    return;
                }

                // For a folder target, its FolderLayout is found inside the icon container.
                if (dropIcon.isFolder()) {
                    FolderLayout folderLayout = (FolderLayout)((ViewGroup)dropIcon.findViewById(R.id.icon_container)).getChildAt(0);

                    // The folder's last page is full
                    int apps = folderLayout.adapter.fragments.get(folderLayout.adapter.fragments.size() - 1).getApplications().size();
                    if (apps >= 9) {
                        showingHint = false;
                        return;
                    }
                }

                showingHint = true;
                // The hint is the drop-target shape at alpha 20 of 255, set as the icon's
                // background.
                Drawable drawable = dropPage.getResources().getDrawable(R.drawable.shape_droptarget);
                drawable.setAlpha(20);
                view.setBackgroundDrawable(drawable);
            }
        }
    }

    /**
     * Leaving an icon removes the hint and allows edge moves again.
     */
    private void onDragExited(View view, DragEvent event) {
        view.setBackgroundDrawable(null);
        blockHover = false;
        showingHint = false;
    }

    /**
     * With the hint showing, the icon either joins the folder or is grouped with the target on
     * home pages. Without the hint, the icon only resumes its animation.
     */
    private Boolean onDrop(View view, DragEvent event) {
        // The hint background is cleared first, whatever the outcome.
        view.setBackgroundDrawable(null);

        IconLayout dragIcon = MyApplication.getInstance().home.getSelectedIcon();
        Boolean result = true;

        // Dropping an icon on itself does nothing.
        if (view == dragIcon) {
            return true;
        }

        IconLayout dropIcon = (IconLayout)view;
        if (showingHint) {
            if (dropIcon.appItem.type == AppItem.TYPE_FOLDER) {
                // A folder dropped on a folder is ignored.
                if (dragIcon.appItem.type == AppItem.TYPE_FOLDER) {
                    return true;
                }

                // indexOfReference is the last slot of the target's page, taken before the
                // removal. indexToRemove is the dragged icon's slot on its own page.
                int indexOfReference = dropIcon.getIconFragment().getApplications().size() - 1;
                int indexToRemove = dragIcon.getIconFragment().indexOfIcon(dragIcon);

                if (dragIcon.getIconFragment().isFolderPage()) {
                    dragIcon.getIconFragment().removeIcon(dragIcon, true, true);
                } else {
                    dragIcon.getIconFragment().removeIcon(dragIcon, false, true);
                }

                int indexToAdd;
                // indexToAdd is the old slot clamped to the target page's last index. Example: old
                // slot 7 on a page that now holds 5 icons gives 4.
                if (indexToRemove > (dropIcon.getIconFragment().getApplications().size() - 1)) {
                    indexToAdd = dropIcon.getIconFragment().getApplications().size() - 1;
                } else {
                    indexToAdd = indexToRemove;
                }

                FolderLayout folderIcon = (FolderLayout)((ViewGroup)dropIcon.findViewById(R.id.icon_container)).getChildAt(0);
                // indexToRemove is reused as the index of the folder's last page.
                indexToRemove = folderIcon.adapter.fragments.size() - 1;
                int apps = folderIcon.adapter.fragments.get(folderIcon.adapter.fragments.size() - 1).getApplications().size();

                // The icon joins the folder's last page only while that page holds fewer than 9
                // icons.
                if (apps >= 9) {
                    return true;
                } else {
                    // The icon is added at index -1 and its label, animation and badge are hidden.
                    // The target's page then shifts icons between its old last slot and
                    // indexToAdd.
                    folderIcon.adapter.fragments.get(indexToRemove).addIcon(dragIcon, -1, true, true);
                    dragIcon.findViewById(R.id.label).setVisibility(View.INVISIBLE);
                    dragIcon.clearAnimation();
                    dragIcon.hideBadge();
                    dropIcon.getIconFragment().shiftIcons(indexOfReference, indexToAdd);

                    if (dropIcon.isFolder() && MyApplication.getInstance().home.openFolderLayout != null) {
                        MyApplication.getInstance().home.openFolderLayout.removeIfEmpty();
                    }
                }
            } else if (dropIcon.getIconFragment().isHomePage()) {
                // On a home page, the target icon and the dragged icon are grouped, with the
                // target first.
                ArrayList<IconLayout> selectedIcons = new ArrayList<IconLayout>();
                selectedIcons.add(dropIcon);
                selectedIcons.add(dragIcon);

                // Both icons lose their drop listeners before createFolder takes them.
                dropIcon.setOnDragListener(null);
                dragIcon.setOnDragListener(null);
                dropIcon.getIconFragment().createFolder(selectedIcons);
            }
        } else {
            // Without a hint, the drop only allows edge moves again and restarts the edit
            // animation.
            blockHover = false;
            dragIcon.startEditAnimation();
        }

        return result;
    }
}
