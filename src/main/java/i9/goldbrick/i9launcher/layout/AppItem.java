/*
 * Represents one slot of the launcher layout (an app, system app, folder, shortcut or empty cell)
 * and converts it to and from a JSON object. toJson and Page.toJson call each other, so a folder's
 * child pages, and the items on them, are written inside the item's own object; fromJson and
 * Page.listFromJsonArray do the same in reverse. setLaunchIntent builds the runtime launch intent,
 * which is never written to JSON, and neither is page, so items read back by fromJson have a null
 * launchIntent and page 0.
 */
package i9.goldbrick.i9launcher.layout;

import android.content.ComponentName;
import android.content.Intent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppItem {
        public String title = "";
        public int type = TYPE_EMPTY;
        /**
         * Used by LauncherModel.syncApps as a regular expression matched against an installed
         * activity's class name; the default is the literal text "null", not a null reference.
         */
        public String intent = "null";
        public String packageName = "none";
        public String className = "none";
        public int page = 0;
        public String icon = null;
        public int positionInPage = 0;
        public int id = -1;
        /**
         * The type codes are plain static ints, not final, and are compared by value in
         * LauncherModel.
         */
        public static int TYPE_EMPTY = 0;
        public static int TYPE_SYSTEM_APP = 1;
        public static int TYPE_APP = 2;
        public static int TYPE_FOLDER = 3;
        public static int TYPE_SHORTCUT = 4;
        public Intent launchIntent;
        /**
         * Folder contents: each Page here holds its own AppItems, which may in turn have children.
         */
        public ArrayList<Page> children = new ArrayList<Page>();
        /**
         * Set only by fromJson, and true only for TYPE_APP, so a system app reads false and an
         * item built with new AppItem() leaves it null.
         */
        public Boolean isApp;

        public AppItem() {}

       /**
        * Targets one explicit component with ACTION_MAIN and CATEGORY_LAUNCHER; setFlags replaces
        * any earlier flags instead of adding to them.
        */
       public final void setLaunchIntent(ComponentName cmpnt, int layoutFlags){
            launchIntent = new Intent(Intent.ACTION_MAIN);
            launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            launchIntent.setComponent(cmpnt);
            launchIntent.setFlags(layoutFlags);
       }

        //Serialize
        public JSONObject toJson(){
            JSONObject jsonApp = new JSONObject();
            try {
                jsonApp.put("title",title);
                jsonApp.put("type", type);
                jsonApp.put("intent",intent);
                jsonApp.put("packagename", packageName);
                jsonApp.put("classname",className);
                jsonApp.put("icon", icon);
                jsonApp.put("positioninpage",positionInPage);
                jsonApp.put("id",id);
                // The field is public and may be reassigned, so a null list is skipped rather than
                // written.
                if (children != null){
                    JSONArray jsonAppsArray = childrenToJson(children); //rekurze
                    jsonApp.put("children",jsonAppsArray);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A failed put throws away the partly filled object, so the caller gets an object
                // with no keys at all.
                jsonApp = new JSONObject(); //dummy obj
            }
            return jsonApp;
        };

        //Deserialize
        public static AppItem fromJson(JSONObject json){
            // Each get call throws when its key is missing or has the wrong type; fields read
            // before the failure keep their values and the rest keep defaults, e.g. a missing
            // "type" leaves title and intent filled but packageName still "none".
            AppItem item = new AppItem();

            try {
                item.title = json.getString("title") ;
                item.intent = json.getString("intent") ;
                item.type = json.getInt("type") ;
                item.packageName = json.getString("packagename");
                item.className = json.getString("classname");
                // Android's JSONObject.put with a null value removes the key, so toJson omits
                // "icon" when it is null; optString with a null fallback maps that back to null.
                item.icon = json.optString("icon",null);
                item.positionInPage = json.getInt("positioninpage");
                item.id = json.getInt("id");
                item.isApp = (item.type == TYPE_APP);

                if (json.has("children")){
                    item.children = Page.listFromJsonArray(json.getJSONArray("children"));
                }else{
                    item.children = new ArrayList<Page>();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return item;
        }

        /**
         * A null array gives an empty list; an element that is not an object is logged and skipped
         * while the others are kept.
         */
        public static ArrayList<AppItem> listFromJson(JSONArray jsonArrApps) {
            ArrayList<AppItem> list = new ArrayList<AppItem>();

                if (jsonArrApps != null) {
                    for (int i=0;i<jsonArrApps.length();i++){
                        try {
                            JSONObject json = jsonArrApps.getJSONObject(i);
                            AppItem item = AppItem.fromJson(json);
                            list.add(item);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } 
                } 

            return list;
        };

        /**
         * Each Page serializes its own apps, which recurse back into toJson for nested folders.
         */
        private JSONArray childrenToJson(ArrayList<Page> pages) {
            ArrayList<JSONObject> list = new ArrayList<JSONObject>();
            for (int i=0; i<pages.size(); i++){
                list.add(pages.get(i).toJson());
            }
            return new JSONArray(list);
        }


    }
