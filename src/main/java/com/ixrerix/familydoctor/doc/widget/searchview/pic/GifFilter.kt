/*
 * Flags any mime-type string containing "gif" for the album picker's filter, and never flags a
 * null type.
 */
package com.ixrerix.familydoctor.doc.widget.searchview.pic

import com.yanzhenjie.album.Filter

object GifFilter : Filter<String> {
    override fun filter(attributes: String?): Boolean {
        //过滤掉gif图片
        return attributes?.contains("gif") ?: false
    }
}
