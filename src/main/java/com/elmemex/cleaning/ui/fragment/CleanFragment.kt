/*
 * Drives the cleaning home screen: it fills two summary lines with highlighted counts and wires
 * each tile to open its own activity. The photo line follows totalFileLength on
 * FileContainer2.cachePhotoFileContainer for as long as the view lives. The short-video line
 * starts at 0 in initView and is recounted on every onResume by scanning a copy of shortVideoPath
 * off the main thread. Most taps first log an event through MobclickAgent and then start the
 * target activity, while the software tile's texts and target depend on BaseConstant.channel.
 */
package com.elmemex.cleaning.ui.fragment

import android.content.Intent
import android.os.Build
import android.text.Html
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.elmemex.base.BaseConstant
import com.elmemex.base.baseclass.BaseFragment2
import com.elmemex.cleaning.R
import com.elmemex.cleaning.file.FileContainer2
import com.elmemex.cleaning.file.shortVideoPath
import com.elmemex.cleaning.ui.activity.AntivirusActivity
import com.elmemex.cleaning.ui.activity.ApkActivity
import com.elmemex.cleaning.ui.activity.AppActivity2
import com.elmemex.cleaning.ui.activity.BatteryInfoActivity
import com.elmemex.cleaning.ui.activity.CleanActivity
import com.elmemex.cleaning.ui.activity.CoolingActivity
import com.elmemex.cleaning.ui.activity.NetworkActivity
import com.elmemex.cleaning.ui.activity.PhoneLoseActivity
import com.elmemex.cleaning.ui.activity.PhotoCleanActivity
import com.elmemex.cleaning.ui.activity.QQCleanActivity
import com.elmemex.cleaning.ui.activity.ShortVideoDesActivity
import com.elmemex.cleaning.ui.activity.StrongAccelerateActivity
import com.elmemex.cleaning.ui.activity.WechatCleanActivity
import com.elmemex.cleaning.utils.getDirFile
import com.umeng.analytics.MobclickAgent

