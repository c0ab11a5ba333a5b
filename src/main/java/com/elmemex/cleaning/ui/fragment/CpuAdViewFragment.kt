// Plain stand-in for the ad view fragment of an ad SDK that is not served here: it shows nothing.
// HomeActivity only checks `is CpuAdViewFragment` to hide its label on such a page.
package com.elmemex.cleaning.ui.fragment

import androidx.fragment.app.Fragment

class CpuAdViewFragment : Fragment()
