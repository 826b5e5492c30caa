/*
 * A two-pane picker: provinces are fetched once when the screen opens, and the cities of a tapped
 * province are fetched on demand and cached per province id in cityMap. Both adapters share state:
 * the province click sets selectProvinceID, provincePosition and cityPosition, and CityAdapter
 * draws from cityMap using that id. Picking a city, or the "全国" province entry, stores the
 * CityData as the activity result through setSelectData and then closes the screen. Callers read
 * the choice back with getSelectCityData.
 */
package com.lannovia.exhibition.home

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import com.lannovia.exhibition.R
import com.lannovia.exhibition.app.closeVertically
import com.lannovia.exhibition.base.BaseActivity
import com.lannovia.exhibition.base.BaseRequest
import com.lannovia.exhibition.base.ResponseSubscriber
import com.lannovia.exhibition.base.ServiceFactory
import com.lannovia.exhibition.component.font.RegularText
import com.lannovia.exhibition.component.title.SimpleTitleBar
import kotlinx.android.synthetic.main.activity_select_city.*
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.dip
import org.jetbrains.anko.onClick
import org.jetbrains.anko.textColor

class SelectCityActivity : BaseActivity() {

    companion object {
        /**
         * setSelectData writes the chosen CityData under this extra key, and getSelectCityData
         * reads it back.
         */
        val CITY_KEY = "city"

        /**
         * Returns null when the intent is null or holds no extra under CITY_KEY.
         */
        @JvmStatic
        fun getSelectCityData(intent: Intent?) : CityData? =
            intent?.getParcelableExtra(CITY_KEY)
    }

    /**
     * Filled only by the province request in initView, and read directly by ProvinceAdapter, so
     * each change must be followed by a notify call.
     */
    private val provinceList: ArrayList<CityData> by lazy { ArrayList<CityData>() }
    //市数据 key:省id value:城市列表
    private val cityMap: HashMap<String, ArrayList<CityData>> by lazy { HashMap<String, ArrayList<CityData>>() }
    private val provinceAdapter: ProvinceAdapter by lazy { ProvinceAdapter() }
    private val cityAdapter: CityAdapter by lazy { CityAdapter() }

    /**
     * Picks which cityMap list CityAdapter shows; while it is null, the city list has zero rows.
     */
    private var selectProvinceID: String? = null
    /**
     * A value of -1 means no row is highlighted yet.
     */
    private var provincePosition = -1
    private var cityPosition = -1

    /**
     * Only sets the result and does not finish; both callers follow it with onBackPressed, which
     * finishes the activity and delivers the result.
     */
    fun setSelectData(cityData: CityData) {
        val intent = Intent()
        intent.putExtra(CITY_KEY, cityData)
        setResult(Activity.RESULT_OK, intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_city)
        initView()
    }

    private fun initView() {

        //标题栏
        val titleBar = findViewById<SimpleTitleBar>(R.id.titleBar)
        titleBar.setOnActivityBack(View.OnClickListener { onBackPressed() })

        // Adapters are attached before the request is sent, so the notifyDataSetChanged in the
        // callback redraws a bound list.
        initProvince()
        initCity()

        // The loading indicator stays up until requestComplete closes it.
        showLoading()
        addSubScribe(
            ServiceFactory.get(HomeService::class.java).getProvinceList(BaseRequest()),
            object : ResponseSubscriber<List<CityData>>() {
                override fun requestSuccess(message: String, data: List<CityData>) {
                    // Appends without clearing because this request runs once per creation.
                    provinceList.addAll(data)
                    provinceAdapter.notifyDataSetChanged()
                }

                override fun requestComplete() {
                    closeLoading()
                }
            })
    }

    private fun initProvince() {
        provinceRecycler.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        provinceRecycler.adapter = provinceAdapter
    }

    private fun initCity() {
        cityRecycler.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        cityRecycler.adapter = cityAdapter
    }

    override fun onBackPressed() {
        super.onBackPressed()
        closeVertically()
    }