import java.io.File

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class CleanFragment : BaseFragment2() {
    companion object {
        const val DETAILS_CLEAN_CODE = 576
    }

    override fun getLayoutId(): Int {
        return R.layout.frag_clean_clean
    }


    /**
     * Calling setVideoCount(0) first gives the video line a value before the first background scan
     * in onResume reports back; the photo subscription is tied to viewLifecycleOwner, so it lasts
     * only as long as the view.
     */
    override fun initView() {
        setVideoCount(0)
        // The emitted value is ignored; each change only triggers a reread of fileCount, so the
        // line shows a number of files, not a length.
        FileContainer2.cachePhotoFileContainer.totalFileLength.observe(viewLifecycleOwner) {
            // The count is wrapped in a font tag and substituted into picDes, so that resource
            // must hold exactly one string placeholder for the number to appear; only the number
            // inside the tag is colored.
            val string = String.format(
                getString(R.string.picDes),
                "<font color= '#F89719'>${FileContainer2.cachePhotoFileContainer.fileCount}</font>"
            )
            requireView().findViewById<TextView>(R.id.pictureDescribe)?.apply {
                // The two-argument fromHtml exists only from API 24 (N); older devices fall back
                // to the one-argument form.
                text =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Html.fromHtml(
                        string,
                        Html.FROM_HTML_MODE_LEGACY
                    ) else Html.fromHtml(string)
            }
        }
    }

    override fun initListener() {
        requireView().findViewById<TextView>(R.id.startClean).setOnClickListener {
            startActivity(Intent(context, CleanActivity::class.java))
        }
        requireView().findViewById<ConstraintLayout>(R.id.wechat).setOnClickListener {
            MobclickAgent.onEvent(context, "10001_weixin_click")
            startActivity(Intent(requireContext(), WechatCleanActivity::class.java))
        }
        requireView().findViewById<ConstraintLayout>(R.id.qq).setOnClickListener {
            MobclickAgent.onEvent(context, "10003_qq_click")
            startActivity(Intent(requireContext(), QQCleanActivity::class.java))
        }
        requireView().findViewById<ConstraintLayout>(R.id.shortVideo).setOnClickListener {
            MobclickAgent.onEvent(context, "10008_duanshiping_click")
            startActivity(Intent(context, ShortVideoDesActivity::class.java))
        }

        // Only the exact channel value "_oppo" selects the package-manager texts and ApkActivity;
        // any other value gets the software-management texts and AppActivity2, and both branches
        // log the same event id.
        if (BaseConstant.channel == "_oppo") {
            requireView().findViewById<TextView>(R.id.softwareTitle).setText(R.string.apkManager)
            requireView().findViewById<TextView>(R.id.softwareDescribe).setText(R.string.packageDes)
            requireView().findViewById<ConstraintLayout>(R.id.software).setOnClickListener {
                MobclickAgent.onEvent(context, "10005_ruanjianguanli_click")
                startActivity(Intent(context, ApkActivity::class.java))
            }
        } else {
            requireView().findViewById<TextView>(R.id.softwareTitle).setText(R.string.SoftwareManagement)
            requireView().findViewById<TextView>(R.id.softwareDescribe).setText(R.string.apkDes)
            requireView().findViewById<ConstraintLayout>(R.id.software).setOnClickListener {
                MobclickAgent.onEvent(context, "10005_ruanjianguanli_click")
                startActivity(Intent(context, AppActivity2::class.java))
            }
        }
        requireView().findViewById<ConstraintLayout>(R.id.picture).setOnClickListener {
            MobclickAgent.onEvent(context, "10006_tupianzhuanqing_click")
            startActivity(Intent(context, PhotoCleanActivity::class.java))
        }
        requireView().findViewById<LinearLayout>(R.id.phoneCoolingDown).setOnClickListener {
            MobclickAgent.onEvent(context, "11001_jiangwen_click")
            // CoolingActivity builds its own intent; context?.apply skips the launch when the
            // fragment currently has no context.
            context?.apply {
                startActivity(CoolingActivity.getIntent(this))
            }
        }
        requireView().findViewById<LinearLayout>(R.id.loseWeight).setOnClickListener {
            MobclickAgent.onEvent(context, "11003_shoushen_click")
            startActivity(Intent(context, PhoneLoseActivity::class.java))
        }
        requireView().findViewById<LinearLayout>(R.id.allAntivirus).setOnClickListener {
            MobclickAgent.onEvent(context, "11004_quanpanshadu_click")
            startActivity(Intent(context, AntivirusActivity::class.java))
        }
        requireView().findViewById<LinearLayout>(R.id.phoneAccelerate).setOnClickListener {
            MobclickAgent.onEvent(context, "11005_qianglijiasu_click")
            // Same null-context guard as the cooling tile, with the intent built by
            // StrongAccelerateActivity.
            context?.apply {
                startActivity(StrongAccelerateActivity.getIntent(this))
            }
        }
        requireView().findViewById<LinearLayout>(R.id.network).setOnClickListener {
            MobclickAgent.onEvent(context, "11006_wangluojiasu_click")
            // Same guard again, with the intent built by NetworkActivity.
            context?.apply {
                startActivity(NetworkActivity.getIntent(this))
            }
        }
        requireView().findViewById<LinearLayout>(R.id.battery).setOnClickListener {
            MobclickAgent.onEvent(context, "11007_diancijiance_click")
            startActivity(Intent(context, BatteryInfoActivity::class.java))
        }
    }

    /**
     * Used with 0 from initView and with the scan result from onResume; returns early when the
     * fragment is not added, because getString and requireView would throw then.
     */
    fun setVideoCount(videoCount: Int) {
        if (!isAdded) {
            return
        }
        // For example, videoCount 3 puts a font-tagged "3" into videoDes, so only the 3 is colored
        // once the HTML is parsed.
        val string =
            String.format(
                getString(R.string.videoDes),
                "<font color= '#F89719'>${videoCount}</font>"
            )
        requireView().findViewById<TextView>(R.id.shortVideoDescribe)?.apply {
            text =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Html.fromHtml(
                    string,
                    Html.FROM_HTML_MODE_LEGACY
                ) else Html.fromHtml(string)
        }
    }

    override fun onResume() {
        super.onResume()
        // toList copies shortVideoPath before launching, so the background loop walks a snapshot
        // and later changes to the shared collection do not affect this pass.
        val copy = shortVideoPath.toList()
        // Collect short video files in the background, then show the result on the UI thread
        GlobalScope.launch {
            // A fresh list for each resume, so counts never build up across visits; every entry's
            // path is wrapped in a File and scanned into this same list.
            val result = arrayListOf<File>()
            copy.forEach {
                getDirFile(File(it.path), result)
            }
            // If the activity is gone when the scan ends, nothing is updated; otherwise the size,
            // say 5 files, is shown, and setVideoCount still checks isAdded on the UI thread.
            activity?.runOnUiThread {
                setVideoCount(result.size)
            }
        }
    }
}
