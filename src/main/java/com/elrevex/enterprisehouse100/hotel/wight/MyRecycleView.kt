package com.elrevex.enterprisehouse100.hotel.wight

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet

/**
 * A RecyclerView used inside other lists (the message categories, flight detail rows).
 */
class MyRecycleView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs)
