/*
 * Tracks presses on icons and starts a drag once a finger has been down for 200 ms and then moves.
 * ACTION_DOWN starts a CountDownTimer that raises longPressed when it finishes. The first
 * ACTION_MOVE after that asks the icon's page to start the drag, and ACTION_UP cancels the timer.
 * While a folder is open, touches close it instead.
 */
package i9.goldbrick.i9launcher.launcher.listeners;

import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.View;

import i9.goldbrick.i9launcher.MyApplication;
import i9.goldbrick.i9launcher.launcher.IconLayout;
import i9.goldbrick.i9launcher.launcher.FolderPage;

public final class IconTouchListener implements View.OnTouchListener{
    /**
     * Set by pressTimer after 200 ms and cleared on each ACTION_DOWN.
     */
    boolean longPressed;

    /**
     * Ticks every 10 ms, but only onFinish does anything.
     */
    private CountDownTimer pressTimer = new CountDownTimer(200L, 10L) {
        public void onTick(long millisUntilFinished) {}

        public void onFinish() {
            IconTouchListener.this.longPressed = true;
        }
    };

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return handleTouch(view, event);
    }

    public boolean handleTouch(View view, MotionEvent event) {
        IconLayout iconLayout = (IconLayout) view;
        FolderPage currentPage = iconLayout.getIconFragment();
        // While a folder is open, touches outside it only close it and are consumed.
        if (!currentPage.canDragIcons() && MyApplication.getInstance().home.folderOpen) {
            MyApplication.getInstance().home.openFolderIcon.getIconFragment().closeFolder(false);
            return true;
        } else if (iconLayout.isFolder() && MyApplication.getInstance().home.folderOpen) {
            currentPage.closeFolder(false);
            return true;
        } else {
            // A down resets the flag and restarts the timer.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                this.longPressed = false;
                this.pressTimer.start();
            } else {
                // Moves before the timer finishes are consumed. After it finishes, the drag starts
                // and returning false leaves the event to the view.
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    if (this.longPressed) {
                        currentPage.startIconDrag(iconLayout);
                        return false;
                    }

                    return true;
                }

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    this.pressTimer.cancel();
                }
            }

            return false;
        }
    }
}
