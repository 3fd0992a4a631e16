/*
 * Shows frames from a paged product list in a three-column grid and passes the chosen frame's
 * image link on. getFrameList fetches pages using a page size and the last pid seen, both kept in
 * shared Constants fields, so refresh and onDestroy reset them. Scrolling to the bottom asks for
 * the next page only while isLoading allows it. A tap stores the link in SharedPref, then either
 * opens EditImageActivity or returns the link as a result, depending on the FRAME_FIRST extra.
 */
package com.obberel.birthdayframecard.ui.frameScreen.activity

import android.content.Intent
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
import com.obberel.birthdayframecard.ui.editImageScreen.activity.EditImageActivity
import com.obberel.birthdayframecard.ui.frameScreen.adapter.FrameAdapter
import com.obberel.birthdayframecard.utils.CheckInternetConnection
import com.obberel.birthdayframecard.utils.Constants
import com.obberel.birthdayframecard.utils.LoaderDialog
import com.obberel.birthdayframecard.utils.RecyclerViewClickListener
import com.obberel.birthdayframecard.utils.SharedPref

import retrofit2.Call
import retrofit2.Response

class FrameActivity : AppCompatActivity() {

    lateinit var frameAdapter: FrameAdapter
    var frameList: List<GetProductListResponseData> = emptyList()
    /**
     * True means go on to the editor; false means the screen was opened to pick a frame for its
     * caller. It is true if the extra is missing.
     */
    var check = true
    val connection = CheckInternetConnection()
    val loader = LoaderDialog()
    private var isLoading = true
    private val tv_title by lazy { findViewById<AppCompatTextView>(R.id.tv_title) }
    private val swipeRefresh_frame by lazy { findViewById<SwipeRefreshLayout>(R.id.swipeRefresh_frame) }
    private val nested_ScrollViewFrame by lazy { findViewById<NestedScrollView>(R.id.nested_ScrollViewFrame) }
    private val rvFrame by lazy { findViewById<RecyclerView>(R.id.rvFrame) }
    private val progressBar_frame by lazy { findViewById<ProgressBar>(R.id.progressBar_frame) }
    private val layout_no_frame by lazy { findViewById<View>(R.id.layout_no_frame) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_frame)
        tv_title.text = getString(R.string.str_select_frame_txt)

        check = intent.getBooleanExtra(Constants.FRAME_FIRST, true)
        setFrameAdapter()
        // The first page uses the blocking loader dialog; later pages use the small progress bar.
        getFrameList(true)
        swipeRefresh_frame.setOnRefreshListener {
            doUpdate()
        }

        nested_ScrollViewFrame.isScrollbarFadingEnabled =
            false // Disable fading of scrollbars for the entire NestedScrollView

