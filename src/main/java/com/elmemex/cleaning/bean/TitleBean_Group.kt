package com.elmemex.cleaning.bean

/**
 * A section header: its title and whether the whole section is checked.
 */
class TitleBean_Group {

    var title: String = ""

    var isCheck = false
}
