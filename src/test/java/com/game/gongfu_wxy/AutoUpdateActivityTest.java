/*
 * Robolectric tests of the update screen, each launched through the manifest's launcher intent.
 * setUp starts a local HTTP server on a free port that serves files from a temporary folder,
 * points AppGlobal.UpdateUrl at its version.json and sets the active network to WiFi. Each test
 * then changes the network, writes version.dat or served files, launches, and checks screen texts,
 * files on disk, dialogs and the next started activity. Background work is awaited with idleUntil,
 * which pumps the main looper until a condition holds.
 */
package com.game.gongfu_wxy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.game.gongfu_wxy.uc.R;
import com.game.kongfuwoman.utils.AppGlobal;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class AutoUpdateActivityTest {
	/**
	 * The folder's root is the server's document root and is removed after each test.
	 */
	@Rule
	public TemporaryFolder served = new TemporaryFolder();

	private Application app;
	private HttpServer server;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// WiFi by default, so a test that leaves the network alone skips the network dialogs and
		// goes straight to the version check.
		setNetwork(ConnectivityManager.TYPE_WIFI);
		// Port 0 lets the system choose a free port, which url() reads back; backlog 0 takes the
		// system default.
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", exchange -> {
			// The request path maps onto the folder, e.g. /res/map.txt → root/res/map.txt.
			File file = new File(served.getRoot(), exchange.getRequestURI().getPath());
			byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
			// A missing file answers 404. A length of -1 tells the server there is no body, which
			// also covers an existing empty file.
			exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length == 0 ? -1 : body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		// UpdateUrl is static and the port changes per test, so it is reset here every time.
		AppGlobal.UpdateUrl = url("version.json");
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	@Test
	public void appStartsOnTheLauncherWhichShowsAndSavesTheApkVersion() throws Exception {
		assertEquals("1.0.0", AppGlobal.CurrentVersion);
		assertEquals(app.getFilesDir().getAbsolutePath(), AppGlobal.AppFilesPath);
		assertEquals(app.getDir("libs", Application.MODE_PRIVATE).getAbsolutePath(), AppGlobal.LibFilePath);
		assertFalse(ShadowLog.getLogsForTag("JPushInterface").isEmpty());

		// With no network the screen stops at the no-connection dialog, leaving only the version
		// text and version.dat to check.
		setNetwork(-1);
		AutoUpdateActivity update = launch();

		assertEquals("当前版本：1.0.0", text(update, R.id.txtVersion));
		assertEquals("1.0.0", read(new File(app.getFilesDir(), "version.dat")));
	}

	@Test
	public void savedVersionNewerThanTheApkIsShown() throws Exception {
		// A saved 1.2.0 is newer than the apk's 1.0.0, so it is the version shown.
		write(new File(app.getFilesDir(), "version.dat"), "1.2.0");
		setNetwork(-1);
		AutoUpdateActivity update = launch();
		assertEquals("当前版本：1.2.0", text(update, R.id.txtVersion));
	}

	@Test
	public void apkNewerThanTheSavedVersionClearsTheFilesAndCopiesTheDatabase() throws Exception {
		// A saved 0.9.9 is older than the apk's 1.0.0. The old library and downloaded files are
		// removed, version.dat is gone, and game.db is copied byte for byte from the assets into
		// files/assets.
		write(new File(app.getFilesDir(), "version.dat"), "0.9.9");
		File oldLib = new File(AppGlobal.LibFilePath, "libcocos2dcpp.so");
		File oldFile = new File(app.getFilesDir(), "res/old.png");
		write(oldLib, "old");
		write(oldFile, "old");
		setNetwork(-1);
		AutoUpdateActivity update = launch();

		assertEquals("当前版本：1.0.0", text(update, R.id.txtVersion));
		assertFalse(oldLib.exists());
		assertFalse(oldFile.exists());
		assertFalse(new File(app.getFilesDir(), "version.dat").exists());
		try (InputStream asset = app.getAssets().open("game.db")) {
			byte[] copied = Files.readAllBytes(new File(app.getFilesDir(), "assets/game.db").toPath());
			assertArrayEquals(asset.readAllBytes(), copied);
		}
	}

	@Test
	public void noConnectionShowsNetNotConnectAndOkExits() {
		setNetwork(-1);
		AutoUpdateActivity update = launch();
		// OK on the no-connection dialog finishes the activity.
		click(latestDialog(R.string.netnotconnect), DialogInterface.BUTTON_POSITIVE);
		assertTrue(update.isFinishing());
	}

	@Test
	public void notWifiShowsNetNotWifiAndCancelExits() {
		// On mobile data the screen asks first; Cancel finishes the activity.
		setNetwork(ConnectivityManager.TYPE_MOBILE);
		AutoUpdateActivity update = launch();
		click(latestDialog(R.string.netnotwifi), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(update.isFinishing());
	}

	@Test
	public void notWifiOkChecksTheVersionAndOpensTheGameWhenNoServerAnswers() {
		// With the server stopped the descriptor fetch fails, so CheckVersionTask returns false
		// and the game opens with no exit.
		server.stop(0);
		setNetwork(ConnectivityManager.TYPE_MOBILE);
		AutoUpdateActivity update = launch();
		click(latestDialog(R.string.netnotwifi), DialogInterface.BUTTON_POSITIVE);

		assertEquals(app.getString(R.string.checkversion), text(update, R.id.txtDownloadInfo));
		assertGameOpens(update);
		assertFalse(update.isFinishing());
	}

	@Test
	public void backKeyAsksBeforeExiting() {
		AutoUpdateActivity update = launch();
		// Back is consumed and asks for confirmation: Cancel keeps the screen, and a second Back
		// followed by OK finishes it.
		assertTrue(update.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		click(latestDialog(R.string.exitappinfo), DialogInterface.BUTTON_NEGATIVE);
		assertFalse(update.isFinishing());

		update.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		click(latestDialog(R.string.exitappinfo), DialogInterface.BUTTON_POSITIVE);
		assertTrue(update.isFinishing());
	}

	/** Also the README's start command: from the launcher through the download to the game screen. */
	@Test
	public void newerVersionIsDownloadedThenTheGameOpens() throws Exception {
		// The test's native library is served as libs/libcocos2dcpp.zip. After the update,
		// LibFilePath must hold libcocos2dcpp.so with the same bytes and no .zip.
		byte[] engine = Files.readAllBytes(new File(System.getProperty("java.library.path"), "libcocos2dcpp.so").toPath());
		write(new File(served.getRoot(), "libs/libcocos2dcpp.zip"), engine);
		write(new File(served.getRoot(), "res/map.txt"), "map");
		// Version 1.0.1 beats 1.0.0, so all entries are fetched. The middle name steps up with
		// "../" and must not end up beside the lib folder, as checked below.
		write(new File(served.getRoot(), "version.json"), "{\"Version\": \"1.0.1\", \"Files\": ["
				+ "{\"FileName\": \"libcocos2dcpp.zip\", \"TargetFolder\": \"libs/\", \"DownUrl\": \"" + url("libs/libcocos2dcpp.zip") + "\"},"
				+ "{\"FileName\": \"../escaped.txt\", \"TargetFolder\": \"libs/\", \"DownUrl\": \"" + url("res/map.txt") + "\"},"
				+ "{\"FileName\": \"map.txt\", \"TargetFolder\": \"res/\", \"DownUrl\": \"" + url("res/map.txt") + "\"}]}");

		AutoUpdateActivity update = launch();
		Intent game = assertGameOpens(update);
		System.out.println("update screen: " + text(update, R.id.txtVersion) + " | " + text(update, R.id.txtDownloadInfo)
				+ " | " + text(update, R.id.txtFileCount));

		assertEquals("当前版本：1.0.1", text(update, R.id.txtVersion));
		// Three descriptor entries give 3/3, the name with "../" included.
		assertEquals("3/3", text(update, R.id.txtFileCount));
		assertEquals(100, ((ProgressBar) update.findViewById(R.id.pbDownload)).getProgress());
		// Here every file arrived, so version.dat takes 1.0.1; when one fails, as in the test
		// further down, it keeps 1.0.0.
		assertEquals("1.0.1", read(new File(app.getFilesDir(), "version.dat")));
		assertArrayEquals(engine, Files.readAllBytes(new File(AppGlobal.LibFilePath, "libcocos2dcpp.so").toPath()));
		assertFalse(new File(AppGlobal.LibFilePath, "libcocos2dcpp.zip").exists());
		assertEquals("map", read(new File(app.getFilesDir(), "res/map.txt")));
		assertFalse(new File(new File(AppGlobal.LibFilePath).getParentFile(), "escaped.txt").exists());

		// Builds the game activity from the intent the update screen started, showing that the
		// hand-off ends on a running game screen.
		kongfuwoman screen = Robolectric.buildActivity(kongfuwoman.class, game).setup().get();
		System.out.println("game screen: " + screen.getClass().getSimpleName() + " showing "
				+ ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0).getClass().getSimpleName());
	}

	@Test
	public void sameVersionOpensTheGameWithoutDownloading() throws Exception {
		// The server's 1.0.0 equals the apk version, so the file list is read but nothing is
		// downloaded and version.dat stays 1.0.0.
		write(new File(served.getRoot(), "res/map.txt"), "map");
		write(new File(served.getRoot(), "version.json"), "{\"Version\": \"1.0.0\", \"Files\": ["
				+ "{\"FileName\": \"map.txt\", \"TargetFolder\": \"res/\", \"DownUrl\": \"" + url("res/map.txt") + "\"}]}");

		AutoUpdateActivity update = launch();
		assertGameOpens(update);
		assertFalse(new File(app.getFilesDir(), "res/map.txt").exists());
		assertEquals("1.0.0", read(new File(app.getFilesDir(), "version.dat")));
	}

	@Test
	public void downloadsWithoutExternalStorageAndAFailedFileKeepsTheVersionAndOkExits() throws Exception {
		// With external storage removed, the download still writes into the app's files directory.
		// gone.txt is not served and gets a 404, so the screen ends on the no-connection dialog.
		// version.dat stays 1.0.0 while map.txt stays downloaded.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		write(new File(served.getRoot(), "res/map.txt"), "map");
		write(new File(served.getRoot(), "version.json"), "{\"Version\": \"1.0.1\", \"Files\": ["
				+ "{\"FileName\": \"map.txt\", \"TargetFolder\": \"res/\", \"DownUrl\": \"" + url("res/map.txt") + "\"},"
				+ "{\"FileName\": \"gone.txt\", \"TargetFolder\": \"res/\", \"DownUrl\": \"" + url("res/gone.txt") + "\"}]}");

		AutoUpdateActivity update = launch();
		// The download runs in the background, so the test waits until it has raised its dialog
		// before reading files.
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("map", read(new File(app.getFilesDir(), "res/map.txt")));
		click(latestDialog(R.string.netnotconnect), DialogInterface.BUTTON_POSITIVE);
		assertTrue(update.isFinishing());
		assertEquals("1.0.0", read(new File(app.getFilesDir(), "version.dat")));
	}

	/** The launcher activity as the manifest names it. */
	private AutoUpdateActivity launch() {
		// Going through the launch intent also checks that the manifest names AutoUpdateActivity
		// as the launcher; setup() runs create, start and resume.
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(AutoUpdateActivity.class.getName(), launcher.getComponent().getClassName());
		return Robolectric.buildActivity(AutoUpdateActivity.class, launcher).setup().get();
	}

	private Intent assertGameOpens(AutoUpdateActivity update) {
		// peek leaves the intent in place for getNextStartedActivity, which takes it and is
		// checked to target kongfuwoman.
		idleUntil(() -> shadowOf(update).peekNextStartedActivity() != null);
		Intent next = shadowOf(update).getNextStartedActivity();
		assertEquals(new ComponentName(app, kongfuwoman.class), next.getComponent());
		return next;
	}

	/** Runs the main looper until the update's background work has led to {@code done}, for at most 10 s. */
	private static void idleUntil(BooleanSupplier done) {
		// After 10 s it returns anyway, so a stuck flow fails the assertions that follow instead
		// of hanging the test.
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			// idle runs tasks posted to the main thread, such as an AsyncTask's onPostExecute;
			// yield gives background threads a turn.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.yield();
		}
	}

	private void setNetwork(int type) {
		// A negative type means no active network; otherwise a connected, available network of
		// that type is installed.
		NetworkInfo info = type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				type, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf((ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
	}

	private AlertDialog latestDialog(int message) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Matching the message against the string resource makes sure the expected dialog is the
		// one clicked.
		assertEquals(app.getString(message), shadowOf(dialog).getMessage().toString());
		return dialog;
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idling runs whatever the click posted before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String url(String path) {
		return "http://localhost:" + server.getAddress().getPort() + "/" + path;
	}

	private static String text(AutoUpdateActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	private static void write(File file, String text) throws Exception {
		write(file, text.getBytes(StandardCharsets.UTF_8));
	}

	private static void write(File file, byte[] bytes) throws Exception {
		// Creates missing parent folders first; every caller passes a file that has a parent.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), bytes);
	}
}
