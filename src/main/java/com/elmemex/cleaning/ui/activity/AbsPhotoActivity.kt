package com.elmemex.cleaning.ui.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.elmemex.cleaning.R
import com.elmemex.cleaning.bean.FileBean
import com.elmemex.cleaning.ui.fragment.AbsPhotoFragment
import java.io.File
import kotlinx.android.synthetic.main.act_path_photo_clean.*

/**
 * 标题栏（titleText）下以网格列出getPath()目录中onNextFile接受的图片或视频
 */
abstract class AbsPhotoActivity<T : FileBean> : AppCompatActivity() {

    abstract fun getPath(): List<String>?

    /**
     * Called on the scanning thread for each file found; null leaves the file out.
     */
    abstract fun onNextFile(file: File): T?

    /**
     * Called on the UI thread when the scan is over.
     */
    abstract fun onComplete()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_path_photo_clean)
        photoBack.setOnClickListener {
            finish()
        }
        // A recreated activity gets its fragment back from the FragmentManager.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.photoFragmentContainer, HostPhotoFragment())
                .commit()
        }
    }

    /**
     * The grid of the activity: scans and filters through the activity that holds it.
     */
    class HostPhotoFragment : AbsPhotoFragment<FileBean>() {

        // Null once the fragment has left its activity.
        private val host get() = activity as? AbsPhotoActivity<*>

        override fun getPath(): List<String>? = host?.getPath()

        override fun onNextFile(file: File): FileBean? = host?.onNextFile(file)

        override fun onComplete() {
            host?.onComplete()
        }
    }
}
