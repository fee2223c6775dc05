/*
 * Checks three groups of game-facing calls: the FileOperate helper against a real temporary
 * folder, the SDK's helpers that encode login JSON and parse payment and role maps, and the
 * storage-permission handshake that a login call starts. Every test shares the activity that
 * GameTestCase starts, but configure() is overridden here so that storage is not granted before
 * startup. Only the permission test relies on that. The helpers parms and field build input maps
 * whose values are the key plus "-v" and read the parsed object's public fields back by name, so
 * each key's round trip can be checked.
 */
package com.solvarex.play;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import com.solvarex.sdk.SdkTianYu;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;

import custom.LoginActivity;
import testsupport.GameTestCase;

public class GameCallsTest extends GameTestCase {
    /**
     * The test removes each of these keys in turn and expects null, so every one is required by
     * ParsePayParms; a newly required key belongs here.
     */
    private static final String[] PAY_KEYS = {"strAccount", "nProductID", "strOrderID", "strUserParm", "strProductName",
            "strProductDesc", "nBuyAmount", "nPrice", "nServerID", "strServerName", "nRoleID", "strRoleName",
            "nRoleLevel", "nVipLevel", "nMoneyNum"};
    /**
     * strSex is added only to the full map, so the test never checks whether it is required.
     */
    private static final String[] ROLE_KEYS = {"strOper", "nServerID", "strServerName", "nRoleID", "strRoleName",
            "nRoleLevel", "nMoneyNum", "nProfID"};

    /**
     * A fresh root folder is created for each test and deleted after it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The empty body skips the base class's grant, so every test in this class starts without
     * storage permission.
     */
    @Override
    protected void configure() {
        // storage is not granted: login has to ask for it
    }

    @Test
    public void fileCallsWorkOnRealFiles() throws Exception {
        // The steps share paths and run in sequence: each later assertion depends on files that
        // earlier steps left behind, so reordering breaks them.
        FileOperate files = new FileOperate();
        String root = tmp.getRoot().getPath();
        String a = root + "/a";
        assertTrue(files.newFolder(a));
        // Creating a folder that already exists must still return true.
        assertTrue(files.newFolder(a));
        assertTrue(files.newFile(a + "/one.txt", "hello"));
        // The expected text has a trailing newline, so newFile is expected to write one after the
        // content.
        assertEquals("hello\n", read(a + "/one.txt"));
        assertFalse("no file in a missing folder", files.newFile(root + "/missing/x.txt", "x"));
        assertTrue(files.newFolder(a + "/sub"));
        assertTrue(files.newFile(a + "/sub/two.txt", "deep"));
        // Only direct children are listed (sub, not sub/two.txt), as absolute paths; sorting makes
        // the comparison independent of listing order.
        String[] listed = files.searchFolder(a);
        Arrays.sort(listed);
        assertArrayEquals(new String[]{new File(a, "one.txt").getAbsolutePath(), new File(a, "sub").getAbsolutePath()}, listed);
        // A missing folder gives null, not an empty array.
        assertNull(files.searchFolder(root + "/missing"));
        // The codes getPathInfo returns: 1 for a file, 2 for a folder, 0 for a missing path.
        assertEquals(1, files.getPathInfo(a + "/one.txt"));
        assertEquals(2, files.getPathInfo(a));
        assertEquals(0, files.getPathInfo(root + "/missing"));

        // Rename and move are expected to remove the source, which the following getPathInfo
        // checks confirm by returning 0.
        assertTrue(files.copyFile(a + "/one.txt", a + "/copy.txt"));
        assertEquals("hello\n", read(a + "/copy.txt"));
        assertTrue(files.renameFile(a + "/copy.txt", a + "/renamed.txt"));
        assertEquals(0, files.getPathInfo(a + "/copy.txt"));
        assertTrue(files.moveFile(a + "/renamed.txt", root + "/moved.txt"));
        assertEquals(0, files.getPathInfo(a + "/renamed.txt"));
        assertEquals("hello\n", read(root + "/moved.txt"));
        assertTrue(files.delFile(root + "/moved.txt"));
        assertEquals(0, files.getPathInfo(root + "/moved.txt"));

        // The copy is recursive, so sub/two.txt must reach b.
        assertTrue(files.copyFolder(a, root + "/b"));
        assertEquals("deep\n", read(root + "/b/sub/two.txt"));
        assertTrue(files.moveFolder(root + "/b", root + "/c"));
        assertEquals(0, files.getPathInfo(root + "/b"));
        assertEquals("hello\n", read(root + "/c/one.txt"));
        assertEquals("deep\n", read(root + "/c/sub/two.txt"));
        // delAllFile empties the folder but keeps it: c still exists and lists zero entries.
        assertTrue(files.delAllFile(root + "/c"));
        assertEquals(0, new File(root, "c").list().length);
        assertFalse(files.delAllFile(root + "/c/missing"));
        // a still holds one.txt and sub/two.txt, so delFolder must remove a non-empty folder.
        assertTrue(files.delFolder(a));
        assertEquals(0, files.getPathInfo(a));
    }

