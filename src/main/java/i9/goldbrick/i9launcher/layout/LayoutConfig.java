/*
 * Holds the whole saved layout as two lists of pages, the dock and the home screens, stored as the
 * "dock" and "pages" arrays of one JSON object. fromJson tolerates a null object or missing keys
 * by leaving the matching list empty, and toJson returns the object as text.
 */
package i9.goldbrick.i9launcher.layout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LayoutConfig {
        /**
         * LauncherModel reads only the first dock page.
         */
        public ArrayList<Page> dock = new ArrayList<Page>(1);
        public ArrayList<Page> pages = new ArrayList<Page>();

        public static LayoutConfig fromJson(JSONObject json){
            LayoutConfig layout = new LayoutConfig();
            if (json != null){
                layout.dock = Page.listFromObject(json,"dock");
                layout.pages = Page.listFromObject(json,"pages");
            }
            return layout;
        }

        /**
         * On a JSONException the text of whatever was added before the failure is still returned.
         */
        public  String toJson(){
            JSONObject json = new JSONObject();
                try {
                    json.put("dock",toJsonArray(dock));
                    json.put("pages", toJsonArray(pages));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            return json.toString();
        }

        private JSONArray toJsonArray(ArrayList<Page> pages) {
            ArrayList<JSONObject> list = new ArrayList<JSONObject>();
            for (int i=0; i<pages.size(); i++){
                list.add(pages.get(i).toJson());
            }
            return new JSONArray(list);
        }


    }
