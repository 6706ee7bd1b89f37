/*
 * Shows a paged list of news posts that mixes rows from the local database with ad rows.
 * onCreateView first shows the news already stored through DevotionalDao, then calls updateNews.
 * updateNews requests a batch from the offset in currentPage, stores the parsed batch and re-reads
 * the whole table. The adapter maps each row to a news index by skipping ad slots. Binding the
 * last news row starts the next request, and progressBar's visibility serves as the in-flight
 * flag.
 */
package com.pelnomex.devotionalv2

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.pelnomex.devotionalv2.database.DevotionalDao
import com.pelnomex.devotionalv2.database.News
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.squareup.picasso.Picasso
import java.lang.reflect.Type
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import org.jetbrains.anko.doAsync
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.parametersOf

class PostsFragment : Fragment() {

    /**
     * Resolved from the Koin root scope when the fragment is constructed. Both the initial load
     * and each stored batch use it.
     */
    val devotionalDao: DevotionalDao = getKoin().rootScope.get()
    /**
     * Counts news items, not pages: it grows by each batch's size, goes to getAllNews as the
     * offset, and a refresh resets it to 0.
     */
    var currentPage = 0
    /**
     * Cleared when a response holds no news. Only a swipe refresh sets it again.
     */
    var hasMoreNews = true
    var progressBar: ProgressBar? = null
    /**
     * Holds the whole stored table as re-read after each insert, not only the last batch. The
     * adapter indexes into it.
     */
    var newsArray: Array<News>? = null
    private var postsListAdapter: PostsAdapter? = null
    var swipeRefreshLayout: SwipeRefreshLayout? = null
    var postsList: RecyclerView? = null


    companion object {
        /**
         * Lives in the companion, so every instance shares it. Each onCreateView overwrites it
         * from the string resource.
         */
        var language: String? = null
    }

