package game.gautemo.feedthemonsterking

import android.app.Fragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * Screen for picking the number of players. Its buttons call MainActivity.startGame and
 * MainActivity.openHowToPlay.
 */
class SelectPlayersFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_select_players, container, false)
    }
}