        // Content height minus viewport height is the largest scrollY, so this matches only at the
        // very bottom; for example, content 2400 and view 1800 match at scrollY 600.
        nested_ScrollViewFrame.setOnScrollChangeListener { v: NestedScrollView, _, scrollY, _, _ ->
            if (scrollY == v.getChildAt(0).measuredHeight - v.measuredHeight) {
                // isLoading means another page may be asked for now; it turns false while a page
                // is on its way, on a short page, an empty page, an error or no connection, and a
                // full page or a refresh sets it back to true.
                if (isLoading) {
                    loadMore()
                }
            }
        }
    }

    /**
     * Clears the grid and resets paging so the next request starts from the first page. The swipe
     * spinner stops at once, while the loader dialog shows the load.
     */
    private fun doUpdate() {
        frameList = emptyList()
        frameAdapter.setDataList(frameList)
        isLoading = true

        Constants.listLimit = "20"
        Constants.frameListLastPid = ""
        getFrameList(true)

        swipeRefresh_frame.isRefreshing = false
    }

    // for loading more data
    private fun loadMore() {
        Constants.listLimit = "20"
        // Cleared before the request so more bottom-scroll events do not ask for the same page
        // twice.
        isLoading = false
        getFrameList(false)
    }

    /**
     * Whichever indicator isLoader picks is hidden again on every path: response, failure or no
     * connection.
     */
    private fun getFrameList(isLoader: Boolean) {
        if (isLoader) {
            loader.showDialog(this)
        } else {
            progressBar_frame.setVisibility(View.VISIBLE)
        }
        if (connection.isConnection(this))
            AppController.getClientInstance()!!.apiService.getProductList(
                "YOUR_API_KEY",
                "1",
                "1",
                Constants.listLimit,
                Constants.frameListLastPid
            ).enqueue(object : CustomCallback<GetProductListResponse>() {
                override fun onCustomResponse(
                    call: Call<GetProductListResponse>,
                    response: Response<GetProductListResponse>
                ) {

                    if (isLoader) {
                        loader.hideDialog()
                    } else {
                        progressBar_frame.setVisibility(View.GONE)
                    }
                    if (response.isSuccessful) {
                        // Both the body and its data are asserted non-null, so a successful reply
                        // without data throws here.
                        val data = response.body()!!.data!!

                        if (data.isNotEmpty()) {
                            // A full page means more may follow: with listLimit 20, a page of 20
                            // keeps paging on and a page of 12 ends it.
                            isLoading = data.size >= Constants.listLimit.toInt()
                            frameList += data

                            frameAdapter.setDataList(frameList)
                        } else {
                            isLoading = false
                        }

                        // Walks the list to leave the last item's pid in frameListLastPid, the
                        // cursor for the next request; an empty list keeps the old value.
                        val iterator = frameList.iterator()
                        while (iterator.hasNext()) {
                            Constants.frameListLastPid = iterator.next().pid.toString()
                        }
                    } else {
                        isLoading = false
                    }
                    checkNoDataFound()
                }

                override fun onCustomFailure(
                    call: Call<GetProductListResponse>,
                    t: Throwable?,
                    errorResponse: RestError
                ) {
                    checkNoDataFound()
                    isLoading = false
                    if (isLoader) {
                        loader.hideDialog()
                    } else {
                        progressBar_frame.setVisibility(View.GONE)
                    }
                    SharedPref.message(errorResponse.message.toString())
                }
            })
        else {
            checkNoDataFound()
            isLoading = false

            if (isLoader) {
                loader.hideDialog()
            } else {
                progressBar_frame.setVisibility(View.GONE)
            }
            SharedPref.message(getString(R.string.str_no_internet_connection_txt))
        }
    }

    private fun checkNoDataFound() {
        if (frameList.isEmpty()) {
            layout_no_frame.visibility = View.VISIBLE
        } else {
            layout_no_frame.visibility = View.GONE
        }
    }

    /**
     * The paging fields outlive this activity, so they are reset here so the next visit does not
     * start mid-list.
     */
    override fun onDestroy() {
        Constants.listLimit = "20"
        Constants.frameListLastPid = ""
        super.onDestroy()
    }

    private fun setFrameAdapter() {
        frameAdapter = FrameAdapter(frameList, object : RecyclerViewClickListener {
            override fun onItemClick(position: Int) {
                // The link is saved on both branches; the result branch also puts it in the reply
                // under Constants.FRAME.
                SharedPref.setString(SharedPref.FRAME, frameList[position].imagelink.toString())
                if (check) {
                    sendImageToAnotherActivity()
                } else {
                    val intent = Intent()
                    intent.putExtra(Constants.FRAME, frameList[position].imagelink.toString())
                    setResult(RESULT_OK, intent)
                    finish()
                }
            }

        })
        rvFrame.layoutManager = GridLayoutManager(this, 3)
        rvFrame.adapter = frameAdapter
    }

    private fun sendImageToAnotherActivity() {
        val intent = Intent(this, EditImageActivity::class.java)
        startActivity(intent)
        // Finishing removes this screen, so going back from the editor does not return here.
        finish()
    }

}
