/*
 * Shows emoji images from the product list service in a three-column grid, loading them one page
 * at a time, and returns the one the user picks. The page size and the paging cursor live in the
 * shared fields Constants.listLimit and Constants.emojiListLastPid. getEmojiList reads them, its
 * success handler moves the cursor forward, and doUpdate and onDestroy reset them. The first load
 * and a swipe refresh show a dialog loader, while scrolling to the bottom fetches the next page
 * behind an inline progress bar and only while isLoading allows it. Tapping an item saves its link
 * in SharedPref and finishes with RESULT_OK, putting the link in the Constants.EMOJI extra.
 */
package com.obberel.birthdayframecard.ui.emojiScreen.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.obberel.birthdayframecard.R
import com.obberel.birthdayframecard.controller.AppController
import com.obberel.birthdayframecard.network.CustomCallback
import com.obberel.birthdayframecard.network.RestError
import com.obberel.birthdayframecard.network.response.getProductLReposne.GetProductListResponse
import com.obberel.birthdayframecard.network.response.getProductLReposne.GetProductListResponseData
import com.obberel.birthdayframecard.ui.emojiScreen.adapter.EmojiAdapter
import com.obberel.birthdayframecard.utils.CheckInternetConnection
import com.obberel.birthdayframecard.utils.Constants
import com.obberel.birthdayframecard.utils.LoaderDialog
import com.obberel.birthdayframecard.utils.RecyclerViewClickListener
import com.obberel.birthdayframecard.utils.SharedPref

import retrofit2.Call
import retrofit2.Response

