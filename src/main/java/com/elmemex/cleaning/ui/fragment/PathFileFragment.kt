package com.elmemex.cleaning.ui.fragment

/**
 * 旧版的按目录列出文件，与 PathFileFragment2 相同：PathFileFragment.getInstance(paths)
 */
typealias PathFileFragment = PathFileFragment2
