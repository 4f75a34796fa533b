package game.gautemo.feedthemonsterking

import org.junit.Assert.assertEquals
import org.junit.Test

class MonsterKingTest {
    @Test
    fun feedReportsBurstOnceLifeReachesZero() {
        // One player's monster starts with 0 to 7 life, so one bottle at a time bursts it by the seventh.
        repeat(200) {
            val monster = MonsterKing(1)
            var burst = false
            repeat(7) {
                if (!burst) {
                    burst = monster.feed(1)
                    assertEquals(!burst, monster.alive())
                }
            }
            assertEquals(true, burst)
        }
    }

    @Test
    fun sizeFollowsShareOfMaxLifeFed() {
        // Five players: max life 40, so each size step is 8 bottles.
        val monster = MonsterKing(5)
        val sizes = (1..32).map { monster.feed(1); monster.getSizeOfMonster() }
        assertEquals(listOf(1, 2, 2, 3, 3, 4, 4, 5), listOf(7, 8, 15, 16, 23, 24, 31, 32).map { sizes[it - 1] })
    }
}
