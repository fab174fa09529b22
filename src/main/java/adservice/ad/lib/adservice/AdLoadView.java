/*
 * Requests one ad of a chosen kind from the ad web service and draws its image into an
 * AdNetworkView. Each public entry point records the kind in the addType field and in the static
 * UseUtils.AD_TYPE, then calls LoadAdinView, which posts the kind plus the app identity held in
 * UseUtils. When the reply's error flag is false, the handler stores the returned domain name in
 * UseUtils and fetches the image with Glide. The finished bitmap goes both to UseUtils.setBitmap
 * and to the view's setLocalImageBitmap. The app identity fields are filled by
 * AdNetworkView.GetAppSignature and stay null until it has run.
 */
package adservice.ad.lib.adservice;

import adservice.ad.lib.adservice.utils.UseUtils;
import adservice.ad.lib.adservice.volley.AppController;
import adservice.ad.lib.adservice.volley.Config_URL;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is responsible for get the Advertisement data.
 */

public class AdLoadView
{

    /**
     * addType is read by the response handler and by getParams, and both run after LoadAdinView
     * has returned, so a second call on the same instance before the first reply changes the kind
     * that both of them see.
     */
    String addType,domain_name;
    /**
     * Each entry point writes the kind twice: here for this request, and into UseUtils.AD_TYPE,
     * which UpdateCounter later sends as ad_type when the view is pressed.
     */
    public void AdSmallBanner(Context currentActivity,AdNetworkView Ad)
    {
        addType="small-banner";
        UseUtils.AD_TYPE=addType;
        LoadAdinView(currentActivity,Ad);
    }
    public void AdBigBanner(Context currentActivity,AdNetworkView Ad)
    {
        addType="big-banner";
        UseUtils.AD_TYPE=addType;
        LoadAdinView(currentActivity,Ad);
    }
    public void AdIcon(Context currentActivity,AdNetworkView Ad)
    {
        addType="icon";
        UseUtils.AD_TYPE=addType;
        LoadAdinView( currentActivity,Ad);
    }
    public void AdFullScreen(Context currentActivity,AdNetworkView Ad)
    {
        // "full" matches none of the explicit branches in the response handler, so it takes the
        // final else branch, as would any other kind.
        addType="full";
        UseUtils.AD_TYPE=addType;
        LoadAdinView(currentActivity,Ad);
    }


    /**
     * Only builds and queues a Volley POST and returns at once; the image arrives later through
     * the listener and the Glide target, and nothing is shown if either step fails.
     */
    public void LoadAdinView(final Context mContext,final AdNetworkView ad) {

        StringRequest strReq = new StringRequest(Request.Method.POST,
                Config_URL.URL_REGISTER, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // getBoolean throws JSONException when "error" is missing or not a boolean;
                    // the catch below only prints it, so the view stays as it was.
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean("error");
                    // ad_typeof is read before the error check, so a reply without that key throws
                    // and skips the ad even when error is false.
                    Log.e("ad_type",error +jObj.getString("ad_typeof")+" ");

                    // Check for error node in json
                    if (!error) {


                        // authDevice must hold both image_path and domain_name; if either is
                        // missing, the throw happens before any image is requested.
                        JSONObject jsonObject=jObj.getJSONObject("authDevice");
                        String imagePath=jsonObject.getString("image_path");
                        domain_name=jsonObject.getString("domain_name");
                        Log.e("imagePath",imagePath+domain_name);
                        // Every successful reply overwrites the shared DOMAIN_NAME, so the most
                        // recent ad decides which page any view opens when pressed.
                        UseUtils.DOMAIN_NAME=domain_name;

                        // The kind picks the caching policy: small-banner and the final else
                        // branch turn off Glide's disk and memory caches, so each load fetches the
                        // image again, while big-banner and icon keep Glide's default caching.
                        if (addType.equalsIgnoreCase("small-banner"))
                        {
                            RequestOptions options=new RequestOptions();
                            options.diskCacheStrategy(DiskCacheStrategy.NONE);
                            options.skipMemoryCache(true);
                            // asBitmap decodes into a Bitmap, and a SimpleTarget built without a
                            // size asks Glide for the image at its original dimensions.
                            Glide.with(mContext).asBitmap().apply(options).load(imagePath).into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady( Bitmap imagebitmap,  Transition<? super Bitmap> transition) {

                                    // The bitmap is stored globally first; setLocalImageBitmap
                                    // then also hands the view the context it later uses to open
                                    // the ad page.
                                    UseUtils.setBitmap(imagebitmap);
                                    ad.setLocalImageBitmap(imagebitmap,mContext);
                                    Log.e("Bitmap",""+imagebitmap);

                                }
                            });

                        }
                        else if (addType.equalsIgnoreCase("big-banner"))
                        {

                            Glide.with(mContext).asBitmap().load(imagePath).into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady( Bitmap imagebitmap,  Transition<? super Bitmap> transition) {

                                    UseUtils.setBitmap(imagebitmap);
                                    ad.setLocalImageBitmap(imagebitmap,mContext);
                                    Log.e("Bitmap",""+imagebitmap);

                                }
                            });
                        }
                        else if (addType.equalsIgnoreCase("icon"))
                        {
                            Glide.with(mContext).asBitmap().load(imagePath).into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap imagebitmap, Transition<? super Bitmap> transition) {

                                    UseUtils.setBitmap(imagebitmap);
                                    ad.setLocalImageBitmap(imagebitmap,mContext);
                                    Log.e("Bitmap",""+imagebitmap);

                                }
                            });

                        }
                        else
                        {
                            RequestOptions options=new RequestOptions();
                            options.diskCacheStrategy(DiskCacheStrategy.NONE);
                            options.skipMemoryCache(true);
                            Glide.with(mContext).asBitmap().apply(options).load(imagePath).into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap imagebitmap, Transition<? super Bitmap> transition) {
                                    UseUtils.setBitmap(imagebitmap);
                                    ad.setLocalImageBitmap(imagebitmap,mContext);
                                    Log.e("Bitmap",""+imagebitmap);

                                }
                            });
                        }

                    }



                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();
                }
            }


        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP failures are only logged; the view keeps whatever it showed
                // before.
                Log.e("imagePath",""+error.getMessage());
            }
        }) {

            // Volley calls this while encoding the form body, so the UseUtils values are read at
            // send time, not when the request object is built.
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters
                Map<String, String> params = new HashMap<String, String>();
                // The tag picks the server operation; UpdateCounter posts to the same URL with a
                // different tag.
                params.put("tag", UseUtils.TAG_GETAD_WITH_TYPE);
                params.put("app_add_type", addType);
                params.put("app_package_name", UseUtils.APP_PACKAGENAME);
                params.put("app_signature_key", UseUtils.APP_SIGNATURE);
                params.put("app_name",UseUtils.APP_NAME);
                Log.e("params",""+params);
                return params;
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "get_addview");
    }
}
