package i9.goldbrick.i9launcher.launcher;

import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;

// Common interface for pages that hold icons
public interface FolderPage
{
	boolean isSelectable();
	
	boolean isFolderOpen();
	
	boolean isScrollable();

	boolean isLocked();

	boolean isEmptyPage();

	boolean isVisible();

	boolean isDock();

	// Position
	int indexOfIcon(IconLayout icon);

	// Picking an icon
	IconLayout pickIcon(ArrayList<IconLayout> stored);

	// Moving an icon
	void swapPositions(int from, int to);

	// Icon registering
	void addIcon(IconLayout icon, int nextSlotPosition, Boolean animate, boolean isLiveAppsFolder);

	// State change
	void setIconState(IconLayout icon, Boolean val, boolean editMode);

	// Helper
	void setAnimated(boolean animated);

	// Attach / detach
	public void detachIcon(IconLayout icon);
	
	public void attachIcon(IconLayout icon);

	/**
	 * Icons currently on this page. A folder counts as empty when its first page returns an empty
	 * list; a null result is not treated as empty.
	 */
	public List<IconLayout> getApplications();

	public abstract int getFragmentHeight();

	public abstract int getFragmentIndex();

	public abstract int getFragmentSize();

	public abstract int getFragmentWidth();

	public abstract Resources getResources();
}
