/*
 * Lets the user set up a ticket-grabbing request (departure and arrival stations, one or more
 * travel dates, candidate trains and seat classes), then hands everything to
 * TrainRobOrderActivityKT. initViews seeds state in one of two ways: from an approval order, with
 * fixed stations and date and no station or date pickers wired, or from a train and seat passed in
 * by the caller. When neither supplies a departure station, it falls back to device location. Each
 * picker is started with startActivityForResult, and onActivityResult writes its answer back into
 * the shared fields fromStation, toStation, dates, trains, seats and queryKey, redrawing the
 * matching views. Changing an existing station clears the chosen trains and seats, and choosing
 * trains clears seats, so later choices never outlive the ones they depend on.
 */
package com.elrevex.enterprisehouse100.train.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.RotateAnimation
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.elrevex.enterprisehouse100.R
import com.elrevex.enterprisehouse100.activity.BaseActivity
import com.elrevex.enterprisehouse100.bean.Location.CityLocationResult
import com.elrevex.enterprisehouse100.bean.Location.Location
import com.elrevex.enterprisehouse100.dialog.TrainTipDialog
import com.elrevex.enterprisehouse100.app.ApiUrls
import com.elrevex.enterprisehouse100.flight.city.CityCodes
import com.elrevex.enterprisehouse100.http.ResultResponse
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback
import com.elrevex.enterprisehouse100.http.okgo.model.Response
import com.elrevex.enterprisehouse100.train.bean.TrainBase
import com.elrevex.enterprisehouse100.train.bean.TrainOrderList
import com.elrevex.enterprisehouse100.train.bean.creat.RobSelect
import com.elrevex.enterprisehouse100.train.bean.trainlist.Seat
import com.elrevex.enterprisehouse100.train.bean.trainlist.Trains
import com.elrevex.enterprisehouse100.train.station.TrainStation
import com.elrevex.enterprisehouse100.train.station.TrainStationActivity
import com.elrevex.enterprisehouse100.unified.calendar.CalendarDate
import com.elrevex.enterprisehouse100.unified.calendar.CalendarLauncher
import com.elrevex.enterprisehouse100.util.span.SpanTextBuilder
import com.elrevex.enterprisehouse100.util.DateUtil
import com.elrevex.enterprisehouse100.util.StringUtils
import com.elrevex.enterprisehouse100.util.ToastUtil
import com.elrevex.enterprisehouse100.view.TextBorderView
import com.elrevex.enterprisehouse100.view.TitleBar
import com.elrevex.enterprisehouse100.view.tagflowlayoutview.FlowLayout
import com.elrevex.enterprisehouse100.view.tagflowlayoutview.TagAdapter
import com.elrevex.enterprisehouse100.view.tagflowlayoutview.TagFlowLayout

import java.util.ArrayList

class TrainRobBookActivityKT : BaseActivity() {

    /**
     * Query key from the caller's intent or from the train picker (request 600); forwarded
     * unchanged to the order screen.
     */
    private var queryKey: String? = null
    //出发站，到达站
    private var fromStation: TrainStation? = null
    private var toStation: TrainStation? = null
    /**
     * Selected travel dates; initViews adds one date, and the calendar flow (requests 100 then
     * 200) replaces the whole list. The train picker receives only dates[0], while the order
     * screen receives the full list.
     */
    private var dates: ArrayList<CalendarDate> = ArrayList()

    /**
     * Null until a train is passed in or picked; clearSelections empties it in place rather than
     * nulling it, so checks must treat an empty list as nothing chosen too.
     */
    private var trains: ArrayList<Trains>? = null
    /**
     * Same lifecycle as trains: null until a seat is passed in or picked, and emptied in place
     * when trains or stations change.
     */
    private var seats: ArrayList<Seat>? = null

