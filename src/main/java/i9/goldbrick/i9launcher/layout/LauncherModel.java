/*
 * Keeps the saved home-screen layout in step with the launcher activities installed on the device.
 * The constructor makes sure the JSON config file exists, parses it into a LayoutConfig and starts
 * a background LoadAppsTask. That task runs syncApps, which queries the PackageManager, appends
 * apps not yet in the layout to the last pages, removes entries whose package is gone from pages,
 * folders and the dock, and records the last item added and removed. Back on the main thread, the
 * first run reloads every page of the home screen, while later runs apply just those recorded
 * items to the page fragments or the dock.
 */
package i9.goldbrick.i9launcher.layout;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;

import i9.goldbrick.i9launcher.MyApplication;
import i9.goldbrick.i9launcher.launcher.IconPageFragment;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("rawtypes")
public class LauncherModel{

    public  static String DEFAULT_CONFIG_FILE = "default_config.json";
    private LayoutConfig layout;
    /**
     * Each holds only the most recent item of one sync pass; LoadAppsTask clears them before
     * syncing, and onPostExecute applies just these to the live pages.
     */
    AppItem lastAdded = null;
    AppItem lastRemoved = null;
    AppItem lastRemovedFolder = null;
    /**
     * Name of the file in app-private storage that loadLayout and reload parse and
     * ensureConfigFile creates.
     */
    public String CONFIG_FILE = "appllicalauncher.json";
    private String defaultJson = "[]";
    /**
     * Static, so it is shared by all instances; each successful queryLauncherApps call replaces
     * it.
     */
    public  static ArrayList<AppItem> cachedApps;

    /**
     * ensureConfigFile runs before loadLayout so readFile finds a file, and ready is set before
     * reload so the first task's onPostExecute does a full page reload.
     */
    public LauncherModel(String defaultJson){
        this.defaultJson = defaultJson;
        ensureConfigFile();
        loadLayout();
        ready = true;
        reload(true);
    }

    public LayoutConfig getLayout(){
        return layout;
    }

