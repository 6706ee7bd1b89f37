/*
 * Shows a RecyclerView of slokhas read through greenDAO: the favourites, the ones for one godID,
 * or those whose GodID equals an empty string, with an ad row after every 199 slokhas.
 * onCreateView builds the query and loads the first list, and setMenuVisibility runs the same
 * query again when the fragment becomes visible. The adapter maps row positions to list indexes
 * and stores each index in the row views' tags. The view holder's click handlers read those tags
 * to find the slokha for play, queue, share, reminder, detail and favourite actions.
 * selectedIndex, shared by the adapter and the holders, marks the one expanded row.
 */
package com.pelnomex.devotionalv2

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnomex.devotionalv2.db.DaoSession
import com.pelnomex.devotionalv2.db.MusicItem
import com.pelnomex.devotionalv2.db.MusicItemDao
import com.pelnomex.devotionalv2.db.Slokha
import com.pelnomex.devotionalv2.db.SlokhaDao
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.firebase.analytics.FirebaseAnalytics
import java.util.Date
import org.greenrobot.greendao.query.QueryBuilder
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.parametersOf

class SlokhaListFragment : Fragment() {

    var slokhaListView: RecyclerView? = null
    /**
     * Rows from the last query run; adapter positions map onto it once ad rows are removed, and
     * holder listeners index it by tag.
     */
    var slokhaList: List<Slokha> = emptyList()

    var daoSession: DaoSession? = null
    var slokhaDao: SlokhaDao? = null
    var musicItemDao: MusicItemDao? = null
    var slokhaListQuery: QueryBuilder<Slokha>? = null
    /**
     * Index into slokhaList of the expanded row, or -1 when no row is expanded; onBindViewHolder
     * compares it with each bound index.
     */
    var selectedIndex = -1
    /**
     * Period of the row pattern; getItemViewType, getItemCount and the index shift in
     * onBindViewHolder all read it, so changing it moves the ads consistently.
     */
    val adGapCount = 200

    /**
     * isFavScreen and godID are read only in onCreateView to pick the filter, so they must be set
     * before the view is created.
     */
    @JvmField
    var isFavScreen: Boolean = false
    @JvmField
    var godID: String? = null
    /**
     * Shown in place of the list whenever the query returns no slokhas.
     */
    private var noContentLayout: LinearLayout? = null

    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        if (menuVisible && slokhaListQuery != null) {
            this.selectedIndex = -1
            // Reloads the list each time the fragment becomes visible, so favourite changes made
            // elsewhere appear. The old selection is cleared because its index may point at a
            // different row now. Before onCreateView has set slokhaListQuery, slokhaListView and
            // noContentLayout there is nothing to reload: onCreateView loads the list itself.
            this.slokhaList = ArrayList(slokhaListQuery!!.list())
            slokhaListView!!.adapter = SlokhaListAdapter()
            if (slokhaList.isEmpty()) {
                noContentLayout!!.visibility = View.VISIBLE
            } else {
                noContentLayout!!.visibility = View.GONE
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The application object must be MyApp; its DaoSession supplies both DAOs used by this
        // fragment.
        this.daoSession = (activity!!.applicationContext as MyApp).daoSession
        this.slokhaDao = daoSession!!.slokhaDao
        this.musicItemDao = daoSession!!.musicItemDao

        // isFavScreen takes precedence over godID; with neither set, only slokhas whose GodID
        // equals an empty string are listed.
        this.slokhaListQuery = slokhaDao?.queryBuilder()
        if (isFavScreen) {
            slokhaListQuery?.where(SlokhaDao.Properties.IsFavorite.eq(true))
        } else if (godID != null) {
            slokhaListQuery?.where(SlokhaDao.Properties.GodID.eq(godID))
        } else {
            slokhaListQuery?.where(SlokhaDao.Properties.GodID.eq(""))
        }
        // The result is copied into a new list; the same query builder is kept in slokhaListQuery
        // and run again by setMenuVisibility.
        this.slokhaList = ArrayList(slokhaListQuery!!.list())

        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.slokha_list_fragment, null)
        noContentLayout = view.findViewById(R.id.noContent)
        slokhaListView = view.findViewById(R.id.slokhaListView)
        slokhaListView!!.layoutManager = LinearLayoutManager(activity)
        slokhaListView!!.adapter = SlokhaListAdapter()
        if (slokhaList.isEmpty()) {
            noContentLayout!!.visibility = View.VISIBLE
        } else {
            noContentLayout!!.visibility = View.GONE
        }
        return view
    }

