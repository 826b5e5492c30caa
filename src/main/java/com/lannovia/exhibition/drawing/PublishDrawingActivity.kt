/*
 * Runs the screen where a user publishes a drawing for sale: they fill in text fields, choose a
 * fit space and an opening direction from wheel dialogs, and pick up to six drawing images plus an
 * optional designer avatar. On submit, every field is validated in order, then a chain of requests
 * runs: upload the drawings, optionally upload the avatar, then send the publish request. All of
 * these steps fill the one shared publishRequest. The two wheel dialogs read their choices from
 * extras that the launching code must put in the intent with setFitData before starting this
 * activity.
 */
package com.lannovia.exhibition.drawing

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.InputType
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.lannovia.exhibition.R
import com.lannovia.exhibition.app.Constants
import com.lannovia.exhibition.app.closeHorizontally
import com.lannovia.exhibition.app.isNotEmptyOrToast
import com.lannovia.exhibition.app.isPassOrToast
import com.lannovia.exhibition.app.isTrueOrToast
import com.lannovia.exhibition.app.loadBitmap
import com.lannovia.exhibition.app.openHorizontally
import com.lannovia.exhibition.base.PhotoActivity
import com.lannovia.exhibition.base.ResponseSubscriber
import com.lannovia.exhibition.base.ServiceFactory
import com.lannovia.exhibition.base.StringPair
import com.lannovia.exhibition.base.UploadFileResponseData
import com.lannovia.exhibition.base.WebActivity
import com.lannovia.exhibition.base.getBaseUrl
import com.lannovia.exhibition.common.util.StorageUtils
import com.lannovia.exhibition.common.util.UploadFile
import com.lannovia.exhibition.common.util.UploadUtils
import com.lannovia.exhibition.component.dialog.PublishSuccessDialog
import com.lannovia.exhibition.component.dialog.WheelDialog
import com.lannovia.exhibition.input.MessageActivity
import kotlinx.android.synthetic.main.activity_publish_drawing.*
import org.json.JSONArray
import org.jetbrains.anko.dip
import org.jetbrains.anko.onClick

class PublishDrawingActivity : PhotoActivity() {

    /**
     * Filled in stages: the text fields on submit, then zpilist after the drawing upload, then
     * zuserheader again if an avatar is uploaded. It is sent only once the last stage has run.
     */
    private val publishRequest by lazy { PublishDrawingRequest() }
    /**
     * Local file paths of the picked drawings, in display order; the grid adapter reads this list
     * directly.
     */
    private val drawingList by lazy { arrayListOf<String>() }
    /**
     * Server URLs returned by the drawing upload; refilled on each successful upload so a retry
     * does not add duplicates.
     */
    private val drawingUrlList by lazy { arrayListOf<String>() }

    private val drawingAdapter by lazy { UploadDrawingAdapter() }

    /**
     * Request code used for the description editor; onActivityResult matches on it.
     */
    private var REQUEST_CODE_DESCRIPTION = 0
    /**
     * Upper limit on drawing images; it caps both the picker and the number of grid cells.
     */
    private val MAX_COUNT = 6

    /**
     * Type keys of the confirmed wheel choices; null until the user confirms one, which makes
     * submit validation fail.
     */
    private var selectSpace: String? = null
    private var selectOrientation: String? = null

