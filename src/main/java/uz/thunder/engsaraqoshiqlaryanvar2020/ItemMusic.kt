/*
 * A mutable record for one music entry: two names, an integer time, an image and an integer type.
 */
package uz.thunder.engsaraqoshiqlaryanvar2020

import android.graphics.Bitmap

data class ItemMusic(
    var tvmusicname: String ?=null ,
    var tvmusicianname: String?=null,
    var tvmusictime: Int=0,
    var ivmusician : Bitmap ?=null,
    var type : Int=0
)