    /**
     * If the text cannot be parsed, json stays null and LayoutConfig.fromJson returns an empty
     * layout with no dock and no pages; the method returns true in every case.
     */
    public Boolean loadLayout(){
        JSONObject json = null;
        try {
            String str = readFile(CONFIG_FILE);
            json = new JSONObject(str);
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
        layout = LayoutConfig.fromJson(json);
        return true;
    }

    /**
     * Opening the file is only a probe: FileNotFoundException means it does not exist yet and
     * triggers writing defaultJson, while any other IO error is only logged.
     */
    public void ensureConfigFile() {      
        MyApplication application = MyApplication.getInstance();
        try {
            FileInputStream fis = application.openFileInput(CONFIG_FILE);
            fis.close();
        } catch (FileNotFoundException e) {
            writeFile(CONFIG_FILE, defaultJson );
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists launcher activities sorted by display name, skipping this launcher's own package; each
     * becomes an AppItem typed by the FLAG_SYSTEM bit, with a launch intent that starts a new task
     * or resets an existing one. Icons are cached by package name, so when one package has several
     * launcher activities, the last one in sorted order keeps its icon. A null query result
     * returns an empty list and leaves cachedApps unchanged.
     */
    protected ArrayList<AppItem> queryLauncherApps() {

        PackageManager pm = MyApplication.getInstance().getPackageManager();
        ArrayList<AppItem> result = new ArrayList<AppItem>();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> allApps = pm.queryIntentActivities(mainIntent, 0);

        if (allApps == null) {
            return new ArrayList<AppItem>(0);
        } else {
            Collections.sort(allApps, new ResolveInfo.DisplayNameComparator(
                    pm));
            for (int i = 0; i < allApps.size(); i++) {
                ResolveInfo ri = allApps.get(i);
                if (!ri.activityInfo.applicationInfo.packageName.equals(MyApplication.getInstance().getApplicationContext().getPackageName())){
                    AppItem newApp = new AppItem();
                    newApp.title = ri.loadLabel(pm).toString();
                    newApp.packageName = ri.activityInfo.applicationInfo.packageName;
                    newApp.className = ri.activityInfo.name;
                    newApp.type = isSystemApp(ri.activityInfo.applicationInfo)? AppItem.TYPE_SYSTEM_APP : AppItem.TYPE_APP ;
                    newApp.icon = null;
                    newApp.id = -1;
                    Drawable drawable = ri.activityInfo.loadIcon(pm);
                    iconCache.put(newApp.packageName,drawable);
                    ComponentName cmpn = new ComponentName(ri.activityInfo.applicationInfo.packageName,
                            ri.activityInfo.name);
                    newApp.setLaunchIntent(cmpn, Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    
                    result.add(newApp);
                }
            }

            cachedApps = result;
            return result;
        }

    }

    /**
     * The config is read again only when the layout has no pages; with async false the sync runs
     * on the calling thread and nothing updates the UI.
     */
    public void reload(boolean async){
        JSONObject json = null;
        if(layout == null || layout.pages == null || layout.pages.size() == 0){
            try {
                String str = readFile(CONFIG_FILE);
                json = new JSONObject(str);
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
            layout = LayoutConfig.fromJson(json);
        }

        if(async){
            LoadAppsTask loadAppsTask = new LoadAppsTask(MyApplication.getInstance().getApplicationContext());  
            loadAppsTask.execute();
        }else{
            syncApps(false);
        }
    }

    public Map<String, Drawable> iconCache = new HashMap<String,Drawable>();
    /**
     * Set only by the dock removal pass; onPostExecute uses it to remove lastRemoved from the dock
     * instead of from a page.
     */
    boolean dockChanged = false;

    /**
     * Runs in five passes: match each installed app to a layout entry, place unmatched apps, then
     * remove stale entries from top-level pages, from folder pages and from the dock. It needs at
     * least one page and one dock page, since it reads the last page and dock element 0 directly.
     * The writeToStorage argument is not read here.
     */
    private void syncApps(boolean writeToStorage){

        ArrayList<AppItem> apps = queryLauncherApps();
        ArrayList<AppItem> missingApps = new ArrayList<AppItem>();
        int lastPage = layout.pages.size() - 1;
        // With a single page the count starts at 17, which forces every missing app onto new
        // pages; otherwise it is the size of the last page, e.g. a last page of 10 apps puts the
        // first missing app at slot 10.
        int appsCountPage = (layout.pages.size() == 1)? 17 : (layout.pages.get(layout.pages.size() - 1).apps.size());

        for (int i=0; i< apps.size(); i++){
            AppItem app = apps.get(i);

            ComponentName cmp;
            String clsName ;

                // queryLauncherApps gives every item a launch intent with a component, so cmp is
                // normally set.
                cmp = app.launchIntent.getComponent();

            clsName = (cmp != null)? cmp.getClassName() : "";

            Boolean isInObj = false;

            for (int p=0; p<layout.pages.size(); p++){
                Page page = layout.pages.get(p);
                for(int a=0;a<page.apps.size();a++){
                    // An entry matches by package name first, otherwise by treating its intent
                    // string as a regex over the class name, and on that match the entry takes the
                    // installed package and class. The break leaves only the loop over this page's
                    // apps, so later pages are still scanned and can match too.
                    if (page.apps.get(a).packageName.equals(app.packageName)) {
                        isInObj = true;
                        break;
                    }

                    // String.matches must match the whole class name, and an intent string that is
                    // not a valid regex throws PatternSyntaxException here.
                    if (clsName.matches(page.apps.get(a).intent)){
                        page.apps.get(a).packageName = app.packageName;
                        page.apps.get(a).className = app.className;
                        isInObj = true;
                        break;
                    }  

                    // Folder pages are searched one level deep; these breaks leave only the loop
                    // over the current child page.
                    if (page.apps.get(a).children !=null && page.apps.get(a).children.size()>0){
                        for (int c=0;c<page.apps.get(a).children.size();c++){                           
                            Page cPage = page.apps.get(a).children.get(c);
                            for(int cc=0; cc<cPage.apps.size();cc++){

                                if (cPage.apps.get(cc).packageName.equals(app.packageName)) {
                                    isInObj = true;
                                    break;
                                }

                                if (clsName.matches(cPage.apps.get(cc).intent)){
                                    cPage.apps.get(cc).packageName = app.packageName;
                                    cPage.apps.get(cc).className = app.className;
                                    isInObj = true;
                                    break;
                                }
                            }
                        }
                    }                    
                }                
            }

            // Only the first dock page is checked, with the same package-then-regex rule.
            for (int a=0;a<layout.dock.get(0).apps.size();a++){
                if (layout.dock.get(0).apps.get(a).packageName.equals(app.packageName)) {
                    isInObj = true;
                    break;
                }

                if (clsName.matches(layout.dock.get(0).apps.get(a).intent)){
                    layout.dock.get(0).apps.get(a).packageName = app.packageName;
                    layout.dock.get(0).apps.get(a).className = app.className;
                    isInObj = true;
                    break;
                }

            }

            if (!isInObj){
                missingApps.add(app);
            }

        }

        // Sixteen apps fill a page: at a count of 16 or more a new Page is added with the next
        // index as its position and the app at slot 0; otherwise the app goes into the next slot
        // of the last page. E.g. a last page at index 2 with 15 apps takes the first missing app
        // at slot 15, and the next missing app opens page 3.
        for(int j=0; j<missingApps.size();j++){
             if (appsCountPage >= 16){
                lastPage++;
                Page page = new Page();                 
                page.position = lastPage ;
                layout.pages.add(page);
                AppItem app = missingApps.get(j);
                app.page = lastPage;
                app.positionInPage = 0;
                page.apps.add(app);
                appsCountPage = 1;
            }else{
                AppItem app = missingApps.get(j);
                app.page = lastPage;
                app.positionInPage = appsCountPage ;
                layout.pages.get(layout.pages.size() - 1).apps.add(app);
                appsCountPage++;
            }            
            // Ends as the last placed app; earlier ones reach the UI only through a full page
            // reload.
            lastAdded = missingApps.get(j);      
        }

        dockChanged = false;

        // An entry stays when its package is among the installed apps; empty slots and folders are
        // kept too, but only inside the loop over installed apps, so an empty query result removes
        // every entry.
        for (int c =0; c < layout.pages.size(); c++){
            Page topPage = layout.pages.get(c);
            for(int a=0; a<topPage.apps.size();a++){
                Boolean hasApp = false;

                for(int t=0;t<apps.size();t++){
                    if (topPage.apps.get(a).type == AppItem.TYPE_EMPTY 
                        || topPage.apps.get(a).type == AppItem.TYPE_FOLDER)
                        hasApp = true;
    
                    if (topPage.apps.get(a).packageName.equals(apps.get(t).packageName)) {
                        hasApp = true;
                    }
                }
                if (!hasApp) {
                    // a steps back, so the entry that moves into this index is checked too.
                    lastRemoved = topPage.apps.remove(a--);
                }
            }
        }

        // Same sweep inside folders; only empty slots are exempt here, and the folder of the
        // removed child is recorded so the UI can drop it from that folder.
        for (int c =0; c < layout.pages.size(); c++){
            Page topPage = layout.pages.get(c);
            for(int a=0; a<topPage.apps.size();a++){
                if (topPage.apps.get(a).type == AppItem.TYPE_FOLDER){
                    for (int cP=0; cP < topPage.apps.get(a).children.size(); cP++){
                        for(int j=0; j<topPage.apps.get(a).children.get(cP).apps.size();j++){
                            Boolean hasApp = false;
                            for(int t=0;t<apps.size();t++){
                                if (topPage.apps.get(a).children.get(cP).apps.get(j).type == AppItem.TYPE_EMPTY )
                                    hasApp = true;
        
                                if (topPage.apps.get(a).children.get(cP).apps.get(j).packageName.equals(apps.get(t).packageName)) {
                                    hasApp = true;
                                }
                            }
                            if (!hasApp){
                                // j steps back so the child that moves into this index is checked
                                // as well.
                                lastRemoved = topPage.apps.get(a).children.get(cP).apps.remove(j--);
                                lastRemovedFolder = topPage.apps.get(a);
                            } 
                        }                        
                    }
                }
            }
        }

        // Same rule again for the dock, where any removal marks dockChanged.
        Page dock = layout.dock.get(0);
        for(int j=0; j<dock.apps.size();j++){
            Boolean hasApp = false;
            for(int t=0;t<apps.size();t++){
                if (dock.apps.get(j).type == AppItem.TYPE_EMPTY || dock.apps.get(j).type == AppItem.TYPE_FOLDER)
                    hasApp = true;
                if (dock.apps.get(j).packageName.equals(apps.get(t).packageName)) {
                    hasApp = true;
                }
            }
            if (!hasApp){
                dockChanged = true;
                lastRemoved = dock.apps.remove(j--);
            } 
        }

    }

    /**
     * The constructor keeps nothing from the Context it receives.
     */
    private class LoadAppsTask extends AsyncTask<Void, Void, Void> {

        public LoadAppsTask(Context mContext) {
            
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Cleared first so the values seen in onPostExecute describe this pass only.
            lastAdded = null;
            lastRemoved = null;
            lastRemovedFolder = null;

            syncApps(true);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // ready is true only for the first sync after construction; it then reloads all pages.
            // If the home screen is not yet available, one retry runs 150 ms later on the main
            // thread's Handler, and if it is still absent, ready is restored and reload starts the
            // whole sync again.
            if (ready == true){
                ready = false;
                if (MyApplication.getInstance().home != null)    
                    MyApplication.getInstance().home.reloadPages();
                else
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            //retry           
                            if (MyApplication.getInstance().home != null)    
                                MyApplication.getInstance().home.reloadPages();
                            else{
                                ready = true;
                                reload(true);
                            }
                        }
                    },150);
            }else{
                // The new app goes to the last fragment while it holds 15 apps or fewer; otherwise
                // getPage is asked for the index one past the last, e.g. with 3 fragments and 16
                // apps on the last one, getPage(3).
                if(lastAdded != null){
                    IconPageFragment fragment = MyApplication.getInstance().pageAdapter.fragments
                        .get(MyApplication.getInstance().pageAdapter.fragments.size() - 1).getApplications().size() <= 15
                     ? MyApplication.getInstance().pageAdapter.fragments.get(MyApplication.getInstance().pageAdapter.fragments.size() - 1) 
                        : MyApplication.getInstance().pageAdapter.getPage(MyApplication.getInstance().pageAdapter.fragments.size());

                    fragment.addApp(lastAdded);
                }
                // A folder removal is dropped from the page of the recorded folder together with
                // that folder; otherwise dockChanged picks the dock or the page whose index the
                // item holds.
                if(lastRemoved != null){
                    if (lastRemovedFolder == null){
                        if (!dockChanged)
                            MyApplication.getInstance().pageAdapter.getPage(lastRemoved.page).dropApp(lastRemoved,null);
                        else{
                            MyApplication.getInstance().home.dock.removeApp(lastRemoved);
                        }                             
                    }else
                        MyApplication.getInstance().pageAdapter.getPage(lastRemovedFolder.page).dropApp(lastRemoved,lastRemovedFolder);
                }
            }               
        }
    }

    private boolean ready = false;

    /**
     * True when the FLAG_SYSTEM bit is set in the application's flags.
     */
    private boolean isSystemApp(ApplicationInfo pInfo) {
        return ((pInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
    }

    /**
     * MODE_PRIVATE replaces any existing content; text is encoded with the platform default
     * charset, and any failure is only logged.
     */
    public void writeFile(String fname, String fcontent){
        try {
            FileOutputStream fos = MyApplication.getInstance().openFileOutput(fname, Context.MODE_PRIVATE);
            OutputStreamWriter osw = new OutputStreamWriter(fos);
            osw.write(fcontent);
            osw.close(); 
        }
        catch (Exception e) {         
            e.printStackTrace();
        }
    }

    private String readFile(String file) {
        // The file is decoded with the platform default charset, as writeFile encodes it, 1024
        // characters at a time. If the file cannot be opened or read, whatever was read so far is
        // returned.
        StringBuffer fileContent = new StringBuffer("");

        int BUFFER_SIZE = 1024;

        char[] buffer = new char[BUFFER_SIZE];

        try {
            InputStreamReader fis = new InputStreamReader(MyApplication.getInstance().openFileInput(file));
            int n;

            while ((n = fis.read(buffer)) != -1)
            {
                fileContent.append(buffer, 0, n);
            }
            fis.close();
        }
        catch (Exception e) {         
            e.printStackTrace();
        }

        return (fileContent == null)?"nofileyet":fileContent.toString();
    }


}