    /**
     * Reads slokhaList and selectedIndex from the fragment at bind time, so setting a fresh
     * adapter after a reload is what redraws every row.
     */
    inner class SlokhaListAdapter : RecyclerView.Adapter<SlokhaViewHolder>() {

        // Every adGapCount-th row is an ad row (view type 0)
        override fun getItemViewType(position: Int): Int {
            // With adGapCount 200, positions 199, 399, 599 and so on are ads, so 199 slokhas come
            // before the first ad and 199 between ads after that.
            return if (position % adGapCount == adGapCount - 1) 0 else 1
        }

        /**
         * Ad rows use the ad layout inflated against the parent, slokha rows the item layout with
         * no parent; the holder tells them apart by whether R.id.adView is present.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SlokhaViewHolder {
            val itemView: View
            return if (viewType == 0) {
                itemView = LayoutInflater.from(parent.context).inflate(R.layout.post_ad_layout, parent, false)
                val adSize: AdSize = getKoin().get { parametersOf(context) }
                SlokhaViewHolder(itemView)
            } else {
                itemView = LayoutInflater.from(activity).inflate(R.layout.slokha_list_item, null)
                SlokhaViewHolder(itemView)
            }
        }

        override fun onBindViewHolder(holder: SlokhaViewHolder, _pos: Int) {
            // The view type is recomputed from the position to choose between the slokha branch
            // and the ad branch.
            val viewType = getItemViewType(_pos)

            if (viewType != 0) {
                // Skip the ad rows placed before this position
                val pos: Int = _pos - (_pos / adGapCount)
                // For example, position 400 gives 400 - 400/200 = 398, because the ads at 199 and
                // 399 come before it; position 198 gives 198 with no shift.
                val slokha = slokhaList[pos]
                // The shown number is the one-based list index, so ad rows do not affect the
                // numbering.
                holder.index!!.text = (pos + 1).toString() + "."
                holder.slokhaName!!.text = slokha.slokhaName
                holder.slokhaNameEn!!.text = slokha.slokhaNameEn

                // Every control and the row itself carry the list index in their tag, because
                // holders are recycled and the listeners must learn which slokha the view shows
                // now.
                holder.favButton!!.tag = pos
                holder.detailButton!!.tag = pos
                holder.playButton!!.tag = pos
                holder.addToQueueButton!!.tag = pos
                holder.shareButton!!.tag = pos
                holder.remindButton!!.tag = pos
                holder.itemView.tag = pos

                // Both branches set visibility and background, since a recycled holder may still
                // show the state of the row it held before.
                if (pos == selectedIndex) {
                    holder.extraControlsLayout!!.visibility = View.VISIBLE
                    holder.itemView.setBackgroundColor(Color.parseColor("#B8B8B8"))
                } else {
                    holder.extraControlsLayout!!.visibility = View.GONE
                    holder.itemView.setBackgroundColor(Color.TRANSPARENT)
                }

                // Trimming drops every character up to and including a space, so a whitespace-only
                // URL counts as no audio and play and queue are disabled and dimmed.
                val trimmedString = slokha.musicUrl.trim { it <= ' ' }
                if (trimmedString.isEmpty()) {
                    holder.playButton!!.isEnabled = false
                    holder.playButton!!.alpha = .5f
                    holder.addToQueueButton!!.isEnabled = false
                    holder.addToQueueButton!!.alpha = .5f
                } else {
                    holder.playButton!!.isEnabled = true
                    holder.playButton!!.alpha = 1f
                    holder.addToQueueButton!!.isEnabled = true
                    holder.addToQueueButton!!.alpha = 1f
                }

                // A new listener is set on each bind; it reads the index from the view's tag, not
                // from this bind's pos.
                holder.itemView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        val key = v.tag as Int
                        LogHelper.d("Key = ", "" + key.toString())
                        // Tapping the expanded row collapses only this holder without a rebind;
                        // tapping another row records its index and expands it.
                        if (key == selectedIndex) {
                            holder.extraControlsLayout!!.visibility = View.GONE
                            v.setBackgroundColor(Color.TRANSPARENT)
                            selectedIndex = -1
                        } else {
                            selectedIndex = key
                            holder.extraControlsLayout!!.visibility = View.VISIBLE
                            v.setBackgroundColor(Color.parseColor("#B8B8B8"))
                            // Rebinds the rows, so a row expanded before collapses.
                            notifyDataSetChanged()
                        }
                        // Flips the view's selected state on every tap, both when expanding and
                        // collapsing.
                        v.isSelected = !v.isSelected
                    }
                })

                // The heart icon follows the stored favourite flag, set on every bind for the same
                // recycling reason.
                if (slokha.getIsFavorite()) {
                    holder.favButton!!.setImageResource(R.drawable.fav)
                } else {
                    holder.favButton!!.setImageResource(R.drawable.un_fav)
                }
            } else {
                // A new ad request is made each time an ad row is bound.
                val adRequest = AdRequest.Builder()
                        .build()
                holder.adView!!.loadAd(adRequest)
            }
        }

        override fun getItemCount(): Int {
            // One ad row after every 199 slokhas, never as the last row. For example, 400 slokhas
            // give 402 rows, with ads at positions 199 and 399, 399 slokhas give 401 rows, and 199
            // slokhas give 199 rows and no ad. This must match getItemViewType and the index shift
            // in onBindViewHolder.
            return slokhaList.size + (slokhaList.size - 1) / (adGapCount - 1)
        }

    }

    /**
     * Opens BaseActivity in its DetailedLyrics mode with the slokha as an extra, logs a lyrics
     * analytics event with the god's and slokha's English names, then plays a slide transition. It
     * is used by the detail button and after play starts a song.
     */
    private fun navigateToDetailLyrics(slokha: Slokha) {
        var intent = Intent(activity, BaseActivity::class.java)
        intent.putExtra("actionName", "DetailedLyrics")
        intent.putExtra("slokhaObj", slokha)
        val firebaseAnalytics: FirebaseAnalytics = getKoin().get { parametersOf(context) }
        val bundle = Bundle()
        // Reads the related God through getGod(), so the slokha must have one for this event to be
        // logged.
        bundle.putString("GodName", slokha.getGod().godNameEn)
        bundle.putString("SlokhaName", slokha.slokhaNameEn)
        firebaseAnalytics.logEvent("lyrics", bundle)
        startActivity(intent)
        activity!!.overridePendingTransition(R.anim.slide_out_left, R.anim.slide_in_right)
    }

    inner class SlokhaViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Found only in the ad layout; a null value marks a slokha row, which the init block
         * relies on.
         */
        var adView: AdView? = itemView.findViewById(R.id.adView)

        var slokhaName: TextView? = null
        var slokhaNameEn: TextView? = null
        var index: TextView? = null
        var extraControlsLayout: LinearLayout? = null
        var playButton: Button? = null
        var addToQueueButton: Button? = null
        var shareButton: Button? = null
        var remindButton: Button? = null
        var detailButton: ImageButton? = null
        var favButton: ImageButton? = null

        /**
         * One listener is shared by the play, queue, share and remind buttons; it finds the slokha
         * from the tag index and switches on the clicked view's id.
         */
        var controlClick = View.OnClickListener { v ->
            val pos = v.tag as Int
            val slokha = slokhaList[pos]
            when (v.id) {
                R.id.playButton -> {
                    // Play needs a network connection; without one only a toast is shown and
                    // nothing is stored.
                    if (SingleTon.isNetworkAvailable()) {
                        var musicItem: MusicItem
                        // An item with the same English name is reused. The index search below
                        // finds it by that name in loadAll order.
                        val listOfMusicItem = musicItemDao!!.queryBuilder().where(MusicItemDao.Properties.SlokhaNameEn.eq(slokha.slokhaNameEn)).list()
                        // An existing MusicItem is marked as currently playing and updated; a new
                        // one is inserted and appended to the SingleTon list.
                        if (listOfMusicItem.isNotEmpty()) {
                            musicItem = listOfMusicItem[0]
                            musicItem.isCurrentPlaying = true
                            musicItemDao!!.update(musicItem)
                        } else {
                            musicItem = MusicItem()
                            musicItem.isCurrentPlaying = true
                            musicItem.slokhaName = slokha.slokhaName
                            musicItem.slokhaNameEn = slokha.slokhaNameEn
                            musicItem.musicUrl = slokha.getMusicUrl()
                            musicItem.lastUpdated = Date()
                            musicItemDao!!.insert(musicItem)

                            SingleTon.sharedInstance().addMusicItem(musicItem)
                        }
                        // Position of the item in loadAll order, or -1 if no row matches; it is
                        // passed to setSong.
                        var index = -1
                        val musicItemList = musicItemDao!!.loadAll()
                        for (i in musicItemList.indices) {
                            val p = musicItemList[i]
                            if (p.slokhaNameEn == musicItem.slokhaNameEn) {
                                index = i
                                break
                            }
                        }
                        val mService: MusicService? = MyApp.context.musicService
                        try {
                            // When the service is not yet available, this tap only starts it and
                            // returns; the stored MusicItem stays, but nothing plays and the
                            // detail screen is not opened.
                            if (mService == null) {
                                MyApp.context.startService()
                                return@OnClickListener
                            }
                            // setSong, addItemToPlaylist and the detail navigation run in this
                            // order inside the try, so an exception from any of them stops the
                            // later calls and shows no message.
                            mService.setSong(index)
                            mService.addItemToPlaylist(musicItem, true)
                            navigateToDetailLyrics(slokha)

                        } catch (e: Exception) {
                        }

                    } else {
                        Toast.makeText(activity, "Check your network connectivity", Toast.LENGTH_LONG).show()
                    }
                }
                R.id.addToQueueButton -> {
                    var musicItem: MusicItem
                    val listOfMusicItem = musicItemDao!!.queryBuilder().where(MusicItemDao.Properties.SlokhaNameEn.eq(slokha.slokhaNameEn)).list()
                    if (listOfMusicItem.isNotEmpty()) {
                        // An existing item only has lastUpdated refreshed; its isCurrentPlaying
                        // flag is left as stored.
                        musicItem = listOfMusicItem[0]
                        musicItem.lastUpdated = Date()
                        musicItemDao!!.update(musicItem)
                    } else {
                        musicItem = MusicItem()
                        musicItem.isCurrentPlaying = true
                        musicItem.slokhaName = slokha.slokhaName
                        musicItem.slokhaNameEn = slokha.slokhaNameEn
                        musicItem.musicUrl = slokha.getMusicUrl()
                        musicItem.lastUpdated = Date()
                        musicItemDao!!.insert(musicItem)
                        SingleTon.sharedInstance().addMusicItem(musicItem)
                    }
                    // There is no network check here. Before the service is bound the item is only
                    // stored, and the service takes the shared list when it binds. Unlike play, a
                    // new item is inserted with isCurrentPlaying true, but false is passed to the
                    // playlist.
                    MyApp.context.musicService?.addItemToPlaylist(musicItem, false)
                    // Reloads the shared list from the database after the insert or update, so it
                    // matches the table.
                    SingleTon.sharedInstance().musicItemsList = musicItemDao!!.loadAll()
                    Toast.makeText(context, "Added to the playlist!!", Toast.LENGTH_LONG).show()
                }
                R.id.shareButton -> {
                    // The shared text holds the English name, the native name in parentheses, the
                    // app name and the slokha's dynamic link, sent as plain text through a
                    // chooser.
                    val shareBody = String.format("Check this \"%s(%s)\" in %s App.\n\n%s", slokha.slokhaNameEn, slokha.slokhaName, this@SlokhaListFragment.getString(R.string.app_name), slokha.dynamicLink)
                    val sIntent = Intent()
                    sIntent.action = Intent.ACTION_SEND
                    sIntent.putExtra(Intent.EXTRA_TEXT, shareBody)
                    sIntent.type = "text/plain"
                    startActivity(Intent.createChooser(sIntent, "Share using"))
                }
                R.id.remindButton -> {
                    // The reminder screen receives the whole slokha as an extra and opens with a
                    // slide-in-from-bottom transition.
                    val intent = Intent(context, ReminderActivity::class.java)
                    intent.putExtra("slokhaObj", slokha)
                    startActivity(intent)
                    activity!!.overridePendingTransition(R.anim.slide_in_bottom, R.anim.ideal)
                }
            }

        }

        /**
         * Slokha controls are looked up and wired once per holder, not on each bind.
         */
        init {
            // Ad rows have no slokha controls
            if (adView == null) {
                slokhaName = itemView.findViewById(R.id.slokhaName)
                slokhaNameEn = itemView.findViewById(R.id.slokhaNameEn)
                index = itemView.findViewById(R.id.index)
                extraControlsLayout = itemView.findViewById(R.id.extraControlsLayout)
                playButton = itemView.findViewById(R.id.playButton)
                addToQueueButton = itemView.findViewById(R.id.addToQueueButton)
                shareButton = itemView.findViewById(R.id.shareButton)
                remindButton = itemView.findViewById(R.id.remindButton)
                playButton!!.setOnClickListener(controlClick)
                addToQueueButton!!.setOnClickListener(controlClick)
                shareButton!!.setOnClickListener(controlClick)
                remindButton!!.setOnClickListener(controlClick)
                // The detail button opens the lyrics screen for the slokha whose index is in its
                // tag.
                detailButton = itemView.findViewById(R.id.detailButton)
                detailButton!!.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        val pos = v.tag as Int
                        val slokha = slokhaList[pos]
                        navigateToDetailLyrics(slokha)
                    }
                })
                favButton = itemView.findViewById(R.id.favButton)
                // Sets RESULT_OK on the host activity, toggles the favourite flag, swaps the icon
                // and writes the change with slokha.update(); the list is not re-queried, so on
                // the favourites screen the row stays until setMenuVisibility reloads.
                favButton!!.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        if (activity != null) {
                            activity!!.setResult(Activity.RESULT_OK)
                        }
                        val pos = v.tag as Int
                        val slokha = slokhaList[pos]
                        if (slokha.getIsFavorite()) {
                            slokha.setIsFavorite(false)
                            // favButton is this holder's own button, which is the clicked view, so
                            // the icon changes on the tapped row.
                            favButton!!.setImageResource(R.drawable.un_fav)
                        } else {
                            slokha.setIsFavorite(true)
                            favButton!!.setImageResource(R.drawable.fav)
                        }
                        slokha.update()
                    }
                })
            }
        }
    }
}