    /**
     * 省适配器
     */
    inner class ProvinceAdapter : RecyclerView.Adapter<CityViewHolder>() {

        override fun getItemCount(): Int {
            return provinceList.size
        }

        /**
         * Only the row at provincePosition gets the highlighted background and primary text
         * colour.
         */
        override fun onBindViewHolder(holder: CityViewHolder, position: Int) {
            val province = provinceList[position]
            with(holder.itemView as RegularText) {
                this.text = province.cname
                if (position == provincePosition) {
                    backgroundColor = ContextCompat.getColor(this@SelectCityActivity, R.color.background)
                    textColor = ContextCompat.getColor(this@SelectCityActivity, R.color.colorPrimary)
                } else {
                    backgroundColor = ContextCompat.getColor(this@SelectCityActivity, R.color.white)
                    textColor = ContextCompat.getColor(this@SelectCityActivity, R.color.textPrimary)
                }
                // The listener is set again on every bind, so it captures the position and
                // province of the latest bind.
                onClick {
                    // The "全国" entry returns at once with just its cid and cname and loads no
                    // cities.
                    if (province.cname == "全国") {
                        val cityData = CityData(province.cid, province.cname)
                        setSelectData(cityData)
                        onBackPressed()
                    } else {

                        Log.d("TAG", "城市选择省的名字:" + province.cname)

                        // Rebinds both the old and new rows so that only one stays highlighted;
                        // for example, moving from row 1 to row 3 redraws rows 1 and 3.
                        val prePosition = provincePosition
                        provincePosition = position
                        notifyItemChanged(prePosition)
                        notifyItemChanged(position)
                        // City highlight positions refer to the previous province's list, so they
                        // are cleared.
                        cityPosition = -1
                        selectProvinceID = province.cid
                        // Creates the cache slot first, so the non-null assertions below and in
                        // the callback hold.
                        if (cityMap[province.cid] == null) {
                            cityMap[province.cid] = ArrayList()
                        }
                        // An empty list counts as not loaded, so a province whose request returned
                        // no cities is fetched again on every click.
                        if (cityMap[province.cid]!!.isEmpty()) {
                            showLoading()
                            addSubScribe(
                                ServiceFactory.get(HomeService::class.java).getCityList(CityRequest(province.cid)),
                                object : ResponseSubscriber<List<CityData>>() {
                                    override fun requestSuccess(message: String, data: List<CityData>) {
                                        // Adds to the slot of the province captured when it was
                                        // clicked, so a late reply lands in the right cache entry;
                                        // the notify redraws whichever province is selected now.
                                        cityMap[province.cid]!!.addAll(data)
                                        cityAdapter.notifyDataSetChanged()
                                    }

                                    override fun requestComplete() {
                                        closeLoading()
                                    }
                                })
                        } else {
                            cityAdapter.notifyDataSetChanged()
                        }

                    }
                }
            }
        }

        /**
         * Province rows are built in code, 49dp tall with white backgrounds; bind then restyles
         * them by selection.
         */
        override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): CityViewHolder {
            val itemView = RegularText(this@SelectCityActivity)
            itemView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dip(49))
            itemView.backgroundColor = ContextCompat.getColor(this@SelectCityActivity, R.color.white)
            itemView.textSize = 17f
            itemView.setPadding(dip(15), 0, dip(15), 0)
            itemView.gravity = Gravity.CENTER_VERTICAL
            return CityViewHolder(itemView)
        }
    }


    /**
     * 城市适配器
     */
    inner class CityAdapter : RecyclerView.Adapter<CityViewHolder>() {

        override fun getItemCount(): Int {
            // Returns zero when no province is chosen or it has no cache slot.
            return selectProvinceID?.let { cityMap[it]?.size } ?: 0
        }

        override fun onBindViewHolder(holder: CityViewHolder, position: Int) {
            // The position comes from getItemCount, so it stays within the selected province's
            // list.
            val data = selectProvinceID?.let { cityMap[it]?.get(position) }
            with(holder.itemView as RegularText) {
                this.text = data?.cname
                textColor = if (position == cityPosition)
                    ContextCompat.getColor(this@SelectCityActivity, R.color.colorPrimary)
                else
                    ContextCompat.getColor(this@SelectCityActivity, R.color.textLight)
                // Marks the tapped city, stores it as the result and then closes, in that order.
                onClick {
                    val prePosition = cityPosition
                    cityPosition = position
                    notifyItemChanged(prePosition)
                    notifyItemChanged(position)
                    setSelectData(data!!)
                    onBackPressed()
                }
            }
        }


        /**
         * City rows are 44dp tall on the background colour, the same colour used for the selected
         * province row.
         */
        override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): CityViewHolder {
            val itemView = RegularText(this@SelectCityActivity)
            itemView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dip(44))
            itemView.backgroundColor = ContextCompat.getColor(this@SelectCityActivity, R.color.background)
            itemView.textSize = 15f
            itemView.setPadding(dip(15), 0, dip(15), 0)
            itemView.gravity = Gravity.CENTER_VERTICAL
            return CityViewHolder(itemView)
        }
    }

}
