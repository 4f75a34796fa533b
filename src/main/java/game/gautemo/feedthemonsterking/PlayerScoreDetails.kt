/*
 * Keeps each player's drink total for one round, with players numbered from 1, and orders the
 * totals for the details popup.
 */
package game.gautemo.feedthemonsterking

class PlayerScoreDetails(players: Int) {
    private val playerDrinkMap: HashMap<Int, Int>

    init {
        playerDrinkMap = HashMap<Int, Int>()
        for(i in 1..players){
            playerDrinkMap[i] = 0
        }
    }

    fun drink(numberOfDrink: Int, playerNumber: Int){
        // Adds to an existing total; a player number not set up in init gets a new entry holding
        // just these drinks.
        playerDrinkMap[playerNumber]?.let {
            playerDrinkMap[playerNumber] = numberOfDrink + it
            return@drink
        }
        playerDrinkMap[playerNumber] = numberOfDrink
    }

    fun setPlayerLost(playerNumber: Int){
        playerDrinkMap[playerNumber] = PLAYER_LOST
    }

    fun sortedFromWinnerToLooser(): Map<Int, Int> {
        // toMap keeps the sorted order, and the PLAYER_LOST marker sorts below any non-negative
        // total, so the loser comes last.
        return playerDrinkMap.toList().sortedByDescending { it.second }.toMap()
    }

    /**
     * Returns null for player numbers outside 1 to 10.
     */
    fun getStringColor(player: Int) =   when (player) {
        1  -> "#FF0000"
        2  -> "#000080"
        3  -> "#FFFF00"
        4  -> "#00FF00"
        5  -> "#FF4BFF"
        6  -> "#969696"
        7  -> "#00CCFF"
        8  -> "#FF3400"
        9  -> "#890089"
        10 -> "#FFFFFF"
        else -> null
    }

    companion object {
        const val PLAYER_LOST = -99
    }
}
