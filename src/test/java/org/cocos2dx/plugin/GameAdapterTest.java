/*
 * Checks that GameAdapter passes each script call on to the example GameActivity, which records
 * one line per call in its calls list; the list must match in text and order. A second test covers
 * bad stick input and an activity with no game.
 */
package org.cocos2dx.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;

import java.util.Arrays;

import org.cocos2dx.plugin.example.GameExample;
import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameAdapterTest {

    @Test
    public void handsScriptCallsToTheGame() throws Exception {
        GameExample.GameActivity activity = Robolectric.buildActivity(GameExample.GameActivity.class).setup().get();
        GameAdapter game = new GameAdapter(activity);

        game.configForDeveloper("{\"speed\":1}");
        game.startGame("mario.nes");
        assertTrue(game.isValidRom("mario.nes"));
        assertFalse(game.isValidRom("notes.txt"));
        // axisY -1 in JSON reaches the game as -1.0, so the stick values are passed on as floating
        // point.
        game.analogChanged("{\"axisX\":0.5,\"axisY\":-1}");
        // reportButton reaches the game as onAutoHold with the pressed flag and index.
        game.reportButton("{\"pressed\":true,\"index\":2}");
        game.pause();
        game.resume();
        game.saveState("1");
        game.loadState("2");
        game.setCustomSpeed(3);
        assertEquals("shot.png", game.takeScreenShoot());
        game.frame();
        game.setVisible(false);
        game.setScreenMode(1);
        game.setShaderMode(2);
        game.readScreen();
        game.saveScreenShoot("a.png");
        game.startRecordScreen();
        game.stopRecordScreen();
        // reset is recorded as restart.
        game.reset();
        game.shutdown();

        assertEquals(Arrays.asList("init {\"speed\":1}", "loadGame mario.nes", "isValidRom mario.nes", "isValidRom notes.txt",
                "onAnalogChanged 0.5 -1.0", "onAutoHold true 2", "pause", "resume", "saveState 1", "loadState 2",
                "setCustomSpeed 3", "takeScreenShoot", "frame", "setVisible false", "setScreenMode 1", "setShaderMode 2",
                "readScreen", "saveScreenShoot a.png", "startRecordScreen", "stopRecordScreen", "restart", "shutdown"),
                activity.calls);
    }

    @Test
    public void badStickInputThrowsAndNoGameMeansNoRom() throws Exception {
        GameExample.GameActivity activity = Robolectric.buildActivity(GameExample.GameActivity.class).setup().get();
        try {
            // With axisY missing the JSON read throws before anything reaches the activity, which
            // the empty calls list below proves.
            new GameAdapter(activity).analogChanged("{\"axisX\":0.5}");
            fail("a missing axis is an error");
        } catch (JSONException expected) {
            assertTrue(activity.calls.isEmpty());
        }

        // A plain Activity has no game: configForDeveloper must not throw and isValidRom answers
        // false.
        GameAdapter noGame = new GameAdapter(Robolectric.buildActivity(Activity.class).setup().get());
        noGame.configForDeveloper("{}");
        assertFalse(noGame.isValidRom("mario.nes"));
    }
}
