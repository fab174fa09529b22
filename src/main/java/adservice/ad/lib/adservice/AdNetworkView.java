/*
 * Shows an ad bitmap handed in from outside and, when pressed, reports a hit to the web service
 * and opens the ad's domain. setLocalImageBitmap stores the bitmap and context and asks for a
 * layout pass, and onLayout applies the bitmap. GetAppSignature fills the static app identity that
 * AdLoadView sends. UpdateCounter posts a hit using the package name and last ad type from
 * UseUtils.
 */
package adservice.ad.lib.adservice;

import adservice.ad.lib.adservice.utils.UseUtils;
import adservice.ad.lib.adservice.volley.AppController;
import adservice.ad.lib.adservice.volley.Config_URL;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdNetworkView extends ImageView
{
    /**
     * Once true, the flag stays true, so a later setLocalImageBitmap(null) clears the image on the
     * next layout pass instead of leaving the old one.
     */
    private boolean mShowLocal = false;
    private Bitmap mLocalBitmap;
    Context mContext;
    boolean touched=false;
    float touched_x,touched_y;
    public void setLocalImageBitmap(Bitmap bitmap,Context mContext) {
        this.mContext=mContext;
        if (bitmap != null) {
            mShowLocal = true;
        }
        mLocalBitmap = bitmap;
        // The image is not set here; onLayout applies it during the layout pass this call
        // schedules.
        requestLayout();
    }

    public AdNetworkView(Context context) {
        this(context, null);
    }

    public AdNetworkView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdNetworkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mShowLocal) {
            this.setImageBitmap(mLocalBitmap);
        }
    }

    /**
     * To get the Sender App's Signature Key and Package Name.
     */
    public void GetAppSignature(Context context, String packName,String appName)
    {
        // Starting from an empty array means an unknown package skips the loop, and APP_SIGNATURE
        // keeps its previous value, which is null if it was never set.
        Signature[] sigs = new Signature[0];
        try {
            sigs = context.getPackageManager().getPackageInfo(packName,
                    PackageManager.GET_SIGNATURES).signatures;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // With several signatures, each overwrites the last, so only the final signature's
        // hashCode, as a decimal string, is kept.
        for (Signature sig : sigs){
            Log.i("MyApp", "Signature hashcode : " + sig.hashCode()+" "+packName);
            UseUtils.APP_SIGNATURE=""+sig.hashCode();
        }

        UseUtils.APP_NAME=appName;
        UseUtils.APP_PACKAGENAME=packName;
    }

    /**
     * This will update the counter of clicks.
     */
    public void UpdateCounter()
    {
        // The reply is only logged; a missing error or ad_typeof key throws JSONException, which
        // is printed and otherwise ignored.
        StringRequest strReq = new StringRequest(Request.Method.POST,
                Config_URL.URL_REGISTER, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean("error");
                    Log.e("ad_type",error +jObj.getString("ad_typeof")+" ");

                    } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();
                }
            }


        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("imagePath",""+error.getMessage());
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters
                Map<String, String> params = new HashMap<String, String>();
                params.put("tag", UseUtils.HIT_COUNTER);
                // The value sent under app_signature is the package name stored by
                // GetAppSignature.
                params.put("app_signature",  UseUtils.APP_PACKAGENAME);
                // AD_TYPE is the kind from the most recent AdLoadView call, or "hi" if none has
                // run yet.
                params.put("ad_type", UseUtils.AD_TYPE);
                Log.e("params",""+params);
                return params;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "update_counter");
    }
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
         touched_x = event.getX();
         touched_y = event.getY();
        switch(event.getAction()) { //switch on the type of event: starting, moving, ending

            case MotionEvent.ACTION_MOVE:
                touched = true;
                Log.e("touchedACTION_MOVE",""+touched);
                break;
            // Only ACTION_DOWN counts a hit and opens the page, so a press followed by moves and a
            // release posts one hit.
            case MotionEvent.ACTION_DOWN:
                touched = true;
                Log.e("touchedACTION_DOWN",""+touched);
                // mContext is set only by setLocalImageBitmap: before an ad has loaded there is
                // no page to open, so the press counts no hit.
                if (mContext == null) {
                    break;
                }
                try {
                    UpdateCounter();
                    Uri webpage = Uri.parse(UseUtils.DOMAIN_NAME);
                    Intent myIntent = new Intent(Intent.ACTION_VIEW, webpage);
                    mContext.startActivity(myIntent);
                }
                catch (NullPointerException e)
                {

                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                // Release, cancel and outside touches all reset touched to false.
                touched = false;
                Log.e("touched",""+touched);
                break;
        }
        // Returning true for every event consumes the whole gesture, so this view receives the
        // later move and up events.
        return true;
    }

}
