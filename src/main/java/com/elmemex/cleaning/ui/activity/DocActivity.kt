/*
 * Shows one DocFragment page per entry in DocFragment.tabTitle, in a view pager linked to the tab
 * layout. Each page receives the entry's name under the "title" argument, and each tab is labelled
 * by the entry's file type.
 */
package com.elmemex.cleaning.ui.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.elmemex.cleaning.R
import com.elmemex.cleaning.file.FileType
import com.elmemex.cleaning.ui.fragment.DocFragment
import com.gyf.immersionbar.ImmersionBar
import kotlinx.android.synthetic.main.act_doc_clean.*

class DocActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_doc_clean)
        ImmersionBar.with(this)
                .statusBarColor(android.R.color.transparent)
                .init()
        titleText.setText(R.string.doc)
        goBack.setOnClickListener { finish() }

        viewPage.adapter = MyViewPageAdapter(supportFragmentManager)
        // The tabs are built from the adapter's getCount and getPageTitle, so the tab count always
        // matches tabTitle's size.
        tableLayout.setupWithViewPager(viewPage)
    }

    inner class MyViewPageAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        override fun getItem(position: Int): Fragment {
            // FragmentPagerAdapter only calls getItem when the fragment manager holds no fragment
            // for that position, so a new DocFragment is built once per page.
            val fragment = DocFragment()
            val bundle = Bundle()
            bundle.putString("title", DocFragment.tabTitle[position].name)
            fragment.arguments = bundle
            return fragment
        }

        override fun getCount() = DocFragment.tabTitle.size

        override fun getPageTitle(position: Int): CharSequence {
            // Any tabTitle entry other than the five types listed gets an empty tab label.
            return when(DocFragment.tabTitle[position]){
                FileType.xls -> "XLS"
                FileType.ppt -> "PPT"
                FileType.pdf -> "PDF"
                FileType.doc -> "DOC"
                FileType.txt -> "TXT"
                else -> ""
            }
        }
    }
}
