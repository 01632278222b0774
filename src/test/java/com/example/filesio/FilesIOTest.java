/*
 * Exercises FilesIO on Robolectric with a fresh temporary folder for each test. Synchronous calls
 * are checked by their return values and by the files they leave behind. Calls that answer through
 * a PageCallback (permissions, MD5, search, HTTP transfers) are checked by the order of the
 * "status" values they send. Waits poll the callback, because those answers come from module
 * threads. The HTTP test serves a loopback JDK HttpServer on a free port and covers success, 404,
 * a read timeout, a malformed address and a refused connection.
 */
package com.example.filesio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.alibaba.fastjson.JSONObject;
import com.alvenia.vigx.PageCallback;
import com.sun.net.httpserver.HttpServer;
import com.taobao.weex.WXSDKInstance;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class FilesIOTest {
    /**
     * JUnit makes a new folder before each test and deletes it afterwards, so files never carry
     * over between tests.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private Activity activity;
    private FilesIO files;
    private String root;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        files = new FilesIO();
        // One WXSDKInstance around the activity fills both fields; the module starts activities
        // and requests permissions through it, which is why the test reads them back from
        // shadowOf(activity).
        files.mUniSDKInstance = files.mWXSDKInstance = new WXSDKInstance(activity);
        // The trailing "/" lets the tests append names such as "a/f.txt" by plain concatenation.
        root = temp.getRoot().getAbsolutePath() + "/";
    }

    /**
     * Collects the "status" of each answer, in the order the callback got them.
     */
    private static List<String> statuses(PageCallback callback) {
        List<String> statuses = new ArrayList<>();
        for (JSONObject answer : callback.answers) {
            statuses.add(answer.getString("status"));
        }
        return statuses;
    }

    /** The statuses without repeats in a row. */
    private static List<String> steps(PageCallback callback) {
        // Example: connect, start, download, download, download, finish becomes connect, start,
        // download, finish. The number of progress answers depends on how the data is chunked, so
        // tests compare this collapsed form.
        List<String> steps = new ArrayList<>();
        for (String status : statuses(callback)) {
            if (steps.isEmpty() || !steps.get(steps.size() - 1).equals(status)) {
                steps.add(status);
            }
        }
        return steps;
    }

    /**
     * Polls every 10 ms, up to 1000 times (about 10 s), until the last answer has the given
     * status. On timeout it returns without failing, and the caller's next assertion reports the
     * problem.
     */
    private static void awaitStatus(PageCallback callback, String status) throws InterruptedException {
        for (int i = 0; i < 1000 && (callback.last() == null || !status.equals(callback.last().getString("status"))); i++) {
            Thread.sleep(10);
        }
    }

    /**
     * On the default SDK (35, as restored in the finally block), applying opens the
     * all-files-access settings page for this package with request code 1027. No answer is given
     * until onActivityResult.
     */
    @Test
    public void permissionFollowsAllFilesAccessAndApplyAnswersOnResult() {
        ShadowEnvironment.addExternalDir("storage");
        PageCallback callback = new PageCallback();
        files.fileIoApplyPermission(callback);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1027, started.requestCode);
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, started.intent.getAction());
        assertEquals("package:" + activity.getPackageName(), started.intent.getDataString());
        // Nothing is answered at request time; the page hears back only from the activity result.
        assertTrue(callback.answers.isEmpty());

        // RESULT_OK is passed for both modes, yet applyRes follows the app-op mode. The answer is
        // therefore read from the permission state when the result comes in, not from resultCode.
        for (int mode : new int[] {AppOpsManager.MODE_ERRORED, AppOpsManager.MODE_ALLOWED}) {
            AppOpsManager appOps = activity.getApplication().getSystemService(AppOpsManager.class);
            shadowOf(appOps).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, activity.getApplicationInfo().uid, activity.getPackageName(), mode);
            boolean granted = mode == AppOpsManager.MODE_ALLOWED;
            assertEquals(granted, files.fileIoCheckPermission());
            files.onActivityResult(1027, Activity.RESULT_OK, new Intent());
            assertEquals(granted, callback.last().getBooleanValue("applyRes"));
        }

        // Below SDK 30 the storage permissions are asked for, and the user's choice is the answer.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 29);
        // The finally block restores SDK_INT to 35 even when an assertion fails, so the lowered
        // version cannot leak into later tests.
        try {
            PageCallback legacy = new PageCallback();
            files.fileIoApplyPermission(legacy);
            // Below 30 the runtime permission request goes out with request code 222, and again
            // nothing is answered yet.
            assertEquals(222, shadowOf(activity).getLastRequestedPermission().requestCode);
            assertTrue(legacy.answers.isEmpty());
            String[] asked = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            files.onRequestPermissionsResult(222, asked, new int[] {PackageManager.PERMISSION_DENIED});
            assertFalse(legacy.last().getBooleanValue("applyRes"));
            // The grant is made real in the shadow before the granted result arrives, so applyRes
            // is true whether the module reads grantResults or checks again.
            shadowOf(activity.getApplication()).grantPermissions(asked);
            files.onRequestPermissionsResult(222, asked, new int[] {PackageManager.PERMISSION_GRANTED});
            assertTrue(legacy.last().getBooleanValue("applyRes"));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
    }

    @Test
    public void getEnvirPathNamesPublicFolders() {
        String storage = android.os.Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
        assertEquals(storage + "Download/", files.getEnvirPath(1));
        assertEquals(storage + "Documents/", files.getEnvirPath(2));
        assertEquals(storage + "Screenshots/", files.getEnvirPath(8));
        assertEquals(storage, files.getEnvirPath(99));
    }

    @Test
    public void foldersAreMadeListedAndDeletedWithTheirContent() {
        // Missing parents are made, and a second call on an existing folder still returns true.
        assertTrue(files.newDir(root + "a/b/c"));
        assertTrue(files.newDir(root + "a/b/c"));
        files.saveFileText("x", root + "a/f.txt");
        files.saveFileText("y", root + "a/b/c/g.txt");
        // Mode 2 lists only files and mode 1 only folders, each entry followed by a comma. Mode 0
        // lists both: "…/a/b,…/a/f.txt," splits into 2, since split drops the trailing empty part.
        // Mode 0's order is not checked, so only the count is compared.
        assertEquals(root + "a/f.txt,", files.enumFile(root + "a", 2));
        assertEquals(root + "a/b,", files.enumFile(root + "a", 1));
        assertEquals(2, files.enumFile(root + "a", 0).split(",").length);
        // A folder that still has content is removed with everything inside it.
        assertTrue(files.deleteDir(root + "a"));
        assertFalse(new File(root + "a").exists());
        // Deleting a folder that does not exist counts as success, and listing it gives "".
        assertTrue(files.deleteDir(root + "missing"));
        assertEquals("", files.enumFile(root + "missing", 0));
    }

    @Test
    public void savedFilesReadBackInEveryForm() {
        String file = root + "f.bin";
        // saveFileText returns the path it wrote to.
        assertEquals(file, files.saveFileText("hello", file));
        assertEquals("hello", files.readFileText(file, 0));
        byte[] hex = {0x7B, 0x10, 0x75, 0x30};
        // Plain, comma-separated and space-separated hex in either case all decode to the same
        // four bytes.
        for (String spelling : new String[] {"7B107530", "7b,10,75,30", "7B 10 75 30"}) {
            files.saveFileHexstr(spelling, file);
            assertArrayEquals(spelling, hex, files.readFileBinary(file));
        }
        // Standard and URL-safe alphabets, with or without "=" padding, all decode to FB FF.
        for (String spelling : new String[] {"+/8=", "+/8", "-_8=", "-_8"}) {
            files.saveFileBase64(spelling, file);
            assertArrayEquals(spelling, new byte[] {(byte) 0xFB, (byte) 0xFF}, files.readFileBinary(file));
        }
        // Reading back gives the URL-safe alphabet without padding: FB FF becomes "-_8".
        assertEquals("-_8", files.readFileBase64(file));
        files.saveFileBase64("aGk=", file);
        assertEquals("hi", files.readFileText(file, 0));

        // Mode 0 decodes UTF-8, including a NUL character inside the text.
        files.saveBinaryFile("é\0A中".getBytes(StandardCharsets.UTF_8), file);
        assertEquals("é\0A中", files.readFileText(file, 0));
        // Modes 1 and 3 both read these bytes as UTF-16BE.
        files.saveBinaryFile("文é".getBytes(StandardCharsets.UTF_16BE), file);
        assertEquals("文é", files.readFileText(file, 1));
        assertEquals("文é", files.readFileText(file, 3));
        // Three bytes, an odd count: 00 41 becomes 'A' and the lone E9 still comes out as 'é'.
        files.saveBinaryFile(new byte[] {0x00, 0x41, (byte) 0xE9}, file);
        assertEquals("Aé", files.readFileText(file, 1));
        assertEquals("Aé", files.readFileText(file, 3));
        // Mode 2 maps each byte to one character: 0A to a newline and E9 to 'é'.
        files.saveBinaryFile(new byte[] {0x0A, (byte) 0xE9}, file);
        assertEquals("\né", files.readFileText(file, 2));
        // Hex output is lowercase. Mode 0 uses no separator, mode 1 commas and mode 2 spaces, with
        // none after the last byte.
        assertEquals("0ae9", files.readFileHexstr(file, 0));
        assertEquals("0a,e9", files.readFileHexstr(file, 1));
        assertEquals("0a e9", files.readFileHexstr(file, 2));

        // A missing file gives "" for every text form and an empty array, not null, for binary.
        String missing = root + "missing";
        assertEquals("", files.readFileText(missing, 0));
        assertEquals("", files.readFileHexstr(missing, 0));
        assertEquals("", files.readFileBase64(missing));
        assertEquals(0, files.readFileBinary(missing).length);
    }

    @Test
    public void filesAreCopiedMovedAndDeleted() {
        files.saveFileText("data", root + "a.txt");
        assertTrue(files.copyFile(root + "a.txt", root + "b.txt"));
        assertEquals("data", files.readFileText(root + "b.txt", 0));
        assertTrue(new File(root + "a.txt").exists());
        assertTrue(files.moveFile(root + "b.txt", root + "c.txt"));
        assertFalse(new File(root + "b.txt").exists());
        assertEquals("data", files.readFileText(root + "c.txt", 0));
        assertTrue(files.deleteFile(root + "c.txt"));
        assertFalse(new File(root + "c.txt").exists());
        // Onto its own path, a file keeps its data.
        assertTrue(files.copyFile(root + "a.txt", root + "a.txt"));
        assertTrue(files.moveFile(root + "a.txt", root + "./a.txt"));
        assertEquals("data", files.readFileText(root + "a.txt", 0));
    }

    @Test
    public void fileFactsAndTheirMissingAnswers() {
        File file = new File(files.saveFileText("12345", root + "a.txt"));
        assertEquals(String.valueOf(file.lastModified()), files.getFileModifiedTime(file.getPath()));
        assertEquals(5, files.getFileSize(file.getPath()));
        assertEquals("file:" + file.getAbsolutePath(), files.filePathToUrl(file.getPath()));
        assertEquals("", files.getFileModifiedTime(root + "missing"));
        assertEquals(-1, files.getFileSize(root + "missing"));
        assertEquals("", files.filePathToUrl(root + "missing"));
    }

    @Test
    public void md5AnswersFromItsThread() throws Exception {
        files.saveFileText("abc", root + "a.txt");
        PageCallback callback = new PageCallback();
        files.getFileMD5(root + "a.txt", callback);
        JSONObject answer = callback.await(1);
        assertEquals("success", answer.getString("status"));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", answer.getString("fileMD5"));
        PageCallback missing = new PageCallback();
        files.getFileMD5(root + "missing", missing);
        assertEquals("fail", missing.await(1).getString("status"));
        PageCallback folder = new PageCallback();
        files.getFileMD5(root, folder);
        assertEquals("fail", folder.await(1).getString("status"));
    }

    @Test
    public void searchMatchesTypesNamesOrAll() throws Exception {
        files.newDir(root + "sub");
        for (String name : new String[] {"a.txt", "b.log", "sub/c.TXT", "sub/note.md"}) {
            files.saveFileText(name, root + name);
        }
        PageCallback byType = new PageCallback();
        assertEquals(2, files.searchFile(root, true, ".txt", "none", byType));
        assertSearchAnswers(byType, 2, root + "a.txt", root + "sub/c.TXT");
        // Search answers are sent with invokeAndKeepAlive, since one call answers many times.
        assertTrue(byType.keptAlive);
        assertEquals(1, files.searchFile(root, true, ".zip", "NOTE", new PageCallback()));
        assertEquals(2, files.searchFile(root, false, "*", "none", new PageCallback()));

        PageCallback async = new PageCallback();
        // searchFileAsync returns before the scan ends, so the test waits for "finish".
        files.searchFileAsync(root, true, ".txt", "none", async);
        awaitStatus(async, "finish");
        assertSearchAnswers(async, 2, root + "a.txt", root + "sub/c.TXT");
        // The runtime keeps a scan of the whole tree off the UI thread.
        assertFalse(FilesIO.class.getMethod("searchFile", String.class, boolean.class, String.class, String.class,
                UniJSCallback.class).getAnnotation(UniJSMethod.class).uiThread());
    }

    /**
     * Answers must open with "start" and close with "finish", with the given number of "scan"
     * answers between. The final answer carries mateNum and scanNum. scanNum is fixed at 4, the
     * number of files this tree holds, so the helper suits only recursive searches of it.
     */
    private static void assertSearchAnswers(PageCallback callback, int scans, String... mates) {
        List<String> statuses = statuses(callback);
        assertEquals("start", statuses.get(0));
        assertEquals("finish", statuses.get(statuses.size() - 1));
        assertEquals(scans, statuses.stream().filter("scan"::equals).count());
        List<String> found = new ArrayList<>();
        for (JSONObject answer : callback.answers) {
            if ("mate".equals(answer.getString("status"))) {
                found.add(answer.getString("absolutPath"));
            }
        }
        // Natural order, so callers must pass the expected paths already sorted.
        found.sort(null);
        assertEquals(List.of(mates), found);
        assertEquals(mates.length, callback.last().getIntValue("mateNum"));
        assertEquals(4, callback.last().getIntValue("scanNum"));
    }

    @Test
    public void downloadAndUploadOverHttp() throws Exception {
        // Port 0 lets the system pick a free loopback port, which is read back when the base
        // address is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        List<String> tokens = new ArrayList<>();
        List<byte[]> uploads = new ArrayList<>();
        // Records the X-Token request header and answers with the 7-byte body "payload".
        server.createContext("/file", exchange -> {
            tokens.add(exchange.getRequestHeaders().getFirst("X-Token"));
            byte[] body = "payload".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        // Keeps the uploaded body and answers with the 2-byte body "ok".
        server.createContext("/upload", exchange -> {
            uploads.add(exchange.getRequestBody().readAllBytes());
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("ok".getBytes(StandardCharsets.UTF_8));
            exchange.close();
        });
        // Sends part of its answer, then stalls past the client's read timeout.
        server.createContext("/stall", exchange -> {
            exchange.getRequestBody().readAllBytes();
            // Promises 100 bytes but sends 2, then holds the exchange for 1000 ms, longer than the
            // 300 ms timeout the stalled calls use.
            exchange.sendResponseHeaders(200, 100);
            exchange.getResponseBody().write("ok".getBytes(StandardCharsets.UTF_8));
            exchange.getResponseBody().flush();
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            exchange.close();
        });
        // A cached pool lets a stalled exchange run without blocking requests made after it.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            JSONObject headers = new JSONObject();
            // The header is given as X_Token and arrives as X-Token, as the tokens list shows.
            headers.put("X_Token", "secret");
            PageCallback download = new PageCallback();
            files.downFile(base + "/file", root + "saved.txt", 5000, download, headers);
            awaitStatus(download, "finish");
            assertEquals(List.of("connect", "start", "download", "finish"), steps(download));
            // prog ends at 7, the byte length of "payload".
            assertEquals(7, download.last().getIntValue("prog"));
            assertEquals("payload", files.readFileText(root + "saved.txt", 0));
            assertEquals(List.of("secret"), tokens);

            PageCallback notFound = new PageCallback();
            // No context serves /none, so the server answers 404. The steps are only connect and
            // finish, prog stays 0 and no file is made.
            files.downFile(base + "/none", root + "none.txt", 5000, notFound, null);
            awaitStatus(notFound, "finish");
            assertEquals(List.of("connect", "finish"), steps(notFound));
            assertEquals(0, notFound.last().getIntValue("prog"));
            assertFalse(new File(root + "none.txt").exists());

            // 20000 bytes with the last one set to 7, so an upload cut short would not match at
            // its end.
            byte[] content = new byte[20000];
            content[19999] = 7;
            files.saveBinaryFile(content, root + "up.bin");
            PageCallback upload = new PageCallback();
            files.uploadFile(base + "/upload", root + "up.bin", 5000, upload, null);
            awaitStatus(upload, "finish");
            assertEquals(List.of("connect", "start", "upload", "download", "finish"), steps(upload));
            // downloadProg 2 is the length of the server's "ok" answer.
            assertEquals(2, upload.last().getIntValue("downloadProg"));
            assertArrayEquals(content, uploads.get(0));

            // A read timeout ends the transfer; a download is then not saved.
            PageCallback stalled = new PageCallback();
            // Two bytes arrive before the 300 ms read timeout. prog shows them, yet the file is
            // not written.
            files.downFile(base + "/stall", root + "stalled.txt", 300, stalled, null);
            awaitStatus(stalled, "finish");
            assertEquals(2, stalled.last().getIntValue("prog"));
            assertFalse(new File(root + "stalled.txt").exists());
            PageCallback stalledUpload = new PageCallback();
            files.uploadFile(base + "/stall", root + "up.bin", 300, stalledUpload, null);
            awaitStatus(stalledUpload, "finish");
            assertEquals(2, stalledUpload.last().getIntValue("downloadProg"));

            // A malformed address, or no server, ends with finish.
            PageCallback malformed = new PageCallback();
            // An address that cannot be parsed skips connect and start and answers only finish.
            files.downFile("no address", root + "m.txt", 300, malformed, null);
            awaitStatus(malformed, "finish");
            assertEquals(List.of("finish"), steps(malformed));
            PageCallback malformedUpload = new PageCallback();
            files.uploadFile("no address", root + "up.bin", 300, malformedUpload, null);
            awaitStatus(malformedUpload, "finish");
            assertEquals(List.of("finish"), steps(malformedUpload));
            // Opening and then closing a socket yields a local port with no listener, so the
            // upload's connection is refused. Its steps show that start is sent before the
            // connection fails.
            ServerSocket closed = new ServerSocket(0);
            closed.close();
            PageCallback refused = new PageCallback();
            files.uploadFile("http://127.0.0.1:" + closed.getLocalPort(), root + "up.bin", 300, refused, null);
            awaitStatus(refused, "finish");
            assertEquals(List.of("connect", "start", "finish"), steps(refused));
        } finally {
            // The server is stopped even when an assertion fails, which frees the port and its
            // threads.
            server.stop(0);
        }
    }

}