    // 是否审批，审批对象
    private var approveId = -1
    /**
     * Set only in approval mode; forwarded together with approveId and order to the order screen.
     */
    private var approveItemId = ""
    /**
     * Initialized only when approveId != -1, and each read below is guarded by that same check;
     * reading it otherwise throws UninitializedPropertyAccessException.
     */
    private lateinit var order: TrainOrderList
    /**
     * Tag on the coordinate lookup request in locateByCoordinates, built from this class's simple
     * name.
     */
    private val locationTag = this.javaClass.simpleName + "_get_location_city"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_train_rob_book)

        // Must run after setContentView, since initViews looks up every view by id.
        initViews()
    }

    /**
     * Reads the intent once: approval mode takes precedence, and the Trains/Seats extras are only
     * read when approve_id is absent.
     */
    private fun initViews() {

        val title = intent.getStringExtra("title")
        val llBar = findViewById<LinearLayout>(R.id.toolbar_contain)
        setImmerseLayout(llBar)
        llBar.setBackgroundColor(ContextCompat.getColor(this, R.color.text_blue))

        val titleBar = TitleBar(this, true)
        titleBar.setTitle(title, R.mipmap.icon_back_white_2, this, "抢票说明", this)
        titleBar.titleText.setTextColor(ContextCompat.getColor(this, R.color.white))
        titleBar.rightText.setTextColor(ContextCompat.getColor(this, R.color.white))

        findViewById<LinearLayout>(R.id.train_rob_book_ll_train).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.train_rob_book_ll_seat).setOnClickListener(this)
        findViewById<TextBorderView>(R.id.train_rob_book_tbv_rob).setOnClickListener(this)

        // Default date, kept when neither an approval order nor a CalendarDate extra supplies one.
        var date = CalendarDate()

        approveId = intent.getIntExtra("approve_id", -1)
        // Approval mode: stations and date come from the approved order, and the station, swap and
        // date views get no click listener, so they cannot be changed on this screen.
        if (approveId != -1) {

            // Requires the approvalDetail extra to be a TrainOrderList; a missing extra throws at
            // the !! or the cast.
            order = intent.extras!!.get("approvalDetail") as TrainOrderList

            approveItemId = intent.getStringExtra("approve_item_id")

            date = CalendarDate.parseDate(order.service_order.departure_at)
            // Both stations are built from the order's city names, with the code derived by
            // CityCodes.toPinyin.
            fromStation = TrainStation(order.service_order.departure_city_name, CityCodes.toPinyin(order.service_order.departure_city_name))
            toStation = TrainStation(order.service_order.arrival_city_name, CityCodes.toPinyin(order.service_order.arrival_city_name))

        } else {

            // 城市切换选择
            findViewById<TextView>(R.id.train_rob_book_tv_from).setOnClickListener(this)
            findViewById<ImageView>(R.id.train_rob_book_iv_swap).setOnClickListener(this)
            findViewById<TextView>(R.id.train_rob_book_tv_togo).setOnClickListener(this)
            findViewById<RelativeLayout>(R.id.train_rob_book_rl_date).setOnClickListener(this)

            // Trains
            if (intent != null && intent.extras != null && intent.hasExtra("Trains")) {
                // A train handed in by the caller becomes the single, preselected entry of trains.
                var train = intent.extras!!.get("Trains") as Trains
                train.isSelect = true
                trains = ArrayList()
                trains?.add(train)

                // Renders the one-train list as tags right away, the same way onActivityResult
                // does after request 600.
                val trainRobSelects = TrainBase.getTrainRobSelects(trains)
                val trainNoLayout = findViewById<TagFlowLayout>(R.id.train_rob_book_gv_train_no)
                setupTagLayout(trainNoLayout, trainRobSelects)

                // CalendarDate
                date = intent.extras!!.get("CalendarDate") as CalendarDate
                // 出发站
                fromStation = intent.extras!!.get("from") as TrainStation

                // 到达站
                toStation = intent.extras!!.get("togo") as TrainStation

                // queryKey is optional here, since getStringExtra yields null when absent; the
                // CalendarDate, from and togo extras above are cast to non-null types and throw if
                // missing.
                queryKey = intent.getStringExtra("queryKey")

                // seats
                if (intent != null && intent.extras != null && intent.hasExtra("Seats")) {

                    // Seats are only read inside the Trains branch; a Seats extra without a Trains
                    // extra is ignored.
                    val seat = intent.extras!!.get("Seats") as Seat
                    seats = ArrayList()
                    seats?.add(seat)

                    val seatRobSelects = TrainBase.getSeatRobSelects(seats)
                    val trainSeatLayout = findViewById<TagFlowLayout>(R.id.train_rob_book_gv_train_seat)
                    setupTagLayout(trainSeatLayout, seatRobSelects)
                }
            }
        }

        // Location is requested only when neither approval data nor the caller supplied a
        // departure station; the answer arrives in onLocationResult.
        if (fromStation == null) {
            // 定位
            locationHelper.requestLocationWithCache(500, true)
        }

        // 选择车站
        if (fromStation != null) {
            findViewById<TextView>(R.id.train_rob_book_tv_from).text = fromStation?.name
        }
        if (toStation != null) {
            findViewById<TextView>(R.id.train_rob_book_tv_togo).text = toStation?.name
        }

        // Marks the initial date as selected and makes it the first entry of dates, shown as
        // month_day followed by the weekday.
        if (date != null) {
            date.isSelect = true
            dates.add(date)
            findViewById<TextView>(R.id.train_rob_book_tv_date).text = date.month_day + " " + DateUtil.getWeekDay(date)
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.toolbar_iv_left -> finish()
            R.id.toolbar_tv_right ->
                // 抢票说明
                TrainTipDialog(this).show()
            // The station picker gets the other end's station under its own key and answers under
            // request 300; request 400 mirrors this for the arrival side.
            R.id.train_rob_book_tv_from ->
                // 出发站
                startActivityForResult(Intent(this, TrainStationActivity::class.java).putExtra("togo", toStation), 300)
            R.id.train_rob_book_tv_togo ->
                // 目的站
                startActivityForResult(Intent(this, TrainStationActivity::class.java).putExtra("from", fromStation), 400)
            // Swapping needs both stations; the names themselves change only when the animation
            // chain in swapStations finishes.
            R.id.train_rob_book_iv_swap ->
                //城市调转
                if (fromStation == null) {
                    ToastUtil.show(this, "请选择出发城市")
                } else if (toStation == null) {
                    ToastUtil.show(this, "请选择到达城市")
                } else {
                    // 添加动画
                    swapStations()
                }
            //选择车次
            R.id.train_rob_book_ll_train -> {
                // Both stations are checked before the train picker opens; it answers under
                // request 600 with the chosen trains and a queryKey.
                if (fromStation == null) {
                    ToastUtil.show(this, "请选择出发城市")
                    return
                }

                if (toStation == null) {
                    ToastUtil.show(this, "请选择到达城市")
                    return
                }

                if (dates == null) {
                    ToastUtil.show(this, "请选择出发日期")
                    return
                }

                // Only the first date is sent, along with the current trains list, which may still
                // be null.
                startActivityForResult(Intent(this, TrainRobServerActivity::class.java)
                        .putExtra("CalendarDate", dates[0])
                        .putExtra("from", fromStation)
                        .putExtra("togo", toStation)
                        .putExtra("Trains", trains), 600)
            }

            //选择日期
            R.id.train_rob_book_rl_date -> CalendarLauncher.start(this, 70, 2, 6, dates, 100)

            // 选择坐席
            R.id.train_rob_book_ll_seat -> {
                // Only a null trains list blocks the seat picker; its answer comes back under
                // request 700.
                if (trains == null) {
                    ToastUtil.show(this, "请先选择车次")
                    return
                }

                val trainRobSeatIntent = Intent(this, TrainRobSeatActivity::class.java)
                        .putExtra("Trains", trains)
                        .putExtra("Seats", seats)

                // In approval mode the seat picker also receives the approved order.
                if (approveId != -1)
                    trainRobSeatIntent.putExtra("approvalDetail", order)

                startActivityForResult(trainRobSeatIntent, 700)
            }

            // 预订
            R.id.train_rob_book_tbv_rob ->
                if (trains?.size == 0) {
                    // Checks run in this order: empty or missing trains, then empty seats, then a
                    // non-null seats list books, and a null seats list falls to the last branch.
                    // Example: with trains=[t] and seats=null, seats?.size == 0 is false and seats
                    // != null is false, so the seat toast shows.
                    ToastUtil.show(this, "请先选择车次")
                } else if (trains == null) {
                    ToastUtil.show(this, "请先选择车次")
                } else if (seats?.size == 0) {
                    ToastUtil.show(this, "请先选择坐席")
                } else if (seats != null) {
                    startOrderActivity()
                } else {
                    ToastUtil.show(this, "请先选择坐席")
                }
        }
    }

    private fun startOrderActivity() {
        // A lone train or seat is marked selected before handing off, so a single choice is sent
        // already flagged.
        if (trains?.size == 1) {
            trains?.get(0)?.isSelect = true
        }

        if (seats?.size == 1) {
            seats?.get(0)?.isSelect = true
        }

        // Unlike the train picker, the order screen receives the whole dates list, with the
        // stations under the keys TrainStation_From and TrainStation_Togo.
        val trainRobOrderIntent = Intent(this, TrainRobOrderActivityKT::class.java)
                .putExtra("queryKey", queryKey)
                .putExtra("Trains", trains)
                .putExtra("Seats", seats)
                .putExtra("CalendarDate", dates)
                .putExtra("TrainStation_From", fromStation)
                .putExtra("TrainStation_Togo", toStation)

        // Approval extras are appended only in approval mode, the one case where order is
        // initialized.
        if (approveId != -1)
            trainRobOrderIntent.putExtra("approve_id", approveId).putExtra("approve_item_id", approveItemId).putExtra("approvalDetail", order)

        startActivity(trainRobOrderIntent)

    }

    // 站点交换动画
    private fun swapStations() {
        // 第一个动画 旋转
        val swapRotate = RotateAnimation(0f, 360f, findViewById<ImageView>(R.id.train_rob_book_iv_swap).pivotX, findViewById<ImageView>(R.id.train_rob_book_iv_swap).pivotY)
        // The swap icon spins once over 2000 ms, matching the two 1000 ms halves of each name's
        // movement.
        swapRotate.setDuration(2000)
        findViewById<ImageView>(R.id.train_rob_book_iv_swap).startAnimation(swapRotate)

        // 第二个动画 透明和位移 fromCity
        // 透明
        val fromOut = AnimationSet(true)
        // First half for the departure name: fade to 20% opacity while sliding right by the swap
        // icon's x minus half its width, holding that end position through fillAfter.
        val fromFadeOut = AlphaAnimation(1.0f, 0.2f)
        fromFadeOut.duration = 1000
        fromOut.addAnimation(fromFadeOut)
        // 位移 fromCity

        val fromMoveOut = TranslateAnimation(0f, findViewById<ImageView>(R.id.train_rob_book_iv_swap).x - findViewById<ImageView>(R.id.train_rob_book_iv_swap).width / 2, 0f, 0f)
        fromMoveOut.duration = 1000
        fromMoveOut.fillAfter = true
        fromOut.addAnimation(fromMoveOut)
        fromOut.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {

            }

            // The second half starts only when the first ends: the name fades back in while
            // sliding from the midpoint toward the arrival text's x plus a quarter of its width.
            override fun onAnimationEnd(animation: Animation) {
                // 第三个动画: 透明和位移
                // 透明
                val fromIn = AnimationSet(true)
                val fadeIn = AlphaAnimation(0.2f, 1f)
                fadeIn.duration = 1000
                fromIn.addAnimation(fadeIn)
                // 位移

                val moveIn = TranslateAnimation(findViewById<ImageView>(R.id.train_rob_book_iv_swap).x - findViewById<ImageView>(R.id.train_rob_book_iv_swap).width / 2, findViewById<TextView>(R.id.train_rob_book_tv_togo).x + findViewById<TextView>(R.id.train_rob_book_tv_togo).width / 4, 0f, 0f)
                moveIn.duration = 1000
                moveIn.fillAfter = true
                fromIn.addAnimation(moveIn)
                fromIn.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation) {

                    }

                    // Stations and both labels swap only here, at the end of the departure name's
                    // chain; the arrival chain has no end listener and changes no state.
                    override fun onAnimationEnd(animation: Animation) {
                        // 调换城市名称

                        val tempStation = fromStation
                        fromStation = toStation
                        toStation = tempStation
                        findViewById<TextView>(R.id.train_rob_book_tv_from).text = fromStation?.name
                        findViewById<TextView>(R.id.train_rob_book_tv_togo).text = toStation?.name
                    }

                    override fun onAnimationRepeat(animation: Animation) {

                    }
                })
                findViewById<TextView>(R.id.train_rob_book_tv_from).startAnimation(fromIn)
            }

            override fun onAnimationRepeat(animation: Animation) {

            }
        })
        findViewById<TextView>(R.id.train_rob_book_tv_from).startAnimation(fromOut)

        // 第四个动画 透明和位移 toCity
        // 透明

        val togoOut = AnimationSet(true)
        // Mirror of the departure animation for the arrival name: same fade and duration, with the
        // translation negated so it slides left.
        val togoFadeOut = AlphaAnimation(1.0f, 0.2f)
        togoFadeOut.duration = 1000
        togoOut.addAnimation(togoFadeOut)
        // 位移
        val togoMoveOut = TranslateAnimation(0f, -findViewById<ImageView>(R.id.train_rob_book_iv_swap).x + findViewById<ImageView>(R.id.train_rob_book_iv_swap).width / 2, 0f, 0f)
        togoMoveOut.duration = 1000
        togoMoveOut.fillAfter = true
        togoOut.addAnimation(togoMoveOut)
        togoOut.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {

            }

            override fun onAnimationEnd(animation: Animation) {
                // 第五个动画: 透明和位移
                // 透明
                val togoIn = AnimationSet(true)
                val fadeIn = AlphaAnimation(0.2f, 1f)
                fadeIn.duration = 1000
                togoIn.addAnimation(fadeIn)
                // 位移

                val moveIn = TranslateAnimation(-findViewById<ImageView>(R.id.train_rob_book_iv_swap).x + findViewById<ImageView>(R.id.train_rob_book_iv_swap).width / 2, -findViewById<TextView>(R.id.train_rob_book_tv_togo).x - findViewById<TextView>(R.id.train_rob_book_tv_from).width / 4, 0f, 0f)
                moveIn.duration = 1000
                moveIn.fillAfter = true
                togoIn.addAnimation(moveIn)
                findViewById<TextView>(R.id.train_rob_book_tv_togo).startAnimation(togoIn)
            }

            override fun onAnimationRepeat(animation: Animation) {

            }
        })
        findViewById<TextView>(R.id.train_rob_book_tv_togo).startAnimation(togoOut)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Request 100 is the calendar started from the date row; its pick is not stored yet but
        // passed on to TrainRobDateActivityKT, which answers as request 200.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            // 选择日期
            val pickedDates = if (data != null && data.extras != null) data.extras!!.get("CalendarDate") else null
            if (pickedDates != null) {
                (pickedDates as ArrayList<CalendarDate>)[0].isSelect = true
                // The first picked date is marked selected before the date screen opens.
                startActivityForResult(Intent(this, TrainRobDateActivityKT::class.java).putExtra("CalendarDate", pickedDates), 200)
            }
        } else if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
            // 选择完日期
            val pickedDates = if (data != null && data.extras != null) data.extras!!.get("CalendarDate") else null
            if (pickedDates != null) {
                // The returned list replaces dates entirely, so the first entry here becomes the
                // one sent to the train picker.
                dates = pickedDates as ArrayList<CalendarDate>
                val datesBuffer = StringBuffer()
                for (d in dates) {
                    datesBuffer.append(d.MM_dd + "，")
                }
                // Drops the trailing separator. Example: MM_dd values 05-01 and 05-02 build
                // '05-01，05-02，', which is cut to '05-01，05-02'. With one date the whole string is
                // coloured; with more, only the text before the first '，', that is, the first
                // date.
                val dateStr = datesBuffer.toString().substring(0, datesBuffer.length - 1)

                val dateSpan = SpanTextBuilder.Builder(dateStr)
                if (dates.size > 1) {
                    dateSpan.setColor(0, dateStr.indexOf("，"), ContextCompat.getColor(this, R.color.text_blue))
                } else {
                    dateSpan.setColor(ContextCompat.getColor(this, R.color.text_blue))
                }

                findViewById<TextView>(R.id.train_rob_book_tv_date).text = dateSpan.build()
            }
        } else if (requestCode == 300 && resultCode == Activity.RESULT_OK) {
            // 选择出发站
            locationHelper.stopUpdates()
            // 选择城市
            val station = data?.extras!!.get("TrainStation") as TrainStation
            // Location updates were stopped just above so a later fix does not overwrite this
            // choice; the label is updated before the comparison below.
            findViewById<TextView>(R.id.train_rob_book_tv_from).text = station.name
            // Trains and seats are cleared only when a previous departure existed and its name
            // differs; picking the first station, or the same name again, keeps them.
            if (fromStation != null && fromStation?.name != station.name) {
                // 出发站变化，清空车次和坐席
                clearSelections()
            }
            fromStation = station
        } else if (requestCode == 400 && resultCode == Activity.RESULT_OK) {
            // 选择目的地站

            val station = data?.extras!!.get("TrainStation") as TrainStation
            findViewById<TextView>(R.id.train_rob_book_tv_togo).text = station.name
            // Same rule as the departure side: only a real change of an existing arrival station
            // clears trains and seats.
            if (toStation != null && toStation?.name != station.name) {
                // 目的地站变化，清空车次和坐席
                clearSelections()
            }
            toStation = station
        } else if (requestCode == 500 && resultCode == Activity.RESULT_OK) {
            // 刷新定位状态
            locationHelper.requestLocationWithCache(500, true)
        } else if (requestCode == 600 && resultCode == Activity.RESULT_OK) {
            // 选择车次后
            trains = data?.extras!!.get("Trains") as ArrayList<Trains>
            // queryKey is replaced as well, with null if the picker returned none.
            queryKey = data?.getStringExtra("queryKey")

            val trainRobSelects = TrainBase.getTrainRobSelects(trains)
            val trainNoLayout = findViewById<TagFlowLayout>(R.id.train_rob_book_gv_train_no)
            setupTagLayout(trainNoLayout, trainRobSelects)

            // 坐席清空
            if (seats != null) {
                // Seats depend on the chosen trains, so an existing seat list is emptied in place
                // and its tag layout redrawn empty; a null seat list stays null.
                seats?.clear()
                val seatLayout = findViewById<TagFlowLayout>(R.id.train_rob_book_gv_train_seat)
                val seatRobSelects = TrainBase.getSeatRobSelects(seats)
                setupTagLayout(seatLayout, seatRobSelects)
            }
        } else if (requestCode == 700 && resultCode == Activity.RESULT_OK) {
            // 选择坐席后
            seats = data?.extras!!.get("Seats") as ArrayList<Seat>
            // The seat picker's list replaces seats and is rendered straight away.
            val seatRobSelects = TrainBase.getSeatRobSelects(seats)
            val trainSeatLayout = findViewById<TagFlowLayout>(R.id.train_rob_book_gv_train_seat)
            setupTagLayout(trainSeatLayout, seatRobSelects)
        }
    }

    /**
     * Empties the existing lists in place and redraws both tag layouts; a list that is still null
     * stays null, and its layout is left untouched.
     */
    private fun clearSelections() {
        if (trains != null) {
            trains?.clear()
            val trainNoLayout = findViewById<TagFlowLayout>(R.id.train_rob_book_gv_train_no)
            val trainRobSelects = TrainBase.getTrainRobSelects(trains)
            setupTagLayout(trainNoLayout, trainRobSelects)
        }

        if (seats != null) {
            seats?.clear()
            val trainSeatLayout = findViewById<TagFlowLayout>(R.id.train_rob_book_gv_train_seat)
            val seatRobSelects = TrainBase.getSeatRobSelects(seats)
            setupTagLayout(trainSeatLayout, seatRobSelects)
        }
    }

    /**
     * 设置标签流布局
     */
    private fun setupTagLayout(layout: TagFlowLayout, robSelects: List<RobSelect>) {
        // A new adapter is set on every call, so the layout shows exactly robSelects; each tag is
        // inflated from item_lv_train_rob_select without being attached to the parent.
        layout.setAdapter(object : TagAdapter<RobSelect>(robSelects) {
            override fun getView(parent: FlowLayout, position: Int, robSelect: RobSelect): View {
                val tagView = LayoutInflater.from(this@TrainRobBookActivityKT).inflate(R.layout.item_lv_train_rob_select, layout, false)
                val name = tagView.findViewById<TextBorderView>(R.id.train_rob_select_tv_name)
                // Tags flagged main get the text_blue background, all others lightsteelblue.
                if (robSelect.main) {
                    name.setBackgroundColor(ContextCompat.getColor(this@TrainRobBookActivityKT, R.color.text_blue))
                } else {
                    name.setBackgroundColor(ContextCompat.getColor(this@TrainRobBookActivityKT, R.color.lightsteelblue))
                }
                name.text = robSelect.text
                return tagView
            }
        })
        // Every tag click returns true and the select listener is empty, so tapping a tag changes
        // no state here; choices change only through the pickers.
        layout.setOnTagClickListener { _, _, _ -> true }
        layout.setOnSelectListener { }
    }


    /**
     * 获取到定位结果
     */
    override fun onLocationResult(location: Location, errorCode: Int) {
        // errorCode 0 is treated as success. Any other value asks the user to pick the departure
        // station by hand.
        if (errorCode == 0) {
            // 成功,获取到位置信息
            var cityName = location.City
            // An empty city name falls back to the coordinate lookup in locateByCoordinates.
            if (StringUtils.isNotEmpty(cityName)) {
                // 去掉城市名中的"市"、"县"
                if (cityName.contains("市")) {
                    // replace removes every occurrence, not only a trailing one. Example: 杭州市
                    // becomes 杭州, and any 县 in a name is dropped the same way.
                    cityName = cityName.replace("市", "")
                }
                if (cityName.contains("县")) {
                    cityName = cityName.replace("县", "")
                }
                // Unlike the coordinate path, this assigns fromStation without checking for one
                // already chosen.
                fromStation = TrainStation(cityName, CityCodes.toPinyin(cityName))
                findViewById<TextView>(R.id.train_rob_book_tv_from).text = fromStation?.name
            } else {
                // 城市为空，使用经纬度定位
                locateByCoordinates(location)
            }
        } else {
            // 定位失败，提示手动选择出发站
            ToastUtil.show(this, "定位失败，请手动选择出发站")
        }
    }

    /**
     * 以经纬度获取地址信息，得到出发城市名
     */
    private fun locateByCoordinates(location: Location) {

        // Longitude and latitude are sent as strings, and the request is tagged with locationTag.
        HttpRequests.get(ApiUrls.locationCityUrl(location.Longitude.toString(), location.Latitude.toString()))
                .tag(locationTag).execute(object : JsonCallback<ResultResponse<CityLocationResult>>(this) {
            override fun onSuccess(response: Response<ResultResponse<CityLocationResult>>) {
                // A departure station picked by hand meanwhile (request 300) is kept.
                if (fromStation != null) return
                // Each link in data.result.addressComponent.city is checked before use; a gap
                // anywhere shows the same failure toast as onLocationResult.
                val located = response.body().data
                if (located != null && located.result != null && located.result.addressComponent != null && StringUtils.isNotEmpty(located.result.addressComponent.city)) {
                    // 成功以经纬度定位到地址
                    var cityName = located.result.addressComponent.city
                    if (cityName.contains("市")) {
                        cityName = cityName.replace("市", "")
                    }
                    if (cityName.contains("县")) {
                        cityName = cityName.replace("县", "")
                    }
                    fromStation = TrainStation(cityName, CityCodes.toPinyin(cityName))
                    findViewById<TextView>(R.id.train_rob_book_tv_from).text = fromStation?.name
                } else {
                    // 以经纬度定位到地址失败
                    ToastUtil.show(this@TrainRobBookActivityKT, "定位失败，请手动选择出发站")
                }
            }

            // Network errors are ignored: no toast appears, and the departure label stays as it
            // was.
            override fun onError(response: Response<ResultResponse<CityLocationResult>>) {
            }
        })
    }
}
