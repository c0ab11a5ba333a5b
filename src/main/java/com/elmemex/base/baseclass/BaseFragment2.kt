package com.elmemex.base.baseclass

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/**
 * Inflates getLayoutId(); initView and initListener run once the view exists, so both may use
 * requireView() and viewLifecycleOwner.
 */
abstract class BaseFragment2 : Fragment() {

    abstract fun getLayoutId(): Int

    abstract fun initView()

    abstract fun initListener()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initListener()
    }
}
