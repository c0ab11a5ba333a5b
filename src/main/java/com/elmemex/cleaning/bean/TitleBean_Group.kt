package com.elmemex.cleaning.bean

/**
 * A section header: its title and whether the whole section is checked (check and isCheck are
 * the same flag).
 */
class TitleBean_Group {

    var title: String = ""

    var isCheck = false

    var check: Boolean
        get() = isCheck
        @JvmName("setCheckFlag")
        set(value) {
            isCheck = value
        }
}
