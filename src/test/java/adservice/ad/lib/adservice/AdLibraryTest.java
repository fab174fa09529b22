/*
 * Runs the ad library against a local AdServer whose URL replaces Config_URL.URL_REGISTER, inside
 * a host Activity whose package info reports a fixed signature. The tests cover four things:
 * GetAppSignature fills UseUtils' static fields, and each ad type shows the served image and
 * stores the server's landing URL in UseUtils.DOMAIN_NAME. A reply registered for another key
 * leaves the view empty. A press opens the landing page and the server counts one hit.
 */
package adservice.ad.lib.adservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import adservice.ad.lib.adservice.utils.UseUtils;
import adservice.ad.lib.adservice.volley.Config_URL;
import adserver.AdServer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AdLibraryTest {

    /**
     * The signature the package manager reports for the host; tests compare with its hashCode
     * written as a decimal string.
     */
    private static final Signature SIGNATURE = new Signature("30820122300d06092a864886");

    private AdServer server;
    private Activity host;

    @Before
    public void setUp() throws Exception {
        server = new AdServer();
        // UseUtils and Config_URL fields are static and outlive each test, so setUp sets them
        // again every time.
        Config_URL.URL_REGISTER = server.url();
        UseUtils.DOMAIN_NAME = "name";
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // Puts the signature into Robolectric's package info for the host so that GetAppSignature
        // can read it.
        shadowOf(host.getPackageManager()).getInternalMutablePackageInfo(host.getPackageName())
                .signatures = new Signature[] {SIGNATURE};
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void appSignatureIdentifiesTheApp() {
        AdNetworkView ad = new AdNetworkView(host);
        ad.GetAppSignature(host, host.getPackageName(), "Add Audio");
        assertEquals("" + SIGNATURE.hashCode(), UseUtils.APP_SIGNATURE);
        assertEquals(host.getPackageName(), UseUtils.APP_PACKAGENAME);
        assertEquals("Add Audio", UseUtils.APP_NAME);

        // For a package that is not installed, the test expects the signature to keep its earlier
        // value while the package name still changes.
        ad.GetAppSignature(host, "not.installed", "Other");
        assertEquals("" + SIGNATURE.hashCode(), UseUtils.APP_SIGNATURE);
        assertEquals("not.installed", UseUtils.APP_PACKAGENAME);
    }

    @Test
    public void eachAdTypeShowsTheServedImage() {
        // The server is keyed by the same decimal hashCode string that GetAppSignature stores.
        server.register(host.getPackageName(), "" + SIGNATURE.hashCode());
        final AdLoadView loader = new AdLoadView();
        List<BiConsumer<Context, AdNetworkView>> types = Arrays.asList(
                loader::AdSmallBanner, loader::AdBigBanner, loader::AdIcon, loader::AdFullScreen);
        for (BiConsumer<Context, AdNetworkView> type : types) {
            // Reset each round, because a shown ad replaces DOMAIN_NAME with the landing URL and
            // the next type's check would otherwise pass on the old value.
            UseUtils.DOMAIN_NAME = "name";
            AdNetworkView ad = shownAd(type);
            // The served image is 32 px wide, so a width of 32 shows the drawable came from the
            // server.
            assertEquals(32, ((BitmapDrawable) ad.getDrawable()).getBitmap().getWidth());
            assertEquals(server.url() + "landing", UseUtils.DOMAIN_NAME);
        }
    }

    @Test
    public void refusedReplyLeavesTheViewAsItWas() throws InterruptedException {
        // The key does not match, so the server answers once. The test then runs the main looper
        // ten times, about 300 ms, so that any late delivery would land before checking that
        // nothing changed.
        server.register(host.getPackageName(), "another key");
        AdNetworkView ad = load(new AdLoadView()::AdSmallBanner);
        await(() -> server.answered() == 1);
        for (int i = 0; i < 10; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNull(ad.getDrawable());
        assertEquals("name", UseUtils.DOMAIN_NAME);
    }

    @Test
    public void pressCountsAHitAndOpensThePage() {
        server.register(host.getPackageName(), "" + SIGNATURE.hashCode());
        final AdLoadView loader = new AdLoadView();
        AdNetworkView ad = shownAd(loader::AdBigBanner);

        // A down followed by an up at (5, 5) counts as a press. It must start ACTION_VIEW on the
        // landing URL, and the server must count one hit within the await limit.
        ad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        ad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        Intent page = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(server.url() + "landing", page.getDataString());
        await(() -> server.hits() == 1);
    }

    private AdNetworkView shownAd(BiConsumer<Context, AdNetworkView> type) {
        final AdNetworkView ad = load(type);
        await(() -> ad.getDrawable() != null);
        return ad;
    }

    private AdNetworkView load(BiConsumer<Context, AdNetworkView> type) {
        AdNetworkView ad = new AdNetworkView(host);
        // The view is attached to the host's content, and GetAppSignature fills UseUtils' app
        // fields before the chosen ad type loads.
        host.setContentView(ad);
        ad.GetAppSignature(host, host.getPackageName(), "Add Audio");
        type.accept(host, ad);
        return ad;
    }

    /**
     * Alternates 20 ms of main-looper time with 20 ms of real sleep for up to 10 s. This lets
     * Volley's worker threads answer and their main-thread deliveries run. It fails with "timed
     * out" if the condition never holds.
     */
    private static void await(BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }
}
