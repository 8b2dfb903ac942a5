package i9.goldbrick.i9launcher.launcher.listeners;

import android.view.View;
import android.widget.EditText;

import i9.goldbrick.i9launcher.MyApplication;
import i9.goldbrick.i9launcher.launcher.FolderLayout;
import i9.goldbrick.i9launcher.launcher.FolderPage;
import i9.goldbrick.i9launcher.launcher.Home;
import i9.goldbrick.i9launcher.launcher.IconLayout;
import i9.goldbrick.i9launcher.launcher.IconPageFragment;

/**
 * A long press outside edit mode turns it on. It always consumes the press.
 */
public class IconLongClickListener implements View.OnLongClickListener{
    /**
     * Static: the last long-pressed icon, shared across listeners.
     */
    public static IconLayout pressedLayout;

    /**
     * The argument is not kept.
     */
    public IconLongClickListener(FolderPage folderPage) {}

    @Override
    public boolean onLongClick(View view) {
        if (!MyApplication.getInstance().editMode) {
            IconLayout iconLayout = (IconLayout)view;
            pressedLayout = iconLayout;

            // Icons on a folder page that accepts drops are handed to the FolderLayout that owns the
            // pager. The title editor of the icon four levels up is moved into the big folder
            // container.
            if (!iconLayout.getIconFragment().isFolderPage() || !iconLayout.getIconFragment().acceptsDrops()) {
                MyApplication.getInstance().home.addNewPage(iconLayout, false);
            } else {
                FolderLayout folderLayout = (FolderLayout)((IconPageFragment)iconLayout.getIconFragment()).pager.getParent();
                folderLayout.onIconDragStart(iconLayout);
                IconLayout parentLayout = (IconLayout)((IconPageFragment)iconLayout.getIconFragment()).pager.getParent().getParent().getParent().getParent();
                EditText editText = ((IconPageFragment)parentLayout.getIconFragment()).titleEditor;
                editText.setText(((IconPageFragment)parentLayout.getIconFragment()).titleEditor.getText());
                // Cleared first so the container holds only the editor.
                Home.bigFolderContainer.removeAllViews();
                Home.bigFolderContainer.addView(editText);
            }
        }

        return true;
    }
}
