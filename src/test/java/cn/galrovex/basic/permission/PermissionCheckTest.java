/*
 * Runs GalroVexPermissionUtils against a started game activity and records each listener callback
 * as a string in calls. check configures and starts one round, answer plays the system's reply to
 * the pending request, and canAskAgain marks a permission as refused but still askable.
 */
package cn.galrovex.basic.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import cn.galrovex.basic.GalroVexTestSupport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class PermissionCheckTest extends GalroVexTestSupport {

    private static final String CAMERA = Manifest.permission.CAMERA;
    private static final String AUDIO = Manifest.permission.RECORD_AUDIO;

    private Activity activity;
    /**
     * Filled in callback order; a fail entry reads needed, refused and refusedForever as three
     * bracketed lists.
     */
    private final List<String> calls = new ArrayList<>();
    private final GalroVexPermissionListener listener = new GalroVexPermissionListener() {
        @Override
        public void requestFail(String[] needed, String[] refused, String[] refusedForever) {
            calls.add("fail " + Arrays.toString(needed) + Arrays.toString(refused) + Arrays.toString(refusedForever));
        }

        @Override
        public void requestSuccess() {
            calls.add("success");
        }
    };

    @Before
    public void startActivity() {
        activity = startGame();
    }

    private void check(GalroVexPermissionListener listener, Boolean force, String... permissions) {
        GalroVexPermissionUtils utils = GalroVexPermissionUtils.getInstance(activity).setGalroVexPermissionListener(listener);
        // A null force leaves the utils with no config at all, as noListenerOrConfigIsNoCrash
        // needs.
        if (force != null) {
            GalroVexPermissionConfig config = new GalroVexPermissionConfig();
            config.setForceAllPermissionsGranted(force);
            utils.setGalroVexPermissionConfig(config);
        }
        for (String permission : permissions) {
            utils.addPermission(permission);
        }
        utils.startCheckPermission();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the pending request as the system would, granting those given. */
    private void answer(String... granted) {
        shadowOf(app).grantPermissions(granted);
        // The request shows up as the intent Activity.requestPermissions starts for a result, so
        // answering it means feeding names and results back through receiveResult.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", request.intent.getAction());
        String[] names = request.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        int[] results = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            // Each asked name gets GRANTED only if it was passed in; e.g. names [CAMERA, AUDIO]
            // with answer(CAMERA) give [GRANTED, DENIED].
            results[i] = Arrays.asList(granted).contains(names[i]) ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        Intent result = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void canAskAgain(String permission) {
        // With the rationale flag on, a refused permission counts as askable again; left off, the
        // expected results treat it as refused forever.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
    }

    @Test
    public void grantedPermissionsSucceed() {
        // Three rounds: none asked, AUDIO already granted, and CAMERA answered as granted; each
        // must end in one success and leave no fragment tagged galrovex_permission.
        check(listener, false);
        shadowOf(app).grantPermissions(AUDIO);
        check(listener, false, AUDIO);
        check(listener, false, CAMERA, AUDIO);
        answer(CAMERA);

        assertEquals(Arrays.asList("success", "success", "success"), calls);
        assertNull(activity.getFragmentManager().findFragmentByTag("galrovex_permission"));
    }

    @Test
    public void refusedPermissionsFailWithWhatCanStillBeAsked() {
        canAskAgain(CAMERA);
        check(listener, false, CAMERA, AUDIO);
        answer();

        // Both were refused; only AUDIO, which has no rationale flag, also lands in
        // refusedForever.
        assertEquals(Arrays.asList("fail [" + CAMERA + ", " + AUDIO + "][" + CAMERA + ", " + AUDIO + "][" + AUDIO + "]"), calls);
    }

    @Test
    public void forcedCheckAsksAgainWhileARefusedOneCanBeAsked() {
        canAskAgain(CAMERA);
        check(listener, true, CAMERA, AUDIO);
        answer(AUDIO);
        // With forcing on, a refused CAMERA that can still be asked is requested again, so neither
        // answer produces a callback.
        answer();

        assertEquals(Arrays.asList(), calls);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, false);
        answer();
        // Once CAMERA can no longer be asked, the round fails, and AUDIO, granted in the first
        // answer, appears in none of the lists.
        assertEquals(Arrays.asList("fail [" + CAMERA + "][" + CAMERA + "][" + CAMERA + "]"), calls);
    }

    @Test
    public void noListenerOrConfigIsNoCrash() {
        check(null, null, CAMERA);
        answer();
        check(null, null);
    }
}
