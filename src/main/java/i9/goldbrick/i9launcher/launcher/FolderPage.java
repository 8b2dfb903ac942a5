package i9.goldbrick.i9launcher.launcher;

import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;

// Common interface for pages that hold icons
public interface FolderPage
{
	boolean isFolderPage();
	
	boolean hasRoom();
	
	boolean isHomePage();

	boolean acceptsDrops();

	boolean canDragIcons();

	boolean isVisible();

	boolean isDock();

	// Position
	int indexOfIcon(IconLayout icon);

	// Grouping icons into a folder
	IconLayout createFolder(ArrayList<IconLayout> icons);

	// Moving icons between two slots
	void shiftIcons(int emptyPos, int pos);

	// Adding and removing icons
	void addIcon(IconLayout icon, int pos, Boolean reindex, boolean addToParent);

	void removeIcon(IconLayout icon, Boolean reindex, boolean removeFromParent);

	// Closing an open folder
	void closeFolder(boolean remove);

	// Dragging an icon, opening a folder
	public void startIconDrag(IconLayout icon);
	
	public void openFolder(IconLayout icon);

	/**
	 * Icons currently on this page. A folder counts as empty when its first page returns an empty
	 * list; a null result is not treated as empty.
	 */
	public List<IconLayout> getApplications();

	public abstract int getFragmentHeight();

	public abstract int getFragmentIndex();

	public abstract int getColumnCount();

	public abstract int getFragmentWidth();

	public abstract Resources getResources();
}
