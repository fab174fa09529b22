/*
 * Process-wide mutable static state shared by the ad classes: request tags, app identity, the last
 * ad kind, domain and bitmap. Each write replaces the value for every view. AD_TYPE and
 * DOMAIN_NAME hold placeholder strings until the first ad call or reply sets them.
 */
package adservice.ad.lib.adservice.utils;

import android.graphics.Bitmap;
import android.util.Log;

public class UseUtils {
    public static String TAG_GETAD_WITH_TYPE="authenticate_device";
    public static String APP_SIGNATURE;
    public static String APP_PACKAGENAME;
    public static String APP_NAME;
    public static String AD_TYPE="hi";
    public static String DOMAIN_NAME="name";
    public static  String AD_SMALL_BANNER="small-banner";
    public static  String AD_BIG_BANNER="big-banner";
    public static  String AD_FULL="full";
    public static  String AD_ICON="icon";
    public static  String HIT_COUNTER="update_hit_counter";
    static Bitmap bitmap;
    public static void setBitmap(Bitmap bitmaps)
    {
        Log.e("Bitmapuseutils",""+bitmaps);
        bitmap=bitmaps;
    }

    public static Bitmap getBitmap()
    {
        return bitmap;
    }

}
