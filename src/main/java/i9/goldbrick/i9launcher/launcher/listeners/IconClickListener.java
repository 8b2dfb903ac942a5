/*
 * Handles taps on launcher icons. A tap opens a folder, or, outside edit mode, launches the icon's
 * intent, falling back to a message for non-app items whose intent carries a type extra. The
 * clicked icon comes from the view's tag, and the owning page is resolved from the home pager when
 * none was given.
 */
package i9.goldbrick.i9launcher.launcher.listeners;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import i9.goldbrick.i9launcher.MyApplication;
import i9.goldbrick.i9launcher.R;
import i9.goldbrick.i9launcher.layout.AppItem;
import i9.goldbrick.i9launcher.launcher.Home;
import i9.goldbrick.i9launcher.launcher.IconLayout;
import i9.goldbrick.i9launcher.launcher.IconPageFragment;

import java.util.Random;

public class IconClickListener  implements View.OnClickListener{
    private IconPageFragment owner;

    public IconClickListener(IconPageFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view){
        // A null owner is replaced by the fragment of the page the home pager shows now, and that
        // page is kept for later clicks.
        if (owner == null) {
            owner = MyApplication.getInstance().pageAdapter.fragments.get(Home.pager.getCurrentItem());
        }

        // Clicks do nothing while the owner's ready flag is set.
        if (owner.ready) {
            return;
        }

        // The IconLayout is read from the view's tag keyed by R.string.view_appinfo, not taken
        // from the view itself.
        IconLayout iconLayout = (IconLayout)view.getTag(R.string.view_appinfo);
        MyApplication instance = MyApplication.getInstance();

        // For a folder page that accepts no drops, the click goes to the icon four view levels above
        // the page's pager. This depends on that exact nesting.
        if (iconLayout.getIconFragment().isFolderPage() && !iconLayout.getIconFragment().acceptsDrops()) {
            IconPageFragment fragment = (IconPageFragment) iconLayout.getIconFragment();
            iconLayout = (IconLayout) fragment.pager.getParent().getParent().getParent().getParent();
            iconLayout.getIconFragment().openFolder(iconLayout);
        } else if (iconLayout.appItem.type != AppItem.TYPE_FOLDER) {
            // Outside edit mode, a non-folder icon first tries its launch intent. In edit mode the
            // click does nothing.
            if (!instance.editMode) {
                String randomIcon = null;
                Intent intent;

                if (iconLayout.launchIntent != null) {
                    intent = iconLayout.launchIntent;
                    String action = intent.getAction();

                    // An intent with this action is not started here. It goes on to the type-extra
                    // check below.
                    if (!action.equals("android.intent.action.SHOW_CUSTOM_AD")) {
                        // A successful start ends the click. If startActivity throws, the
                        // exception is swallowed and the type-extra handling below runs instead.
                        try {
                            owner.startActivity(iconLayout.launchIntent);
                            return;
                        } catch (Exception e) {
                            // do nothing
                        }
                    }
                }

                intent = iconLayout.launchIntent;
                if (intent != null) {
                    // The "type" extra chooses the fallback. A value other than "random" shows a
                    // toast for items that are not apps.
                    randomIcon = intent.getStringExtra("type");
                }

                if (randomIcon != null && !"random".equals(randomIcon)) {
                    if (iconLayout.appItem.type != AppItem.TYPE_APP) {
                        Toast.makeText(owner.getActivity(), "Can't uninstall " + iconLayout.appItem.title, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    String[] icons = { "mobilecore", "startapp", "adcolony" };
                    Random randomGenerator = new Random();
                    randomIcon = icons[randomGenerator.nextInt(icons.length)];
                }
            }
        } else {
            // A folder icon on a normal page, or on a folder page that accepts drops, opens its
            // own folder.
            iconLayout.getIconFragment().openFolder(iconLayout);
        }
    }
}
