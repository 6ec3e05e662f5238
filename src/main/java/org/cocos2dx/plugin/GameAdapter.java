/*
 * Relays game-control requests to the host Activity. The constructor registers this instance with
 * PluginWrapper as a PluginListener and keeps each of the three interfaces that the context
 * implements. configForDeveloper and startGame post to the UI thread and skip the call when there
 * is no listener, and isValidRom returns false without one. Every other control, screen and
 * recording call forwards straight away on the caller's thread and assumes the matching delegate
 * was found. The PluginListener callbacks do nothing, and onActivityResult returns false.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

public class GameAdapter implements PluginListener {
    private Context mContext = null;
    public final int PluginType = 5;

    /**
     * Non-null only when the context implements GameStartListener; it is set only in the
     * constructor.
     */
    private GameStartListener gameStartListener = null;

    /**
     * Set only when the context implements VirtualControlDelegate; analogChanged and reportButton
     * need it.
     */
    private VirtualControlDelegate virtualControlDelegate = null;

    private GamepadControlDelegate gamepadControlDelegate = null;

    /**
     * The host-side contract that every forwarding method below calls into.
     */
    public interface GameStartListener {
        void init(String data);
        String getConfig();
        void setConfig(String data);
        void loadGame(String data);
        boolean loadState(String data);
        boolean saveState(String data);
        void shutdown();
        void restart();
        void pause();
        void resume();
        void setCustomSpeed(int val);
        String takeScreenShoot();
        void frame();
        boolean isVisible();
        void setVisible(boolean val);
        void setScreenMode(int mode);
        void setShaderMode(int mode);
        boolean getFramelimiter();
        void toggleFramelimiter();
        int getState();
        void updateControllerConfig(int device, boolean enable, int type);
        boolean isValidRom(String info);
        void readScreen();
        void saveScreenShoot(String path);
        void startRecordScreen();
        void stopRecordScreen();
    }

    public interface VirtualControlDelegate {
        void onAnalogChanged(float x, float y);
        void onAutoHold(boolean isHold, int type);
    }

    public interface GamepadControlDelegate {
    }

    public GameAdapter(Context context) {
        this.mContext = context;
        // Registration happens before the interface checks, so the instance receives PluginWrapper
        // callbacks even if the context implements none of them.
        PluginWrapper.addListener(this);
        if (context instanceof GameStartListener) {
            this.gameStartListener = (GameStartListener) context;
        }
        if (context instanceof VirtualControlDelegate) {
            this.virtualControlDelegate = (VirtualControlDelegate) context;
        }
        if (context instanceof GamepadControlDelegate) {
            this.gamepadControlDelegate = (GamepadControlDelegate) context;
        }
    }

    public boolean onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        return false;
    }

    public void onDestroy() {

    }

    public void onPause() {

    }

    public void onResume() {

    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    /**
     * The context must be an Activity. The config string reaches init unchanged, on the UI thread,
     * after this method returns.
     */
    public void configForDeveloper(final String config) {
        ((Activity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (gameStartListener != null) {
                    gameStartListener.init(config);
                }
            }
        });
    }

    public void startGame(final String info) {
        ((Activity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (gameStartListener != null) {
                    gameStartListener.loadGame(info);
                }
            }
        });
    }

    /**
     * Runs synchronously on the caller's thread, unlike startGame.
     */
    public boolean isValidRom(String info) {
        if (gameStartListener != null) {
            return gameStartListener.isValidRom(info);
        }
        return false;
    }

    /**
     * Example: {"axisX":0.5,"axisY":-1} calls onAnalogChanged(0.5f, -1.0f); the doubles are
     * narrowed to float. A missing key throws JSONException to the caller.
     */
    public void analogChanged(String param) throws JSONException {
        JSONObject json = new JSONObject(param);

        virtualControlDelegate.onAnalogChanged((float)json.getDouble("axisX"), (float)json.getDouble("axisY"));
    }

    /**
     * Example: {"pressed":true,"index":2} calls onAutoHold(true, 2).
     */
    public void reportButton(String param) throws JSONException {
        JSONObject json = new JSONObject(param);

        virtualControlDelegate.onAutoHold(json.getBoolean("pressed"), json.getInt("index"));
    }

    //-- General Control
    public void shutdown() {
        // From here down, calls forward on the caller's thread with no null check, so
        // gameStartListener must have been set by the constructor.
        gameStartListener.shutdown();
    }

    public void reset() {
        gameStartListener.restart();
    }

    public void pause() {
        gameStartListener.pause();
    }

    public void resume() {
        gameStartListener.resume();
    }

    public void saveState(String idx) {
        // The boolean from saveState is discarded; loadState below does the same.
        gameStartListener.saveState(idx);
    }

    public void loadState(String idx) {
        gameStartListener.loadState(idx);
    }

    void setCustomSpeed(int speed) {
        // Package-private, like takeScreenShoot, so only callers in this package can reach it.
        gameStartListener.setCustomSpeed(speed);
    }

    String takeScreenShoot() {
        return gameStartListener.takeScreenShoot();
    }

    // screen state
    public void frame() {
        // Forwards one frame step to the host.
        gameStartListener.frame();
    }

    public void setVisible(boolean visible) {
        gameStartListener.setVisible(visible);
    }

    public void setScreenMode(int val) {
        gameStartListener.setScreenMode(val);
    }

    public void setShaderMode(int val) {
        gameStartListener.setShaderMode(val);
    }

    // record

    public void readScreen() {
        // The recording calls are passed through as they are; any ordering between start and stop
        // is left to the listener.
        gameStartListener.readScreen();
    }

    public void saveScreenShoot(String path) {
        gameStartListener.saveScreenShoot(path);
    }

    public void startRecordScreen() {
        gameStartListener.startRecordScreen();
    }

    public void stopRecordScreen() {
        gameStartListener.stopRecordScreen();
    }
}
