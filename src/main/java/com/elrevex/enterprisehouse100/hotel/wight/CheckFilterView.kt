package com.elrevex.enterprisehouse100.hotel.wight

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

/**
 * A filter tab of the hotel list showing the option chosen in it.
 */
class CheckFilterView(context: Context, attrs: AttributeSet?) : TextView(context, attrs)
