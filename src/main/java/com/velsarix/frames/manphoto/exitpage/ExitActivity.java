/*
 * Shows an exit screen with up to six app entries, read as JSON from the file at
 * ExitStore.dataPath and written back there by saveItems. onCreate reads the file, parses it into
 * the items list, then binds each entry whose local file exists to one of six fixed icon and title
 * slots. When there is no data, or no entry has a local file, it finishes with RESULT_OK. The
 * static remoteImages flag is shared state that bindItem checks when choosing how to show an icon.
 */
package com.velsarix.frames.manphoto.exitpage;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsarix.frames.manphoto.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExitActivity extends Activity {
    /**
     * When true, bindItem shows a progress drawable instead of loading icon sources that contain
     * "http".
     */
    public static boolean remoteImages;
    public static String baseUrl = "https://storage.googleapis.com/";
    private Animation exitAnimation;
    ArrayList<ExitItem> items = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_exit_net);
        exitAnimation = AnimationUtils.loadAnimation(this, R.anim.exit_anim);
        // Overrides the duration from the animation resource with 1700 ms.
        exitAnimation.setDuration(1700);
        String json = readExitData();
        // An empty string means the file was missing or unreadable. finish() does not end
        // onCreate, so the lines below still run.
        if (json.length() > 0)
            parseItems(json);
        else{
            setResult(RESULT_OK);
            finish();
        }

        Button rate = findViewById(R.id.rateus);
        Button exit = findViewById(R.id.exit);

        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });

        int[] iconResources = {R.id.app_icon_1, R.id.app_icon_2,
                R.id.app_icon_3, R.id.app_icon_4, R.id.app_icon_5, R.id.app_icon_6};
        int[] textResources = {R.id.app_title_1, R.id.app_title_2,
                R.id.app_title_3, R.id.app_title_4, R.id.app_title_5, R.id.app_title_6};
        boolean isItems=false;
        // Set to true if at least one parsed entry has a local file on disk.
        for(ExitItem item:items){
            File f1=new File(item.localUrl);
            if (f1.exists())isItems=true;
        }

        if (!isItems){
            setResult(RESULT_OK);
            finish();
        }


        // Slots follow list order. With four items, get(4) and get(5) throw
        // IndexOutOfBoundsException, which is caught, so those slots stay as the layout defines
        // them.
        for (int i = 0; i < 6; i++) {
            try {
                ViewHolder holder = new ViewHolder();
                holder.icon = findViewById(iconResources[i]);
                holder.title = findViewById(textResources[i]);
                final ExitItem item = items.get(i);
                File f = new File(item.localUrl);
                if (f.exists()) {

                    bindItem(holder, item);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    private class ViewHolder {
        ImageView icon;
        TextView title;

    }

    /**
     * Reads the "data" array. Only indices 0 to 5 become items, so the result has at most six
     * entries. A JSONException, such as a missing key, stops parsing and keeps the items added so
     * far.
     */
    private void parseItems(String jsonStr){

        try{
            JSONObject json=new JSONObject(jsonStr);
            if(json != JSONObject.NULL){
                JSONArray array=json.getJSONArray("data");
                if(array!=null && array.length()>0){

                    for(int i=0;i<array.length();i++){
                        JSONObject obj=array.getJSONObject(i);
                        if(obj != JSONObject.NULL && i<6){
                            ExitItem item=new ExitItem();
                            item.link=obj.getString("app_link");
                            item.name=obj.getString("app_name");
                            item.localUrl=obj.getString("local_url");
                            item.iconUrl=obj.getString("app_icon");
                            item.packageName=item.link.substring("market://details?id=".length());
                            item.version=obj.getInt("version");
                            items.add(item);
                        }
                    }
                }
            }
        }catch(JSONException e){
            e.printStackTrace();
        }

    }
    /**
     * Joins lines with no separator between them. Returns an empty string when the file does not
     * exist, and also after an IOException because the partial text is cleared.
     */
    public static String readExitData() {

        StringBuilder stringBuilder = new StringBuilder();
        File dataFile = new File(ExitStore.dataPath);
        if (dataFile.exists()) {
            BufferedReader reader = null;

            try {
                reader = new BufferedReader(new FileReader(dataFile));
                String mLine;
                while ((mLine = reader.readLine()) != null) {
                    stringBuilder.append(mLine);
                }
            } catch (IOException e) {
                e.printStackTrace();
                if (stringBuilder.length() > 0) {
                    stringBuilder.delete(0, stringBuilder.length());
                }
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return stringBuilder.toString();
    }
    /**
     * Writes on a new thread with the same keys parseItems reads, but without packageName, which
     * is derived from app_link on load. A null localUrl is stored as "". The old file is deleted
     * before the new one is written. ExitStore.saved is set only after the bytes are written
     * without an exception.
     */
    public static void saveItems(final ArrayList<ExitItem> items){
        new Thread(new Runnable() {
            public void run() {

                JSONObject json = new JSONObject();
                JSONArray array=new JSONArray();
                String saveStr=null;
                try {
                    int i=0;
                    for(ExitItem item:items){
                        JSONObject obj=new JSONObject();
                        obj.put("app_name",item.name);
                        obj.put("local_url",((item.localUrl==null)?"":item.localUrl));
                        obj.put("app_link",item.link);
                        obj.put("app_icon",item.iconUrl);
                        obj.put("version",item.version);
                        array.put(i,obj);
                        i++;
                    }
                    json.put("data",array);
                    saveStr =json.toString();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // saveStr stays null if building the JSON failed, and then nothing is written.
                if(saveStr!=null){
                    File output = null;
                    FileOutputStream stream = null;

                    try {

                        output = new File(ExitStore.dataPath);
                        output.getParentFile().mkdirs();
                        if (output.exists()) {
                            output.delete();
                        }
                        output.createNewFile();
                        stream = new FileOutputStream(output);
                        stream.write(saveStr.getBytes());
                        ExitStore.saved = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (stream != null) {
                            try {
                                stream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }


                    }



                }


            }
        }).start();


    }

    /**
     * Fills one slot with the item's name and icon, adds a click handler that opens the item's
     * link, and starts the shared animation.
     */
    private void bindItem(ViewHolder holder, final ExitItem item) {

        holder.title.setText(item.name);


        // Placeholder shown first. It stays if the URI below cannot be loaded.
        holder.icon.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.exit_loading));


        String iconSrc=(item.localUrl==null || item.localUrl.length()==0)?item.iconUrl:item.localUrl;


        if (iconSrc.contains("http") && remoteImages) {
            holder.icon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.exit_progress));
        } else {
            // Any other source, usually a local file path, is parsed as a URI and handed to the
            // ImageView.
            Uri uri=Uri.parse(iconSrc);
            holder.icon.setImageURI(uri);
        }


        holder.icon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(item.link!=null){
                    Uri uriUrl = Uri.parse(item.link);
                    Intent launchBrowser = new Intent(Intent.ACTION_VIEW);
                    launchBrowser.setData(uriUrl);
                    startActivity(launchBrowser);
                }
            }
        });

        // The same Animation instance is started on every bound icon.
        holder.icon.startAnimation(exitAnimation);
    }
}
