/*
 * Keeps one process-wide, versioned list of number fragments and answers whether a phone number
 * string contains any of them. The first accessor call starts a background load from the app's
 * saved JSON file, or from the bundled raw resource if no file exists. An upgrade replaces the
 * whole list only for a higher version and can persist it on another thread. Load, upgrade and
 * save all hold the instance monitor, while readers just take the current list reference without
 * locking. Because loading is asynchronous, calls made right after the first init may still see
 * version -1 and a null list.
 */
package com.miui.livetalk.phone.call;

import android.content.Context;
import android.text.TextUtils;

import com.miui.milivetalk.R;
import com.miui.milivetalk.utils.Logger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NumberPool {

    private static final String TAG = "NumberPool";
    private static final String FILE_PATH = "/number_pool.json";
    private static final String VERSION = "version";
    private static final String DATA = "data";

    /**
     * Marks that a load was started, not that it finished; an upgrade also sets it, so a pushed
     * pool stops a later file load from starting.
     */
    private AtomicBoolean mInited = new AtomicBoolean(false);

    /**
     * -1 means nothing has been loaded yet, so any version of 0 or above replaces it.
     */
    private int mVersion = -1;

    /**
     * Always swapped for a complete new list and never changed in place here, so unlocked readers
     * see either the old list or the new one.
     */
    private volatile ArrayList<String> mCallBackNumbers;

    public static NumberPool getInstance(){
        return Holder.ourInstance;
    }

    private NumberPool() { }

    /**
     * Returns at once; the list and version are filled later on the loader thread.
     */
    public void init(Context context){
        if(!mInited.get()){
            loadDataFromFile(context);
            mInited.set(true);
        }
    }

    public int getNumberPoolVersion(Context context){
        init(context);
        return mVersion;
    }

    public boolean isCallbackNumber(Context context,String number){
        init(context);
        boolean isExist = false;
        // The number must have at least 10 characters, and a match is any entry found as a
        // substring, e.g. entry "95588" matches "+8695588123" (11 chars), while "95588" on its own
        // is too short and returns false.
        if(!TextUtils.isEmpty(number) && number.length() >= 10 && mCallBackNumbers != null){
            for(String num : mCallBackNumbers){
                if(number.contains(num)){
                    isExist = true;
                    break;
                }
            }
        }
        // Logs on every lookup, including the current version and pool size.
        Logger.i(TAG, "isCallbackNumber: %s, version:%s, size: %s", isExist, mVersion, mCallBackNumbers == null ? 0 :mCallBackNumbers.size());
        return isExist;
    }

    /**
     * Returns the shared list itself, not a copy, so changing it changes what isCallbackNumber
     * sees; it may be null before loading finishes.
     */
    public ArrayList<String> getNumberPool(Context context){
        init(context);
        return mCallBackNumbers;
    }

    public void upgradeNumberPool(Context context,int ver,JSONArray array){
        // Defaults to persisting the new pool to the app's file.
        upgradeNumberPool(context, ver, array, true);
    }

    public synchronized void upgradeNumberPool(Context context,int ver,JSONArray array, boolean saveToFile){
        // Only a strictly higher version replaces the pool, so an equal version is ignored. The
        // check and the replacement hold the instance monitor, as the background load does, so
        // a load of older data cannot overwrite a newer pool pushed through this method; readers
        // only ever see a filled list.
        if(ver > mVersion && array != null){
            try {
                int length = array.length();
                ArrayList<String> numbers = new ArrayList<>(length);
                for (int i = 0; i < length; i++) {
                    numbers.add(array.getString(i));
                }
                mCallBackNumbers = numbers;
                mVersion = ver;
                // Setting this stops a later init from starting a file load.
                mInited.set(true);
            } catch (JSONException e) {
                Logger.e(TAG,e,"upgradeNumberPool");
            }

            if(saveToFile){
                // The save runs on its own thread, so this method returns before the file is
                // written.
                saveDataToFile(context,ver,array);
            }
            Logger.i(TAG, "upgradeNumberPool end");
        }
    }

    private String absoluteFilePath(Context context){
        // Builds the path inside the app's private files directory.
        String path = context.getFilesDir() + FILE_PATH;
        Logger.d(TAG, "number pool filePath: %s", path);
        return path;
    }

    private void loadDataFromFile(final Context context){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The nested call to the synchronized upgradeNumberPool re-enters this same
                // monitor, since Java monitors are reentrant.
                synchronized (NumberPool.this){
                    FileReader fileReader = null;
                    InputStreamReader input = null;
                    BufferedReader reader = null;
                    try {
                        String filePath = absoluteFilePath(context);
                        File file = new File(filePath);
                        // Use the saved pool if present, otherwise the bundled raw resource
                        if(file.exists()){
                            fileReader = new FileReader(filePath);
                            reader = new BufferedReader(fileReader);
                        } else {
                            InputStream inputStream = context.getResources().openRawResource(R.raw.number_pool);
                            input = new InputStreamReader(inputStream);
                            reader = new BufferedReader(input);
                        }

                        StringBuilder sb = new StringBuilder();
                        String line;
                        // Lines are joined without separators, which JSON parsing accepts because
                        // line breaks between tokens are only whitespace.
                        while ((line = reader.readLine()) != null) {
                            sb.append(line);
                        }
                        JSONObject jsonObj= new JSONObject(sb.toString());
                        JSONArray data = jsonObj.getJSONArray(DATA);
                        // An empty data array leaves the pool unchanged, and the version is then
                        // never read.
                        if(data != null && data.length() > 0){
                            int version = jsonObj.getInt(VERSION);
                            // Passes false so the data just read is not written back to the file.
                            upgradeNumberPool(context,version,data,false);
                        }
                    } catch (IOException | JSONException e) {
                        Logger.e(TAG, e, "loadDataFromFile");
                    }finally {
                        if(reader != null){
                            try {
                                reader.close();
                            } catch (IOException e) {
                                Logger.e(TAG, e, "BufferedReader close");
                            }
                        }

                        if(fileReader != null){
                            try {
                                fileReader.close();
                            } catch (IOException e) {
                                Logger.e(TAG, e, "FileReader close");
                            }
                        }

                        if(input != null){
                            try {
                                input.close();
                            } catch (IOException e) {
                                Logger.e(TAG, e, "InputStreamReader close");
                            }
                        }


                    }
                }
            }
        }).start();
    }

    private void saveDataToFile(final Context context, final int version, final JSONArray data){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Writes on its own thread under the same monitor as the load, so a load and a
                // save never run at the same time. A save whose version a newer pool has replaced
                // is skipped, so an older version is never written last.
                synchronized (NumberPool.this){
                    // An equal version still writes; only a version that a newer pool has
                    // overtaken is dropped.
                    if (version < mVersion) {
                        return;
                    }
                    FileWriter fileWriter = null;
                    BufferedWriter bufferedWriter = null;
                    try {
                        JSONObject jsonObj = new JSONObject();
                        jsonObj.put(VERSION,version);
                        jsonObj.put(DATA,data);
                        String file = absoluteFilePath(context);
                        // Opens with append set to false, so the whole file is replaced rather
                        // than extended.
                        fileWriter = new FileWriter(file, false);
                        bufferedWriter = new BufferedWriter(fileWriter);
                        bufferedWriter.write(jsonObj.toString());
                    } catch (Exception e) {
                        Logger.e(TAG,e,"saveDataToFile");
                    } finally {
                        if(bufferedWriter != null){
                            try {
                                // Closing the buffered writer flushes its text to the file.
                                bufferedWriter.close();
                            } catch (IOException e) {
                                Logger.e(TAG, e, "BufferedWriter close");
                            }
                        }

                        if(fileWriter != null){
                            try {
                                fileWriter.close();
                            } catch (IOException e) {
                                Logger.e(TAG, e, "FileWriter close");
                            }
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * The holder class is initialized only on the first getInstance call, and JVM class
     * initialization creates the instance exactly once even with concurrent callers.
     */
    private static final class Holder {
        static NumberPool ourInstance = new NumberPool();
    }

}
