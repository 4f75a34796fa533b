/*
 * Runs one round of the drinking game for a player count that newInstance stores in the arguments
 * and onCreate reads back. MainActivity forwards button taps to feedTheMonster and restartGame.
 * Each feed adds the drinks to the current player's total in PlayerScoreDetails and asks
 * MonsterKing whether the monster burst. A burst switches the image, the turn text and the buttons
 * to the end-of-round state and marks the player as lost; otherwise the turn passes on. Views are
 * looked up through the nullable view on each call, so UI updates are skipped when no view exists.
 */
package game.gautemo.feedthemonsterking

import android.app.Fragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

class GameFragment : Fragment() {
    /**
     * Tally for the current round; MainActivity reads it for the details popup, and it is replaced
     * on each restart.
     */
    var details: PlayerScoreDetails? = null
        private set
    private var monsterKing: MonsterKing? = null

    /**
     * Fixed for the fragment's life; turns wrap back to 1 after this value.
     */
    private var numberOfPlayers = 0
    private var playersTurn = 1


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_game, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        numberOfPlayers = arguments.getInt("numberOfPlayers")
        monsterKing = MonsterKing(numberOfPlayers)
        details = PlayerScoreDetails(numberOfPlayers)
    }

    /**
     * Because a burst leaves playersTurn on the loser, the increment below makes the player after
     * the loser start the new round; with 3 players and player 3 losing, play resumes at player 1.
     */
    fun restartGame() {
        monsterKing = MonsterKing(numberOfPlayers)
        val monsterImage = view?.findViewById<ImageView>(R.id.monsterKingImage)
        monsterImage?.setImageResource(R.drawable.monster_1)
        toggleButtons(View.INVISIBLE, View.VISIBLE)

        playersTurn++
        if (playersTurn > numberOfPlayers) {
            playersTurn = 1
        }

        val turnText = view?.findViewById<TextView>(R.id.playersTurn)
        turnText?.text = "Player $playersTurn's turn"
        changeSign()

        details = PlayerScoreDetails(numberOfPlayers)
    }


    fun feedTheMonster(numberOfDrinks: Int) {
        // A missing monster counts as a burst. The drinks are recorded before the burst check, so
        // the loser's last drinks are added and then overwritten by setPlayerLost.
        val burst = monsterKing?.feed(numberOfDrinks) ?: true
        details?.drink(numberOfDrinks, playersTurn)

        if(burst) {
            val monsterImage = view?.findViewById<ImageView>(R.id.monsterKingImage)
            monsterImage?.setImageResource(R.drawable.monster_dead)

            val turnText = view?.findViewById<TextView>(R.id.playersTurn)
            turnText?.text = "Player $playersTurn lost!"

            // Shows the back, restart and details controls and hides the drink buttons until a
            // restart.
            toggleButtons(View.VISIBLE, View.INVISIBLE)

            details?.setPlayerLost(playersTurn)
        }
        else {
            playersTurn++
            if (playersTurn > numberOfPlayers) {
                playersTurn = 1
            }

            val monsterImage = view?.findViewById<ImageView>(R.id.monsterKingImage)
            // Sizes 1 to 5 map directly to the monster drawables.
            when (monsterKing!!.getSizeOfMonster()) {
                1 -> monsterImage?.setImageResource(R.drawable.monster_1)
                2 -> monsterImage?.setImageResource(R.drawable.monster_2)
                3 -> monsterImage?.setImageResource(R.drawable.monster_3)
                4 -> monsterImage?.setImageResource(R.drawable.monster_4)
                5 -> monsterImage?.setImageResource(R.drawable.monster_5)
            }

            val turnText = view?.findViewById<TextView>(R.id.playersTurn)
            turnText?.text = "Player $playersTurn's turn"
            changeSign()
        }
    }

    private fun changeSign() {
        val signImage = view?.findViewById<ImageView>(R.id.sign)
        // Only turns 1 to 10 have a sign colour; any other value leaves the sign unchanged.
        when(playersTurn){
            1 -> signImage?.setImageResource(R.drawable.sign_red)
            2 -> signImage?.setImageResource(R.drawable.sign_blue)
            3 -> signImage?.setImageResource(R.drawable.sign_yellow)
            4 -> signImage?.setImageResource(R.drawable.sign_green)
            5 -> signImage?.setImageResource(R.drawable.sign_pink)
            6 -> signImage?.setImageResource(R.drawable.sign_grey)
            7 -> signImage?.setImageResource(R.drawable.sign_lightblue)
            8 -> signImage?.setImageResource(R.drawable.sign_orange)
            9 -> signImage?.setImageResource(R.drawable.sign_purple)
            10 -> signImage?.setImageResource(R.drawable.sign_white)
        }
    }

    /**
     * arrowButtons sets the visibility of the navigation controls and drinkButtons that of the
     * three drink buttons, so callers pass opposite values.
     */
    private fun toggleButtons(arrowButtons: Int, drinkButtons: Int) {
        view?.findViewById<View>(R.id.back_button)?.visibility = arrowButtons
        view?.findViewById<View>(R.id.restart_button)?.visibility = arrowButtons
        view?.findViewById<View>(R.id.popup_details)?.visibility = arrowButtons

        view?.findViewById<View>(R.id.imageButton)?.visibility = drinkButtons
        view?.findViewById<View>(R.id.imageButton2)?.visibility = drinkButtons
        view?.findViewById<View>(R.id.imageButton3)?.visibility = drinkButtons
    }

    /**
     * Reports false when no monster exists.
     */
    fun alive() = monsterKing?.alive() ?: false


    companion object {
        fun newInstance(numberOfPlayers: Int): GameFragment {
            val fragment = GameFragment()
            val args = Bundle()
            args.putInt("numberOfPlayers", numberOfPlayers)
            fragment.arguments = args
            return fragment
        }
    }
}
