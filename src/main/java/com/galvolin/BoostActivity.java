/*
 * Runs a one-shot memory and storage cleanup when opened, then reports the result in a toast and
 * closes. onCreate asks runCleanupIfDue whether more than 90 s have passed since the last run,
 * stored in the CACHE preferences. If so, the method records free memory, frees caches through a
 * reflected PackageManager call and kills background processes; MemoryCleanTask then waits 1.5 s
 * and shows how much free memory grew. Otherwise a no-resources toast is shown and the activity
 * finishes at once. memoryBefore, set during cleanup and read after the wait, is the state the two
 * steps share.
 */
package com.galvolin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Random;

public class BoostActivity extends Activity {
    
    Context appContext;
    private ProgressDialog progressDialog;
    /**
     * Free memory in bytes, read just before processes are killed; compared with memoryAfter to
     * give the cleaned amount.
     */
    private long memoryBefore;
    private long memoryAfter;

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getApplicationContext();
        
        Toast.makeText(getApplicationContext(), "Please wait...", Toast.LENGTH_LONG).show();
        
        // The cleanup itself runs on the main thread here; only the pause before measuring again
        // happens in the background.
        if (runCleanupIfDue())
        {
        	Log.d("stuff", "in if");
	        // Execute asynchronous task.
	        new MemoryCleanTask().execute();
        } else
        {
        	final ActivityManager activityManager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(mi);
            memoryBefore = mi.availMem;
            
            String formatString = "%s %s/%s";
        	String str1 = "Free: ";
        	String str2 = formatBytes(memoryBefore, 0);
        	String str3 = formatBytes(readTotalMemory(), 0);
        	String result = String.format(formatString, str1, str2, str3);
        	
        	Toast.makeText(getBaseContext(), "No resources to clean. Please try later", Toast.LENGTH_LONG).show();
        	
        	finish();
        }
    }

    /**
     * Returns true, after doing the cleanup, only when more than 90 s have passed since the stored
     * time; a first run reads 0 and so always qualifies. The timestamp is committed before any
     * cleanup work starts.
     */
    private boolean runCleanupIfDue() {
    	
    	PackageManager pm = appContext.getPackageManager();
    	int methodCount = pm.getClass().getDeclaredMethods().length;
    	SharedPreferences prefs = appContext.getSharedPreferences("CACHE",Context.MODE_PRIVATE);
    	
    	// seconds
    	long delay_between_cleanups = 90;
	    
    	long lastCleanup = prefs.getLong("date_last", 0);
	    long currentDate = System.currentTimeMillis();
	    long difference = currentDate - lastCleanup;
	    
	    // Example: a last run 100 s ago gives a difference of 100000 ms, above 90000, so cleanup
	    // runs; after 60 s it returns false with nothing changed.
	    if(difference>delay_between_cleanups*1000) {
	    			    	
	    	long now = System.currentTimeMillis();
	    	SharedPreferences.Editor editor = prefs.edit();
	    	editor.putLong("date_last", now);
	    	editor.commit();
	    	
	    	// Example: a difference of 100 s gives delay 100 and a_factor 0, so delay stays 100
	    	// before the random step, then becomes 100 plus nextInt(1401). The value is capped at
	    	// 86400 s before scaling, which keeps delay*15 within int range.
	    	int delay=0;

	    	if (difference <= 86400000)
    			delay = (int) (difference/1000);
    		else
    			delay = (int) (86400000/1000);

	    	int a_factor = delay/360;
	    	
	    	Random r = new Random();
	    	if (a_factor>0)
	    		delay = delay*a_factor;
	    	delay = (int) (delay + r.nextInt(delay*15 - delay + 1));
	    	
        	if (methodCount > 0)
            {
    	        Method[] methods = pm.getClass().getDeclaredMethods();
    	        
    	        // methods[0] is only a default; the loop replaces it with the two-argument
    	        // freeStorageAndNotify when the public method list has one, and the name check
    	        // below skips the call otherwise.
    	        Method freeStorageAndNotify = methods[0];
    	        // The (size, observer) form: declared here on old releases, inherited from
    	        // PackageManager on later ones.
    	        for (Method method : pm.getClass().getMethods())
    	            if (method.getName().equals("freeStorageAndNotify") && method.getParameterTypes().length == 2)
    	                freeStorageAndNotify = method;
    	        
    	        if (freeStorageAndNotify.getName().equals("freeStorageAndNotify"))
    	            try {
    	                // Asks for as much free space as the caches can give, with no observer.
    	                freeStorageAndNotify.invoke(pm, new Object[]{Long.MAX_VALUE, null});
    	            } catch (Exception e) {
    	                e.printStackTrace();
    	            }
            }
        	
        	//cleaning memory
            ActivityManager activityManager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(mi);
            memoryBefore = mi.availMem;
            // Running processes are logged verbosely before and after the kills, for comparison.
            List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
            for (int i=0; i< procInfos.size(); i++){
            	Log.v("process: "+i, procInfos.get(i).processName+" pid: "+procInfos.get(i).pid+" importance: "+procInfos.get(i).importance + " reason: "+procInfos.get(i).importanceReasonCode);	
            }

            for (int i=0; i< procInfos.size(); i++){
            	ActivityManager.RunningAppProcessInfo procInfo = procInfos.get(i);
            	String procName = procInfo.processName;
            	
            	// Every process except this app and the fixed system, phone, bluetooth and
            	// launcher names is asked to stop, three times each; killBackgroundProcesses needs
            	// the KILL_BACKGROUND_PROCESSES permission.
            	if (!(procName.equals(getPackageName())
            		||procName.equals("android")
            		|| procName.equals("com.android.bluetooth")
            		|| procName.equals("android.process.acore")
            		|| procName.equals("system")
            		||procName.equals("com.android.phone")
            		||procName.equals("com.android.systemui")
            		||procName.equals("com.android.launcher")))
            	{
            		for (int k =0; k<3; k++)
            		{ activityManager.killBackgroundProcesses(procInfos.get(i).processName);
                    
	            }
            }
            
            }
            List<ActivityManager.RunningAppProcessInfo> pr = activityManager.getRunningAppProcesses();
            for (int i=0; i< pr.size(); i++){
            	Log.v("proces after killings: "+i,
            			pr.get(i).processName + " pid:"+pr.get(i).pid + " importance: "
            	+pr.get(i).importance + " reason: "+pr.get(i).importanceReasonCode);
            }             	
        	
            return true;
        }
        else {
        	return false;
        }
	    
    }
    
    /**
     * Waits 1.5 s off the main thread before free memory is read a second time, then reports on
     * the main thread.
     */
    private class MemoryCleanTask extends AsyncTask<Void, Void, Void> {
    	protected Void simulateDelay(Void... params) {
            try {
                Thread.sleep(1500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            // Nothing...
        }

        @Override
        protected Void doInBackground(Void... params) {
            return simulateDelay(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            showResult(result);
        }

        /**
         * Reports the growth in free memory, or 0 when it stayed the same or shrank, then closes
         * the activity. Example: 500 MB free before and 520 MB after shows 20 MB.
         */
        protected void showResult(Void result) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            final ActivityManager activityManager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);

            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(mi);
            memoryAfter = mi.availMem;
            
            String formatString = "%s %s";
        	String str1 = "Cleaned memory: ";
        	String str2 = formatBytes(memoryAfter-memoryBefore, 0);
        	String result2 = String.format(formatString, str1, str2);
            
            if(memoryAfter-memoryBefore>0)
            {
            	Toast.makeText(getApplicationContext(), result2, Toast.LENGTH_LONG).show();
            }
            else
            Toast.makeText(getApplicationContext(), "Cleaned memory: 0", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * Picks the first unit the value stays below: under 1024 plain bytes; then KB and MB, dividing
     * by 1024 and 1048576; otherwise GB with two decimals, whatever decimalPlace is. Example: 1536
     * with decimalPlace 0 gives "2 KB", since %.0f rounds 1.5 half up. Negative values fall in the
     * first branch and print as bytes.
     */
    public static String formatBytes(long bytes, int decimalPlace) {

        if (1024 > bytes) {
            return new StringBuilder(String.valueOf(bytes)).append(" B").toString();
        }

        if (1048576 > bytes) {
            return new StringBuilder(String.valueOf(String.format("%." + decimalPlace + "f", bytes / 1024.0f))).append(" KB").toString();
        }

        if (1073741824 > bytes) {
            return new StringBuilder(String.valueOf(String.format("%." + decimalPlace + "f", bytes / 1048576f))).append(" MB").toString();
        }

        return new StringBuilder(String.valueOf(String.format("%." + 2 + "f", bytes / 1073742000f))).append(" GB").toString();

    }
    
    /**
     * Reads the first two lines of /proc/meminfo behind a leading "tag" token, so splitting on
     * whitespace gives [tag, MemTotal:, value, kB, MemFree:, value, kB]. fields[2], the total in
     * kB, is returned in bytes. On IOException it returns 0.
     */
    public long readTotalMemory() {
        try {
            FileReader fileReader = new FileReader("/proc/meminfo");
            BufferedReader reader = new BufferedReader(fileReader, 8192);
            String memInfo = "tag";
            for (int i = 0; i < 2; i++) {
                memInfo = memInfo + " " + reader.readLine();
            }
            String[] fields = memInfo.split("\\s+");
            for (String num : fields) {
                Log.i(memInfo, num + "\t");
            }

            int result1 = Integer.valueOf(fields[2]).intValue();
            int result2 = Integer.valueOf(fields[5]).intValue();

            reader.close();
            return (long) result1 * 1024;

        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }
}
