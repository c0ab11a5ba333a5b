/*
 * Holds a list of similar pictures as one group, null until set.
 */
package com.elmemex.cleaning.bean

/**
 * 一组相似的图片
 */
class PhotoGroup {
    var photos: List<ImageBean>? = null
}
