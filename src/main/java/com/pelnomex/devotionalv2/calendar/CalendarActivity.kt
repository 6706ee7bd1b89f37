/*
 * Shows a calendar as one pager page per month, with a header and a banner ad. onCreate binds the
 * views, requests an ad, gives the month image names to ViewIssueAdapter and opens on the current
 * month. onSingleTapConfirmed toggles the header and backAction closes the activity.
 */
package com.pelnomex.devotionalv2.calendar

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.fragment.app.FragmentActivity
import com.pelnomex.devotionalv2.R
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import java.util.Calendar

class CalendarActivity : FragmentActivity(), ViewPagerInterface {
    lateinit var viewPager : CustomViewPager
    lateinit var adView: AdView
    var headerView : RelativeLayout? = null
    var monthNames = arrayOf("january.png","february.png",
        "march.png", "april.png", "may.png", "june.png", "july.png", "august.png", "september.png",
        "october.png", "november.png", "december.png")
    override fun updateZoomValue(zoomValue: Float) {
    }

    override fun thumbTapped(tappedIndex: Int) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.calender_layout)
        headerView = findViewById(R.id.header)
        adView = findViewById(R.id.adView)
        viewPager = findViewById(R.id.viewPager)
        adView.loadAd(AdRequest.Builder().build())
        viewPager.adapter = ViewIssueAdapter(supportFragmentManager, this, monthNames)
        // Calendar.MONTH is zero-based, so it indexes monthNames directly: in March it is 2, which
        // opens the march.png page.
        viewPager.currentItem = Calendar.getInstance().get(Calendar.MONTH)
    }

    override fun onSingleTapConfirmed() {
        // INVISIBLE rather than GONE keeps the header's layout space while it is hidden, and
        // headerView must already be set by onCreate.
        if(headerView!!.visibility == View.VISIBLE) {
            headerView!!.visibility = View.INVISIBLE
        } else {
            headerView!!.visibility = View.VISIBLE
        }
    }

    override fun enablePinch() {
    }

    override fun enable() {
    }

    override fun disable() {
    }

    fun backAction(view: View) {
        finish()
    }
}