class EmojiActivity : AppCompatActivity() {
    lateinit var emojiAdapter: EmojiAdapter
    var emojiList: List<GetProductListResponseData> = emptyList()
    var check = true
    val connection = CheckInternetConnection()
    val loader = LoaderDialog()
    /**
     * True means another page may still be requested. It starts true so that the first scroll to
     * the bottom can fetch page two.
     */
    private var isLoading = true
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_emoji)
        findViewById<AppCompatTextView>(R.id.tv_title).text = getString(R.string.str_select_emoji_txt)
        // The request runs asynchronously, and its success handler uses emojiAdapter.
        // setEmojiAdapter below must therefore have run before any response is handled.
        getEmojiList(true)
        findViewById<SwipeRefreshLayout>(R.id.swipeRefresh_emoji).setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener {
            doUpdate()
        })
        val nestedScrollView = findViewById<NestedScrollView>(R.id.nested_ScrollViewEmoji)
        nestedScrollView.setScrollbarFadingEnabled(false)
        // This fires only at the exact bottom. For example, with content 3000 px tall in a 1200 px
        // viewport, it fires when scrollY is 1800.
        nestedScrollView.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, _, scrollY, _, _ ->
            if (scrollY == v.getChildAt(0).measuredHeight - v.measuredHeight) {
                // isLoading is cleared while a page is on its way and once a page comes back
                // short, empty, unsuccessful or failed, so further bottom scrolls stop requesting.
                if (isLoading) {
                    loadMore()
                }
            }
        })
        setEmojiAdapter()
    }

    private fun setEmojiAdapter() {
        val rvEmoji = findViewById<RecyclerView>(R.id.rvEmoji)
        rvEmoji.layoutManager = GridLayoutManager(this, 3)
        emojiAdapter =
            EmojiAdapter(emojiList, object : RecyclerViewClickListener {
                override fun onItemClick(position: Int) {
                    SharedPref.setString(
                        SharedPref.EMOJI,
                        emojiList[position].imagelink!!
                    )
                    val intent = Intent()
                    intent.putExtra(Constants.EMOJI, emojiList[position].imagelink)
                    setResult(RESULT_OK, intent)
                    finish()
                }
            })
        rvEmoji.adapter = emojiAdapter
    }

    /**
     * Resets the shared limit and cursor before fetching so the refresh requests the first page,
     * and turns paging back on.
     */
    private fun doUpdate() {
        // The old items are cleared first so that the refreshed first page is not appended after
        // them.
        emojiList = emptyList()
        emojiAdapter.setDataList(emojiList)
        isLoading = true
        Constants.listLimit = "20"
        Constants.emojiListLastPid = ""
        getEmojiList(true)
        // The swipe spinner stops at once, because the dialog loader shown by getEmojiList(true)
        // covers the wait.
        findViewById<SwipeRefreshLayout>(R.id.swipeRefresh_emoji).isRefreshing = false
    }

    /**
     * load more data from web service
     */
    private fun loadMore() {
        Constants.listLimit = "20"
        // This is cleared before the request so that repeated bottom-scroll events cannot start a
        // second request with the same cursor.
        isLoading = false
        getEmojiList(false)
    }

    private fun getEmojiList(isLoader: Boolean) {
        // isLoader picks the dialog for a first load or refresh and the progress bar for later
        // pages. Every outcome below hides the one this flag picked.
        if (isLoader) {
            loader.showDialog(this)
        } else {
            findViewById<ProgressBar>(R.id.progressBar_emoji).visibility = View.VISIBLE
        }
        if (connection.isConnection(this)) {
            // The page size and the cursor come from the shared Constants fields. The cursor is
            // empty for the first page.
            AppController.getClientInstance()!!.apiService.getProductList(
                "YOUR_API_KEY",
                "1",
                "2",
                Constants.listLimit,
                Constants.emojiListLastPid
            )
                .enqueue(object : CustomCallback<GetProductListResponse?>() {

                    override fun onCustomResponse(
                        call: Call<GetProductListResponse?>, response: Response<GetProductListResponse?>
                    ) {
                        if (isLoader) {
                            loader.hideDialog()
                        } else {
                            findViewById<ProgressBar>(R.id.progressBar_emoji).visibility = View.GONE
                        }
                        if (response.isSuccessful) run {
                            // The !! operators throw if a successful response has no body or no
                            // data.
                            val resultData = response.body()!!.data!!
                            if (resultData.isNotEmpty()) {
                                // A full page means more may follow. With listLimit "20", a page
                                // of 20 keeps paging on, while a page of 12 turns it off.
                                isLoading = resultData.size >= Constants.listLimit.toInt()
                                // This builds a new combined list and replaces the field, then
                                // hands that list to the adapter.
                                emojiList = emojiList + resultData

                                emojiAdapter.setDataList(emojiList)
                            } else {
                                isLoading = false
                            }
                            // After the loop, the cursor holds the pid of the last loaded item.
                            // This also runs when the page came back empty, so the cursor stays at
                            // the last existing item.
                            for (i in emojiList.indices) {
                                Constants.emojiListLastPid = emojiList[i].pid.toString()
                            }
                        } else {
                            isLoading = false
                        }
                        checkNoDataFound()
                    }

                    override fun onCustomFailure(
                        call: Call<GetProductListResponse?>,
                        t: Throwable?,
                        error: RestError
                    ) {
                        // Items already loaded stay on screen. The empty state appears only if
                        // nothing has been loaded.
                        checkNoDataFound()
                        isLoading = false
                        if (isLoader) {
                            loader.hideDialog()
                        } else {
                            findViewById<ProgressBar>(R.id.progressBar_emoji).visibility = View.GONE
                        }
                        SharedPref.message(error.message.toString())
                    }
                })
        } else {
            // With no connection no request is made, and the same cleanup as on failure follows.
            checkNoDataFound()
            isLoading = false
            if (isLoader) {
                loader.hideDialog()
            } else {
                findViewById<ProgressBar>(R.id.progressBar_emoji).visibility = View.GONE
            }
            SharedPref.message(getString(R.string.str_no_internet_connection_txt))
        }
    }

    /**
     * show the empty-state layout when no emoji is loaded
     */
    private fun checkNoDataFound() {
        if (emojiList.isEmpty()) {
            findViewById<View>(R.id.layout_no_emoji).visibility = View.VISIBLE
            // The empty-state text is drawn in white only when that layout is shown.
            findViewById<AppCompatTextView>(R.id.tv_noDataFound).setTextColor(Color.parseColor("#ffffff"))
        } else {
            findViewById<View>(R.id.layout_no_emoji).visibility = View.GONE
        }
    }

    override fun onDestroy() {
        // Resets the shared page size and cursor so that the next time this screen opens, it
        // starts from the first page.
        Constants.listLimit = "20"
        Constants.emojiListLastPid = ""
        super.onDestroy()
    }
}
