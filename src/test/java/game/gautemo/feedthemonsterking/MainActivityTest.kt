/*
 * Robolectric tests that drive MainActivity through player selection, the how-to-play popup,
 * feeding turns, a burst, restart, back navigation and the score details popup. JUnit builds a new
 * test instance per test, so the controller field gives each test a fresh, fully set-up activity.
 * Controls are found by their visible text or by id, clicked, and the main looper is idled before
 * anything is checked. The play helper keeps restarting games because one start can end
 * differently from the next.
 */
package game.gautemo.feedthemonsterking

import android.os.Looper
import android.os.Vibrator
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowVibrator

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    private val activity = controller.get()
    private val drinkButtons = listOf(R.id.imageButton, R.id.imageButton2, R.id.imageButton3)

    private fun content() = activity.findViewById<ViewGroup>(android.R.id.content)

    /**
     * Depth-first search for the first TextView (buttons included) whose text is exactly this
     * string; null if none, so the callers' !! fails the test.
     */
    private fun find(root: View, text: String): View? = when {
        root is TextView && root.text.toString() == text -> root
        root is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { find(root.getChildAt(it), text) }
        else -> null
    }

    private fun click(view: View) {
        view.performClick()
        idle()
    }

    /**
     * Runs whatever the click or back press posted to the main thread, so assertions see the
     * resulting screen.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun systemBack() {
        activity.onBackPressed()
        idle()
    }

    /** Clicks a control of the game, each of which vibrates. */
    private fun press(view: View) {
        // Clears the recorded vibration so the 5 ms reading below can only come from this click.
        ShadowVibrator.reset()
        click(view)
        assertEquals(5L, shadowOf(activity.getSystemService(Vibrator::class.java)).milliseconds)
    }

    /**
     * The cast throws unless a GameFragment is shown under this tag, failing the test.
     */
    private fun game() = activity.fragmentManager.findFragmentByTag("GAME_FRAG") as GameFragment
    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()
    /**
     * Resource id the shown drawable was created from, compared against expected drawables.
     */
    private fun image(id: Int) = shadowOf(activity.findViewById<ImageView>(id).drawable).createdFromResId
    private fun visibility(id: Int) = activity.findViewById<View>(id).visibility
    private fun popup() = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
    private fun atPlayerSelection() =
        activity.fragmentManager.findFragmentById(android.R.id.content) is SelectPlayersFragment

    /** Starts games until one's monster bursts on the last feed, or survives them all if burst is false. */
    private fun play(players: Int, burst: Boolean, vararg bottles: Int) {
        // Each attempt first returns to player selection if a previous game is still on screen.
        do {
            if (!atPlayerSelection()) systemBack()
            press(find(content(), "$players players")!!)
            var fed = 0
            // The first bottle is always fed; later ones only while the monster lives, so a burst
            // stops feeding early.
            while (fed < bottles.size && (fed == 0 || game().alive())) {
                // Bottle values 1 to 3 pick a drink button by index value - 1.
                press(activity.findViewById(drinkButtons[bottles[fed++] - 1]))
            }
        } while (fed < bottles.size || game().alive() == burst)
    }

    private fun assertRoundOver(over: Boolean) {
        // A finished round shows back, restart and details and hides the drinks; a running round
        // is the reverse.
        val (arrows, drinks) = if (over) View.VISIBLE to View.INVISIBLE else View.INVISIBLE to View.VISIBLE
        for (id in listOf(R.id.back_button, R.id.restart_button, R.id.popup_details)) assertEquals(arrows, visibility(id))
        for (id in drinkButtons) assertEquals(drinks, visibility(id))
    }

    @Test
    fun launchShowsPlayerSelection() {
        assertTrue(atPlayerSelection())
        // Each player-count button carries its count as a string tag, for 2 to 10.
        for (players in 2..10) assertEquals("$players", find(content(), "$players players")!!.tag)
    }

    @Test
    fun howToPlayOpensAndCloses() {
        click(find(content(), "How to play")!!)
        val popup = popup()
        assertTrue(popup.isShowing)
        click(find(popup.contentView, "Close")!!)
        assertFalse(popup.isShowing)
    }

    @Test
    fun startGameShowsFirstPlayersTurn() {
        press(find(content(), "4 players")!!)
        assertEquals("Player 1's turn", text(R.id.playersTurn))
        assertEquals(R.drawable.sign_red, image(R.id.sign))
        assertEquals(R.drawable.monster_1, image(R.id.monsterKingImage))
        assertRoundOver(false)
    }

    @Test
    fun feedingPassesTurnWrapsAndGrowsMonster() {
        // 9 of 3 * 8 bottles is size 2; turns go 1, 2, 3, 1 and then to player 2.
        play(3, false, 1, 2, 3, 3)
        assertEquals("Player 2's turn", text(R.id.playersTurn))
        assertEquals(R.drawable.sign_blue, image(R.id.sign))
        assertEquals(R.drawable.monster_2, image(R.id.monsterKingImage))
    }

    @Test
    fun burstEndsRound() {
        play(2, true, 3, 3)
        assertEquals("Player 2 lost!", text(R.id.playersTurn))
        assertEquals(R.drawable.monster_dead, image(R.id.monsterKingImage))
        assertRoundOver(true)
    }

    @Test
    fun restartStartsWithPlayerAfterLoser() {
        // Player 1 feeds 3, then player 2 bursts it with 3, so player 2 loses.
        play(3, true, 3, 3)
        press(activity.findViewById(R.id.restart_button))
        // The new round begins with player 3, the one after the loser.
        assertEquals("Player 3's turn", text(R.id.playersTurn))
        assertEquals(R.drawable.sign_yellow, image(R.id.sign))
        assertEquals(R.drawable.monster_1, image(R.id.monsterKingImage))
        assertRoundOver(false)
        // Every player's total is back to 0 after a restart.
        assertEquals(listOf(0, 0, 0), game().details!!.sortedFromWinnerToLooser().values.toList())
    }

    @Test
    fun backReturnsToPlayerSelectionThenLeaves() {
        play(2, true, 3)
        press(activity.findViewById(R.id.back_button))
        assertTrue(atPlayerSelection())
        // Starting again and then pressing system back returns to selection without finishing; a
        // second back finishes.
        press(find(content(), "2 players")!!)
        systemBack()
        assertTrue(atPlayerSelection())
        assertFalse(activity.isFinishing)
        systemBack()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun backAfterLeavingAndReturningMidGameLeavesOneSelectionScreen() {
        press(find(content(), "2 players")!!)
        // Stops and restarts the activity while a game is showing.
        controller.pause().stop().restart().start().resume()
        idle()
        assertTrue(atPlayerSelection())
        systemBack()
        // Only one view sits in the content container, so the selection screen was not stacked
        // twice.
        assertEquals(1, content().childCount)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun detailsRankPlayersAndClose() {
        // Totals 6, 6 and 5; player 4 bursts the monster.
        play(4, true, 3, 3, 3, 1, 3, 3, 2, 3)
        click(activity.findViewById(R.id.popup_details))
        val popup = popup()
        val rows = popup.contentView.findViewById<LinearLayout>(R.id.playerDetail)
        assertEquals(
            listOf("1. Player 1: 6 bottles!", "1. Player 2: 6 bottles!", "3. Player 3: - 1 bottle!", "Loser is player 4!"),
            (0 until rows.childCount).map { (rows.getChildAt(it) as TextView).text.toString() })
        click(find(popup.contentView, "Close")!!)
        assertFalse(popup.isShowing)
    }
}
