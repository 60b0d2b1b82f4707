/*
 * A compound view that inflates a text-plus-icon row into itself and tracks a single selected
 * flag. Its title and starting selection come from the CustomSelectView XML attributes. After
 * that, setItemSelect keeps the flag, the icon's visibility and the text's fake-bold style in
 * step, and getSelect reports the flag.
 */
package com.elrevex.enterprisehouse100.reception.wight

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.elrevex.enterprisehouse100.R
import com.elrevex.enterprisehouse100.util.setFakeBold

class SelectView(context: Context, attrs: AttributeSet):RelativeLayout(context,attrs){

    private var textView: TextView? = null
    private var iconView: ImageView? = null

    /**
     * This flag is written in initView and in setItemSelect. initView follows its write with
     * setItemSelect, so the flag matches what is shown.
     */
    private var selected:Boolean = false


    fun getText():String{
        // This throws NullPointerException if textView is null, whereas setText silently ignores
        // that case.
        return textView!!.text.toString()
    }
    fun setText(text:String){
        if (textView != null) {
            textView!!.text = text
        }
    }
    init {
        initView(context,attrs)
    }

    private fun initView(context: Context, attrs: AttributeSet) {
        // Passing attachToRoot as true puts the inflated children straight into this
        // RelativeLayout, so the findViewById calls below search them.
        val view = LayoutInflater.from(context).inflate(R.layout.layout_select_item_reception, this, true)
        val typedArray = context.obtainStyledAttributes(
                attrs, R.styleable.CustomSelectView)
        textView = view.findViewById(R.id.select_head_txt) as TextView
        iconView = view.findViewById(R.id.select_head_img) as ImageView
        if (typedArray != null) {
            // select_title holds the title as a literal string and select_checked the initial
            // selection. A null or empty title leaves the layout's own text.
            val title = typedArray.getNonResourceString(R.styleable.CustomSelectView_select_title)
            selected = typedArray.getBoolean(R.styleable.CustomSelectView_select_checked, false)
            if (title != null && title != "") {
                textView!!.text = title
            }
            setItemSelect(selected)
            typedArray.recycle()
        }
    }

    fun getSelect():Boolean = selected

    fun setItemSelect(isChoiced:Boolean){
        selected = isChoiced
        if (isChoiced){
            iconView!!.visibility = View.VISIBLE
        }else{
            // INVISIBLE rather than GONE keeps the icon's space, so the text does not shift when
            // the selection toggles.
            iconView!!.visibility = View.INVISIBLE
        }
        setFakeBold(textView!!,isChoiced)
    }
}
