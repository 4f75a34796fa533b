/*
 * Unit tests for PlayerScoreDetails, where drink(amount, player) adds to that player's total.
 */
package game.gautemo.feedthemonsterking

import org.junit.Assert.assertEquals
import org.junit.Test

class PlayerScoreDetailsTest {
    @Test
    fun loserTotalIsReplacedAndSortsLast() {
        val details = PlayerScoreDetails(3)
        details.drink(9, 1)
        details.drink(2, 2)
        details.drink(1, 3)
        details.setPlayerLost(1)
        // Player 1 drank most, but losing replaces its total, so it sorts last.
        assertEquals(listOf(2 to 2, 3 to 1, 1 to PlayerScoreDetails.PLAYER_LOST), details.sortedFromWinnerToLooser().toList())
    }

    @Test
    fun unknownPlayerGetsEntry() {
        val details = PlayerScoreDetails(1)
        details.drink(2, 5)
        details.drink(3, 5)
        // Player 5 lies outside the count of 1 yet is summed to 5.
        assertEquals(mapOf(5 to 5, 1 to 0), details.sortedFromWinnerToLooser())
    }
}
