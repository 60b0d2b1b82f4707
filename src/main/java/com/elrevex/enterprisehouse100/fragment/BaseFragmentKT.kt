/*
 * Subclasses supply the layout and the view setup, and the inflated root is kept in contentView
 * for getContentView and canLazyLoad. onResume calls lazyLoad without checking canLazyLoad, so a
 * subclass that must load only while shown checks it itself.
 */
package com.elrevex.enterprisehouse100.fragment

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * Base of the home page's fragments: inflates getLayoutId(), runs initView() once its views
 * exist, and lazyLoad() each time it comes to the front.
 */
abstract class BaseFragmentKT : Fragment(), View.OnClickListener {
    private var contentView: View? = null

    abstract fun newInstance(args: Bundle): BaseFragmentKT

    abstract fun getLayoutId(): Int

    abstract fun initView()

    open fun lazyLoad() {}

    fun canLazyLoad(): Boolean = contentView != null && !isHidden && userVisibleHint

    /**
     * Throws if called before onCreateView has inflated the layout.
     */
    fun getContentView(): View = contentView!!

    /**
     * Narrowed to non-null, so it throws while the fragment is not attached.
     */
    override fun getContext(): Context = super.getContext()!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        contentView = inflater.inflate(getLayoutId(), container, false)
        return contentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    override fun onResume() {
        super.onResume()
        lazyLoad()
    }

    override fun onClick(v: View) {}
}