    val adGapCount = 200

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.posts_fragment, null)
        progressBar = view.findViewById(R.id.progressBar)
        // Stored news appears before the network answers. Reading happens off the main thread, and
        // notifyDataSetChanged is posted back to the UI thread.
        doAsync {
            newsArray = devotionalDao.getAllNews()
            requireActivity().runOnUiThread {
                postsListAdapter!!.notifyDataSetChanged()
            }
        }
        updateNews()

        language = getString(R.string.language)
        swipeRefreshLayout = view.findViewById(R.id.swipeRefresh)
        swipeRefreshLayout!!.setOnRefreshListener {
            // The swipe spinner is cleared at once because progressBar shows the load instead. The
            // newest news is asked for again, from offset 0.
            swipeRefreshLayout!!.isRefreshing = false
            currentPage = 0
            hasMoreNews = true
            updateNews()
        }

        postsList = view.findViewById(R.id.postsList)
        val linearLayoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        postsListAdapter = PostsAdapter()
        postsList!!.layoutManager = linearLayoutManager
        postsList!!.adapter = postsListAdapter
        return view
    }

    fun updateNews() {
        progressBar!!.visibility = View.VISIBLE
        // The request uses currentPage as its offset. progressBar is made visible first, which
        // stops onBindViewHolder from starting a second request.
        DevotionalRequest(context).getAllNews(object : DevotionalRequestHandler {
            override fun handleSuccess(response: String) {

                // The in-flight flag drops as soon as the response arrives, before the batch is
                // parsed and stored.
                progressBar!!.visibility = View.INVISIBLE
                doAsync {
                    val newsArrayType: Type = object : TypeToken<ArrayList<News>>() {}.type
                    val newsList = Gson().fromJson<ArrayList<News>>(response, newsArrayType)
                    // An empty batch marks the end of the feed and leaves currentPage unchanged.
                    if (newsList.size == 0)
                        hasMoreNews = false
                    // For example, offset 0 and a batch of 20 make the next request start at
                    // offset 20.
                    currentPage += newsList.size
                    devotionalDao.insertAllNews(newsList)
                    newsArray = devotionalDao.getAllNews()
                    requireActivity().runOnUiThread {
                        postsListAdapter!!.notifyDataSetChanged()
                    }

                }

            }

            // Only the spinner is reset, and currentPage and hasMoreNews keep their values.
            // Binding the last row again therefore repeats the same request.
            override fun handleFailure(failureMessage: String) {
                progressBar!!.visibility = View.INVISIBLE
            }
        }, currentPage)
    }

    inner class PostsAdapter : RecyclerView.Adapter<PostViewHolder>() {

        /**
         * Renders US English month names, so a date looks like "March 05,2020".
         */
        var simpleDateFormat = SimpleDateFormat("MMMM dd,yyyy", Locale.US)

        var date: Date? = null

        /**
         * Type 0 gets the ad layout, an AdSize from Koin built with the context, and the ad unit
         * ID from resources. Any other type gets a plain news row.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PostViewHolder {

            val viewHolder: PostViewHolder
            if (viewType == 0) {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.post_ad_layout, parent, false)
                viewHolder = PostViewHolder(view)
                val adSize: AdSize = getKoin().rootScope.get { parametersOf(context) }
                viewHolder.adView!!.adSize = adSize
                viewHolder.adView!!.adUnitId = getString(R.string.adID1)
            } else {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.post_list_item, parent, false)
                viewHolder = PostViewHolder(view)
            }
            return viewHolder
        }

        override fun onBindViewHolder(holder: PostViewHolder, position: Int) {
            if (getItemViewType(position) == 0) {
                // Each bind of an ad row starts a new load with an AdRequest from Koin.
                val adRequest: AdRequest = getKoin().rootScope.get()
                holder.adView!!.loadAd(adRequest)
            } else {
                // skip the ad slots that precede this position
                val newPosition = position - position / adGapCount
                val news = newsArray!![newPosition]
                Picasso.get().load(Uri.parse(news.imageUrl)).into(holder.newsIcon)
                holder.postTitle!!.text = news.title
                // updatedDate is parsed to a Long and read by Date as epoch milliseconds.
                date = Date(news.updatedDate.toLong())
                holder.postDate!!.text = simpleDateFormat.format(date)
                // The click listener in PostViewHolder reads the News back from this tag.
                holder.itemView.tag = news

                // Binding the last news row fetches the next batch, unless progressBar shows that a
                // request is still out. Once an empty response clears hasMoreNews, this stops.
                if (newPosition == newsArray!!.size - 1 && hasMoreNews && progressBar!!.visibility != View.VISIBLE) {
                    Log.d("UpdateNews", "Updating News = ${newsArray!!.size}")
                    updateNews()
                }

            }
        }

        // the last slot of every adGapCount block holds an ad (type 0)
        override fun getItemViewType(position: Int): Int {
            return if (position % adGapCount == adGapCount - 1) {
                0
            } else {
                1
            }
        }

        override fun getItemCount(): Int {
            return if (newsArray != null) {
                // One ad after every 199 news, never as the last row. For 450 news there are 452
                // rows with ads at 199 and 399, and row 451 maps to news index 449. With 399 news
                // there are 401 rows, and with 199 news no ad row exists yet.
                newsArray!!.size + (newsArray!!.size - 1) / (adGapCount - 1)
            } else
                0
        }

    }

    /**
     * Serves both layouts. A found adView marks an ad row, which gets no click listener and leaves
     * the text and image fields null.
     */
    class PostViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var adView: AdView? = null
        var postTitle: TextView? = null
        var postDate: TextView? = null
        var newsIcon: ImageView? = null

        init {
            adView = itemView.findViewById(R.id.adView)
            if (adView == null) {
                // Opens BaseActivity with the "PostDetail" action and the News as the "postObj"
                // extra. News must therefore be Serializable or Parcelable.
                itemView.setOnClickListener { view ->
                    val news: News = view.tag as News
                    val intent = Intent(view.context, BaseActivity::class.java)
                    intent.putExtra("actionName", "PostDetail")
                    intent.putExtra("postObj", news)
                    view.context.startActivity(intent)
                }

                postTitle = itemView.findViewById(R.id.postTitle)
                postDate = itemView.findViewById(R.id.postDate)
                newsIcon = itemView.findViewById<ImageView>(R.id.postImage)
            }
        }
    }
}
