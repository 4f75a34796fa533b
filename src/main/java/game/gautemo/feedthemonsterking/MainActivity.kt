/*
 * Hosts the app's fragments and handles layout button clicks: startGame swaps in a GameFragment
 * sized by the tapped button's tag, and later taps are forwarded to that fragment. Most handlers
 * pair a short vibration with a shake animation on the tapped view. The details popup reads the
 * game's PlayerScoreDetails and renders one HTML-formatted line per player, ranked by drinks, with
 * the loser listed separately. Both popups share the popupWindow field, which exitPopup dismisses.
 */
package game.gautemo.feedthemonsterking

import android.app.Activity
import android.app.FragmentManager
import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.support.annotation.RequiresApi
import android.text.Html
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

class MainActivity : Activity() {

    /**
     * Set by startGame; the feed handler dereferences it without a null check, so feeding requires
     * a started game.
     */
    private var game : GameFragment? = null
    private var popupWindow: PopupWindow? = null

    /**
     * Runs on every start, so returning to the activity always lands on player selection. The
     * game's back stack entry is dropped first, so back can't restore a second selection screen.
     */
    override fun onStart() {
        super.onStart()
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        val ft = fragmentManager.beginTransaction()
        ft.replace(android.R.id.content, SelectPlayersFragment())
        ft.commit()
    }

    fun startGame(view: View) {
        shakePhone()
        buttonPressedVisual(view)

        val ft = fragmentManager.beginTransaction()
        // The button's tag holds the player count as text, so a non-numeric tag makes parseInt
        // throw.
        val tag = view.tag as String
        game = GameFragment.newInstance(Integer.parseInt(tag))
        ft.replace(android.R.id.content, game, GAME_FRAG)
        // The back stack entry lets back return to player selection.
        ft.addToBackStack(null)
        ft.commit()
    }

    fun feedTheMonster(view: View) {
        shakePhone()
        // The tag holds the number of drinks for this button.
        val unit = view.tag as String

        game!!.feedTheMonster(Integer.parseInt(unit))
        // The animation plays only if the monster survived the feed.
        if(game!!.alive()) {
            buttonPressedVisual(view)
        }
    }

    fun restartGame(view: View) {
        shakePhone()
        game?.restartGame()
    }

    /**
     * Click handler for the on-screen back button, following the same rule as the system back key
     * below.
     */
    fun onBackPressed(view: View) {
        buttonPressedVisual(view)

        shakePhone()

        val fm = fragmentManager
        if (fm.backStackEntryCount != 0) {
            fm.popBackStack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onBackPressed() {
        val fm = fragmentManager
        if (fm.backStackEntryCount != 0) {
            fm.popBackStack()
        } else {
            super.onBackPressed()
        }
    }

    private fun buttonPressedVisual(view: View) {
        view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake))
    }

    /**
     * A five-millisecond pulse; Android O and later take a VibrationEffect instead of a duration.
     */
    private fun shakePhone() {
        val vibrator = baseContext.getSystemService(VIBRATOR_SERVICE) as Vibrator
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(5, VibrationEffect.DEFAULT_AMPLITUDE))
        } else {
            vibrator.vibrate(5)
        }
    }

    fun openGameDetails(view: View) {
        val inflater = baseContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val popupView = inflater.inflate(R.layout.game_details, null)

        popupWindow = PopupWindow(popupView, WRAP_CONTENT, WRAP_CONTENT)
        popupWindow?.isTouchable = true
        popupWindow?.isFocusable = true

        val details = game?.details
        val playerDetail = popupView.findViewById<LinearLayout>(R.id.playerDetail)
        // An empty map, used when no game exists, leaves the popup with no player rows.
        val sortedMap = details?.sortedFromWinnerToLooser() ?: HashMap()

        var winnerDrinks = 0
        var i = 0
        // Tied totals share a rank: totals 7, 7, 4 give positions 1, 1, 3. lastDrinks starts at
        // -1, which never matches a real total, so the first row is always position 1.
        var position = -1
        var lastDrinks = -1
        for ((player, drinks) in sortedMap){
            val text: String
            if(drinks == PlayerScoreDetails.PLAYER_LOST){
                text = "<font color=#FF0000>Loser is </font><b><font color=${details?.getStringColor(player)}>player $player</font></b><font color=#FF0000>!</font>"
            }
            else{
                // i counts only ranked rows, so the loser takes no position.
                i++
                if(i == 1) winnerDrinks = drinks

                if(drinks != lastDrinks){
                    position = i
                }
                lastDrinks = drinks

                // Rows after the winner show their gap instead of their total: with totals 7 and
                // 4, the second row reads "- 3 bottles!".
                val drinksLessToWinner = winnerDrinks - drinks
                val bottleText = if(drinksLessToWinner == 0) "$drinks ${getBottleText(drinks)}!"
                                 else "<font color=#FF0000>- $drinksLessToWinner</font> ${getBottleText(drinksLessToWinner)}!"

                text = "$position. <b><font color=${details?.getStringColor(player)} + >Player $player</font></b>: $bottleText"
            }

            playerDetail.addView(getHtmlTextView(text))
        }

        popupWindow?.showAtLocation(popupView, Gravity.CENTER, 0, 0)
    }

    private fun getHtmlTextView(text: String): TextView {
        val primaryText = TextView(this)
        // getFont needs API 26, which matches the RequiresApi on setFont.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            setFont(primaryText)

        primaryText.textSize = 24f
        // The fromHtml overload with a mode flag exists from API 24; older versions use the
        // deprecated one.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            primaryText.text = Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY)
        else
            @Suppress("DEPRECATION")
            primaryText.text = Html.fromHtml(text)
        return primaryText
    }

    /**
     * Dismisses whichever popup was opened last.
     */
    fun exitPopup(view: View){
        popupWindow?.dismiss()
        popupWindow = null
    }

    fun openHowToPlay(view: View){
        val inflater = baseContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val popupView = inflater.inflate(R.layout.how_to_play, null)

        popupWindow = PopupWindow(popupView, WRAP_CONTENT, WRAP_CONTENT)
        popupWindow?.isTouchable = true
        popupWindow?.isFocusable = true

        popupWindow?.showAtLocation(popupView, Gravity.CENTER, 0, 0)
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private fun setFont(textView: TextView) {
        textView.typeface = resources.getFont(R.font.playtime)
    }

    private fun getBottleText(bottles: Int) = if(bottles == 1) "bottle" else "bottles"

    companion object {
        private const val GAME_FRAG = "GAME_FRAG"
    }
}
