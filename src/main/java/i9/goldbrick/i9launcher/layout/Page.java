/*
 * Represents one screen of slots: its position and an ordered list of AppItems. toJson writes the
 * items through AppItem.toJson, and listFromJsonArray reads them back through
 * AppItem.listFromJson, so pages, folder items and their child pages nest through these calls.
 * listFromObject is the entry used by LayoutConfig for a named array.
 */
package i9.goldbrick.i9launcher.layout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Page{
    /**
     * Read from JSON; LauncherModel gives a newly added page its list index.
     */
    public int position = 0;
    public ArrayList<AppItem> apps = new ArrayList<AppItem>();

      //Serialize
        public JSONObject toJson(){
            JSONObject jsonPage = new JSONObject();
            try {
                jsonPage.put("position",position);
                //rekurzivne serializuj apps
                ArrayList<JSONObject> list = new ArrayList<JSONObject>();
                for (int i=0; i< this.apps.size(); i++){
                    list.add(apps.get(i).toJson());
                }
                JSONArray jsonAppsArray =  new JSONArray(list);  
                jsonPage.put("apps", jsonAppsArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonPage;
        };

        //Deserialize
        public static ArrayList<Page> listFromObject(JSONObject config, String propertyName) {
            ArrayList<Page> list;
            try {
                list = Page.listFromJsonArray(config.getJSONArray(propertyName));
            } catch (JSONException e) {
                e.printStackTrace();
                list = new ArrayList<Page>();
            }            
            return list;
        }

        /**
         * One bad page ends the loop but keeps the pages already read, e.g. a third page without
         * "position" yields two pages; AppItem.listFromJson instead skips single bad items.
         */
        public static ArrayList<Page> listFromJsonArray(JSONArray jsonPages) {
            ArrayList<Page> pages = new ArrayList<Page>();
            if (jsonPages != null) {
                try {
                    for (int i=0; i<jsonPages.length(); i++){
                        JSONObject jsonPage = jsonPages.getJSONObject(i);
                        Page page = new Page();
                        page.position = jsonPage.getInt("position");
                                page.apps = AppItem.listFromJson(jsonPage.getJSONArray("apps"));                       
                        pages.add(page);
                    } 
                } catch (JSONException e) {
                    e.printStackTrace();
                } 
            }
            return pages;
        }
    }