    /**
     * The local path of the picked avatar decides whether the avatar upload step runs; the URL is
     * set from that upload's response.
     */
    private var designerAvatarUrl: String? = null
    private var designerLocalPath: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_publish_drawing)
        initView()
        initCtrl()
    }

    private fun initView() {
        titleBar.setOnActivityBack { onBackPressed() }
        // Three-column vertical grid, so six drawings take two rows.
        uploadDrawingRecycler.layoutManager = GridLayoutManager(this, 3, LinearLayoutManager.VERTICAL, false)
        uploadDrawingRecycler.adapter = drawingAdapter

        // Restricts the price field to digits.
        priceCard.setInputType(InputType.TYPE_CLASS_NUMBER)
    }

    private fun initCtrl() {
        drawingDescriptionCard.onClick {
            val intent = Intent(this@PublishDrawingActivity, MessageActivity::class.java)
            MessageActivity.init(
                    intent,
                    getString(R.string.drawing_simple_introduction),
                    getString(R.string.drawing_simple_introduction_warm_hint)
            )
            // Passes the current description so the editor opens with it prefilled; the edited
            // text comes back through onActivityResult.
            MessageActivity.setContent(intent, edit_text!!.text.toString())
            startActivityForResult(intent, REQUEST_CODE_DESCRIPTION)
            openHorizontally()
        }
        // Does the same as the description card, so tapping this view also opens the editor.
        view.onClick {
            val intent = Intent(this@PublishDrawingActivity, MessageActivity::class.java)
            MessageActivity.init(
                    intent,
                    getString(R.string.drawing_simple_introduction),
                    getString(R.string.drawing_simple_introduction_warm_hint)
            )
            MessageActivity.setContent(intent, edit_text!!.text.toString())
            startActivityForResult(intent, REQUEST_CODE_DESCRIPTION)
            openHorizontally()
        }

        fitSpaceCard.onClick {
            spaceWheel.show()
        }
        orientationCard.onClick {
            orientationWheel.show()
        }

        // Reads every input at tap time, so the values reflect whatever is on screen at that
        // moment.
        submitText.onClick {

            val exhibitionName = exhibitionNameCard.content
            val wishPrice = priceCard.content
            val description = edit_text.text.toString()
            val isDisclaimerChecked = disclaimerCheck.isChecked

            // The && chain stops at the first check that returns false, so only one problem is
            // reported per tap. The order runs from name, space, orientation, price and
            // description to at least one drawing and the ticked disclaimer.
            if (isNotEmptyOrToast(
                            exhibitionName,
                            getString(R.string.hint_exhibition_name_is_empty)
                    ) && isNotEmptyOrToast(
                            selectSpace,
                            getString(R.string.hint_select_fit_space)
                    ) && isNotEmptyOrToast(
                            selectOrientation,
                            getString(R.string.hint_select_fit_orientation)
                    ) && isNotEmptyOrToast(
                            wishPrice,
                            getString(R.string.hint_wish_price_is_empty)
                    ) && isNotEmptyOrToast(
                            description,
                            getString(R.string.drawing_simple_introduction_hint)
                    ) && isPassOrToast(
                            drawingList,
                            getString(R.string.hint_upload_drawing_paper),
                            ArrayList<String>::isNotEmpty
                    ) && isTrueOrToast(
                            isDisclaimerChecked,
                            "请同意用户出售图纸注意事项"
                    )
            ) {
                // Loading stays visible through the whole upload chain; it is closed by a failure
                // callback or by a completion callback near the end of the chain.
                showLoading()

                with(publishRequest) {
                    zname = exhibitionName
                    zspace = selectSpace
                    zpath = selectOrientation
                    zprice = wishPrice
                    zusername = designerNameText.content
                    zusercontent = designerIntroductionCard.content
                    zpiccontent = description
                    var header = StorageUtils.getUserHeader() ?: ""
                    val index = header.lastIndexOf(".com/")
                    if (index != -1) header = header.substring(index + 5)
                    zuserheader = header
                }

                //先上传图片
                addSubScribe(UploadUtils.uploadImages(drawingList), UploadDrawingSubscribe())
            }
        }

        // The key sends the picked images back to updateImage under the drawing branch.
        uploadDrawingImage.onClick {
            showSelectSheet(false, DRAWING_KEY)
        }
        designerAvatarImage.onClick {
            showSelectSheet(false, DESIGNER_AVATAR_KEY)
        }

        protocolText.onClick {
            val intent = Intent(this@PublishDrawingActivity, WebActivity::class.java)
            WebActivity.setTitle(intent, "用户出售图纸注意事项")
            // Opens the sale-notice page; the title matches the text of the disclaimer toast.
            WebActivity.setUrl(intent, Constants.PROTOCOL_BASE + 5)
            startActivity(intent)
        }
    }

    /**
     * Also reached when the success dialog is dismissed, so closing after a publish uses the same
     * transition.
     */
    override fun onBackPressed() {
        super.onBackPressed()

        closeHorizontally()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored, so the description stays as it was.
        if (resultCode != Activity.RESULT_OK) return

        if (requestCode == REQUEST_CODE_DESCRIPTION) {
            edit_text.setText(MessageActivity.getContent(data))
        }
    }

    /**
     * Called with picked image paths tagged by the key given to showSelectSheet. Avatars use only
     * the first path. Drawings replace the whole list.
     */
    override fun updateImage(key: String?, bitmapSrcList: ArrayList<String>) {
        if (key == DESIGNER_AVATAR_KEY) {
            if (bitmapSrcList.size > 0) {
                designerLocalPath = bitmapSrcList[0]
                designerAvatarImage.loadBitmap(designerLocalPath)
            }
        } else if (key == DRAWING_KEY) {
            // On the first drawing pick, the single upload button is swapped for the grid, which
            // from then on holds its own add cell.
            if (uploadDrawingRecycler.visibility != View.VISIBLE) {
                uploadDrawingRecycler.visibility = View.VISIBLE
                uploadDrawingImage.visibility = View.GONE
            }
            drawingList.clear()
            drawingList.addAll(bitmapSrcList)
            drawingAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Only the avatar gets cropped; drawings keep their full frame.
     */
    override fun isNeedCrop(key: String) = key != DRAWING_KEY

    override fun isNeedSquare(key: String) = false

    override fun isNeedCompress(key: String) = true

    /**
     * Drawings allow up to MAX_COUNT picks; the avatar allows one.
     */
    override fun getMaxSelectCount(key: String) = if (key == DRAWING_KEY) MAX_COUNT else 1

    inner class UploadDrawingAdapter : RecyclerView.Adapter<UploadDrawingViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UploadDrawingViewHolder {
            // Each cell is a bare ImageView with a fixed size in dp, so the adapter needs no
            // layout file.
            val imageView = ImageView(this@PublishDrawingActivity)
            imageView.layoutParams =
                    ViewGroup.LayoutParams(dip(86.5f), dip(64f))
            imageView.scaleType = ImageView.ScaleType.CENTER_CROP
            imageView.setPadding(dip(5.5f), dip(5.5f), dip(5.5f), dip(5.5f))
            return UploadDrawingViewHolder(imageView)
        }

        /**
         * Adds one extra cell for the add button unless the list is full. With 2 drawings the
         * count is 3, with the add cell at position 2. With 6 drawings the count stays 6 and no
         * add cell is shown.
         */
        override fun getItemCount() = Math.min(drawingList.size + 1, MAX_COUNT)

        override fun onBindViewHolder(holder: UploadDrawingViewHolder, position: Int) {
            // The cell right after the last drawing shows the add icon; every other cell shows its
            // drawing.
            if (position == drawingList.size && position < MAX_COUNT) {
                (holder.itemView as ImageView).setImageResource(R.mipmap.add_picture)
            } else {
                (holder.itemView as ImageView).loadBitmap(drawingList[position])
            }

            // Each cell, including the add cell, opens the picker with its position and the
            // drawing key.
            holder.itemView.onClick {
                showSelectSheet(false, true, position, DRAWING_KEY)
            }
        }
    }

    /**
     * 适合空间设置
     */
    val spaceWheel by lazy {
        // Built on first tap from the space list in the launching intent.
        WheelDialog(this, getFitSpaceData(intent)).apply {
            setTitle(R.string.fit_space)
            // The type is kept for the request, and the message is what the card shows.
            setOnConfirmClickListener { type, message ->
                selectSpace = type
                this@PublishDrawingActivity.fitSpaceCard.content = message
            }
        }
    }

    /**
     * 开向设置
     */
    val orientationWheel by lazy {
        // Same pattern as spaceWheel, using the orientation list from the intent.
        WheelDialog(this, getOrientationData(intent)).apply {
            setTitle(R.string.open_direction)
            setOnConfirmClickListener { type, message ->
                selectOrientation = type
                this@PublishDrawingActivity.orientationCard.content = message
            }
        }
    }

    /**
     * First step of the chain, run after submit validation passes.
     */
    inner class UploadDrawingSubscribe : ResponseSubscriber<UploadFileResponseData>() {
        override fun requestSuccess(message: String, data: UploadFileResponseData) {
            drawingUrlList.clear()
            drawingUrlList.addAll(data.getBaseUrl())
            // Sends the drawing URLs as a JSON array string, in the order the server returned
            // them.
            publishRequest.zpilist = JSONArray(drawingUrlList).toString()
            // With no avatar picked, the avatar step is skipped and the request keeps the header
            // taken from storage.
            if (designerLocalPath == null || designerLocalPath!!.isEmpty()) {
                addSubScribe(
                        ServiceFactory.get(DrawingService::class.java)
                                .publishDrawing(publishRequest), PublishDrawingSubscribe()
                )
                return
            }
            // The local path is passed as both arguments of UploadFile.
            addSubScribe(
                    UploadUtils.uploadImage(
                            DESIGNER_AVATAR_KEY,
                            UploadFile(designerLocalPath!!, designerLocalPath!!)
                    ),
                    UploadDesignerAvatarSubscribe()
            )
        }

        override fun requestFail(responseMessage: String) {
            super.requestFail(responseMessage)
            closeLoading()
        }

        /**
         * Left empty so loading stays up while the next request in the chain runs.
         */
        override fun requestComplete() {
        }
    }

    inner class UploadDesignerAvatarSubscribe : ResponseSubscriber<UploadFileResponseData>() {
        override fun requestSuccess(message: String, data: UploadFileResponseData) {
            designerAvatarUrl = data.getBaseUrl(DESIGNER_AVATAR_KEY)
            // Replaces the stored-header value set on submit with the newly uploaded avatar.
            publishRequest.zuserheader = designerAvatarUrl

            addSubScribe(
                    ServiceFactory.get(DrawingService::class.java).publishDrawing(publishRequest),
                    PublishDrawingSubscribe()
            )
        }

        override fun requestFail(responseMessage: String) {
            super.requestFail(responseMessage)
            closeLoading()
        }

        override fun requestComplete() {
            // Closes loading when this step ends, even though the publish request it started may
            // still be running.
            closeLoading()
        }
    }

    inner class PublishDrawingSubscribe : ResponseSubscriber<Any>() {
        override fun requestSuccess(message: String, data: Any) {
            PublishSuccessDialog(this@PublishDrawingActivity).apply {
                // Dismissing the success dialog leaves the screen through onBackPressed.
                setOnDismissListener { this@PublishDrawingActivity.onBackPressed() }
                show()
            }
        }

        override fun requestComplete() {
            // Loading is closed when publishing ends, whether it succeeded or not.
            closeLoading()
        }
    }

    companion object {
        /**
         * Keys that tag picker results; they are compared with == in updateImage and the Need
         * overrides.
         */
        val DRAWING_KEY = "drawing"
        val DESIGNER_AVATAR_KEY = "designer"

        val FIT_SPACE_DATA = "space"
        val FIT_ORIENTATION_DATA = "orientation"

        /**
         * Must be called on the launching intent, because the wheel dialogs read these extras and
         * have nothing to show without them.
         */
        @JvmStatic
        fun setFitData(
                intent: Intent, spaceList: ArrayList<StringPair>,
                orientationList: ArrayList<StringPair>
        ) {
            intent.putExtra(FIT_SPACE_DATA, spaceList)
            intent.putExtra(FIT_ORIENTATION_DATA, orientationList)
        }

        @JvmStatic
        fun getFitSpaceData(intent: Intent?): ArrayList<StringPair>? {
            // Returns null when there is no intent or no extra under this key.
            return intent?.getParcelableArrayListExtra(FIT_SPACE_DATA)
        }

        @JvmStatic
        fun getOrientationData(intent: Intent?): ArrayList<StringPair>? {
            return intent?.getParcelableArrayListExtra(FIT_ORIENTATION_DATA)
        }
    }
}
