/*
 * Hides a random life total for the monster and reports when feeding has used it up, along with a
 * size from 1 to 5 derived from how much has been fed.
 */
package game.gautemo.feedthemonsterking

import java.util.Random

class MonsterKing(nrPlayers: Int) {

    private val maxLife: Int
    private var life: Int
    private var nrOfFeeds: Int = 0

    init {
        maxLife = nrPlayers * LIFE_MULTIPLIER
        // nextInt gives 0 to maxLife - 1, so for two players the life is 0 to 15.
        life = Random().nextInt(maxLife)
    }

    fun feed(units: Int): Boolean {
        life -= units
        nrOfFeeds += units

        return life <= 0
    }

    fun getSizeOfMonster(): Int {
        // Example: two players give maxLife 16, and 7 units fed give 0.4375, which is size 3.
        // Feeds past maxLife stay at size 5.
        val precentageOfLife = nrOfFeeds.toDouble() / maxLife
        return when {
            precentageOfLife < 0.2 -> 1
            precentageOfLife < 0.4 -> 2
            precentageOfLife < 0.6 -> 3
            precentageOfLife < 0.8 -> 4
            else -> 5
        }
    }

    fun alive() = life > 0

    companion object {
        private const val LIFE_MULTIPLIER = 8
    }
}
