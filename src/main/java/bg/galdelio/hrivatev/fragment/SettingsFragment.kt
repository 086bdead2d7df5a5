/*
 * Shows a settings list whose row labels and title depend on a stored language number and on
 * Consts.USER_TYPE, and opens a dialog or a browser view when a row is tapped. onCreate loads the
 * default shared preferences and one editor that every later step reuses, so it must run before
 * onViewCreated and the dialogs. onViewCreated builds the row labels, and onItemClick maps each
 * tapped position to an action. setLanguage saves a new choice and rebuilds the same labels, so
 * the positions keep matching. Language 1 picks English labels; any other value picks the second
 * label set.
 */
package bg.galdelio.hrivatev.fragment

import android.app.AlertDialog
import android.content.SharedPreferences
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ListView

import bg.galdelio.hrivatev.R
import bg.galdelio.hrivatev.player.RadioPlayer
import bg.galdelio.hrivatev.utils.Consts

class SettingsFragment : Fragment(), AdapterView.OnItemClickListener {

    /**
     * Current row labels; their order fixes which action each click position triggers in
     * onItemClick.
     */
    private var mValues: Array<String>? = null
    private var mListView: ListView? = null
    private var mAdapter: ArrayAdapter<String>? = null

    /**
     * Single editor taken in onCreate; setUserName and setLanguage write through it with commit,
     * which saves before returning.
     */
    private var mEditor: SharedPreferences.Editor? = null

    private var mSharedPrefs: SharedPreferences? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        (activity as AppCompatActivity).supportActionBar?.show()

        mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(activity.applicationContext)
        mEditor = mSharedPrefs!!.edit()

        // Read here only for the action bar title; the other methods read the value again each
        // time, so they see later changes.
        val language = mSharedPrefs!!.getInt(Consts.LANGUAGE, Consts.DEF_LANG)

        (activity as AppCompatActivity).supportActionBar?.title = (if (language == 1) "Settings" else "Настройки")
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater!!.inflate(R.layout.activity_settings, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        mListView = view!!.findViewById<View>(R.id.list_view) as ListView
        // Example: language 1 with USER_TYPE 1 gives three rows, with Username at position 0 and
        // Privacy policy at position 2.
        mValues = if (mSharedPrefs!!.getInt(Consts.LANGUAGE, Consts.DEF_LANG) == 1) {
            if (Consts.USER_TYPE == 0)
                arrayOf("Choose Language", "Privacy policy")
            else
                arrayOf("Username", "Choose Language", "Privacy policy")
        } else {
            if (Consts.USER_TYPE == 0)
                arrayOf("Избери език", "Поверителност")
            else
                arrayOf("Потребителско име", "Избери език", "Поверителност")
        }
        mAdapter = ArrayAdapter(activity, android.R.layout.simple_list_item_1, mValues!!)
        mListView!!.adapter = mAdapter

        mListView!!.onItemClickListener = this
    }

    /**
     * The meaning of a position shifts with USER_TYPE. When it is 1, row 0 opens the username
     * dialog and the later rows move down one. Otherwise row 0 opens the language dialog and row 1
     * opens the privacy page in a browser.
     */
    override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        when(position) {
            0 -> if(Consts.USER_TYPE == 1) {
                setUserName()
            } else {
                setLanguage()
            }
            1 -> if(Consts.USER_TYPE == 1) {
                setLanguage()
            } else {
                val i = Intent(Intent.ACTION_VIEW)
                i.data = Uri.parse("http://radio-app.example/privacy-policy-mobileapp.html")
                startActivity(i)
            }
            // Reached only when the list has a third row.
            2 -> {
                val i = Intent(Intent.ACTION_VIEW)
                i.data = Uri.parse("http://radio-app.example/privacy-policy-mobileapp.html")
                startActivity(i)
            }
        }
    }

    private fun setUserName() {
        val dialogBuilder = AlertDialog.Builder(activity)
        dialogBuilder.setTitle(if(mSharedPrefs!!.getInt(Consts.LANGUAGE, Consts.DEF_LANG) == 1) "Enter username" else "Потребителско Име")

        // Null when no name has been saved yet, in which case the text field starts empty.
        val user = mSharedPrefs!!.getString(Consts.USERNAME_SHARED_PREFS, null)

        val mEditText = EditText(activity)
        if (user != null) {
            mEditText.setText(user)
        }
        dialogBuilder.setView(mEditText)
        dialogBuilder.setPositiveButton(if(mSharedPrefs!!.getInt(Consts.LANGUAGE, Consts.DEF_LANG) == 1) "Set" else "Избери", { dialog, which ->
            if (mEditText.text != null) {
                val newUser = mEditText.text.toString()
                // The typed text is saved as it stands, even when empty, and the radio player is
                // stopped after it.
                mEditor!!.putString(Consts.USERNAME_SHARED_PREFS, newUser).commit()

                RadioPlayer.stopPlayer()
            }

            dialog.dismiss()
        })
        dialogBuilder.setNegativeButton(if(mSharedPrefs!!.getInt(Consts.LANGUAGE, Consts.DEF_LANG) == 1) "Cancel" else "Отказ", { dialog, which ->
            dialog.dismiss()
        })
        val b = dialogBuilder.create()
        b.show()
    }

    private fun setLanguage() {
        val dialogBuilder = AlertDialog.Builder(activity)
        dialogBuilder.setTitle(if(mSharedPrefs!!.getInt(Consts.LANGUAGE, Consts.DEF_LANG) == 1) "Choose Language" else "Избери език")
        // which is the tapped index in R.array.language and is stored directly as the language
        // value.
        dialogBuilder.setItems(R.array.language, { dialog, which ->

            mEditor!!.putInt(Consts.LANGUAGE, which).commit()

            // The list must keep the same items as in onViewCreated for the click positions to match
            mValues = if(which == 1) {
                if (Consts.USER_TYPE == 0)
                    arrayOf("Choose Language", "Privacy policy")
                else
                    arrayOf("Username", "Choose Language", "Privacy policy")
            } else {
                if (Consts.USER_TYPE == 0)
                    arrayOf("Избери език", "Поверителност")
                else
                    arrayOf("Потребителско име", "Избери език", "Поверителност")
            }

            // A new adapter replaces the old one, so the list shows the relabeled rows at once.
            mAdapter = ArrayAdapter(activity, android.R.layout.simple_list_item_1, mValues!!)
            mListView!!.adapter = mAdapter

            (activity as AppCompatActivity).supportActionBar?.title = (if (which == 1) "Settings" else "Настройки")

            dialog.dismiss()
        })
        val b = dialogBuilder.create()
        b.show()
    }
}
