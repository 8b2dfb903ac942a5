package i9.goldbrick.i9launcher.launcher.listeners;

import android.os.Handler;
import android.view.DragEvent;
import android.view.View;

import i9.goldbrick.i9launcher.MyApplication;
import i9.goldbrick.i9launcher.launcher.IconPageFragment;

/**
 * Listener for the edge spacers. Staying 600 ms over a spacer scrolls one page toward it, and
 * leaving, dropping or ending the drag cancels the scroll.
 */
public class EdgeScrollListener  implements View.OnDragListener {
    private IconPageFragment target;
    final Handler handler = new Handler();

    /**
     * Must be called before any drag reaches this listener, because onDrag reads target.
     */
    public void setTarget(IconPageFragment target) {
        this.target = target;
    }

    public boolean onDrag(View view, DragEvent event) {
        // scrollBack scrolls by -1 and scrollForward by +1. They use the home pager unless a folder
        // is open or the page is a folder page; otherwise they use openFolderLayout when it exists.
        final Runnable scrollBack = new Runnable() {
            public void run() {
                if (!MyApplication.getInstance().home.folderOpen) {
                    if (!EdgeScrollListener.this.target.folderMode) {
                        MyApplication.getInstance().home.scrollPage(-1);
                        return;
                    }
                }

                if (MyApplication.getInstance().home.openFolderLayout != null) {
                    MyApplication.getInstance().home.openFolderLayout.scrollBy(-1);
                }
            }
        };

        final Runnable scrollForward = new Runnable() {
            public void run() {
                if (!MyApplication.getInstance().home.folderOpen) {
                    if (!EdgeScrollListener.this.target.folderMode) {
                        MyApplication.getInstance().home.scrollPage(1);
                        return;
                    }
                }

                if (MyApplication.getInstance().home.openFolderLayout != null) {
                    MyApplication.getInstance().home.openFolderLayout.scrollBy(1);
                }
            }
        };

        switch(event.getAction())
        {
            case DragEvent.ACTION_DRAG_EXITED:
            case DragEvent.ACTION_DROP:
            case DragEvent.ACTION_DRAG_ENDED:
                // Drops every pending scroll in both directions, since null matches all callbacks
                // on this handler.
                this.handler.removeCallbacksAndMessages(null);
                break;/// Stopping scrolling
            case DragEvent.ACTION_DRAG_ENTERED:
                // Any view other than leftSpacer counts as the right-hand spacer.
                if (!view.equals(this.target.leftSpacer)) {
                    this.handler.postDelayed(scrollForward, 600L);
                } else {
                    this.handler.postDelayed(scrollBack, 600L);
                }

                break;
        }

        // Always true, so the spacer keeps getting events for the whole drag.
        return true;
    }
}
