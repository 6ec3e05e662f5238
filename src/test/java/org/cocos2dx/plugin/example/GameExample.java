/*
 * Drives each plug-in in turn from one Robolectric test: IronSource ads, AppsFlyer, Firebase
 * analytics and links, GameAdapter, Bluetooth multiplayer and Google sign-in. The test also plays
 * the user and the system itself. It flips shadow Bluetooth state, returns results to the screens
 * the plug-ins start, sends broadcasts and feeds bytes into a socket. Screen results pass through
 * GameActivity.onActivityResult to PluginWrapper, so the plug-ins receive them through the
 * activity. Work that completes later is awaited through the log line it leaves under
 * Cocos2dxJavascriptJavaBridge or UserWrapper.
 */
package org.cocos2dx.plugin.example;

import static org.cocos2dx.plugin.TestHelper.info;
import static org.cocos2dx.plugin.TestHelper.packet;
import static org.cocos2dx.plugin.TestHelper.readPacket;
import static org.cocos2dx.plugin.TestHelper.waitForLog;
import static org.cocos2dx.plugin.TestHelper.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.cocos2dx.plugin.AdsAdmob;
import org.cocos2dx.plugin.AdsIronSrc;
import org.cocos2dx.plugin.AppsFlyer;
import org.cocos2dx.plugin.FirebaseAnalytic;
import org.cocos2dx.plugin.GameAdapter;
import org.cocos2dx.plugin.MultiplayAdapter;
import org.cocos2dx.plugin.PluginWrapper;
import org.cocos2dx.plugin.TestHelper;
import org.cocos2dx.plugin.UserGoogle;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/**
 * The game's part, played on Robolectric: its Application and Activity, and a run that calls
 * every plug-in job once with real input and prints what comes back. The stand-ins' log lines
 * (I/tag: ...) are printed as they come.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameExample.GameApplication.class, shadows = TestHelper.ShadowListeningAdapter.class)
public class GameExample {

    public static class GameApplication extends Application implements AdsAdmob.AdsStartDelegate {
        public int adsStarted = 0;

        @Override
        public void startShowADS() {
            adsStarted++;
            System.out.println("  game: startShowADS");
        }
    }

    /** The game's Activity: prints and records each call it gets, and forwards its results. */
    public static class GameActivity extends Activity implements GameAdapter.GameStartListener, GameAdapter.VirtualControlDelegate {
        /**
         * Each entry is a delegate method's name with its arguments, in the order the calls
         * arrived, so a run can be checked afterwards as well as read from the printout.
         */
        public final List<String> calls = new ArrayList<String>();

        private void call(String call) {
            calls.add(call);
            System.out.println("  game: " + call);
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // Without this forwarding, results sent with screen.receiveResult would stop at the
            // Activity and never reach the plug-in that started the screen.
            PluginWrapper.onActivityResult(requestCode, resultCode, data);
        }

        /**
         * Each delegate method records itself and returns a fixed answer where one is needed:
         * getConfig gives {}, takeScreenShoot gives shot.png, getState gives 0, and the boolean
         * queries give true.
         */
        @Override public void init(String data) { call("init " + data); }
        @Override public String getConfig() { call("getConfig"); return "{}"; }
        @Override public void setConfig(String data) { call("setConfig " + data); }
        @Override public void loadGame(String data) { call("loadGame " + data); }
        @Override public boolean loadState(String data) { call("loadState " + data); return true; }
        @Override public boolean saveState(String data) { call("saveState " + data); return true; }
        @Override public void shutdown() { call("shutdown"); }
        @Override public void restart() { call("restart"); }
        @Override public void pause() { call("pause"); }
        @Override public void resume() { call("resume"); }
        @Override public void setCustomSpeed(int val) { call("setCustomSpeed " + val); }
        @Override public String takeScreenShoot() { call("takeScreenShoot"); return "shot.png"; }
        @Override public void frame() { call("frame"); }
        @Override public boolean isVisible() { call("isVisible"); return true; }
        @Override public void setVisible(boolean val) { call("setVisible " + val); }
        @Override public void setScreenMode(int mode) { call("setScreenMode " + mode); }
        @Override public void setShaderMode(int mode) { call("setShaderMode " + mode); }
        @Override public boolean getFramelimiter() { call("getFramelimiter"); return true; }
        @Override public void toggleFramelimiter() { call("toggleFramelimiter"); }
        @Override public int getState() { call("getState"); return 0; }
        /**
         * Only the device number goes into the recorded line; enable and type are left out.
         */
        @Override public void updateControllerConfig(int device, boolean enable, int type) { call("updateControllerConfig " + device); }
        /**
         * This is the only answer that depends on its input: mario.nes gives true, while mario.zip
         * would give false.
         */
        @Override public boolean isValidRom(String info) { call("isValidRom " + info); return info.endsWith(".nes"); }
        @Override public void readScreen() { call("readScreen"); }
        @Override public void saveScreenShoot(String path) { call("saveScreenShoot " + path); }
        @Override public void startRecordScreen() { call("startRecordScreen"); }
        @Override public void stopRecordScreen() { call("stopRecordScreen"); }
        @Override public void onAnalogChanged(float x, float y) { call("onAnalogChanged " + x + " " + y); }
        @Override public void onAutoHold(boolean isHold, int type) { call("onAutoHold " + isHold + " " + type); }
    }

    /**
     * step prints a call the run makes, with a leading ">", and result prints what came back, with
     * "<"; the game's and the stubs' lines fall in between.
     */
    private static void step(String call) {
        System.out.println("\n> " + call);
    }

    private static void result(Object value) {
        System.out.println("< " + value);
    }

    @Test
    public void runsEveryJob() throws Exception {
        // ShadowLog keeps log lines to itself unless a stream is set; with System.out, each Log.i
        // line from the stubs is printed.
        ShadowLog.stream = System.out;
        // setup() takes the Activity through create, start and resume, so it is resumed before any
        // plug-in starts a screen from it.
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        ShadowActivity screen = shadowOf(activity);

        AdsIronSrc ads = new AdsIronSrc(activity);
        step("AdsIronSrc.configDeveloperInfo {AdsID=app-key}, showAds {AdsType=3}, {AdsType=2} twice");
        // The IronSource stub counts as initialized only for a non-empty app key, and only then
        // does a load make an ad ready.
        ads.configDeveloperInfo(info("AdsID", "app-key"));
        ads.showAds(info("AdsType", "3"), 0);
        // In the IronSource stub a show uses up the one ad a load made ready, so repeating type 2
        // shows how a second show fares.
        ads.showAds(info("AdsType", "2"), 0);
        ads.showAds(info("AdsType", "2"), 0);

        // sParams, dParams and iParams hold a string, a decimal and an integer value, so one event
        // covers each kind of parameter.
        String json = "{\"key\":\"buy\",\"sParams\":{\"sku\":\"sword\"},\"dParams\":{\"price\":1.5},\"iParams\":{\"qty\":2}}";
        step("AppsFlyer.onCreate(activity), logEvent " + json);
        // onCreate comes first because the AppsFlyer stub answers any event logged before start,
        // or with no dev key, with error 41.
        AppsFlyer.onCreate(activity);
        new AppsFlyer(activity).logEvent(json);

        FirebaseAnalytic firebase = new FirebaseAnalytic(activity);
        json = "{\"name\":\"level_up\",\"params\":{\"level\":3,\"hero\":\"mario\",\"fast\":true}}";
        step("FirebaseAnalytic.logEvent " + json);
        // The FirebaseAnalytics stub logs the event name and then key=value for each bundle entry,
        // which shows how the params object became a Bundle.
        firebase.logEvent(json);
        json = "{\"link\":\"https://game.example/invite?from=player1\"}";
        step("FirebaseAnalytic.createDynamicLink " + json + ", then resultCreateDynamicLink()");
        // The stub builds the short link on a later main-looper turn, so what is printed here is
        // returned before any short link exists.
        result(firebase.createDynamicLink(json));
        // idle runs the stub's posted build and then the Task's posted listener call; the short
        // path is the long link's hash, made non-negative and written in base 36, on the same
        // host.
        shadowOf(Looper.getMainLooper()).idle();
        // resultCreateDynamicLink is read only after the bridge line shows that the result was
        // passed on to script.
        waitForLog("Cocos2dxJavascriptJavaBridge", "onCreateDynamicLinkResult(");
        result(firebase.resultCreateDynamicLink());
        // Writing the static field directly gives getDynamicLink a known link to return before
        // resetDynamicLink runs.
        FirebaseAnalytic.dynamicLink = "https://game.example/invite?from=player2";
        step("FirebaseAnalytic.getDynamicLink(), resetDynamicLink(), getDynamicLink()");
        result(firebase.getDynamicLink());
        firebase.resetDynamicLink();
        // The quotes make an empty result visible in the printout.
        result("'" + firebase.getDynamicLink() + "'");

        GameAdapter game = new GameAdapter(activity);
        // Each call below is followed in the printout by the GameActivity methods it reached, as
        // "game:" lines.
        step("GameAdapter: each kind of call");
        game.configForDeveloper("{\"speed\":1}");
        game.startGame("mario.nes");
        // GameActivity judges validity by the .nes ending, so mario.nes is valid there.
        result(game.isValidRom("mario.nes"));
        game.analogChanged("{\"axisX\":0.5,\"axisY\":-1}");
        game.reportButton("{\"pressed\":true,\"index\":2}");
        game.pause();
        game.resume();
        game.saveState("1");
        game.loadState("1");
        game.setScreenMode(1);
        game.startRecordScreen();
        game.shutdown();

        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        // Bluetooth starts off, so the first isEnabled reports false and enable has to ask for it.
        shadowOf(bluetooth).setEnabled(false);
        MultiplayAdapter multiplay = new MultiplayAdapter(activity);
        String bt = "{\"type\":0}";
        step("MultiplayAdapter.isEnabled, enable (the user allows it), isEnabled " + bt);
        result(multiplay.isEnabled(bt));
        multiplay.enable(bt);
        // The adapter is switched on before the OK comes back, so the plug-in finds it enabled
        // when it handles the result.
        shadowOf(bluetooth).setEnabled(true);
        screen.receiveResult(screen.getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        result(multiplay.isEnabled(bt));
        BluetoothDevice friend = bluetooth.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(friend).setName("Friend's phone");
        // The friend's device becomes a bonded device with a name, for getDevicesPaired to report.
        shadowOf(bluetooth).setBondedDevices(Collections.singleton(friend));
        step("MultiplayAdapter.getDevicesPaired " + bt);
        result(multiplay.getDevicesPaired(bt));
        step("MultiplayAdapter.makeDiscoverable (the user allows 120 s), isDiscoverable " + bt);
        multiplay.makeDiscoverable(bt);
        shadowOf(bluetooth).setScanMode(BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE);
        // For a discoverable request, Android's result code is the granted time in seconds, so 120
        // is passed in place of RESULT_OK.
        screen.receiveResult(screen.getNextStartedActivityForResult().intent, 120, null);
        result(multiplay.isDiscoverable(bt));
        step("MultiplayAdapter.scanDevices (the friend's phone is found, the scan ends), cancelScanDevice " + bt);
        multiplay.scanDevices(bt);
        // The two broadcasts report the friend's phone as found and then the discovery as
        // finished, to any receiver registered on this activity.
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, friend));
        activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        // idle delivers the queued broadcasts before the scan is cancelled.
        shadowOf(Looper.getMainLooper()).idle();
        multiplay.cancelScanDevice(bt);
        result("discovering: " + bluetooth.isDiscovering());

        step("MultiplayAdapter.startServer " + bt + " (the friend's phone joins and sends 'hello')");
        multiplay.startServer(bt);
        // ShadowListeningAdapter keeps the server socket that startServer listens on in a static
        // field; deviceConnected makes the friend connect to it and returns the socket on the
        // plug-in's side.
        BluetoothSocket socket = shadowOf(TestHelper.ShadowListeningAdapter.serverSocket).deviceConnected(friend);
        waitForLog("Cocos2dxJavascriptJavaBridge", "onDeviceConnectWith(");
        // Bytes written to the feeder are what the plug-in reads from the socket; packet frames
        // them in the form readPacket reads back.
        shadowOf(socket).getInputStreamFeeder().write(packet("hello".getBytes()));
        waitForLog("Cocos2dxJavascriptJavaBridge", "onDeviceReceivedData(");
        step("MultiplayAdapter.sendMessage 'hi', sendData 'there', sendMessageAsync '!'");
        multiplay.sendMessage("hi".getBytes());
        MultiplayAdapter.sendData("there".getBytes());
        multiplay.sendMessageAsync("!".getBytes());
        // There are three reads, one for each send above, and each takes one framed packet from
        // what the plug-in wrote to the socket.
        for (int i = 0; i < 3; i++) {
            result("the friend's phone read: " + new String(readPacket(shadowOf(socket).getOutputStreamSink())));
        }
        step("MultiplayAdapter.disconnect " + bt);
        multiplay.disconnect(bt);
        waitForLog("Cocos2dxJavascriptJavaBridge", "onDeviceDisconnectWith(");
        step("MultiplayAdapter.connect {\"type\":0,\"address\":\"00:11:22:33:44:55\"}, then disconnect");
        // Clearing the log means the wait below can only match a line from the new connection, not
        // the one already disconnected.
        ShadowLog.clear();
        multiplay.connect("{\"type\":0,\"address\":\"00:11:22:33:44:55\"}");
        waitForLog("Cocos2dxJavascriptJavaBridge", "onDeviceConnectWith(");
        multiplay.disconnect(bt);

        UserGoogle user = new UserGoogle(activity);
        step("UserGoogle.login() (the user picks player1@gmail.com, then consents)");
        // This is the same sign-in as UserGoogleTest.signIn, but results go back through the
        // activity: first the chooser's result with the picked email, then an OK for the consent
        // screen.
        user.login();
        Intent chooser = screen.getNextStartedActivityForResult().intent;
        screen.receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "player1@gmail.com"));
        // The consent screen is started after receiveResult returns, so the test polls for it
        // before answering it.
        waitUntil(() -> screen.peekNextStartedActivityForResult() != null);
        screen.receiveResult(screen.getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        waitForLog("UserWrapper", "onActionResult 0");
        step("UserGoogle.isLogined(), getUserID(), logout(), isLogined()");
        // The user id printed is the one the GoogleSignInAccount stub derives from the email's
        // hash code.
        result(user.isLogined() + ", " + user.getUserID());
        user.logout();
        waitForLog("UserWrapper", "onActionResult 2");
        result(user.isLogined());
    }
}
