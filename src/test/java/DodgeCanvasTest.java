/*
 * Runs the game's MIDlet once in headless MicroEmulator and drives its DodgeCanvas by calling
 * keyPressed and writing its fields directly, reading the private screenState through reflection.
 * All tests share that one MIDlet and canvas, so each must leave the canvas back on menu state 9
 * for the next. The name-ascending order runs the tests a to g, with z last because it exits the
 * MIDlet. Tests are built from helpers that press a key and then poll until screenState reaches an
 * expected number.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/* The game run in MicroEmulator with no window, driven by its keys; each test starts and ends on the menu. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DodgeCanvasTest {

    static MIDlet midlet;
    static DodgeCanvas c;

    @BeforeClass
    public static void startMIDlet() throws Exception {
        Headless.main(new String[] {"--usesystemclassloader", "RoadiesMIDlet"});
        midlet = MIDletBridge.getCurrentMIDlet();
        // The canvas is polled for rather than read at once, because it may not be current yet
        // when Headless.main returns.
        waitFor(() -> Display.getDisplay(midlet).getCurrent() instanceof DodgeCanvas);
        c = (DodgeCanvas) Display.getDisplay(midlet).getCurrent();
    }

    interface Condition { boolean holds() throws Exception; }

    static void waitFor(Condition condition) throws Exception {
        // Polls every 5 ms and fails through assertTrue once 10 seconds pass without the condition
        // holding; a condition that throws ends the test at once.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.holds()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
    }

    static int state() throws Exception {
        // screenState is private, so it is read by reflection; every state number the tests
        // compare against is this field's value.
        Field f = DodgeCanvas.class.getDeclaredField("screenState");
        f.setAccessible(true);
        return f.getInt(c);
    }

    static void fire(int newState) throws Exception {
        c.keyPressed(Canvas.KEY_NUM5);
        waitFor(() -> state() == newState);
    }

    static void choose(int menuItem) throws Exception {
        // Test b shows UP wrapping from item 1 to 4, so at most four presses reach any item. The
        // loop stops early once menuIndex matches, and KEY_NUM5 then fires without waiting for a
        // new state.
        for (int i = 0; i < 4 && c.menuIndex != menuItem; i++) {
            c.keyPressed(c.getKeyCode(Canvas.UP));
        }
        c.keyPressed(Canvas.KEY_NUM5);
    }

    /* '*', then time for the loop to end the step it is in */
    static void pauseKey() throws Exception {
        c.keyPressed(Canvas.KEY_STAR);
        Thread.sleep(50);
    }

    /* from the menu, START and the intro open a game */
    static void startGame() throws Exception {
        choose(1);
        waitFor(() -> state() == 1);
        fire(17);
    }

    /* five bombs missed lose the level; FIRE goes back to the menu */
    static void lose() throws Exception {
        // bombsLeft starts at 15, so this leaves five more bombs used than hit: with hits 1,
        // bombsLeft becomes 9, meaning six used.
        c.bombsLeft = 10 - c.hits;
        waitFor(() -> state() == 11);
        fire(9);
    }

    @Test
    public void a_startShowsSoundScreenAndIntroLeadsToMenu() throws Exception {
        // On a fresh start the music already plays; FIRE leads through 7 and 14 to 8, and reaching
        // 8 must take at least 4000 ms from the key press.
        assertEquals(15, state());
        assertEquals(Player.STARTED, c.player.getState());
        long start = System.currentTimeMillis();
        fire(7);
        waitFor(() -> state() == 14);
        waitFor(() -> state() == 8);
        assertTrue(System.currentTimeMillis() - start >= 4000);
        fire(9);
    }

    @Test
    public void b_menuWrapsAndOpensHelpAndAbout() throws Exception {
        int up = c.getKeyCode(Canvas.UP), down = c.getKeyCode(Canvas.DOWN);
        // menuIndex is 1 after test a; UP wraps to 4 and DOWN back to 1. Items 2 and 3 open states
        // 2 and 3, each left by FIRE back to 9.
        assertEquals(1, c.menuIndex);
        c.keyPressed(up);
        assertEquals(4, c.menuIndex);
        c.keyPressed(down);
        assertEquals(1, c.menuIndex);
        c.keyPressed(down);
        fire(2);
        fire(9);
        c.keyPressed(down);
        fire(3);
        fire(9);
    }

    @Test
    public void c_gameMovesSteersAndPauses() throws Exception {
        startGame();
        int playerX = c.playerX, helicopterX = c.helicopterX, backgroundX = c.backgroundX;
        // Only changed values show the game loop is running, so all three positions must move.
        waitFor(() -> c.playerX != playerX && c.helicopterX != helicopterX && c.backgroundX != backgroundX);

        c.keyPressed(Canvas.KEY_NUM4);
        assertFalse(c.facingRight);
        c.keyPressed(Canvas.KEY_NUM6);
        assertTrue(c.facingRight);
        c.keyPressed(c.getKeyCode(Canvas.LEFT));
        assertFalse(c.facingRight);
        c.keyPressed(c.getKeyCode(Canvas.RIGHT));
        assertTrue(c.facingRight);

        pauseKey();
        // Pausing also stops the music, so the test waits on the player before sampling positions
        // and then checks they stay put for 100 ms.
        waitFor(() -> c.player.getState() != Player.STARTED);
        int pausedPlayerX = c.playerX, pausedHelicopterX = c.helicopterX, pausedBackgroundX = c.backgroundX;
        Thread.sleep(100);
        assertEquals(pausedPlayerX, c.playerX);
        assertEquals(pausedHelicopterX, c.helicopterX);
        assertEquals(pausedBackgroundX, c.backgroundX);
        pauseKey();
        waitFor(() -> c.playerX != pausedPlayerX && c.helicopterX != pausedHelicopterX);
        lose();
    }

    @Test
    public void d_bombDropsOnlyWhenFreeAndCountsMissOrHit() throws Exception {
        startGame();
        pauseKey(); // paused, so only the keys move things
        // With the helicopter at x -50, FIRE drops nothing; at x 50 it drops a bomb and spends
        // one, and a second FIRE while that bomb falls spends none.
        c.bombY = c.screenHeight + 1;
        c.helicopterX = -50;
        c.keyPressed(Canvas.KEY_NUM5);
        assertEquals(15, c.bombsLeft);
        c.helicopterX = 50;
        c.keyPressed(Canvas.KEY_NUM5);
        assertTrue(c.bombDropped);
        assertEquals(14, c.bombsLeft);
        c.keyPressed(Canvas.KEY_NUM5);
        assertEquals(14, c.bombsLeft);

        // Resuming with the bomb far left must count one miss and no hit.
        c.bombX = -100; // away from the player
        pauseKey();
        waitFor(() -> c.misses == 1 && !c.bombDropped);
        assertEquals(0, c.hits);

        pauseKey();
        // The second bomb is placed by hand, so bombsLeft is lowered as a real drop would lower
        // it; the hit must count once and the bomb then clear.
        c.bombsLeft--;
        c.bombX = c.playerX;
        c.bombY = c.playerY;
        c.bombDropped = true;
        waitFor(() -> c.hits == 1);
        pauseKey();
        waitFor(() -> !c.bombDropped);
        assertEquals(1, c.hits);
        assertEquals(1, c.misses);
        lose();
    }

    @Test
    public void e_winOpensNextLevelAndLossReturnsToLevelOne() throws Exception {
        startGame();
        Image background = c.background;
        // Ten hits with five bombs left reach state 12; FIRE to 17 opens level 2 with a different
        // background object and resets hits and bombsLeft.
        c.bombsLeft = 5;
        c.hits = 10;
        waitFor(() -> state() == 12);
        fire(17);
        assertEquals(2, c.level);
        assertNotSame(background, c.background);
        assertEquals(0, c.hits);
        assertEquals(15, c.bombsLeft);

        lose();
        // A loss at level 2 returns to level 1 with misses 0 and a full 15 bombs.
        assertEquals(1, c.level);
        assertEquals(0, c.misses);
        assertEquals(15, c.bombsLeft);
    }

    @Test
    public void f_winningLevelThreeEndsTheGame() throws Exception {
        startGame();
        // At level 3 the ten hits make FIRE lead to 13 instead of 17, and the level returns to 1.
        c.level = 3;
        c.hits = 10;
        waitFor(() -> state() == 12);
        fire(13);
        assertEquals(1, c.level);
        fire(9);
    }

    @Test
    public void g_poundTogglesMusicAndHidingStopsIt() throws Exception {
        // The first player is kept apart because c.player is read afresh once the second # turns
        // sound back on.
        Player menuMusic = c.player;
        c.keyPressed(Canvas.KEY_POUND);
        assertFalse(c.soundOn);
        assertNotEquals(Player.STARTED, menuMusic.getState());
        c.keyPressed(Canvas.KEY_POUND);
        assertTrue(c.soundOn);
        assertEquals(Player.STARTED, c.player.getState());

        // Calling hideNotify directly must stop the music.
        c.hideNotify();
        assertNotEquals(Player.STARTED, c.player.getState());
    }

    @Test
    public void z_exitEndsTheMIDlet() throws Exception {
        // Item 4 exits; the test ends once the emulator reports a current MIDlet other than this
        // one.
        choose(4);
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != midlet);
    }
}