    @Test
    public void sdkBaseHelpersReadTheGameParameters() throws Exception {
        // The cast fails if the application was configured with a different SDK class.
        SdkTianYu sdk = (SdkTianYu) activity.getTQApplication().getSdk();
        // Decoding the result shows a JSON object with appid first and then token; the space in "t
        // 1" survives the round trip.
        assertEquals("{\"appid\":\"u1\",\"token\":\"t 1\"}", URLDecoder.decode(sdk.EncodeJsonLoginParm("u1", "t 1"), "UTF-8"));
        // With a null appid the key is left out, and the output is the URL-encoded form of
        // {"token":"t1"}.
        assertEquals("%7B%22token%22%3A%22t1%22%7D", sdk.EncodeJsonLoginParm(null, "t1"));
        // A null token gives null instead of JSON.
        assertNull(sdk.EncodeJsonLoginParm("u1", null));

        HashMap<String, String> pay = parms(PAY_KEYS);
        // The result carries one public field for each key, holding that key's string value.
        Object payParms = sdk.ParsePayParms(pay);
        for (String key : PAY_KEYS) {
            assertEquals(key, key + "-v", field(payParms, key));
        }
        for (String key : PAY_KEYS) {
            HashMap<String, String> partial = parms(PAY_KEYS);
            partial.remove(key);
            assertNull("missing " + key, sdk.ParsePayParms(partial));
        }

        HashMap<String, String> role = parms(ROLE_KEYS);
        role.put("strSex", "f");
        Object roleInfo = sdk.ParseRoleExtraInfo(role);
        for (String key : ROLE_KEYS) {
            assertEquals(key, key + "-v", field(roleInfo, key));
        }
        assertEquals("f", field(roleInfo, "strSex"));
        // Neither key is in the input map, so "0" is a default that the parser fills in.
        assertEquals("0", field(roleInfo, "nRoleCTime"));
        assertEquals("0", field(roleInfo, "nRoleLevelIMTime"));
        for (String key : ROLE_KEYS) {
            HashMap<String, String> partial = parms(ROLE_KEYS);
            partial.remove(key);
            assertNull("missing " + key, sdk.ParseRoleExtraInfo(partial));
        }
    }

    @Test
    public void permissionResultResumesALoginWaitingForStorage() throws Exception {
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        activity.login("", 21);
        idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1101, asked.requestCode);
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        // The permission request also appears as a started intent; taking it here means later
        // nextStarted calls see only newer starts.
        assertEquals("only the platform's permission screen", PackageManager.ACTION_REQUEST_PERMISSIONS, nextStarted().getAction());
        assertNull(nextStarted());

        int denied = PackageManager.PERMISSION_DENIED;
        activity.onRequestPermissionsResult(1101, storage, new int[]{denied, denied});
        idle();
        assertNull("a refusal leaves login waiting", nextStarted());

        // Storage is granted before both results, so the wrong-code result is tested while the
        // permission is actually present.
        grant(storage);
        activity.onRequestPermissionsResult(8723, storage, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        idle();
        assertNull("another request's result does not resume login", nextStarted());
        activity.onRequestPermissionsResult(1101, storage, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        idle();
        assertNotNull(launchNext(LoginActivity.class));
    }

    /**
     * Each value is its key plus "-v", for example "nPrice" maps to "nPrice-v", so every field
     * assertion shows which key filled it.
     */
    private static HashMap<String, String> parms(String[] keys) {
        HashMap<String, String> map = new HashMap<>();
        for (String key : keys) {
            map.put(key, key + "-v");
        }
        return map;
    }

    /**
     * getField finds public fields only, inherited ones included; an unknown name throws
     * NoSuchFieldException and fails the test.
     */
    private static Object field(Object target, String name) throws Exception {
        java.lang.reflect.Field f = target.getClass().getField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    /**
     * Reads the whole file as UTF-8, including the trailing newline that the assertions expect.
     */
    private static String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(path).toPath()), "UTF-8");
    }
}
